/*
 * Builds and drives a GLES 2.0 program that remaps a source image's texture coordinates and
 * colour-corrects each fragment. createProgram compiles the shaders, looks up attribute and
 * uniform locations, and uploads the integer tables as one-row RGBA textures that the fragment
 * shader decodes back into numbers. With the program in use, a caller calls setShaderHandles with
 * a side flag to bind the tables on texture units 1 to 3. The caller then sets uniforms through
 * setParameters, setAlphaType, setStitchOffsetAngle, setWBCoefficient and setLeftRight. The lens
 * type fixed in the constructor picks which shading table gets bound.
 */
package com.obletix;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

class EqRectShader extends AoiShader {
	static final String TAG = "EqRectShader";
	/**
	 * Lens type codes accepted by the constructor; any other value makes it throw.
	 */
	static final int LENS_TYPE_DV136 = 0; // Aoi DV136
	static final int LENS_TYPE_DV138 = 1; // Aoi DV138
	static final int LENS_TYPE_DV139 = 2; // Aoi DV139
	static final int LENS_TYPE_DV139_WOLC = 3;
	/**
	 * Texture units the tables belong on; setShaderHandles binds units 1, 2 and 3 with literal
	 * numbers rather than reading these constants.
	 */
	static final int TEX_IDX_GAMMA_LUT = 1;
	static final int TEX_IDX_DEGAMMA_LUT = 2;
	static final int TEX_IDX_LENS_SHADING = 3;
	/**
	 * Each entry is packed by toByteBuffer into one RGBA texel and read back in the shader by
	 * decompFloat, which divides the rejoined integer by 100; the shader indexes this table with a
	 * colour channel in 0..1.
	 */
	protected static final int[] mGammaLut = new int[] {
		0,174,698,1396,2044,2592,3116,3614,4063,4487,4911,5309,5683,6057,6406,6755,
		7079,7428,7727,8051,8350,8650,8949,9223,9497,9771,10045,10320,10594,10843,11092,11342,
		11591,11840,12089,12314,12563,12787,13012,13236,13460,13685,13909,14133,14333,14532,14707,14881,
		15056,15205,15380,15529,15704,15853,16003,16152,16302,16452,16601,16751,16900,17025,17174,17299,
		17449,17573,17698,17823,17947,18072,18196,18321,18446,18545,18670,18770,18894,18994,19119,19218,
		19318,19418,19518,19617,19717,19817,19916,20016,20091,20191,20290,20365,20465,20540,20639,20714,
		20789,20864,20963,21038,21113,21188,21262,21337,21412,21462,21537,21611,21686,21736,21811,21886,
		21935,22010,22060,22135,22185,22235,22309,22359,22409,22484,22534,22584,22633,22683,22733,22783,
		22833,22883,22933,22982,23032,23082,23107,23157,23207,23257,23282,23331,23381,23406,23456,23481,
		23531,23556,23606,23630,23680,23705,23755,23780,23805,23855,23880,23905,23955,23979,24004,24029,
		24079,24104,24129,24154,24179,24204,24229,24254,24279,24304,24328,24353,24378,24403,24428,24453,
		24478,24503,24528,24553,24578,24603,24603,24628,24652,24677,24702,24702,24727,24752,24777,24777,
		24802,24827,24827,24852,24877,24877,24902,24927,24927,24952,24977,24977,25001,25001,25026,25026,
		25051,25076,25076,25101,25101,25126,25126,25151,25151,25176,25176,25201,25201,25201,25226,25226,
		25251,25251,25276,25276,25276,25301,25301,25326,25326,25326,25350,25350,25350,25375,25375,25375,
		25400,25400,25400,25425,25425,25425,25450,25450,25450,25450,25475,25475,25475,25475,25500,25500,25500
	};
	/**
	 * Applied first in the fragment shader, before white balance and shading; its decoded outputs
	 * lie on a 0..255 scale (25500 / 100), which the shader divides by 255 before indexing the
	 * gamma table.
	 */
	protected static final int[] mDeGammaLut = new int[] {
		0,57,105,124,143,162,181,200,215,229,243,258,272,286,301,316,
		331,347,362,378,393,410,428,447,465,483,501,521,540,559,578,597,
		617,637,657,677,697,719,741,764,786,809,832,856,880,903,927,950,
		974,998,1022,1048,1073,1098,1124,1151,1178,1204,1231,1258,1285,1312,1341,1370,
		1398,1427,1456,1484,1514,1545,1576,1606,1635,1663,1692,1724,1757,1791,1822,1853,
		1884,1916,1950,1983,2017,2050,2083,2117,2150,2184,2219,2255,2292,2328,2365,2401,
		2438,2474,2510,2547,2583,2620,2656,2693,2729,2766,2802,2843,2883,2923,2963,3003,
		3043,3083,3123,3164,3204,3244,3284,3324,3364,3405,3449,3494,3535,3575,3616,3661,
		3706,3750,3795,3839,3884,3928,3973,4018,4062,4107,4151,4196,4241,4285,4333,4384,
		4434,4484,4539,4596,4653,4711,4768,4830,4896,4954,5014,5080,5141,5198,5264,5331,
		5398,5465,5532,5599,5665,5732,5799,5866,5933,6000,6080,6150,6220,6301,6367,6441,
		6521,6602,6682,6762,6842,6923,7003,7083,7163,7254,7344,7430,7524,7606,7705,7785,
		7881,7982,8082,8182,8283,8383,8483,8584,8684,8809,8909,9013,9135,9247,9361,9481,
		9615,9736,9849,9983,10116,10250,10384,10551,10685,10828,10985,11129,11286,11453,11631,11787,
		11982,12132,12333,12534,12734,12935,13135,13372,13586,13837,14075,14338,14589,14879,15180,15481,
		15782,16084,16485,16886,17287,17688,18089,18591,19192,19793,20394,21095,21896,22898,23999,25500,25500
	};
	/**
	 * Shading tables have 25 entries, sampled by calcShadingCoeff at one entry per 5 units of
	 * vAngle; an entry of 10000 decodes to 100.0, giving a gain of 100 / 100 = 1.
	 */
	protected static final int[] mLensShadingNone = new int[] {
		10000,10000,10000,10000,10000,10000,10000,10000,10000,10000,10000,10000,10000,
		10000,10000,10000,10000,10000,10000,10000,10000,10000,10000,10000,10000
	};
	protected static final int[] mLensShading136 = new int[] {
		10000,9988,9955,9901,9824,9727,9608,9469,9309,9131,8934,8722,8498,8266,8031,
		7801,7586,7394,7228,7079,6898,6510,6510,6510,6510
	};
	protected static final int[] mLensShading138 = new int[] {
		10000,9960,9919,9871,9749,9620,9467,9287,9107,8947,8787,8656,8524,8381,8236,
		8016,7797,7498,7194,6912,6636,6421,6248,6107,6107
	};
	/**
	 * All four DV139 tables refer to the same array as mLensShadingNone, so each of their textures
	 * is uploaded from identical data.
	 */
	protected static final int[] mLensShading139_235 = mLensShadingNone;
	protected static final int[] mLensShading139_155 = mLensShading139_235;
	protected static final int[] mLensShading139_235WOLC = mLensShading139_155;
	protected static final int[] mLensShading139_155WOLC = mLensShading139_235WOLC;
	/**
	 * GL texture names created in createProgram; they stay 0 until then.
	 */
	protected int mTexGammaLut = 0;
	protected int mTexDeGammaLut = 0;
	protected int mTexLS136 = 0;
	protected int mTexLS138 = 0;
	protected int mTexLS139_235 = 0;
	protected int mTexLS139_155 = 0;
	protected int mTexLS139_235WOLC = 0;
	protected int mTexLS139_155WOLC = 0;
	/**
	 * Uniform and attribute locations filled in by createProgram; the setters below write through
	 * them.
	 */
	protected int mGammaLutHandle = 0;
	protected int mDeGammaLutHandle = 0;
	protected int mLensShadingHandle = 0;
	protected int maAngleHandle = 0;
	protected int muWBCoefficient = 0;
	protected int muAlphaFromAngle = 0;
	protected int muActImgU = 0;
	protected int muActImgV = 0;
	protected int muOffsetX = 0;
	protected int muOffsetY = 0;
	protected int muRadiusCoefficient = 0;
	protected int muRoll = 0;
	protected int muLeftRight = 0;
	protected int muStitchOffsetAngle = 0;
	/**
	 * Set only by the constructor, which throws before storing anything outside the four lens
	 * codes, so -1 is never kept.
	 */
	int mLensType = -1;
	EqRectShader(int lensType) {
		super();
		switch(lensType) {
		case LENS_TYPE_DV136:
		case LENS_TYPE_DV138:
		case LENS_TYPE_DV139:
		case LENS_TYPE_DV139_WOLC:
			break;
		default:
			throw new RuntimeException(String.format(Locale.US, "Unknown LensType(%d)", lensType));
		}
		mLensType = lensType;
	}
	/**
	 * Returns the attribute location of aAngle, not an angle; the vertex shader reads only its x
	 * component, and GL reports -1 if the program has no active aAngle.
	 */
	public int getAngle(){
		return maAngleHandle;
	}
	/**
	 * A nonzero uLeftRight makes the fragment shader sample the right half of the source texture;
	 * false samples the left half.
	 */
	public void setLeftRight(boolean lr) {
		GLES20.glUniform1f(muLeftRight, lr?1.0f:0.0f);
	}
	/**
	 * You can not use this version
	 * @param projectionMatrix
	 * @param modelviewMatrix
	 * @param stMatrix
	 */
	@Override
	public void setShaderHandles(float[] projectionMatrix, float[] modelviewMatrix, float[] stMatrix) {
		throw new RuntimeException("DO NOT call this.");
	}
	/**
	 * 
	 * @param lr selects the lens shading table for DV139 lenses. 0 uses the 155 table, otherwise the 235 table
	 */
	public void setShaderHandles(int lr, float[] projectionMatrix, float[] modelviewMatrix, float[] stMatrix) {
		// Base setup runs first, then the three lookup tables go on units 1, 2 and 3; the sampler
		// uniforms receive unit numbers, not texture names.
		super.setShaderHandles(projectionMatrix, modelviewMatrix, stMatrix);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexGammaLut);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glUniform1i(mGammaLutHandle, 1);
		AoiGlUtil.checkGlError(TAG);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexDeGammaLut);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glUniform1i(mDeGammaLutHandle, 2);
		AoiGlUtil.checkGlError(TAG);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		AoiGlUtil.checkGlError(TAG);
		// DV136 and DV138 ignore lr; the two DV139 cases choose their table by it.
		switch(mLensType) {
		case LENS_TYPE_DV136:
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexLS136);
			AoiGlUtil.checkGlError(TAG);
			GLES20.glUniform1i(mLensShadingHandle, 3);
			AoiGlUtil.checkGlError(TAG);
			break;
		case LENS_TYPE_DV138:
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexLS138);
			AoiGlUtil.checkGlError(TAG);
			GLES20.glUniform1i(mLensShadingHandle, 3);
			AoiGlUtil.checkGlError(TAG);
			break;
		case LENS_TYPE_DV139:
			if(lr == 0) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexLS139_155);
				AoiGlUtil.checkGlError(TAG);
			} else {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexLS139_235);
				AoiGlUtil.checkGlError(TAG);
			}
			GLES20.glUniform1i(mLensShadingHandle, 3);
			AoiGlUtil.checkGlError(TAG);
			break;
		case LENS_TYPE_DV139_WOLC:
			if(lr == 0) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexLS139_155WOLC);
				AoiGlUtil.checkGlError(TAG);
			} else {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexLS139_235WOLC);
				AoiGlUtil.checkGlError(TAG);
			}
			GLES20.glUniform1i(mLensShadingHandle, 3);
			AoiGlUtil.checkGlError(TAG);
			break;
		}
		// Makes unit 0 active again so that later binds, such as the source image, do not replace
		// a lookup table on unit 3.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}
	@Override
	public void createProgram(int texTarget) {
		// Only 2D and external-OES targets are handled; any other target returns with the existing
		// program untouched.
		String samplerType;
		// Fragment pipeline: halve x to pick the left half, adding 0.5 for the right; de-gamma
		// each channel through deGammaLUT; multiply by uWBCoeff and the angle-based shading gain;
		// divide by 255 to index gammaLUT; decode again and divide by 255. Alpha is 1 unless the
		// vertex stage flagged mode 2. There it is (uStitchOffsetAngle - vAngle) / 8 + 0.5, so
		// with an offset of 90, angle 86 gives 1.0, 90 gives 0.5 and 94 gives 0.0.
		String fragmentShader;
		String fragmentHeader;
		switch (texTarget) {
		case GLES20.GL_TEXTURE_2D:
			samplerType = "sampler2D";
			break;
		case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
			samplerType = "samplerExternalOES";
			break;
		default:
			return;
		}
		// The external-image extension directive is emitted for both sampler types.
		fragmentHeader = String.format(Locale.US,
				  "#extension GL_OES_EGL_image_external : require\n"
				+ "precision highp float;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying float vAngle;\n"
				+ "varying float vAlphaFromAngle;\n"
				+ "uniform vec3 uWBCoeff;\n"
				+ "uniform sampler2D gammaLUT;\n"
				+ "uniform sampler2D deGammaLUT;\n"
				+ "uniform sampler2D shadingLUT;\n"
				+ "uniform float uStitchOffsetAngle;\n"
				+ "uniform %s sTexture;\n"
				+ "uniform float uLeftRight;\n"
				, samplerType);
		// decompFloat rebuilds a table entry: it scales the channels to bytes, joins them high to
		// low and divides by 100, so 25500 (bytes 0, 0, 99, 156) gives 255.0. calcShadingCoeff
		// turns vAngle into an index angle/5, clamped to 0..23. It samples texel centres
		// (i+0.5)/25 at that index and the next, blends them, and returns 100 over the result. For
		// example, angle 12 gives index 2.4, blending entries 2 and 3 with weight 0.4; angles of
		// 115 or more use entries 23 and 24.
		fragmentShader = fragmentHeader + "float decompFloat(vec4 value) {\n"
				+ "   value *= 255.0;\n"
				 + "   return ((value.x * 16777216.0) +\n" 
			     + "           (value.y * 65536.0) + \n" 
			     + "           (value.z * 256.0) + \n" 
			     + "            value.w) / 100.0;\n"
				+ "}\n"
				+ "float calcShadingCoeff(float angle) {\n"
				+ "   float val = clamp((angle / 5.0), 0.0, 23.0);\n"
				+ "   float val_l = floor(val);\n"
				+ "   float val_u = (val_l + 1.0);\n"
				+ "   float val_frag = (val - val_l);\n"
				+ "   float lut_l = decompFloat(texture2D(shadingLUT, vec2((val_l + 0.5) / 25.0, 0.5)));\n"
				+ "   float lut_u = decompFloat(texture2D(shadingLUT, vec2((val_u + 0.5) / 25.0, 0.5)));\n"
				+ "   return (100.0 / mix(lut_l, lut_u, val_frag));\n"
				+ "}\n"
				+ "void main() {\n"
				+ "\tvec2 texCoord = vec2((vTextureCoord.x / 2.0), vTextureCoord.y);\n"
				+ "\tif(uLeftRight != 0.0) {\n"
				+ "\t\ttexCoord.x += 0.5;\n"
				+ "\t}\n"
				+ "\tvec4 color = texture2D(sTexture, texCoord);\n"
				+ "\tvec4 vecR = texture2D(deGammaLUT, vec2(color.r, 0.5));\n"
				+ "\tvec4 vecG = texture2D(deGammaLUT, vec2(color.g, 0.5));\n"
				+ "\tvec4 vecB = texture2D(deGammaLUT, vec2(color.b, 0.5));\n"
				+ "\tcolor.r = decompFloat(vecR);\n"
				+ "\tcolor.g = decompFloat(vecG);\n"
				   + "   color.b = decompFloat(vecB);\n"
				   + "   color.rgb *= uWBCoeff;\n"
				   + "   color.rgb *= calcShadingCoeff(vAngle);\n"
				   + "   color.rgb /= 255.0;\n"
				   + "   vecR = texture2D(gammaLUT, vec2(color.r, 0.5));\n"
				   + "   vecG = texture2D(gammaLUT, vec2(color.g, 0.5));\n"
				   + "   vecB = texture2D(gammaLUT, vec2(color.b, 0.5));\n"
				   + "   color.r = decompFloat(vecR);\n"
				   + "   color.g = decompFloat(vecG);\n"
				   + "   color.b = decompFloat(vecB);\n"
				   + "   color.rgb /= 255.0;\n"
				+ "   if(vAlphaFromAngle >= 2.0) {\n"
				+ "       color.a = (((uStitchOffsetAngle - vAngle) / 4.0 / 2.0) + 0.5);\n"
				+ "   }\n"
				+ "   else {\n"
				+ "       color.a = 1.0;\n"
				+ "   }\n"
				+ "   gl_FragColor = color;\n"
				+ "}"
				;
		// The previous program is deleted before compiling, so if compilation fails mProgram stays
		// 0 and none of the locations or textures below are refreshed.
		if(mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
		// Vertex stage: when uAlphaFromAngle is nonzero, it shifts the coordinate by
		// uActImgU*uOffsetX in x and by -uActImgV*uOffsetY in y. It then centres the coordinate on
		// (uActImgU/2, uActImgV/2), scales it by uRadiusCoeff, rotates it by uRoll radians and
		// moves it back. Both components of the uSTMatrix product are then overwritten, so that
		// matrix shapes the result only in mode 0. Roll 0, offsets 0 and coefficient 1 pass the
		// coordinate through unchanged. vAlphaFromAngle is 2.0 only in mode 2.
		mProgram = createProgram(
				  "uniform mat4 uProjMat;\n"
				+ "uniform mat4 uMVMat;\n"
				+ "uniform mat4 uSTMatrix;\n"
				+ "uniform int uAlphaFromAngle;\n"
				+ "uniform float uActImgU;\n"
				+ "uniform float uActImgV;\n"
				+ "uniform float uOffsetX;\n"
				+ "uniform float uOffsetY;\n"
				+ "uniform float uRadiusCoeff;\n"
				+ "uniform float uRoll;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec4 aTextureCoord;\n"
				+ "attribute vec4 aAngle;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying float vAngle;\n"
				+ "varying float vAlphaFromAngle;\n"
				+ "void main()\n"
				+ "{\n"
				+ "   gl_Position = (uProjMat * uMVMat * aPosition);\n"
				+ "   if(uAlphaFromAngle != 0) {\n"
				+ "       vec2 tmp = vec2(aTextureCoord.x + (uActImgU * uOffsetX), aTextureCoord.y - (uActImgV * uOffsetY));\n"
				+ "       vec2 centerXY = vec2((uActImgU / 2.0), (uActImgV / 2.0));\n"
				+ "       tmp -= centerXY;\n"
				+ "       tmp *= uRadiusCoeff;\n"
				+ "       vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
				+ "       vTextureCoord.x = ((cos(uRoll) * tmp.x) + (sin(uRoll) * tmp.y));\n"
				+ "       vTextureCoord.y = ((-sin(uRoll) * tmp.x) + (cos(uRoll) * tmp.y));\n"
				+ "       vTextureCoord += centerXY;\n"
				+ "   }\n"
				+ "   else {\n"
				+ "       vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
				+ "   }\n"
				+ "   vAngle = aAngle.x;\n"
				+ "   if(uAlphaFromAngle == 2) {\n"
				+ "       vAlphaFromAngle = 2.0;\n"
				+ "   }\n"
				+ "   else {\n"
				+ "       vAlphaFromAngle = 1.0;\n"
				+ "   }\n"
				+ "}"
				, fragmentShader);
		// Locations are looked up only for a program that was built; glGetUniformLocation returns
		// -1 for a name the compiler dropped, and glUniform calls on -1 are ignored.
		if(mProgram != 0) {
			maAngleHandle = GLES20.glGetAttribLocation(mProgram, "aAngle");
			AoiGlUtil.checkGlError(TAG);
			muAlphaFromAngle = GLES20.glGetUniformLocation(mProgram, "uAlphaFromAngle");
			AoiGlUtil.checkGlError(TAG);
			muActImgU = GLES20.glGetUniformLocation(mProgram, "uActImgU");
			AoiGlUtil.checkGlError(TAG);
			muActImgV = GLES20.glGetUniformLocation(mProgram, "uActImgV");
			AoiGlUtil.checkGlError(TAG);
			muOffsetX = GLES20.glGetUniformLocation(mProgram, "uOffsetX");
			AoiGlUtil.checkGlError(TAG);
			muOffsetY = GLES20.glGetUniformLocation(mProgram, "uOffsetY");
			AoiGlUtil.checkGlError(TAG);
			muRadiusCoefficient = GLES20.glGetUniformLocation(mProgram, "uRadiusCoeff");
			AoiGlUtil.checkGlError(TAG);
			muRoll = GLES20.glGetUniformLocation(mProgram, "uRoll");
			AoiGlUtil.checkGlError(TAG);
			muWBCoefficient = GLES20.glGetUniformLocation(mProgram, "uWBCoeff");
			AoiGlUtil.checkGlError(TAG);
			muLeftRight = GLES20.glGetUniformLocation(mProgram, "uLeftRight");
			AoiGlUtil.checkGlError(TAG);
			muStitchOffsetAngle = GLES20.glGetUniformLocation(mProgram, "uStitchOffsetAngle");
			AoiGlUtil.checkGlError(TAG);
			// Eight names are generated in one call, one per table, even though the four DV139
			// textures hold the same data; each field's previous name is handed to
			// AoiGlUtil.deleteTexture before it is replaced.
			int[] textures = new int[8];
			GLES20.glGenTextures(textures.length, textures, 0);
			AoiGlUtil.checkGlError(TAG);
			
			AoiGlUtil.deleteTexture(mTexGammaLut);
			mTexGammaLut = textures[0];
			bindTexture(mTexGammaLut);
			ByteBuffer buf = toByteBuffer(mGammaLut);
			// Each table becomes a width-N, height-1 RGBA texture with one texel per entry,
			// uploaded through whichever unit is active, because bindTexture binds on the current
			// unit.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mGammaLut.length, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			AoiGlUtil.checkGlError(TAG);
			mGammaLutHandle =  GLES20.glGetUniformLocation(mProgram, "gammaLUT");
			AoiGlUtil.checkGlError(TAG);
			
			AoiGlUtil.deleteTexture(mTexDeGammaLut);
			mTexDeGammaLut = textures[1];
			bindTexture(mTexDeGammaLut);
			buf = toByteBuffer(mDeGammaLut);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mDeGammaLut.length, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			AoiGlUtil.checkGlError(TAG);
			mDeGammaLutHandle =  GLES20.glGetUniformLocation(mProgram, "deGammaLUT");
			AoiGlUtil.checkGlError(TAG);
			
			AoiGlUtil.deleteTexture(mTexLS136);
			mTexLS136 = textures[2];
			bindTexture(mTexLS136);
			buf = toByteBuffer(mLensShading136);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mLensShading136.length, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			AoiGlUtil.checkGlError(TAG);
			
			AoiGlUtil.deleteTexture(mTexLS138);
			mTexLS138 = textures[3];
			bindTexture(mTexLS138);
			buf = toByteBuffer(mLensShading138);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mLensShading138.length, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			AoiGlUtil.checkGlError(TAG);
			
			AoiGlUtil.deleteTexture(mTexLS139_155);
			mTexLS139_155 = textures[4];
			bindTexture(mTexLS139_155);
			buf = toByteBuffer(mLensShading139_155);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mLensShading139_155.length, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			AoiGlUtil.checkGlError(TAG);
			
			AoiGlUtil.deleteTexture(mTexLS139_235);
			mTexLS139_235 = textures[5];
			bindTexture(mTexLS139_235);
			buf = toByteBuffer(mLensShading139_235);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mLensShading139_235.length, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			AoiGlUtil.checkGlError(TAG);

			AoiGlUtil.deleteTexture(mTexLS139_155WOLC);
			mTexLS139_155WOLC = textures[6];
			bindTexture(mTexLS139_155WOLC);
			buf = toByteBuffer(mLensShading139_155WOLC);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mLensShading139_155WOLC.length, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			AoiGlUtil.checkGlError(TAG);

			AoiGlUtil.deleteTexture(mTexLS139_235WOLC);
			mTexLS139_235WOLC = textures[7];
			bindTexture(mTexLS139_235WOLC);
			buf = toByteBuffer(mLensShading139_235WOLC);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mLensShading139_235WOLC.length, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			AoiGlUtil.checkGlError(TAG);

			// One sampler uniform serves all six shading textures; setShaderHandles decides which
			// of them sits on its unit.
			mLensShadingHandle =  GLES20.glGetUniformLocation(mProgram, "shadingLUT");
			AoiGlUtil.checkGlError(TAG);
			
			attachHandlers();
		}
	}
	/**
	 * 0 keeps the uSTMatrix mapping with opaque alpha; any nonzero value enables the offset, scale
	 * and roll remap, and 2 also derives alpha from the stitch angle. Like every setter here, it
	 * writes to the program currently in use.
	 */
	void setAlphaType(int typeOfAlpha) {
		GLES20.glUniform1i(muAlphaFromAngle, typeOfAlpha);
		AoiGlUtil.checkGlError(TAG);
	}
	/**
	 * Uses the same units as the aAngle attribute; in mode 2, fragments whose angle lies within 4
	 * of this value get alpha between 0 and 1.
	 */
	void setStitchOffsetAngle(float deg) {
		GLES20.glUniform1f(muStitchOffsetAngle, deg);
		AoiGlUtil.checkGlError(TAG);
	}
	/**
	 * These values affect output only when the alpha type is nonzero; rad is the roll in radians,
	 * passed to cos and sin in the vertex shader.
	 */
	void setParameters(float actImgU, float actImgV, float offsetX, float offsetY, float radiusCoeff, float rad) {
		GLES20.glUniform1f(muActImgU, actImgU);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glUniform1f(muActImgV, actImgV);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glUniform1f(muOffsetX, offsetX);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glUniform1f(muOffsetY, offsetY);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glUniform1f(muRadiusCoefficient, radiusCoeff);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glUniform1f(muRoll, rad);
		AoiGlUtil.checkGlError(TAG);
	}
	/**
	 * Reads three floats from coeff starting at index 0, one gain each for red, green and blue,
	 * applied after de-gamma and before shading.
	 */
	void setWBCoefficient(float[] coeff) {
		GLES20.glUniform3fv(muWBCoefficient, 1, coeff, 0);
		AoiGlUtil.checkGlError(TAG);
	}
	/**
	 * Splits each int into four bytes, most significant first, by explicit shifts, so single-byte
	 * puts ignore the buffer's byte order; each cast keeps only the low 8 bits. The position is
	 * reset to 0 so glTexImage2D reads from the first byte.
	 */
	private ByteBuffer toByteBuffer(int[] values) {
		ByteBuffer buf = ByteBuffer.allocate(values.length * 4);
		buf.order(ByteOrder.nativeOrder());
		for(int value : values) {
			buf.put((byte) ((value & 0xFF_00_00_00) >> 24));	// R
			buf.put((byte) ((value & 0x00_FF_00_00) >> 16));	// G
			buf.put((byte) ((value & 0x00_00_FF_00) >> 8));	// B
			buf.put((byte) (value & 0x00_00_00_FF));				// A
		}
		buf.position(0);
		return buf;
	}
	/**
	 * Binds a name on the active unit and sets nearest minification, which needs no mipmaps, plus
	 * linear magnification and edge clamping, so lookups at coordinates 0 and 1 do not wrap to the
	 * opposite end.
	 */
	private void bindTexture(int name) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		AoiGlUtil.checkGlError(TAG);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		AoiGlUtil.checkGlError(TAG);
	}
}
