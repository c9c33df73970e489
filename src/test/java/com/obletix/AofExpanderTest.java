package com.obletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The facade as the renderer drives it: which expander each EXPAND_MODE gets, on which GL texture
 * target, and the position ranges the view clamps and wraps at. GL calls do nothing here.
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

	@Test
	public void limitsFollowModeAndKeptScale() {
		AofExpander exp = new AofExpander(IAofExpander.OPENGLES20, IAofExpander.SHADER_2D, IAofExpander.EXPAND_MODE_PANEL);
		IAofExpander.LimitPos x = new IAofExpander.LimitPos();
		IAofExpander.LimitPos y = new IAofExpander.LimitPos();
		exp.getLimitedPosition(x, y);
		assertEquals("no expander yet: unbounded", Float.POSITIVE_INFINITY, x.max, 0f);

		exp.setScale(1.5f);
		exp.initialize(800, 400);
		exp.getLimitedPosition(x, y);
		// panel: the view wraps x at these ends and clamps y
		assertEquals(-0.5f, x.min, 0f);
		assertEquals(0.5f, x.max, 0f);
		assertEquals(-0.35f, y.min, 0f);
		assertEquals(0.35f, y.max, 0f);

		// panorama keeps the scale set before: y may move by scale - 1, x is its own to wrap
		exp.setExpMode(IAofExpander.EXPAND_MODE_PANORAMA);
		exp.getLimitedPosition(x, y);
		assertEquals(Float.NEGATIVE_INFINITY, x.min, 0f);
		assertEquals(0.5f, y.max, 1e-6f);

		// dome: from the rim (27.5 degrees below the horizon) up to the axis, in radians
		exp.setExpMode(IAofExpander.EXPAND_MODE_DOME);
		exp.getLimitedPosition(x, y);
		assertEquals(Math.toRadians(-27.5), y.min, 1e-6);
		assertEquals(Math.PI / 2, y.max, 1e-6);
	}

	@Test
	public void panelMeshScrollsInsideItsUVRows() {
		OldPanelPrimitive p = new OldPanelPrimitiveGLES20(null, 1f);
		int floatsPerUVRow = OldPanelPrimitive.COLS * 6 * 2;
		int uvFloats = p.getUVVertices(1).capacity();
		// at both ends of the y range the drawn rows stay inside the UV buffer
		assertEquals(0, p.calcUVLength(-0.35f));
		int last = p.calcUVLength(0.35f);
		assertEquals(uvFloats, last + p.calcPrimitiveNum(1f) * 2);
		assertEquals(0, last % floatsPerUVRow);
		// zooming draws fewer rows, never a partial triangle
		assertEquals(OldPanelPrimitive.ROWS / 2 * OldPanelPrimitive.COLS * 6, p.calcPrimitiveNum(2f));
		assertEquals(0, p.calcPrimitiveNum(1.3f) % 3);
		assertEquals(p.calcPrimitiveNum(1f) * 3, p.getPolygonVertices().capacity());
	}
}
