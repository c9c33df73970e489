package com.ao.sdk.expanderview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.obletix.IAofExpander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The 360 view behind its licence check (which refuses to build the view; PlayersTest meets it
 * through the app): its renderer is driven here the way AoExpanderView and GLSurfaceView drive it.
 * GL calls do nothing under Robolectric but where a test's shadow answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class AoExpanderRenderTest {

	static class Calls implements AoExpanderRender.IRenderCallback {
		final List<Object> created = new ArrayList<>();
		final List<Bitmap> shots = new ArrayList<>();

		@Override public void onSurfaceChanged(int width, int height, Object config) { }
		@Override public void onSurfaceCreated(SurfaceTexture texture, Object egl, Object config) { created.add(texture); }
		@Override public void onDrawFrame(Object config) { }
		@Override public void onScreenshotTaken(Bitmap image) { shots.add(image); }
	}

	@Test
	public void settingsMadeBeforeTheSurfaceReachTheExpander() {
		Calls calls = new Calls();
		AoExpanderRender r = new AoTexture2DRender(IAofExpander.OPENGLES20, IAofExpander.EXPAND_MODE_PANEL, calls);
		// as queued by the view before GLSurfaceView creates the surface: front mode, 2x zoom
		r.setUnfoldMode(IAofExpander.EXPAND_MODE_NONE);
		r.setFrontModeAspect(2f);
		r.setScale(2f);
		IAofExpander.LimitPos x = new IAofExpander.LimitPos();
		IAofExpander.LimitPos y = new IAofExpander.LimitPos();
		r.getLimitedPos(x, y);
		assertEquals("nothing to clamp to yet", Float.POSITIVE_INFINITY, x.max, 0f);

		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 800, 400);
		assertNull("a bitmap source gives the view no SurfaceTexture", calls.created.get(0));
		r.getLimitedPos(x, y);
		// a 2:1 picture fills the 2:1 surface; at 2x it may pan half a view each way
		assertEquals(1f, x.max, 1e-6f);
		assertEquals(-1f, y.min, 1e-6f);

		// a mode change on the GL thread: the panel limits x to +-0.5
		r.setUnfoldMode(IAofExpander.EXPAND_MODE_PANEL);
		r.getLimitedPos(x, y);
		assertEquals(0.5f, x.max, 0f);
		assertEquals(-0.35f, y.min, 0f);
	}

	@Test
	public void videoRendererGivesItsTextureAndScreenshotsReachTheCallback() {
		Calls calls = new Calls();
		AoExpanderRender r = new AoTextureOESRender(IAofExpander.OPENGLES20, IAofExpander.EXPAND_MODE_NONE, calls);
		// asked before the surface exists: taken at the first frame
		r.takeScreenshot();
		r.onSurfaceCreated(null, null);
		assertNotNull("the player wraps it in a Surface for its MediaPlayer", calls.created.get(0));
		r.onSurfaceChanged(null, 64, 32);
		assertTrue(calls.shots.isEmpty());
		r.onDrawFrame(null);
		assertEquals(1, calls.shots.size());
		assertEquals(64, calls.shots.get(0).getWidth());

		// on the GL thread with a surface: taken at once (the view does not request a render)
		r.takeScreenshot();
		assertEquals(2, calls.shots.size());

		// from the UI thread at a given size: taken at the next frame
		r.takeScreenshot(40, 20);
		r.onDrawFrame(null);
		assertEquals(3, calls.shots.size());
		assertEquals(40, calls.shots.get(2).getWidth());
		assertEquals(20, calls.shots.get(2).getHeight());
	}

	@Test
	@Config(shadows = HalfTransparentPixels.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotsKeepTheReadColoursAndAlpha() {
		Calls calls = new Calls();
		AoExpanderRender r = new AoTextureOESRender(IAofExpander.OPENGLES20, IAofExpander.EXPAND_MODE_NONE, calls);
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 8, 4);
		r.takeScreenshot();
		assertEquals(HalfTransparentPixels.ARGB, calls.shots.get(0).getPixel(3, 2));
	}

	@Test
	public void frontModeFitsAQuarterTurnedPictureInTheView() {
		AoExpanderRender r = new AoTexture2DRender(IAofExpander.OPENGLES20, IAofExpander.EXPAND_MODE_NONE, new Calls());
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 800, 400);
		IAofExpander.LimitPos x = new IAofExpander.LimitPos();
		IAofExpander.LimitPos y = new IAofExpander.LimitPos();
		for (int rotation : new int[] { IAofExpander.ROTATE_MODE_90, IAofExpander.ROTATE_MODE_270 }) {
			// a 4:1 picture turned a quarter stands 1:4 in the 2:1 view: full height, an eighth of the width
			r.setFrontModeAspect(4f);
			r.setRotation(rotation);
			r.setScale(2f);
			r.getLimitedPos(x, y);
			// at 2x it is a quarter of the view wide and pans half a view up and down
			assertEquals(0f, x.max, 1e-6f);
			assertEquals(1f, y.max, 1e-6f);
		}
	}

	/** glReadPixels as a device gives it after the shader's red-blue swap: ints in Bitmap's ARGB layout. */
	@Implements(GLES20.class)
	public static class HalfTransparentPixels extends ShadowGLES20 {
		static final int ARGB = 0x80FF8040;

		@Implementation
		protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
			IntBuffer ints = (IntBuffer) pixels;
			while (ints.hasRemaining()) ints.put(ARGB);
		}
	}
}
