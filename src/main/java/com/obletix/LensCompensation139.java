package com.obletix;

/**
 * Lens data for the DV139 lens pair (155 and 235 degree lenses, as EqRectShader's shading tables
 * name them): the same assumed equidistant lenses as LensCompensation136, with half FOVs of 77.5
 * and 117.5 degrees.
 */
class LensCompensation139 extends LensCompensation136 {
	LensCompensation139() {
		super(77.5f, 117.5f);
	}
}
