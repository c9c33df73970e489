package com.obletix;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.util.Locale;

/**
 * Textured mesh with projection, model-view and texture matrices. Alpha passes through (the
 * dual-lens merge blends with it); a non-zero uForFile swaps red and blue for screenshots.
 */
class SimpleShader extends AoiShader {
	static final String TAG = "SimpleShader";

	private static final String VERTEX_SHADER =
		"uniform mat4 uProjMat;\n" +
		"uniform mat4 uMVMat;\n" +
		"uniform mat4 uSTMatrix;\n" +
		"attribute vec4 aPosition;\n" +
		"attribute vec4 aTextureCoord;\n" +
		"varying vec2 vTextureCoord;\n" +
		"void main() {\n" +
		"\tgl_Position = uProjMat * uMVMat * aPosition;\n" +
		"\tvTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
		"}";

	private static final String PIXEL_SHADER =
		"%s" +
		"precision mediump float;\n" +
		"varying vec2 vTextureCoord;\n" +
		"uniform %s sTexture;\n" +
		"uniform float uForFile;\n" +
		"void main() {\n" +
		"\tvec4 color = texture2D(sTexture, vTextureCoord);\n" +
		"\tif(uForFile != 0.0) {\n" +
		"\t\tcolor = vec4(color.b, color.g, color.r, color.a);\n" +
		"\t}\n" +
		"\tgl_FragColor = color;\n" +
		"}";

	@Override
	public void createProgram(int texTarget) {
		String fragment;
		switch (texTarget) {
		case GLES20.GL_TEXTURE_2D:
			fragment = String.format(Locale.US, PIXEL_SHADER, "", "sampler2D");
			break;
		case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
			fragment = String.format(Locale.US, PIXEL_SHADER,
					"#extension GL_OES_EGL_image_external : require\n", "samplerExternalOES");
			break;
		default:
			// any other target leaves the shader without a program
			return;
		}
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
		mProgram = createProgram(VERTEX_SHADER, fragment);
		AoiGlUtil.checkGlError(TAG, "createProgram");
		if (mProgram != 0) {
			attachHandlers();
		}
	}
}
