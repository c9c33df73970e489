/*
 * Provides the shared OpenGL ES 2.0 machinery for drawing a texture through subclass-built
 * geometry: subclasses supply vertices through createVertices and the actual draw call, while this
 * base compiles the shader program, caches its attribute and uniform locations and holds the
 * projection, model-view and texture matrices. initialize must run with a current GL context
 * before any drawing, because later calls rely on mProgram and the cached handles.
 * drawFrame(width, height) renders into an offscreen framebuffer of the bitmap's size, reads the
 * pixels back and restores the previous surface size. View mode, background colour and the margin
 * values are plain state that subclasses read.
 */
package com.obletix;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

abstract class BaseExpanderGLES20 implements IExpanderGLES20 {
	public static final String TAG = "BaseExpanderGLES20";
	protected int mProgram;
	protected float[] mProjectionMat = new float[16];
	protected float[] mModelViewMat = new float[16];
	protected float[] mSTMatrix = new float[16];
	protected int muProjectionMatHandle = 0;
	protected int muModelViewMatHandle = 0;
	protected int muSTMatrixHandle = 0;
	protected int maPositionHandle = 0;
	protected int maTextureHandle = 0;
	protected int muForFileHandle = 0;
	
	/**
	 * Only this reference is stored; setBGColor replaces it without copying, so later edits to the
	 * passed object show up in later clears.
	 */
	protected IExpander.ARGB mARGB = new IExpander.ARGB();
	protected int mViewMode = IAofExpander.VIEWMODE_VERTICAL;
	protected float mDepression;
	protected float mEisMargin;
	protected float mEisBias;
	
	protected int mShaderType;
	/**
	 * Null when built through the two-argument constructor.
	 */
	protected PointF mCenter;
	protected float mSrcAspect;
	protected FloatBuffer mPolygonVertices = null;
	protected FloatBuffer mUVVertices = null;
	protected int mTextureID;
	/**
	 * Offscreen framebuffer, colour texture, depth and stencil renderbuffer names; 0 means none
	 * has been created yet.
	 */
	protected int mOSObjID = 0;
	protected int mOSTexID = 0;
	protected int mOSDepthID = 0;
	protected int mOSStencilID = 0;
	/**
	 * Chooses whether createOffScreenObj attaches a depth or a stencil renderbuffer; only one of
	 * the two is ever attached.
	 */
	protected boolean mUseStencil = false;
	protected int mSurfaceWidth = 0;
	protected int mSurfaceHeight = 0;

	protected BaseExpanderGLES20(int textureID, int shaderType) {
		this(textureID, shaderType, null, 1.0f);
	}

	protected BaseExpanderGLES20(int textureID, int shaderType, PointF center, float srcAspect) {
		mDepression = 27.5f;
		mEisMargin = 0.0f;
		mTextureID = textureID;
		mShaderType = shaderType;
		mCenter = center;
		mSrcAspect = srcAspect;
		Matrix.setIdentityM(mProjectionMat, 0);
		Matrix.setIdentityM(mModelViewMat, 0);
		Matrix.setIdentityM(mSTMatrix, 0);
		// flip the texture coordinates vertically
		mSTMatrix[5] = -1.0f;
		// In column-major order element 5 scales t and element 13 translates it, so t becomes 1 -
		// t; for example t = 0.25 maps to 0.75.
		mSTMatrix[13] = 1.0f;
		// With the defaults the margin is 0, so the bias starts at 0 regardless of the angle.
		mEisBias = mEisMargin / (mDepression + 90);
	}
	
	protected abstract void createVertices();

	@Override
	public void changeSize(int width, int height) {
		// Only records the size; subclasses read these fields when setting up projection and
		// viewport.
		mSurfaceWidth = width;
		mSurfaceHeight = height;
	}
	
	@Override
	public float[] getSTMatrix() {
		return mSTMatrix;
	}

	@Override
	public void initialize() {
		String vertexShader = VERTEX_SHADER;
		// The fragment shader's sampler type must match the texture target; any other target
		// leaves the program at 0 and fails below.
		switch (mShaderType) {
		case GLES20.GL_TEXTURE_2D:
			mProgram = createProgram(vertexShader, String.format(Locale.US, PIXEL_SHADER_2D, PIXEL_TYPE_2D));
			break;
		case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
			mProgram = createProgram(vertexShader, String.format(Locale.US, PIXEL_SHADER_EXTERNAL, PIXEL_TYPE_EXTERNAL));
			break;
		default:
			mProgram = 0;
			break;
		}
		if (mProgram == 0) {
			throw new RuntimeException("Could not create program");
		}

		// Each lookup throws on -1, which GLSL also returns when a compiler drops a variable the
		// shader does not use, so every declared input must stay referenced.
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		checkGlError(TAG, "glGetAttribLocation aPosition");
		if (maPositionHandle == -1) {
			throw new RuntimeException("Could not get attrib location for aPosition");
		}
		maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		checkGlError(TAG, "glGetAttribLocation aTextureCoord");
		if (maTextureHandle == -1) {
			throw new RuntimeException("Could not get attrib location for aTextureCoord");
		}
		muProjectionMatHandle = GLES20.glGetUniformLocation(mProgram, "uProjectionMat");
		checkGlError(TAG, "glGetUniformLocation projectionMat");
		if (muProjectionMatHandle == -1) {
			throw new RuntimeException("Could not get attrib location for projectionMat");
		}
		muModelViewMatHandle = GLES20.glGetUniformLocation(mProgram, "uModelViewMat");
		checkGlError(TAG, "glGetUniformLocation modelViewMat");
		if (muModelViewMatHandle == -1) {
			throw new RuntimeException("Could not get attrib location for modelViewMat");
		}
		muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
		checkGlError(TAG, "glGetUniformLocation uSTMatrix");
		if (muSTMatrixHandle == -1) {
			throw new RuntimeException("Could not get attrib location for uSTMatrix");
		}
		muForFileHandle = GLES20.glGetUniformLocation(mProgram, "uForFile");
		checkGlError(TAG, "glGetUniformLocation uForFile");
		if (muForFileHandle == -1) {
			throw new RuntimeException("Could not get attrib location for uForFile");
		}
	}

	@Override
	public void setBGColor(IExpander.ARGB argb) {
		mARGB = argb;
	}

	@Override
	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
	}

	@Override
	public void setEisMargin(float depressionAngle, float eisMargin) {
		// mDepression stores the angle minus 90, so mDepression + 90 below is the raw angle: angle
		// 30 and margin 6 give mEisMargin 3 and bias 3 / 30 = 0.1; an angle of 0 gives an infinite
		// or NaN bias.
		mDepression = (depressionAngle - 90);
		mEisMargin = (eisMargin / 2);
		mEisBias = mEisMargin / (mDepression + 90);
		// Vertices depend on the new bias, so they are rebuilt immediately.
		createVertices();
	}

	public void glClearColor() {
		GLES20.glClearColor(mARGB.R, mARGB.G, mARGB.B, mARGB.A);
	}
	
	@Override
	public void setLensCalib(float pitch, float yaw, float roll, float offsetX, float offsetY, float radius) {
		// Only logs; no calibration values are kept.
		Log.e(TAG, "setLensCalib isn't implemented.");
	}

	protected void checkGlError(String tag, String op) {
		AoiGlUtil.checkGlError(tag, op);
	}

	protected void checkGlError(String tag) {
		AoiGlUtil.checkGlError(tag);
	}
	
	protected void deleteTexture(int texID) {
		AoiGlUtil.deleteTexture(texID);
	}
	
	protected void deleteRenderBuf(int renderID) {
		AoiGlUtil.deleteRenderBuf(renderID);
	}
	
	protected void deleteFrameBuffer(int frameID) {
		AoiGlUtil.deleteFrameBuffer(frameID);
	}
	
	protected void bindTexture(int targetTex, int texID) {
		GLES20.glBindTexture(targetTex, texID);
		checkGlError(TAG);
		// Nearest filtering when shrinking, linear when enlarging, and edge clamping on both axes;
		// the texture stays bound afterwards.
		GLES20.glTexParameteri(targetTex, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		checkGlError(TAG);
		GLES20.glTexParameteri(targetTex, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		checkGlError(TAG);
		GLES20.glTexParameteri(targetTex, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		checkGlError(TAG);
		GLES20.glTexParameteri(targetTex, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		checkGlError(TAG);
	}

	protected void createOffScreenObj(int width, int height) {
		int[] buf = new int[1];
		// A new name is generated before the old object is deleted, so each call replaces the
		// previous offscreen objects instead of adding to them.
		GLES20.glGenFramebuffers(1, buf, 0);
		checkGlError(TAG);
		deleteFrameBuffer(mOSObjID);
		mOSObjID = buf[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOSObjID);
		checkGlError(TAG);

		GLES20.glGenTextures(1, buf, 0);
		checkGlError(TAG);
		deleteTexture(mOSTexID);
		mOSTexID = buf[0];
		bindTexture(GLES20.GL_TEXTURE_2D, mOSTexID);
		// Passing null allocates storage of the requested size without initial pixel data.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		checkGlError(TAG);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mOSTexID, 0);
		checkGlError(TAG);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
		if (!mUseStencil) {
			GLES20.glGenRenderbuffers(1, buf, 0);
			checkGlError(TAG);
			deleteRenderBuf(mOSDepthID);
			mOSDepthID = buf[0];
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mOSDepthID);
			checkGlError(TAG);
			// 16-bit depth storage sized to match the colour texture, as framebuffer completeness
			// requires equal attachment sizes.
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
			checkGlError(TAG);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mOSDepthID);
			checkGlError(TAG);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
		} else {
			GLES20.glGenRenderbuffers(1, buf, 0);
			checkGlError(TAG);
			deleteRenderBuf(mOSStencilID);
			mOSStencilID = buf[0];
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mOSStencilID);
			checkGlError(TAG);
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_STENCIL_INDEX8, width, height);
			checkGlError(TAG);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT, GLES20.GL_RENDERBUFFER, mOSStencilID);
			checkGlError(TAG);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	@Override
	public Bitmap drawFrame(int bitmapWidth, int bitmapHeight) {
		// The offscreen objects are reallocated on every call so they always match the requested
		// bitmap size.
		createOffScreenObj(bitmapWidth, bitmapHeight);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOSObjID);
		checkGlError(TAG);
		int[] pixels = new int[bitmapWidth * bitmapHeight];
		// The on-screen size is saved so it can be restored after rendering at bitmap size.
		int orgWidth = mSurfaceWidth;
		int orgHeight = mSurfaceHeight;
		checkGlError(TAG);
		changeSize(bitmapWidth, bitmapHeight);
		checkGlError(TAG);
		GLES20.glUseProgram(mProgram);
		checkGlError(TAG);
		// the shader swaps red and blue so the read pixels match the bitmap's int layout
		GLES20.glUniform1f(muForFileHandle, 1.0f);
		checkGlError(TAG);
		drawFrame();
		checkGlError(TAG);
		// The draw call may switch programs, and uniforms apply only to the program in use, so the
		// program is made current again before clearing the flag.
		GLES20.glUseProgram(mProgram);
		checkGlError(TAG);
		GLES20.glUniform1f(muForFileHandle, 0.0f);
		checkGlError(TAG);
		// RGBA rows are four bytes per pixel, so alignment 4 means no row padding and the int
		// array holds exactly width times height pixels.
		GLES20.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 4);
		checkGlError(TAG);
		GLES20.glReadPixels(0, 0, bitmapWidth, bitmapHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels).position(0));
		checkGlError(TAG);
		Bitmap bitmap = Bitmap.createBitmap(pixels, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// GL returns the bottom row first, so a vertical flip puts the first stored row at the top
		// of the bitmap.
		matrix.preScale(1.0f, -1.0f);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		changeSize(orgWidth, orgHeight);
		return bitmap;
	}

	/**
	 * Returns 0 on any failure: an uncompiled shader, a failed program creation or a failed link,
	 * after which the linked program is deleted.
	 */
	private int createProgram(String vertexShader, String fragmentShader) {
		int success = 0;
		int vertexShaderID = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		if (vertexShaderID == 0) {
			Log.e(TAG, "vertexShader is invalid");
			checkGlError(TAG, "vertexShader is invalid.");
			return success;
		}

		int pixelShaderID = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		if (pixelShaderID == 0) {
			String message = "pixelShader is invalid.";
			Log.e(TAG, message);
			checkGlError(TAG, message);
			return success;
		}

		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShaderID);
			checkGlError(TAG, "glAttachShader");
			GLES20.glAttachShader(program, pixelShaderID);
			checkGlError(TAG, "glAttachShader");
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: ");
				Log.e(TAG, GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
			success = program;			
		} else {
			Log.e(TAG, "glCreateProgram failed");
			checkGlError(TAG, "glCreateProgram");
		}
		return success;
	}

	/**
	 * Returns the compiled shader name, or 0 when creation or compilation fails; a failed shader
	 * is deleted after its info log is written.
	 */
	private int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		int success = 0;
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e(TAG, "Could not compile shader " + shaderType + ":");
				Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
			success = shader;
		} else {
			Log.e(TAG, "glCreateShader failed");
			checkGlError(TAG, "glCreateShader");
		}
		return success;
	}

	protected boolean isHorizontal() {
		// Both horizontal modes count here, while the inverse check below covers one horizontal
		// and one vertical mode.
		return (mViewMode == IAofExpander.VIEWMODE_HORIZONTAL || mViewMode == IAofExpander.VIEWMODE_HINVERSE);
	}

	protected boolean isInverse() {
		return (mViewMode == IAofExpander.VIEWMODE_HINVERSE || mViewMode == IAofExpander.VIEWMODE_VINVERSE);
	}

	/**
	 * Positions go through projection times model-view, and texture coordinates through uSTMatrix,
	 * which with the constructor's default flips t.
	 */
	private static final String VERTEX_SHADER = 
		"uniform mat4 uProjectionMat;\n" +
		"uniform mat4 uModelViewMat;\n" +
		"uniform mat4 uSTMatrix;\n" +
		"uniform float uForFile;\n" +
		"attribute vec4 aPosition;\n" +
		"attribute vec4 aTextureCoord;\n" +
		"varying vec2 vTextureCoord;\n" +
		"varying float vForFile;\n" +
		"void main() {\n" + 
		"\tgl_Position = (uProjectionMat * uModelViewMat * aPosition);\n" + 
		"\tvTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
		"\tvForFile = uForFile;\n" +
		"}";
	
	/**
	 * Substituted for the %s placeholder in the fragment shaders by String.format in initialize.
	 */
	private static final String PIXEL_TYPE_EXTERNAL = "samplerExternalOES";
	private static final String PIXEL_TYPE_2D = "sampler2D";
	private static final String PIXEL_SHADER_EXTERNAL = 
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision mediump float;\n" +
		"varying vec2 vTextureCoord;\n" +
		"varying float vForFile;\n" +
		"uniform %s sTexture;\n" +
		"void main(){\n" +
		"\tif(vForFile != 0.0) {\n" +
		"\t\tvec4 color = texture2D(sTexture, vTextureCoord);\n" +
		"\t\tgl_FragColor = vec4(color.b, color.g, color.r, color.a);\n" +
		"\t}\n" +
		"\telse {\n" +
		"\t\tgl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
		"\t}\n" +
		"}";
	
	private static final String PIXEL_SHADER_2D = 
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision mediump float;\n" +
		"varying vec2 vTextureCoord;\n" +
		"varying float vForFile;\n" +
		"uniform %s sTexture;\n" +
		"void main(){\n" +
		"\tif(vForFile != 0.0) {\n" +
		"\t\tvec4 color = texture2D(sTexture, vTextureCoord);\n" +
		"\t\tgl_FragColor = vec4(color.b, color.g, color.r, color.a);\n" +
		"\t}\n" +
		"\telse {\n" +
		"\t\tgl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
		"\t}\n" +
		"}";
}
