package com.obletix;

/**
 * Lens data for the DV136 lens pair. The project ships no calibration data for it, so these are
 * plain assumptions: equidistant (f-theta) lenses, whose image radius grows in proportion to the
 * off-axis angle, with the half FOVs below; the stitch lies in the middle of the overlap.
 */
class LensCompensation136 implements ILensCompensation {
	private static final float[] HALF_FOV = { 95f, 95f };

	@Override
	public float getHalfFOV(int lensIdx) {
		return HALF_FOV[lensIdx];
	}

	@Override
	public float getValueFromPos(int lensIdx, float normalizedAngle) {
		return normalizedAngle;
	}

	@Override
	public float getStitchAngle(int lensIdx) {
		// half of the overlap beyond 180 degrees is taken off each lens
		return HALF_FOV[lensIdx] - (HALF_FOV[0] + HALF_FOV[1] - 180f) / 2f;
	}
}
