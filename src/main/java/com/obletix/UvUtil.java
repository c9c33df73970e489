package com.obletix;

import android.graphics.PointF;

/**
 * Texture coordinates of a fisheye image for a panorama mesh. The image circle has radius
 * 0.5 * radius around the centre, its rim lies 90 + depression degrees off the optical axis, and
 * the lens is taken as equidistant (image radius in proportion to the off-axis angle). Mesh row 0
 * is the bottom of the panorama, at the rim; rows climb toward the centre and stop inSilverWidth
 * degrees short of it.
 */
class UvUtil {
	private final PointF mCenter;
	private final float mAngleStep;
	private final float mRadius;
	private final float mRimAngle;
	private final float mSilverWidth;

	UvUtil(PointF center, float angleStep, float radius, float depression, float inSilverWidth) {
		mCenter = center;
		mAngleStep = angleStep;
		mRadius = radius;
		mRimAngle = 90 + depression;
		mSilverWidth = inSilverWidth;
	}

	/**
	 * The four corners of one mesh cell: upper-left, upper-right, lower-right, lower-left. Left is
	 * the column angle (degrees), right is one angle step further; u is divided by aspect.
	 */
	PointF[] createTrapezoid(int row, int rowCount, double angle, float aspect) {
		float lower = offAxisAngle(row, rowCount);
		float upper = offAxisAngle(row + 1, rowCount);
		double left = angle;
		double right = angle + mAngleStep;
		return new PointF[] {
			toUV(upper, left, aspect),
			toUV(upper, right, aspect),
			toUV(lower, right, aspect),
			toUV(lower, left, aspect),
		};
	}

	private float offAxisAngle(int rowEdge, int rowCount) {
		return mRimAngle - (mRimAngle - mSilverWidth) * rowEdge / rowCount;
	}

	private PointF toUV(float offAxis, double angleDeg, float aspect) {
		double r = 0.5 * mRadius * offAxis / mRimAngle;
		double a = Math.toRadians(angleDeg);
		return new PointF((float) (mCenter.x + r * Math.cos(a) / aspect), (float) (mCenter.y + r * Math.sin(a)));
	}
}
