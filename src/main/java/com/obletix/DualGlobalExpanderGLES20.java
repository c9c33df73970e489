/*
 * Renders one frame from two fisheye lenses that share a single input texture into a panorama,
 * then shows it flat or on a sphere. Construction picks a lens compensation model and builds a
 * mesh for each lens. Each mesh is a triangle strip of 32 rows by 129 columns whose UVs point into
 * that lens's circle, laid out as an equirectangular grid or as concentric rings depending on
 * isHorizontal(). drawFrame runs three passes in fixed order: each lens is warped into its own
 * 2048×1024 framebuffer, the two results are alpha-blended into a second offscreen target, and
 * that target's texture is drawn to the surface or to mOSObjID. changeSize creates all of these
 * framebuffers, and setViewMode and setLensCalib rebuild the meshes.
 */
package com.obletix;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class DualGlobalExpanderGLES20 extends EqRectExpanderGLES20 {
    public static final String VERSION = "160311.0";
    public static final String TAG = "DualGlobalExpander";

    // OpenGL ES変数
    protected ILensCompensation mLensCompensation = null;
    /**
     * Holds an IAofExpander lens constant; it stays -1 until the constructor stores the caller's
     * value.
     */
    protected int mLensType = -1;

    /**
     * Vertex positions for each lens, three floats (x, y, 0) per vertex; index 0 and 1 match the
     * lens index and the FBO slot used in renderToTextures.
     */
    protected FloatBuffer[] mPolyVtx = new FloatBuffer[2];    // 基準位置
    /**
     * Vertex attributes for each lens, three floats per vertex: u and v into the source texture,
     * then an angle in degrees that is read as a separate attribute.
     */
    protected FloatBuffer[] mUVVtx = new FloatBuffer[2];
    // テクスチャ
    protected EqRectShader mEqRectShader = null;
    protected static final int SRC_NUM = 2;
    protected static final float UV_CENTER = 0.5f;
    protected static final int UVA_DIMENSION_NUM = 3;
    /**
     * Byte stride of one mUVVtx vertex record: 3 floats × 4 bytes = 12.
     */
    protected static final int UVA_VERTICES_STRIDE = UVA_DIMENSION_NUM * 4;

    // FBO
    protected int[] mFBObjIDs = new int[SRC_NUM];
    /**
     * Colour textures of the two lens framebuffers, sampled by renderToBuffer when compositing.
     */
    protected int[] mFBTexIDs = new int[SRC_NUM];
    protected int[] mFBDepthIDs = new int[SRC_NUM];
    /**
     * Every offscreen target uses this fixed size, whatever the surface size is.
     */
    protected final int mWidthFBO = 2048;        // 横幅
    protected final int mHeightFBO = 1024;        // 高さ

    /**
     * Composite target: both lens textures are blended into it, and its texture mOSTexID2 is what
     * the surface passes draw.
     */
    protected int mOSObjID2 = 0;
    protected int mOSTexID2 = 0;
    protected int mOSDepthID2 = 0;

    /**
     * The lens type must be one of the IAofExpander DV constants handled in createVertices,
     * otherwise construction throws.
     */
    public DualGlobalExpanderGLES20(int sphere, int lensType, int textureID, int shaderType) {
        super(textureID, shaderType);
        mSphereType = sphere;
        mLensType = lensType;
        //行列の初期化
        Matrix.setIdentityM(mIdentityMat, 0);
        Matrix.setIdentityM(mOrthProjMat, 0);
        Matrix.orthoM(mOrthProjMat, 0, -1, 1, -1, 1, 10.0f, -10.0f);
        Matrix.setIdentityM(mPrspctvProjMat, 0);
        Matrix.setIdentityM(mSTMatrix, 0);
        // Column-major texture matrix with scale -1 and offset 1 in t, so t maps to 1 - t; for
        // example 0.25 becomes 0.75, which flips the composite vertically when it is sampled.
        mSTMatrix[5] = -1.0f;
        mSTMatrix[13] = 1.0f;
        createVertices();
    }

    /**
     * Maps the lens type to the shader's lens constant and a compensation model, builds both lens
     * meshes for the current layout, then builds the shared sphere and rectangle meshes and the
     * three shader programs.
     */
    @Override
    protected void createVertices() {
        int lensType;
        switch (mLensType) {
            case IAofExpander.LENS_TYPE_DV136:
                lensType = EqRectShader.LENS_TYPE_DV136;
                mLensCompensation = new LensCompensation136();
                break;
            case IAofExpander.LENS_TYPE_DV138:
                lensType = EqRectShader.LENS_TYPE_DV138;
                mLensCompensation = new LensCompensation138();
                break;
            case IAofExpander.LENS_TYPE_DV139:
            // LENS_TYPE_DV139_WOLC shares the DV139 compensation model and shader constant.
            case IAofExpander.LENS_TYPE_DV139_WOLC:
                lensType = EqRectShader.LENS_TYPE_DV139;
                mLensCompensation = new LensCompensation139();
                break;
            default:
                throw new RuntimeException("Unknown LensType");
        }
        setViewMode(mViewMode);
        // The layout chosen here must match the one updateVertices uses, since both fill the same
        // mPolyVtx and mUVVtx slots.
        if (isHorizontal()) {
            for (int i = 0; i < SRC_NUM; i++)
                createHorizonVertices(i, mLensCompensation.getHalfFOV(i));
        } else {
            for (int i = 0; i < SRC_NUM; i++)
                createVerticalVertices(i, mLensCompensation.getHalfFOV(i));
        }
        createSphereVertices();
        createRectVertices();
        mEqRectShader = new EqRectShader(lensType);
        mEqRectShader.createProgram(mShaderType);
        mSimpleShader = new SimpleShader();
        mSimpleShader.createProgram(GLES20.GL_TEXTURE_2D);
        mLPShader = new LittlePlanetShader();
        mLPShader.createProgram(GLES20.GL_TEXTURE_2D);
    }

    /**
     * Does nothing until createVertices has built all three shaders. The pass order matters:
     * renderToBuffer samples the textures that renderToTextures just filled, and renderToSurface
     * samples mOSTexID2, which renderToBuffer filled.
     */
    @Override
    public void drawFrame() {
        if (mEqRectShader == null || mSimpleShader == null || mLPShader == null)
            return;

        renderToTextures();
        renderToBuffer();
        renderToSurface();

        // Blocks until the GPU has finished all three passes.
        GLES20.glFinish();

    }

    /**
     * Rebuilds every offscreen target at the fixed 2048×1024 size, not at the surface size. The
     * textures and depth buffers are created before createFBObj because it attaches them by id.
     */
    @Override
    public synchronized void changeSize(int width, int height) {
        super.changeSize(width, height);
        createOffScreenObj2(mWidthFBO, mHeightFBO);
        createFBTexture(mWidthFBO, mHeightFBO);
        createFBDepthBuf(mWidthFBO, mHeightFBO);
        createFBObj();
    }

    @Override
    public void setRotate(int rotateMode) {
        // Rotation modes are not applied by this expander; the call only logs.
        Log.i(TAG, "setRotate isn't supported for DualGlobal");
    }

    @Override
    public void setFrontModeAspect(float aspect) {
        Log.i(TAG, "setFrontModeAspect isn't supported for DualGlobal");
    }

    @Override
    public void dumpVersion() {
        Log.i(TAG, "ver:" + VERSION);
    }

    /**
     * Regenerates both lens meshes for the current layout, replacing the direct buffers in
     * mPolyVtx and mUVVtx.
     */
    private void updateVertices() {
        if (isHorizontal()) {
            for (int i = 0; i < SRC_NUM; i++)
                createHorizonVertices(i, mLensCompensation.getHalfFOV(i));
        } else {
            for (int i = 0; i < SRC_NUM; i++)
                createVerticalVertices(i, mLensCompensation.getHalfFOV(i));
        }
    }

    /**
     * The meshes depend on isHorizontal(), so they are rebuilt only when the mode really changes;
     * setting the current mode again does nothing.
     */
    @Override
    public void setViewMode(int mode) {
        if (mViewMode != mode) {
            super.setViewMode(mode);
            updateVertices();
        }
    }

    LensCalib mLensCalib = new LensCalib();

    /**
     * Calibration data. pitch, yaw and roll are in radians and rotate lens 1 in the horizontal
     * mesh through rotate; cx, cy and radius go to the shader every frame. The defaults mean no
     * rotation, no centre offset and radius 1.
     */
    protected class LensCalib {
        float pitch = (float) Math.toRadians(0.0);
        float yaw = (float) Math.toRadians(0.0);
        float roll = (float) Math.toRadians(0.0);
        float cx = 0.0f;
        float cy = 0.0f;
        float radius = 1.0f;
    }

    /**
     * The rotation angles only change the horizontal mesh, because createVerticalVertices never
     * reads mLensCalib. cx, cy and radius take effect on the next renderToTextures.
     */
    @Override
    public void setLensCalib(float pitch, float yaw, float roll, float cx, float cy, float radius) {
        mLensCalib.pitch = pitch;
        mLensCalib.yaw = yaw;
        mLensCalib.roll = roll;
        mLensCalib.cx = cx;
        mLensCalib.cy = cy;
        mLensCalib.radius = radius;
        updateVertices();
    }

    /**
     * Builds an equirectangular grid over the full sphere for one lens; each vertex's UV is found
     * by projecting its longitude and latitude into that lens's circle through calcPos.
     */
    private void createHorizonVertices(int lensIndex, float compensatedFovRate) {
        // 24768 = 32 rows × 129 columns × 2 vertices × 3 floats, which is the 8256 vertices that
        // the draws render.
        float[] polyVtx = new float[24768];
        float[] uvVtx = new float[24768];

        // pos_x in [-1, 1] becomes a longitude of -180 to 180 degrees, and pos_y in [-1, 1]
        // becomes a latitude of +90 to -90 degrees because the sign is flipped.
        final float rateX = toRadians(180.0);
        final float rateY = toRadians(-90.0);
        float pos_x = 1.0f;
        float pos_y = -1.0f;
        int polyIdx = 0;
        int uvIdx = 0;
        boolean changeDir = true;

        CalcPosParam tempPos = new CalcPosParam();

        // Serpentine strip: one row walks x from 1 to -1 and the next from -1 to 1, so the strip
        // continues without a jump; 0.015625 = 2/128 per column and 0.0625 = 2/32 per row.
        for (int r = 0; r < 32; r++) {
            for (int col = 0; col <= 128; col++) {
                polyVtx[polyIdx + 0] = pos_x;
                polyVtx[polyIdx + 1] = pos_y;
                polyVtx[polyIdx + 2] = 0.0f;
                calcPos(lensIndex, compensatedFovRate, rateX * pos_x, rateY * pos_y, tempPos);
                // Lens-circle coordinates in about [-1, 1] are moved into texture space [0, 1];
                // for example u = -1 gives 0 and u = 0 gives 0.5.
                uvVtx[uvIdx + 0] = tempPos.u * 0.5f + 0.5f;
                uvVtx[uvIdx + 1] = tempPos.v * 0.5f + 0.5f;
                uvVtx[uvIdx + 2] = tempPos.angle;
                polyIdx += 3;
                uvIdx += 3;

                polyVtx[polyIdx + 0] = pos_x;
                polyVtx[polyIdx + 1] = pos_y + 0.0625f;
                polyVtx[polyIdx + 2] = 0.0f;
                calcPos(lensIndex, compensatedFovRate, rateX * pos_x, rateY * (pos_y + 0.0625f), tempPos);
                uvVtx[uvIdx + 0] = tempPos.u * 0.5f + 0.5f;
                uvVtx[uvIdx + 1] = tempPos.v * 0.5f + 0.5f;
                uvVtx[uvIdx + 2] = tempPos.angle;
                polyIdx += 3;
                uvIdx += 3;

                if (changeDir) {
                    pos_x -= 0.015625f;
                    tempPos.angle += 2.8125f;
                } else {
                    pos_x += 0.015625f;
                    tempPos.angle -= 2.8125f;
                }
            }
            // Reverses the walk and steps up one row, so the next row starts at the edge where
            // this one ended.
            changeDir = !changeDir;
            pos_x = changeDir ? 1.0f : -1.0f;
            pos_y += 0.0625f;
            tempPos.angle = changeDir ? 0.0f : 360.0f;
        }
        createVBO(lensIndex, polyVtx, uvVtx);
    }

    /**
     * Builds a polar mesh for one lens: each strip row is a ring band between normalised radius
     * prevRadius and prevRadius - 1/32, swept through a full turn. Row 0 covers 1 down to 31/32
     * and row 31 covers 1/32 down to 0, so the bands fill the whole disc.
     */
    private void createVerticalVertices(int lensIndex, float compensatedFovRate) {
        float[] polyVtx = new float[24768];
        float[] uvVtx = new float[24768];
        float pos_x = 1.0f;
        float pos_y = -1.0f;
        float prevRadius = 1.0f;
        float currentRadius = 1.0f;
        float nextRadius = 1.0f;
        float currentPhi = 0.0f;
        float nextPhi = 0.0f;
        float angle = 0.0f;

        int polyIdx = 0;
        int uvIdx = 0;
        boolean changeDir = true;

        for (int r = 0; r < 32; r++) {
            // The radii pass through lens compensation before they become UVs, while phi keeps the
            // uncorrected radius times the half FOV; for row 0, currentPhi equals
            // compensatedFovRate and nextPhi is 31/32 of it.
            currentRadius = correctDistortion(lensIndex, prevRadius) * 1.0f;
            nextRadius = correctDistortion(lensIndex, prevRadius - 0.03125f) * 1.0f;
            currentPhi = prevRadius * compensatedFovRate;
            nextPhi = compensatedFovRate * (prevRadius - 0.03125f);
            angle = 0.0f;
            // 129 columns at 2.8125 = 360/128 degrees close the ring. Reversed rows run from 0 to
            // -360, which lands on the same angles mod 360 for each x.
            for (int col = 0; col <= 128; col++) {
                float u = cos(toRadians(angle));
                float v = sin(toRadians(angle));
                polyVtx[polyIdx + 0] = pos_x;
                polyVtx[polyIdx + 1] = pos_y;
                polyVtx[polyIdx + 2] = 0.0f;
                polyIdx += 3;
                uvVtx[uvIdx + 0] = u * 0.5f * currentRadius + 0.5f;
                uvVtx[uvIdx + 1] = v * 0.5f * currentRadius + 0.5f;
                uvVtx[uvIdx + 2] = currentPhi;
                uvIdx += 3;
                polyVtx[polyIdx + 0] = pos_x;
                polyVtx[polyIdx + 1] = pos_y + 0.0625f;
                polyVtx[polyIdx + 2] = 0.0f;
                polyIdx += 3;
                uvVtx[uvIdx + 0] = u * 0.5f * nextRadius + 0.5f;
                uvVtx[uvIdx + 1] = v * 0.5f * nextRadius + 0.5f;
                uvVtx[uvIdx + 2] = nextPhi;
                uvIdx += 3;
                if (changeDir) {
                    pos_x -= 0.015625f;
                    angle += 2.8125f;                   //反時計回り
                } else {
                    pos_x += 0.015625f;
                    angle -= 2.8125f;                   //時計回り
                }
            }
            changeDir = !changeDir;
            pos_x = changeDir ? 1.0f : -1.0f;
            pos_y += 0.0625f;
            prevRadius -= 0.03125f;
        }
        createVBO(lensIndex, polyVtx, uvVtx);
    }

    /**
     * Creates the composite framebuffer with an RGBA colour texture and a 16-bit depth
     * renderbuffer of the given size. Each new name is generated before the previous one is
     * deleted and replaced, so a repeat call on resize swaps in fresh objects.
     */
    protected void createOffScreenObj2(int width, int height) {
        int[] fbIDs = new int[1];
        GLES20.glGenFramebuffers(1, fbIDs, 0);
        checkGlError(TAG, "glGenRenderbuffers mOSObjID2");
        deleteFrameBuffer(mOSObjID2);
        mOSObjID2 = fbIDs[0];
        GLES20.glGenTextures(1, fbIDs, 0);
        checkGlError(TAG);
        deleteTexture(mOSTexID2);
        mOSTexID2 = fbIDs[0];
        bindTexture(GLES20.GL_TEXTURE_2D, mOSTexID2);
        // A null data pointer allocates the texture storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        checkGlError(TAG);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        //デプスバッファを割り当てる
        GLES20.glGenRenderbuffers(1, fbIDs, 0);
        checkGlError(TAG);
        deleteRenderBuf(mOSDepthID2);
        mOSDepthID2 = fbIDs[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mOSDepthID2);
        checkGlError(TAG);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        checkGlError(TAG);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOSObjID2);
        checkGlError(TAG);
        //glBufferにテクスチャ割り当て
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mOSTexID2, 0);
        checkGlError(TAG, "glFramebufferTexture2D mFBTexIDs");
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mOSDepthID2);
        checkGlError(TAG);
        // Unbinds so that later calls draw to the default framebuffer unless they bind one.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Output of calcPos: u and v on the lens circle and the off-axis angle in degrees. One
     * instance is reused for every vertex of a mesh.
     */
    private class CalcPosParam {
        float angle = 0.0f;
        float v = 0.0f;
        float u = 0.0f;
    }

    /**
     * Maps a normalised radius, 0 at the lens centre and 1 at the half-FOV edge, to a radius on
     * the lens image through the selected compensation model.
     */
    private float correctDistortion(int lensIndex, float r) {
        return mLensCompensation.getValueFromPos(lensIndex, r);
    }

    /**
     * Copies the arrays into direct native-order buffers, which GL needs for client-side vertex
     * arrays; 4 bytes per float. The position is reset to 0 so that GL reads from the first
     * vertex.
     */
    private void createVBO(int lensIndex, float[] polyVtx, float[] uvVtx) {
        mPolyVtx[lensIndex] = ByteBuffer.allocateDirect(polyVtx.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mPolyVtx[lensIndex].put(polyVtx)).position(0);
        mUVVtx[lensIndex] = ByteBuffer.allocateDirect(uvVtx.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mUVVtx[lensIndex].put(uvVtx)).position(0);
    }

    /**
     * One colour texture per lens. The new names are generated before each old one in the same
     * slot is deleted.
     */
    private void createFBTexture(int width, int height) {
        int[] fb = new int[mFBTexIDs.length];
        GLES20.glGenTextures(fb.length, fb, 0);
        for (int i = 0; i < fb.length; i++) {
            AoiGlUtil.deleteTexture(mFBTexIDs[i]);
            mFBTexIDs[i] = fb[i];
            bindTexture(GLES20.GL_TEXTURE_2D, mFBTexIDs[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            AoiGlUtil.checkGlError(TAG, "glTexImage2D mFBTexIDs");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * One 16-bit depth renderbuffer per lens, made the same way as the textures.
     */
    private void createFBDepthBuf(int width, int height) {
        int[] fb = new int[mFBDepthIDs.length];
        GLES20.glGenRenderbuffers(fb.length, fb, 0);
        AoiGlUtil.checkGlError(TAG, "glGenRenderbuffers mFBDepthIDs");
        for (int i = 0; i < fb.length; i++) {
            AoiGlUtil.deleteRenderBuf(mFBDepthIDs[i]);
            mFBDepthIDs[i] = fb[i];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mFBDepthIDs[i]);
            AoiGlUtil.checkGlError(TAG, "glBindRenderbuffer mFBDepthIDs");
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            AoiGlUtil.checkGlError(TAG, "glRenderbufferStorage mFBDepthIDs");
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        }
    }

    /**
     * Attaches slot i's texture and depth buffer to framebuffer i, so it must run after
     * createFBTexture and createFBDepthBuf.
     */
    private void createFBObj() {
        int[] fb = new int[2];
        GLES20.glGenFramebuffers(2, fb, 0);
        AoiGlUtil.checkGlError(TAG, "glGenFramebuffers mFBObjIDs");
        for (int i = 0; i < mFBObjIDs.length; i++) {
            AoiGlUtil.deleteFrameBuffer(mFBObjIDs[i]);
            mFBObjIDs[i] = fb[i];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBObjIDs[i]);
            AoiGlUtil.checkGlError(TAG, "glBindFramebuffer mFBObjIDs");
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFBTexIDs[i], 0);
            AoiGlUtil.checkGlError(TAG, "glFramebufferTexture2D mFBTexIDs");
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mFBDepthIDs[i]);
            AoiGlUtil.checkGlError(TAG, "glFramebufferRenderbuffer mFBDepthIDs");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Thin float wrappers over Math, used to keep the vertex math in float.
     */
    private float cos(double val) {
        return (float) Math.cos(val);
    }

    private float sin(double val) {
        return (float) Math.sin(val);
    }

    private float atan2(double val1, double val2) {
        return (float) Math.atan2(val1, val2);
    }

    private float toRadians(double val) {
        return (float) Math.toRadians(val);
    }

    private float toDegrees(double val) {
        return (float) Math.toDegrees(val);
    }

    private float sqrt(double val) {
        return (float) Math.sqrt(val);
    }

    /**
     * Points the EqRectShader attributes at lens lensIndex's buffers. Position takes 3 packed
     * floats (12 bytes), UV the first 2 floats of each 12-byte record, and angle the third float.
     * Any attribute whose location is below 0 is skipped.
     */
    private void renderToTexAttrPtr(int lensIndex) {
        int pa = mEqRectShader.getPosition();
        if (pa >= 0 && mPolyVtx != null) {
            GLES20.glEnableVertexAttribArray(pa);
            AoiGlUtil.checkGlError(TAG, "glEnableVertexAttribArray maPositionHandle");
            GLES20.glVertexAttribPointer(pa, 3, GLES20.GL_FLOAT, false, 12, ((Buffer) mPolyVtx[lensIndex]).position(0));
            AoiGlUtil.checkGlError(TAG, "glVertexAttribPointer maPosition");
        }

        // 座標を渡す
        int ta = mEqRectShader.getTexture();
        if (ta >= 0 && mUVVtx != null) {
            GLES20.glEnableVertexAttribArray(ta);
            AoiGlUtil.checkGlError(TAG, "glVertexAttribPointer maTextureHandle");
            GLES20.glVertexAttribPointer(ta, 2, GLES20.GL_FLOAT, false, UVA_VERTICES_STRIDE, ((Buffer) mUVVtx[lensIndex]).position(0));
            AoiGlUtil.checkGlError(TAG, "glEnableVertexAttribArray maTextureHandle");
        }
        // 角度を渡す
        int aa = mEqRectShader.getAngle();
        if (aa >= 0 && mUVVtx != null) {
            GLES20.glEnableVertexAttribArray(aa);
            AoiGlUtil.checkGlError(TAG);
            // Starting the buffer at float index 2 (8 bytes) with the same 12-byte stride makes GL
            // read only the angle from each record.
            GLES20.glVertexAttribPointer(aa, 1, GLES20.GL_FLOAT, false, UVA_VERTICES_STRIDE, ((Buffer) mUVVtx[lensIndex]).position(2));
            AoiGlUtil.checkGlError(TAG);
        }
    }

    /**
     * Rotates (x, y, z) by roll about Z, then yaw about Y, then pitch about X, with angles in
     * radians, and writes the result to out. For example, roll = 90° turns (1, 0, 0) into (0, 1,
     * 0) before the other two rotations.
     */
    private void rotate(float x, float y, float z, float pitch, float yaw, float roll, float[] out) {
        float s = sin(roll); // Z軸回りの回転
        float c = cos(roll);
        float x1 = x * c - y * s;
        float y1 = x * s + y * c;

        s = sin(yaw); // Y軸回りの回転
        c = cos(yaw);
        float z2 = -x1 * s + z * c;
        x1 = x1 * c + z * s;

        s = sin(pitch); // X軸回りの回転
        c = cos(pitch);
        float y2 = y1 * c - z2 * s;
        z2 = y1 * s + z2 * c;

        out[0] = x1;
        out[1] = y2;
        out[2] = z2;
    }

    /**
     * Converts a longitude and latitude in radians into a position on a lens circle. The direction
     * is rotated by the calibration only for lens 1, its off-axis angle is normalised by the half
     * FOV, and the lens compensation gives the circle radius. Returns that radius and also fills
     * result.
     */
    private float calcPos(int lensIndex, float compensatedFovRate, float abx, float aby, CalcPosParam result) {
        // Unit direction for longitude abx and latitude aby; longitude 0 with latitude 0 gives (0,
        // 0, 1), the lens axis.
        float x = -cos(aby) * sin(abx);
        float y = sin(aby);
        float z = cos(aby) * cos(abx);
        if (lensIndex == 1) {
            float[] rotated = new float[3];
            rotate(x, y, z, mLensCalib.pitch, mLensCalib.yaw, mLensCalib.roll, rotated);
            x = rotated[0];
            y = rotated[1];
            z = rotated[2];
        }
        // angleX is the direction around the lens axis and angleY the angle away from +z. For
        // example, abx = 90° and aby = 0 give (-1, 0, 0), so angleX = 0, angleY = 90° and u equals
        // the radius with v = 0.
        float angleX = atan2(y, -x);
        float angleY = atan2(sqrt(Math.pow(x, 2) + Math.pow(y, 2)), z);
        // compensatedFovRate is a half FOV in degrees, so dividing angleY by it in radians gives 1
        // exactly at the lens edge; 90° against a half FOV of H degrees gives 90/H.
        float compensatedAxis = correctDistortion(lensIndex, angleY / toRadians(compensatedFovRate));
        result.angle = toDegrees(angleY);
        result.u = compensatedAxis * cos(angleX);
        result.v = compensatedAxis * sin(angleX);
        return compensatedAxis;
    }

    /**
     * Warps each lens into its own framebuffer with EqRectShader; both draws sample the same
     * source texture mTextureID. Lens 0 uses setLeftRight(false), alpha type 1 and stitch angle 0,
     * and lens 1 uses true, alpha type 2 and stitch angle 1.
     */
    private void renderToTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);                            //テクスチャユニット
        AoiGlUtil.checkGlError(TAG, "glActiveTexture GL_TEXTURE0");
        GLES20.glUseProgram(mEqRectShader.getProgram());        //使用するShaderを受け渡し、プログラムを実行
        AoiGlUtil.checkGlError(TAG, "glUseProgram");

        // Sends the calibration centre and radius on every frame, so setLensCalib changes them
        // without a mesh rebuild.
        mEqRectShader.setParameters(1.0f, 1.0f, mLensCalib.cx, mLensCalib.cy, mLensCalib.radius, 0.0f);

        // White-balance gains of 1 for all three channels.
        float[] wbG = new float[3];
        for (int i = 0; i < wbG.length; i++)
            wbG[i] = 1.0f;

        GLES20.glDisable(GLES20.GL_CULL_FACE);

        renderToTexAttrPtr(0);
        mEqRectShader.setShaderHandles(0, mOrthProjMat, mIdentityMat, mIdentityMat);
        mEqRectShader.setWBCoefficient(wbG);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBObjIDs[0]);
        GLES20.glViewport(0, 0, mWidthFBO, mHeightFBO);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glClearColor(0.2f, 0.2f, 0.8f, 1.0f);
        bindTexture(mShaderType, mTextureID);
        mEqRectShader.setLeftRight(false);
        mEqRectShader.setAlphaType(1);
        mEqRectShader.setStitchOffsetAngle(mLensCompensation.getStitchAngle(0));
        // 8256 vertices = 32 × 129 × 2, the whole mesh built by createHorizonVertices or
        // createVerticalVertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 8256);
        AoiGlUtil.checkGlError(TAG, "glDrawArrays");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        renderToTexAttrPtr(1);
        mEqRectShader.setShaderHandles(1, mOrthProjMat, mIdentityMat, mIdentityMat);
        mEqRectShader.setWBCoefficient(wbG);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBObjIDs[1]);
        GLES20.glViewport(0, 0, mWidthFBO, mHeightFBO);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glClearColor(0.2f, 0.8f, 0.2f, 1.0f);
        bindTexture(mShaderType, mTextureID);
        mEqRectShader.setLeftRight(true);
        mEqRectShader.setAlphaType(2);
        mEqRectShader.setStitchOffsetAngle(mLensCompensation.getStitchAngle(1));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 8256);
        AoiGlUtil.checkGlError(TAG, "glDrawArrays");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glUseProgram(0);
    }

    // フレームバッファオブジェクトへ描画
    private void renderToBuffer() {
        // Blends both lens textures into the composite framebuffer with SRC_ALPHA /
        // ONE_MINUS_SRC_ALPHA, so the alpha each lens wrote in renderToTextures decides how the
        // two mix.
        GLES20.glUseProgram(mSimpleShader.getProgram());
        AoiGlUtil.checkGlError(TAG, "glUseProgram");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOSObjID2);
        GLES20.glViewport(0, 0, mWidthFBO, mHeightFBO);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        int pa = mSimpleShader.getPosition();

        if (pa >= 0 && mRectPolyVtx != null) {
            GLES20.glEnableVertexAttribArray(pa);
            AoiGlUtil.checkGlError(TAG, "glEnableVertexAttribArray maPositionHandle");
            GLES20.glVertexAttribPointer(pa, 3, GLES20.GL_FLOAT, false, 12, ((Buffer) mRectPolyVtx).position(0));
            AoiGlUtil.checkGlError(TAG, "glVertexAttribPointer maPosition");
        }
        // Read the UV coordinates from mRectUVVtx
        int ta = mSimpleShader.getTexture();
        if (ta >= 0 && mRectUVVtx != null) {
            GLES20.glEnableVertexAttribArray(ta);
            AoiGlUtil.checkGlError(TAG, "glVertexAttribPointer maTextureHandle");
            GLES20.glVertexAttribPointer(ta, 2, GLES20.GL_FLOAT, false, 8, ((Buffer) mRectUVVtx).position(0));
            AoiGlUtil.checkGlError(TAG, "glEnableVertexAttribArray maTextureHandle");
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);                            //テクスチャユニット
        AoiGlUtil.checkGlError(TAG, "glActiveTexture GL_TEXTURE0");

        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // With LEQUAL, quads at equal depth drawn later still pass the test, so each later draw
        // lies over the earlier ones.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        float[] wvpMat = new float[16];
        // Lens 0 is drawn once, flipped vertically. Lens 1 is drawn twice, shifted by -1 and then
        // by +1 along x, because the translate of 2 is relative to the first shift.
        if (isHorizontal()) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            setHorizontalWVP(wvpMat);
            bindTexture(GLES20.GL_TEXTURE_2D, mFBTexIDs[0]);
            mSimpleShader.setShaderHandles(mOrthProjMat, wvpMat, mIdentityMat);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            AoiGlUtil.checkGlError(TAG, "glDrawArrays");

            setHorizontalWVP(wvpMat);
            Matrix.translateM(wvpMat, 0, -1.0f, 0.0f, 0.0f);
            bindTexture(GLES20.GL_TEXTURE_2D, mFBTexIDs[1]);
            mSimpleShader.setShaderHandles(mOrthProjMat, wvpMat, mIdentityMat);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            AoiGlUtil.checkGlError(TAG, "glDrawArrays");

            Matrix.translateM(wvpMat, 0, 2.0f, 0.0f, 0.0f);
            mSimpleShader.setShaderHandles(mOrthProjMat, wvpMat, mIdentityMat);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            AoiGlUtil.checkGlError(TAG, "glDrawArrays");

            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // Each lens fills a horizontal band sized by its half FOV, as set up in
            // setVerticalWVP.
            setVerticalWVP(true, wvpMat);
            bindTexture(GLES20.GL_TEXTURE_2D, mFBTexIDs[0]);
            mSimpleShader.setShaderHandles(mOrthProjMat, wvpMat, mIdentityMat);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            AoiGlUtil.checkGlError(TAG, "glDrawArrays");

            setVerticalWVP(false, wvpMat);
            bindTexture(GLES20.GL_TEXTURE_2D, mFBTexIDs[1]);
            // Lens 1 is drawn at +1 and then, after translating by -2, at -1 along the matrix's
            // own x axis.
            Matrix.translateM(wvpMat, 0, 1.0f, 0.0f, 0.0f);
            mSimpleShader.setShaderHandles(mOrthProjMat, wvpMat, mIdentityMat);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            Matrix.translateM(wvpMat, 0, -2.0f, 0.0f, 0.0f);
            mSimpleShader.setShaderHandles(mOrthProjMat, wvpMat, mIdentityMat);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            AoiGlUtil.checkGlError(TAG, "glDrawArrays");

            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // Unbinds the texture, framebuffer and program so the surface pass starts from a known
        // state.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Draws the composite texture mOSTexID2 on the 8256-vertex sphere mesh through shader and
     * projMat. It targets mOSObjID when mForFile is set and the default framebuffer otherwise.
     * uForFile tells the shader which target it draws for and is reset to 0 after a file draw.
     */
    private void renderSphere(AoiShader shader, float[] projMat) {
        // Select the program.
        int program = shader.getProgram();
        GLES20.glUseProgram(program);
        AoiGlUtil.checkGlError(TAG, "glUseProgram");

        int forFileHandle = GLES20.glGetUniformLocation(program, "uForFile");
        if (mForFile) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOSObjID);
            AoiGlUtil.checkGlError(TAG);
            GLES20.glUniform1f(forFileHandle, 1.0f);
            AoiGlUtil.checkGlError(TAG);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            AoiGlUtil.checkGlError(TAG);
            GLES20.glUniform1f(forFileHandle, 0.0f);
            AoiGlUtil.checkGlError(TAG);
        }

        // Change the view port.
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        AoiGlUtil.checkGlError(TAG);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        AoiGlUtil.checkGlError(TAG);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        AoiGlUtil.checkGlError(TAG);

        // Read the sphere vertices.
        int pa = shader.getPosition();
        if (pa >= 0 && mSpherePolyVtx != null) {
            GLES20.glEnableVertexAttribArray(pa);
            AoiGlUtil.checkGlError(TAG);
            GLES20.glVertexAttribPointer(pa, 3, GLES20.GL_FLOAT, false, 12, ((Buffer) mSpherePolyVtx).position(0));
            AoiGlUtil.checkGlError(TAG);
        }

        // Read the UV coordinates from mSphereUVVtx
        int ta = shader.getTexture();
        if (ta >= 0 && mRectUVVtx != null) {
            GLES20.glEnableVertexAttribArray(ta);
            AoiGlUtil.checkGlError(TAG);
            GLES20.glVertexAttribPointer(ta, 2, GLES20.GL_FLOAT, false, 8, ((Buffer) mSphereUVVtx).position(0));
            AoiGlUtil.checkGlError(TAG);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        AoiGlUtil.checkGlError(TAG, "glActiveTexture GL_TEXTURE0");
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        AoiGlUtil.checkGlError(TAG);

        bindTexture(GLES20.GL_TEXTURE_2D, mOSTexID2);
        AoiGlUtil.checkGlError(TAG);

        // Model rotation: an optional 180° turn about Z when inverted, then -mAngleY about X and
        // mAngleX about Y. Cloning keeps mIdentityMat unchanged for the other passes.
        float[] modelMat = mIdentityMat.clone();
        if (isInverse()) {
            Matrix.rotateM(modelMat, 0, 180.0f, 0.0f, 0.0f, 1.0f);
        }
        Matrix.rotateM(modelMat, 0, -mAngleY, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMat, 0, mAngleX, 0.0f, 1.0f, 0.0f);

        shader.setShaderHandles(projMat, modelMat, mSTMatrix);

        // Draw the sphere.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 8256);
        AoiGlUtil.checkGlError(TAG);

        if (mForFile) {
            GLES20.glUniform1f(forFileHandle, 0.0f);
            AoiGlUtil.checkGlError(TAG);
        }
    }

    /**
     * Shows the composite as a flat quad through the orthographic projection. mSTMatrix flips t,
     * and an extra 180° turn about Z is added when isInverse() is true.
     */
    private void renderEquirectangular() {
        int program = mSimpleShader.getProgram();
        GLES20.glUseProgram(program);
        AoiGlUtil.checkGlError(TAG, "glUseProgram");

        int forFileHandle = GLES20.glGetUniformLocation(program, "uForFile");
        if (mForFile) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOSObjID);
            AoiGlUtil.checkGlError(TAG);
            GLES20.glUniform1f(forFileHandle, 1.0f);
            AoiGlUtil.checkGlError(TAG);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            AoiGlUtil.checkGlError(TAG);
            GLES20.glUniform1f(forFileHandle, 0.0f);
            AoiGlUtil.checkGlError(TAG);
        }

        // Change the view port.
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        AoiGlUtil.checkGlError(TAG);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        AoiGlUtil.checkGlError(TAG);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        AoiGlUtil.checkGlError(TAG);

        // Read the rectangle vertices.
        int pa = mSimpleShader.getPosition();
        if (pa >= 0 && mRectPolyVtx != null) {
            GLES20.glEnableVertexAttribArray(pa);
            AoiGlUtil.checkGlError(TAG);
            GLES20.glVertexAttribPointer(pa, 3, GLES20.GL_FLOAT, false, 12, ((Buffer) mRectPolyVtx).position(0));
            AoiGlUtil.checkGlError(TAG);
        }

        // Read the UV coordinates from mRectUVVtx
        int ta = mSimpleShader.getTexture();
        if (ta >= 0 && mRectUVVtx != null) {
            GLES20.glEnableVertexAttribArray(ta);
            AoiGlUtil.checkGlError(TAG);
            GLES20.glVertexAttribPointer(ta, 2, GLES20.GL_FLOAT, false, 8, ((Buffer) mRectUVVtx).position(0));
            AoiGlUtil.checkGlError(TAG);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        AoiGlUtil.checkGlError(TAG, "glActiveTexture GL_TEXTURE0");
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        AoiGlUtil.checkGlError(TAG);

        bindTexture(GLES20.GL_TEXTURE_2D, mOSTexID2);
        AoiGlUtil.checkGlError(TAG);

        float[] wvpMat = mIdentityMat.clone();
        if (isInverse()) {
            Matrix.rotateM(wvpMat, 0, 180.0f, 0.0f, 0.0f, 1.0f);
        }

        // Draw the rectangle.
        mSimpleShader.setShaderHandles(mOrthProjMat, wvpMat, mSTMatrix);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        AoiGlUtil.checkGlError(TAG);

        if (mForFile) {
            GLES20.glUniform1f(forFileHandle, 0.0f);
            AoiGlUtil.checkGlError(TAG);
        }
    }

    /**
     * Chooses the final pass by mSphereType. Little-planet and fisheye share LittlePlanetShader,
     * are told apart by setType, and use an identity projection. Any other value draws nothing to
     * the surface.
     */
    private void renderToSurface() {
        switch (mSphereType) {
            case IAofExpander.SPHERE_TYPE_EQRECT:
                renderEquirectangular();
                break;
            case IAofExpander.SPHERE_TYPE_INDOME:
                renderSphere(mSimpleShader, mPrspctvProjMat);
                break;
            case IAofExpander.SPHERE_TYPE_LITTLEPLANET:
                mLPShader.setType(true);
                renderSphere(mLPShader, mIdentityMat);
                break;
            case IAofExpander.SPHERE_TYPE_FISHEYE:
                mLPShader.setType(false);
                renderSphere(mLPShader, mIdentityMat);
                break;
        }
    }

    /**
     * Identity followed by a 180° turn about X, which negates y and z, so the lens texture shows
     * flipped vertically.
     */
    private void setHorizontalWVP(float[] wvpMat) {
        Matrix.setIdentityM(wvpMat, 0);
        flipMatrix(false, wvpMat);
    }

    /**
     * Places one lens texture as a band whose height is its share of 180 degrees: aspect = halfFOV
     * / 180, so a half FOV of 90 gives 0.5. The front lens moves up by 1 - aspect; the rear lens
     * moves by aspect - 1 and turns 180° about X and then Y. Both are then scaled by aspect in y.
     */
    private void setVerticalWVP(boolean front, float[] wvpMat) {
        float aspect = mLensCompensation.getHalfFOV(front ? 0 : 1) / 180.0f;

        Matrix.setIdentityM(wvpMat, 0);
        flipMatrix(true, wvpMat);
        if (!front) {
            Matrix.translateM(wvpMat, 0, 0.0f, aspect - 1.0f, 0.0f);
            Matrix.rotateM(wvpMat, 0, 180.0f, 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(wvpMat, 0, 180.0f, 0.0f, 1.0f, 0.0f);
        } else {
            Matrix.translateM(wvpMat, 0, 0.0f, 1.0f - aspect, 0.0f);
        }
        Matrix.scaleM(wvpMat, 0, 1f, aspect, 1f);
    }

    /**
     * vertical selects a 180° turn about Y, which negates x and z; otherwise a turn about X
     * negates y and z.
     */
    private void flipMatrix(boolean vertical, float[] wvpMat) {
        if (vertical) {
            Matrix.rotateM(wvpMat, 0, 180.0f, 0.0f, 1.0f, 0.0f);
        } else {
            Matrix.rotateM(wvpMat, 0, 180.0f, 1.0f, 0.0f, 0.0f);
        }
    }
}
