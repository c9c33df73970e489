/*
 * Package-internal base for expanders: shared GL constants, per-vertex byte strides and an ARGB
 * colour whose channels default to 0.
 */
package com.obletix;

interface IExpander extends IAofExpConst {
	final public static int INVALID_SHADER = -1;
	final public static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	
	/**
	 * UV uses 2 floats × 4 bytes, and the position stride below uses 3 floats × 4 bytes.
	 */
	static final int UV_VERTICES_STRIDE = 8;
	static final int POLYGON_VERTICES_STRIDE = 12;
	
	public static class ARGB {
		public ARGB() {
		}
		
		public ARGB(float a, float r, float g, float b) {
			A = a; R = r; G = g; B = b;
		}
		
		float A = 0, R = 0, G = 0, B = 0;
	}
	
	void setBGColor(ARGB c);

	void setViewMode(int mode);
	
	void dumpVersion();
}
