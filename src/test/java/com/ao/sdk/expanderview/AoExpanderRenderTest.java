package com.ao.sdk.expanderview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.obletix.IAofExpander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The 360 view behind its licence check (which refuses to build the view; PlayersTest meets it
 * through the app): its renderer is driven here the way AoExpanderView and GLSurfaceView drive it.
 * GL calls do nothing under Robolectric.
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
		AoExpanderRender r = new AoTexture2DRender(0, 2, calls);
		// as queued by the view before GLSurfaceView creates the surface: front mode, 2x zoom
		r.setUnfoldMode(6);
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
		r.setUnfoldMode(2);
		r.getLimitedPos(x, y);
		assertEquals(0.5f, x.max, 0f);
		assertEquals(-0.35f, y.min, 0f);
	}

	@Test
	public void videoRendererGivesItsTextureAndScreenshotsReachTheCallback() {
		Calls calls = new Calls();
		AoExpanderRender r = new AoTextureOESRender(0, 6, calls);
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
}
