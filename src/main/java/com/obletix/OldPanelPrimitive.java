package com.obletix;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Mesh of the old panel: two panes, each a strip of one and a half turns of the fisheye, the second
 * turned by 180 degrees. The strip is x -0.75..0.75 by y -0.5..0.5, one turn to a unit of x. The
 * expanders scale x by 4 (by more when zoomed in), so the screen shows at most x -0.25..0.25 of it,
 * 180 degrees, shifted by the pan; within the limits of +-0.5 that stays inside the strip, and the
 * two ends, where the view wraps, are one turn apart and show the same picture. Each pane's UV
 * buffer has twice the rows the polygon draws: calcUVLength picks the first row by angleY, and
 * calcPrimitiveNum draws fewer rows as the zoom grows. UV row 0 is the image centre, the last row
 * the rim; u is divided by srcAspect.
 */
class OldPanelPrimitive extends BasePrimitive {
	static final int PANES_NUM = 2;
	static final int COLS = 96;
	static final int ROWS = 16;
	static final int UV_ROWS = ROWS * 2;
	private static final int VERTICES_PER_ROW = COLS * 6;

	private final FloatBuffer mPolygonVertices;
	private final FloatBuffer[] mUVVertices = new FloatBuffer[PANES_NUM];

	OldPanelPrimitive(PointF center, float srcAspect) {
		PointF c = getCenter(center);
		float[] poly = new float[ROWS * VERTICES_PER_ROW * 3];
		int n = 0;
		for (int r = 0; r < ROWS; r++) {
			for (int col = 0; col < COLS; col++) {
				for (int[] corner : CORNERS) {
					poly[n++] = -0.75f + 1.5f * (col + corner[0]) / COLS;
					poly[n++] = -0.5f + (float) (r + corner[1]) / ROWS;
					poly[n++] = 0f;
				}
			}
		}
		mPolygonVertices = toBuffer(poly);

		for (int pane = 0; pane < PANES_NUM; pane++) {
			float[] uv = new float[UV_ROWS * VERTICES_PER_ROW * 2];
			n = 0;
			for (int r = 0; r < UV_ROWS; r++) {
				for (int col = 0; col < COLS; col++) {
					for (int[] corner : CORNERS) {
						double a = Math.toRadians(pane * 180.0 - 90.0 + 540.0 * (col + corner[0]) / COLS);
						double radius = 0.5 * (r + corner[1]) / UV_ROWS;
						uv[n++] = (float) (c.x + radius * Math.cos(a) / srcAspect);
						uv[n++] = texV((float) (c.y + radius * Math.sin(a)));
					}
				}
			}
			mUVVertices[pane] = toBuffer(uv);
		}
	}

	/** Corners (column step, row step) of the two triangles of a cell. */
	private static final int[][] CORNERS = { {0, 0}, {1, 0}, {0, 1}, {0, 1}, {1, 0}, {1, 1} };

	/** v as the expander's texture matrix expects it; GL ES 1 has none. */
	protected float texV(float v) {
		return v;
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buf = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buf.put(values).position(0);
		return buf;
	}

	int getPanesNum() {
		return PANES_NUM;
	}

	FloatBuffer getPolygonVertices() {
		return mPolygonVertices;
	}

	FloatBuffer getUVVertices(int pane) {
		return mUVVertices[pane];
	}

	/** Float offset of the first UV row to draw: angleY -0.35..0.35 scrolls over the spare rows. */
	int calcUVLength(float angleY) {
		int row = Math.round((angleY + 0.35f) / 0.7f * (UV_ROWS - ROWS));
		row = Math.max(0, Math.min(UV_ROWS - ROWS, row));
		return row * VERTICES_PER_ROW * 2;
	}

	/** Vertex count to draw: ROWS rows at zoom 1, fewer (each drawn bigger) as the zoom grows. */
	int calcPrimitiveNum(float scale) {
		int rows = (int) Math.ceil(ROWS / Math.max(scale, 1f));
		return Math.min(rows, ROWS) * VERTICES_PER_ROW;
	}
}
