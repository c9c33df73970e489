package com.obletix;

/**
 * Lens data for the DV139 lens pair (155 and 235 degree lenses, as EqRectShader's shading tables
 * name them). The project ships no calibration data for it, so these are plain assumptions: equidistant (f-theta) lenses, whose image radius grows in proportion to the
 * off-axis angle, with the half FOVs below; the stitch lies in the middle of the overlap.
 */
class LensCompensation139 implements ILensCompensation {
	private static final float[] HALF_FOV = { 77.5f, 117.5f };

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
