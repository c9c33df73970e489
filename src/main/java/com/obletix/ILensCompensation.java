package com.obletix;

/**
 * Lens data of a two-lens camera, per lens index 0 (front) and 1 (back), for DualGlobalExpanderGLES20.
 */
interface ILensCompensation {
	/** Half field of view of the lens in degrees (the off-axis angle of the image circle's rim). */
	float getHalfFOV(int lensIdx);

	/**
	 * Image radius, 1 at the rim of the image circle, for an off-axis angle given as a fraction of
	 * the half FOV (it can exceed 1).
	 */
	float getValueFromPos(int lensIdx, float normalizedAngle);

	/** Off-axis angle in degrees at which this lens's image is stitched to the other one. */
	float getStitchAngle(int lensIdx);
}
