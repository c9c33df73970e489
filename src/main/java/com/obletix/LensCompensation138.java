package com.obletix;

/**
 * Lens data for the DV138 lens pair: the same assumed equidistant lenses as LensCompensation136,
 * with half FOVs of 100 degrees.
 */
class LensCompensation138 extends LensCompensation136 {
	LensCompensation138() {
		super(100f, 100f);
	}
}
