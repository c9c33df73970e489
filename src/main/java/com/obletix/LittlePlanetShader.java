/*
 * Builds and configures a GLSL program that projects mesh positions radially around the optical
 * axis. It works either as a little-planet view or with a sine mapping that blacks out fragments
 * beyond 140 degrees. createProgram picks the sampler type from the texture target, replaces any
 * earlier program and caches uniform and attribute locations. setType and setParameters then bind
 * the program and set its mode, scale and aspect uniforms.
 */
package com.obletix;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.util.Locale;

class LittlePlanetShader extends AoiShader {
	static final String TAG = "LittlePlanetShader";

	/**
	 * Uniform locations. glGetUniformLocation returns -1 when a uniform is absent, which the
	 * setters test for.
	 */
	protected int mLittlePlanet = 0;
	protected int mLP2f = 0;
	protected int mLPAspect = 0;

	@Override
	public void createProgram(int target) {
		String samplerType = null;
		
		switch (target) {
		case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
			samplerType = "samplerExternalOES";
			break;
		case GLES20.GL_TEXTURE_2D:
			samplerType = "sampler2D";
			break;
		}
		// Any other target leaves the current program and handles untouched.
		if (samplerType != null) {

			// Fragments at or past 140 degrees from the axis (about 2.44 rad) become transparent
			// black. A nonzero uForFile swaps red and blue.
			String fragmentShader = String
					.format(Locale.US,
							"#extension GL_OES_EGL_image_external : require\n"
									+ "precision mediump float;\n"
									+ "varying vec2 vTextureCoord;\n"
									+ "uniform %s sTexture;\n"
									+ "uniform float uForFile;\n"
									+ "varying float vAngleFromOptAxis;\n"
									+ "void main()\n"
									+ "{\n"
									+ "\tconst float fThresh = (2.0 * 3.14159265358979) * 140.0 / 360.0;\n"
									+ "\tif(vAngleFromOptAxis >= fThresh) {\n"
									+ "\t\tgl_FragColor = vec4(0, 0, 0, 0);\n"
									+ "\t}\n"
									+ "\telse if(uForFile != 0.0) {\n"
									+ "\t\tvec4 color = texture2D(sTexture, vTextureCoord);\n"
									+ "\t\tgl_FragColor = vec4(color.b, color.g, color.r, color.a);\n"
									+ "\t}\n"
									+ "\telse {\n"
									+ "\t\tgl_FragColor = texture2D(sTexture, vTextureCoord);\n"
									+ "\t}\n" + "}", samplerType);

			// The earlier program is deleted before the build, so a rebuild does not leave it
			// allocated.
			if (mProgram != 0) {
				GLES20.glDeleteProgram(mProgram);
				AoiGlUtil.checkGlError(TAG);
				mProgram = 0;
			}
			
			// The position's xy becomes its unit direction, with x negated and y scaled by
			// lpAspect, then multiplied by coef. coef is lp2f × tan(θ/2) in little-planet mode and
			// lp2f × sin(θ/2) otherwise, so at θ = 90 degrees it is lp2f or about 0.707 × lp2f.
			// Vertices with z below -0.99 get clip z 2.0, outside [-1, 1], so they are clipped.
			// Little-planet mode zeroes the angle, so no fragment is blacked out.
			String vertexShader = "uniform mat4 uMVMat;\n"
					+ "uniform mat4 uSTMatrix;\n"
					+ "uniform float lp2f;\n"
					+ "uniform float lpAspect;\n"
					+ "uniform float littlePlanet;\n"
					+ "attribute vec4 aPosition;\n"
					+ "attribute vec4 aTextureCoord;\n"
					+ "varying vec2 vTextureCoord;\n"
					+ "varying float vAngleFromOptAxis;\n"
					+ "void main() {\n"

					+ "\tvec4 pos = (uMVMat * aPosition);\n"
					+ "\tfloat len_xy = length(pos.xy);\n"
					+ "\tvec2 normalized_xy;\n"
					+ "\tif(len_xy == 0.0) {\n"
					+ "\t\tnormalized_xy = vec2(0.0, 0.0);\n"
					+ "\t}\n"
					+ "\telse {\n"
					+ "\t\tnormalized_xy = normalize(pos.xy) * vec2(-1.0, lpAspect);\n"
					+ "\t}\n"
					+

					"\tif(pos.z == 0.0) {\n"
					+ "\t\tvAngleFromOptAxis = 1.570796326794895;\n"
					+ "\t}\n"
					+ "\telse {\n"
					+ "\t\tvAngleFromOptAxis = atan(len_xy, pos.z);\n"
					+ "\t}\n"
					+

					"\tfloat z_value = 0.5;\n"
					+ "\tif(pos.z < -0.99) {\n"
					+ "\t\tz_value = 2.0;\n"
					+ "\t}\n"

					+ "\tfloat coef;\n"
					+ "\tif(littlePlanet != 0.0) {\n"
					+ "\t\tcoef = (lp2f * tan(vAngleFromOptAxis / 2.0));\n"
					+ "\t}\n"
					+ "\telse {\n"
					+ "\t\tcoef = (lp2f * sin(vAngleFromOptAxis / 2.0));\n"
					+ "\t}\n"
					+ "\tgl_Position = vec4((normalized_xy * coef), z_value, 1.0);\n"

					+

					"\tvTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
					+ "\tif(littlePlanet != 0.0) {\n"
					+ "\t\tvAngleFromOptAxis = 0.0;\n" + "\t}\n" + "}";

			mProgram = createProgram(vertexShader, fragmentShader);
			AoiGlUtil.checkGlError(TAG);

			if (mProgram != 0) {
				mLittlePlanet = GLES20.glGetUniformLocation(mProgram,
						"littlePlanet");
				AoiGlUtil.checkGlError(TAG);
				mLP2f = GLES20.glGetUniformLocation(mProgram, "lp2f");
				AoiGlUtil.checkGlError(TAG);
				mLPAspect = GLES20.glGetUniformLocation(mProgram, "lpAspect");
				AoiGlUtil.checkGlError(TAG);

				maPositionHandle = GLES20.glGetAttribLocation(mProgram,
						"aPosition");
				AoiGlUtil.checkGlError(TAG);
				maTextureHandle = GLES20.glGetAttribLocation(mProgram,
						"aTextureCoord");
				AoiGlUtil.checkGlError(TAG);

				// The vertex shader has no projection uniform, so -1 marks the handle as unused.
				muProjectionMatHandle = -1;
				AoiGlUtil.checkGlError(TAG);
				muModelViewMatHandle = GLES20.glGetUniformLocation(mProgram,
						"uMVMat");
				AoiGlUtil.checkGlError(TAG);
				muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram,
						"uSTMatrix");
				AoiGlUtil.checkGlError(TAG);
			}
		}
	}

	void setType(boolean isLittlePlanet) {
		// glUniform writes to the program in use, so the program is bound first.
		GLES20.glUseProgram(mProgram);
		if (mLittlePlanet >= 0) {
			GLES20.glUniform1f(mLittlePlanet, isLittlePlanet ? 1.0f : 0.0f);
			AoiGlUtil.checkGlError(TAG);
		}
	}

	void setParameters(float fLP2f, float fLPAspect) {
		GLES20.glUseProgram(mProgram);
		if (mLP2f >= 0) {
			GLES20.glUniform1f(mLP2f, fLP2f);
			AoiGlUtil.checkGlError(TAG);
		}
		if (mLPAspect >= 0) {
			GLES20.glUniform1f(mLPAspect, fLPAspect);
			AoiGlUtil.checkGlError(TAG);
		}
	}
}
