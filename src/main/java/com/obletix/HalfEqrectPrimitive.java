/*
 * Builds a grid of textured triangles for a half-equirectangular view, with positions in view
 * coordinates and matching UVs. Both are copied into direct native-order float buffers that can go
 * straight to glVertexAttribPointer. The constructor creates the UvUtil before createUvVertices,
 * which uses it, and fills the position array before getPrimitiveNum reads its length.
 */
package com.obletix;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class HalfEqrectPrimitive extends BasePrimitive {
	
	protected FloatBuffer mPolygonVertices;
	protected FloatBuffer mUVVertices;
	protected int mSquareNumX;
	protected int mSquareNumY;
	protected float mPolygonVerticesAry[] = null;
	protected float mUvVerticesAry[] = null;
	protected UvUtil mUvUtil = null;

	HalfEqrectPrimitive(PointF center, int xPolygonNum, int yPolygonNum, float depression, float inSilverWidth) {
		mSquareNumX = xPolygonNum;
		mSquareNumY = yPolygonNum;
		
		mUvUtil = new UvUtil(getCenter(center), 360f / mSquareNumX, 1f, depression, inSilverWidth);
		
		mPolygonVerticesAry = createPolygonVertices(depression, inSilverWidth);
		mPolygonVertices = ByteBuffer.allocateDirect(mPolygonVerticesAry.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Resetting the position to 0 after put lets GL read from the first float.
		mPolygonVertices.put(mPolygonVerticesAry).position(0);
		
		mUvVerticesAry = createUvVertices();
		mUVVertices = ByteBuffer.allocateDirect(mUvVerticesAry.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mUVVertices.put(mUvVerticesAry).position(0);
	}
	
	final FloatBuffer getPolygonVertices() {
		return mPolygonVertices;
	}
	
	final FloatBuffer getUVVertices() {
		return mUVVertices;
	}
	
	protected int getPrimitiveNum() {
		// Returns the vertex count at three floats per vertex: a 128 × 32 grid gives 24576.
		return mPolygonVerticesAry.length / 3;
	}
	
	protected float[] createPolygonVertices(float depression, float inSilverWidth) {
		// Each cell holds two triangles of three vertices with x, y and z, which is 18 floats per
		// cell.
		float vertices[] = new float[mSquareNumX * mSquareNumY * 2 * 3 * 3];
		float xPos[] = { 0, 0, 0, 0 };
		float yPos[] = { 0, 0, 0, 0 };
		final int trianglePoint001[] = { 0, 1, 2 };
		// Corner 0 is bottom-left, 1 bottom-right, 2 top-left and 3 top-right, so the two triples
		// split each cell along its 1–2 diagonal.
		final int trianglePoint002[] = { 2, 1, 3 };
		
		
		float dx = 2f / mSquareNumX;
		float height = getPolygonHeight(depression);
		float yRate = (height / mSquareNumY);
		// Each row is shortened by the factor inSilverWidth / (90 + depression). With zero margin,
		// the rows add up to the full height.
		float dy = yRate * 1.0f * (1 - inSilverWidth / (90 + depression));
		
		float xp = -1.0f;
		float yp = -1.0f;
		int vertexCnt = 0;
		
		for (int y = 0; y < mSquareNumY; y++) {
			xp = -1.0f;
			for (int x = 0; x < mSquareNumX; x++) {
				xPos[0] = xp;
				xPos[1] = xp + dx;
				xPos[2] = xp;
				xPos[3] = xp + dx;
				yPos[0] = yp;
				yPos[1] = yp;
				yPos[2] = yp + dy;
				yPos[3] = yp + dy;
				
				for (int i = 0; i < 3; i++) {
					vertices[vertexCnt++] = getBiasedX(xPos[trianglePoint001[i]]);
					// Adding 2 - height moves the bottom row to 1 - height, so a grid with no
					// margin reaches y = 1. With depression 0, the height is 1 and the grid spans
					// [0, 1].
					vertices[vertexCnt++] = yPos[trianglePoint001[i]] + (2 - height);
					vertices[vertexCnt++] = 0;
				}
				for (int i = 0; i < 3; i++) {
					vertices[vertexCnt++] = getBiasedX(xPos[trianglePoint002[i]]);
					vertices[vertexCnt++] = yPos[trianglePoint002[i]] + (2 - height);
					vertices[vertexCnt++] = 0;
				}
				
				xp += dx;
			}
			
			yp += dy;
		}
		
		return vertices;
	}
	
	protected float[] createUvVertices() {
		final int numX = mSquareNumX;
		final int numY = mSquareNumY;
		// Six indices into the four points from createTrapezoid give two UV triangles per cell, at
		// two floats per vertex.
		final int trianglePoint[] = { 3, 2, 0, 0, 2, 1 };
		final float angleStep = 360f / numX;
		
		float vertices[] = new float[numX * numY * 2 * 2 * 3];
		
		double angle = 0;
		int vertexCnt = 0;
		
		for (int y = 0; y < numY; y++) {
			// Each row restarts at (numX - 1) × angleStep, so column x uses the angle (numX - 1 +
			// x) × angleStep. With 128 columns the step is 2.8125.
			angle = (numX - 1) * angleStep;
			for (int x = 0; x < numX; x++) {
				final PointF point[] = mUvUtil.createTrapezoid(y, numY, angle, 1f);
				
				for (int i = 0; i < trianglePoint.length; i++) {
					vertices[vertexCnt++] = point[trianglePoint[i]].x;
					vertices[vertexCnt++] = point[trianglePoint[i]].y;
				}
				
				angle += angleStep;
			}
		}
		
		return vertices;
	}

	protected float getBiasedX(float x) {
		// Returns x unchanged. Because it is protected, a subclass can override it to bend the
		// columns.
		return x;
	}
	
	final float getPolygonHeight(float depression) {
		// Maps depression to mesh height: 0 gives 1 and 90 gives 2.
		return ((90 + depression) / 180f) * 2f;
	}
}
