package com.obletix;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Base of the sphere shaders: one program, the five common handles (-1 when the program lacks the
 * name) and the matrix upload. Every method must run on the thread that holds the GL context.
 */
abstract class AoiShader {
	static final String TAG = "AoiShader";

	protected int mProgram = 0;
	protected int maPositionHandle = -1;
	protected int maTextureHandle = -1;
	protected int muProjectionMatHandle = -1;
	protected int muModelViewMatHandle = -1;
	protected int muSTMatrixHandle = -1;

	AoiShader() {
	}

	/** Builds the program for a texture target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES). */
	public abstract void createProgram(int texTarget);

	int getProgram() {
		return mProgram;
	}

	int getPosition() {
		return maPositionHandle;
	}

	int getTexture() {
		return maTextureHandle;
	}

	/** Uploads the three matrices into the program in use; a handle of -1 is skipped. */
	public void setShaderHandles(float[] projectionMatrix, float[] modelviewMatrix, float[] stMatrix) {
		if (muProjectionMatHandle >= 0) {
			GLES20.glUniformMatrix4fv(muProjectionMatHandle, 1, false, projectionMatrix, 0);
		}
		if (muModelViewMatHandle >= 0) {
			GLES20.glUniformMatrix4fv(muModelViewMatHandle, 1, false, modelviewMatrix, 0);
		}
		if (muSTMatrixHandle >= 0) {
			GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, stMatrix, 0);
		}
		AoiGlUtil.checkGlError(TAG, "setShaderHandles");
	}

	/** Reads the common handles from the linked program, by the names the vertex shaders use. */
	void attachHandlers() {
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muProjectionMatHandle = GLES20.glGetUniformLocation(mProgram, "uProjMat");
		muModelViewMatHandle = GLES20.glGetUniformLocation(mProgram, "uMVMat");
		muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
		AoiGlUtil.checkGlError(TAG, "attachHandlers");
	}

	/** Returns the linked program, or 0 when a shader does not compile or the link fails. */
	int createProgram(String vertexSource, String fragmentSource) {
		int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vs == 0) {
			return 0;
		}
		int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fs == 0) {
			GLES20.glDeleteShader(vs);
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program == 0) {
			Log.e(TAG, "glCreateProgram failed");
			return 0;
		}
		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			program = 0;
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		if (shader == 0) {
			Log.e(TAG, "glCreateShader failed");
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}
}
