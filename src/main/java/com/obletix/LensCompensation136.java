package com.obletix;

/**
 * Lens data for the DV136 lens pair. The project ships no calibration data for it, so these are
 * plain assumptions: equidistant (f-theta) lenses, whose image radius grows in proportion to the
 * off-axis angle, with the half FOVs below; the stitch lies in the middle of the overlap.
 */
class LensCompensation136 implements ILensCompensation {
	private final float[] halfFov;

	LensCompensation136() {
		this(95f, 95f);
	}

	/** The DV138 and DV139 pairs differ only in their half FOVs (front, back). */
	LensCompensation136(float frontHalfFov, float backHalfFov) {
		halfFov = new float[] { frontHalfFov, backHalfFov };
	}

	@Override
	public float getHalfFOV(int lensIdx) {
		return halfFov[lensIdx];
	}

	@Override
	public float getValueFromPos(int lensIdx, float normalizedAngle) {
		return normalizedAngle;
	}

	@Override
	public float getStitchAngle(int lensIdx) {
		// half of the overlap beyond 180 degrees is taken off each lens
		return halfFov[lensIdx] - (halfFov[0] + halfFov[1] - 180f) / 2f;
	}
}
