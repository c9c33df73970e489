package com.obletix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The facade as the renderer drives it: which expander each EXPAND_MODE gets, on which GL texture
 * target, and what the panel draws over the range the view pans it in. GL calls do nothing here
 * but where DrawRecorder records them.
 */
@RunWith(RobolectricTestRunner.class)
public class AofExpanderTest {

	@Test
	public void eachModeGetsItsExpanderOnTheTranslatedTarget() {
		Object[][] modes = {
			{ IAofExpander.EXPAND_MODE_DOME, FisheyeSphereExpanderGLES20.class },
			{ IAofExpander.EXPAND_MODE_RING, FisheyeSphereExpanderGLES20.class },
			{ IAofExpander.EXPAND_MODE_PANEL, OldPanelExpanderGLES20.class },
			{ IAofExpander.EXPAND_MODE_PANEL_OLD, OldPanelExpanderGLES20.class },
			{ IAofExpander.EXPAND_MODE_PANORAMA, HalfEqrectExpander.class },
			{ IAofExpander.EXPAND_MODE_INDOME, FisheyeSphereExpanderGLES20.class },
			{ IAofExpander.EXPAND_MODE_NONE, NoExpanderGLES20.class },
			{ IAofExpander.EXPAND_MODE_QUAD, FisheyeSphereExpanderGLES20.class },
			{ IAofExpander.EXPAND_MODE_HALFEQRECT, HalfEqrectExpander.class },
			{ IAofExpander.EXPAND_MODE_HALFEQRECT2, HalfEqrectExpander.class },
			{ IAofExpander.EXPAND_MODE_EQRECT, EqRectExpanderGLES20.class },
			{ IAofExpander.EXPAND_MODE_DUALGLOBAL, DualGlobalExpanderGLES20.class },
		};
		AofExpander video = new AofExpander(IAofExpander.OPENGLES20, IAofExpander.SHADER_OES, IAofExpander.EXPAND_MODE_NONE);
		assertNotNull("video source gets a SurfaceTexture", video.initialize(640, 480));
		for (Object[] m : modes) {
			video.setExpMode((Integer) m[0]);
			assertSame("mode " + m[0], m[1], video.getExpander().getClass());
			assertEquals(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ((BaseExpanderGLES20) video.getExpander()).mShaderType);
		}
		// the sphere type picks the in-dome expander for EQRECT, and a new one replaces the old
		video.setExpMode(IAofExpander.EXPAND_MODE_EQRECT);
		video.setEqRectType(IAofExpander.SPHERE_TYPE_INDOME);
		assertSame(ERInDomeExpanderGLES20.class, video.getExpander().getClass());

		AofExpander bitmap = new AofExpander(IAofExpander.OPENGLES20, IAofExpander.SHADER_2D, IAofExpander.EXPAND_MODE_PANEL);
		assertNull("bitmap source has no SurfaceTexture", bitmap.initialize(640, 480));
		assertEquals(GLES20.GL_TEXTURE_2D, ((BaseExpanderGLES20) bitmap.getExpander()).mShaderType);

		AofExpander gles10 = new AofExpander(IAofExpander.OPENGLES10, IAofExpander.SHADER_2D, IAofExpander.EXPAND_MODE_PANEL_OLD);
		gles10.initialize(640, 480);
		assertSame(OldPanelExpanderGLES10.class, gles10.getExpander().getClass());
		assertEquals(GLES20.GL_TEXTURE_2D, ((BaseExpanderGLES10) gles10.getExpander()).mShaderType);
	}

	/**
	 * The panel as AoExpanderView pans it (within getLimitedPosition, wrapping x at its ends): at
	 * every position each pane covers the whole screen width, and both ends of the wrap show the
	 * same picture.
	 */
	@Test
	@Config(shadows = DrawRecorder.class)
	public void panelFillsTheScreenAcrossItsPanRangeAndWrapsSeamlessly() {
		AofExpander exp = new AofExpander(IAofExpander.OPENGLES20, IAofExpander.SHADER_OES, IAofExpander.EXPAND_MODE_PANEL);
		exp.initialize(1000, 560);
		IAofExpander.LimitPos x = new IAofExpander.LimitPos();
		exp.getLimitedPosition(x, null);
		for (float scale : new float[] { 1f, 2f }) {
			exp.setScale(scale);
			float[][] atMin = null;
			for (int i = 0; i <= 20; i++) {
				float pos = x.min + (x.max - x.min) * i / 20;
				exp.setViewPosition(pos, 0f);
				DrawRecorder.draws.clear();
				exp.drawFrame();
				assertEquals(2, DrawRecorder.draws.size());
				float[][] picture = new float[2 * 41][];
				for (int pane = 0; pane < 2; pane++) {
					float[][] draw = DrawRecorder.draws.get(pane);
					// a row across the part of the pane that is on the screen
					float bottom = 1f, top = -1f;
					for (int v = 1; v < draw[0].length; v += 2) {
						bottom = Math.min(bottom, Math.max(draw[0][v], -1f));
						top = Math.max(top, Math.min(draw[0][v], 1f));
					}
					for (int s = 0; s <= 40; s++) {
						float sx = -1f + s / 20f;
						picture[pane * 41 + s] = textureAt(draw, sx, (bottom + top) / 2);
						assertNotNull("scale " + scale + ", position " + pos + ": pane " + pane + " is blank at screen x " + sx,
								picture[pane * 41 + s]);
					}
				}
				if (i == 0) atMin = picture;
				for (int k = 0; i == 20 && k < picture.length; k++) {
					assertArrayEquals("scale " + scale + ": the wrap jumps at pane " + k / 41 + ", screen x " + (-1f + k % 41 / 20f),
							atMin[k], picture[k], 1e-4f);
				}
			}
		}
	}

	/** Texture coordinates that a draw's triangles give screen point (x, y), or null where they leave it blank. */
	private static float[] textureAt(float[][] draw, float x, float y) {
		float[] p = draw[0];
		float[] t = draw[1];
		for (int a = 0; a < p.length; a += 6) {
			int b = a + 2;
			int c = a + 4;
			float d = (p[b] - p[a]) * (p[c + 1] - p[a + 1]) - (p[c] - p[a]) * (p[b + 1] - p[a + 1]);
			float wa = ((p[b] - x) * (p[c + 1] - y) - (p[c] - x) * (p[b + 1] - y)) / d;
			float wb = ((p[c] - x) * (p[a + 1] - y) - (p[a] - x) * (p[c + 1] - y)) / d;
			float wc = 1f - wa - wb;
			if (wa > -1e-4f && wb > -1e-4f && wc > -1e-4f) {
				return new float[] { wa * t[a] + wb * t[b] + wc * t[c], wa * t[a + 1] + wb * t[b + 1] + wc * t[c + 1] };
			}
		}
		return null;
	}

	/** GLES20 as the panel draws: each draw's vertices in clip space ({x, y} pairs) and their texture coordinates. */
	@Implements(GLES20.class)
	public static class DrawRecorder extends ShadowGLES20 {
		static final List<float[][]> draws = new ArrayList<>();
		private static final FloatBuffer[] arrays = new FloatBuffer[4];
		private static final List<float[]> matrices = new ArrayList<>();

		@Implementation
		protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
			// xyz positions or uv pairs, from the position the expander set
			arrays[size] = ((FloatBuffer) ptr).slice();
		}

		@Implementation
		protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
			matrices.add(value.clone());
		}

		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			// the panel sets the projection, model-view and texture matrices in that order
			float[] mvp = new float[16];
			Matrix.multiplyMM(mvp, 0, matrices.get(matrices.size() - 3), 0, matrices.get(matrices.size() - 2), 0);
			float[] xy = new float[count * 2];
			float[] uv = new float[count * 2];
			float[] clip = new float[4];
			for (int i = 0; i < count; i++) {
				float[] v = { arrays[3].get(i * 3), arrays[3].get(i * 3 + 1), arrays[3].get(i * 3 + 2), 1f };
				Matrix.multiplyMV(clip, 0, mvp, 0, v, 0);
				xy[i * 2] = clip[0] / clip[3];
				xy[i * 2 + 1] = clip[1] / clip[3];
				uv[i * 2] = arrays[2].get(i * 2);
				uv[i * 2 + 1] = arrays[2].get(i * 2 + 1);
			}
			draws.add(new float[][] { xy, uv });
		}
	}
}
