/*
 * Renders a texture onto the inside of a unit sphere. The constructor builds one triangle-strip
 * mesh of latitude bands. changeSize stores the viewport aspect. drawFrame combines that aspect
 * with the scale and the two view angles set through the interface methods, builds projection and
 * model-view matrices from them, and draws the whole mesh. The mesh buffers are filled once and
 * are only rewound on each frame.
 */
package com.obletix;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.obletix.IAofExpander.LimitPos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ERInDomeExpanderGLES20 extends BaseExpanderGLES20
{
	public static final	String	TAG	= "ERInDomeExpanderGLES20";
	public static final	String	VERSION	= "160428.0";

	private final float	VIEW_RANGE	= 360;
	private final int	SQUARE_NUM_X	= 128;
	private final int	SQUARE_NUM_Y	= 32;
	/**
	 * Equals (SQUARE_NUM_X + 1) * 2 * SQUARE_NUM_Y = 129 * 2 * 32 = 8256, which is two vertices
	 * per column for each band; the buffer sizes and the draw count rely on this matching the
	 * loops in createVertices.
	 */
	private final int	VTX_NUM		= 8256;
	private final int	POLY_PER_SQUARE	= 2;
	private final int	PRIMITIVE_NUM	= VTX_NUM;

	private float	mDstAspect	= 1.0f;
	private float	mScale		= 1.0f;
	private float	mAngleX;
	private float	mAngleY;



	ERInDomeExpanderGLES20( int textureID, int shaderType ) {
		super( textureID, shaderType );
		createVertices();
	}



//
//	Few methods to make things easy
//
	protected float sin( float angle )
	{
		return (float)( Math.sin( Math.toRadians(angle) ) );
	}



	protected float cos( float angle )
	{
		return (float)( Math.cos( Math.toRadians(angle) ) );
	}



	@Override
	protected void createVertices()
	{
		float[]	vertices = new float[ PRIMITIVE_NUM * 3 ];
		float[] uvVtx = new float[ PRIMITIVE_NUM * 2 ];

		int		vtxCnt = 0;
		int		uvVtxCnt = 0;

		// Latitude starts at 90 and falls by 180 / 32 = 5.625 degrees per band, so with the -1
		// factors below the first row lies at y = -1 with v = 0, and the last band ends at y = +1
		// with v = 1.
		float	vAngleCurrent	= 90;
		float	vAngleNext	= vAngleCurrent + ( 180.0f / SQUARE_NUM_Y * -1 );

		for ( int y=0; y < SQUARE_NUM_Y; ++y )
		{
			float cosNow	= cos( vAngleCurrent );
			float sinNow	= sin( vAngleCurrent );
			float cosNext	= cos( vAngleNext );
			float sinNext	= sin( vAngleNext );

			// Column 128 gives 360 degrees, the same point as column 0 but with u = 1 instead of
			// 0, so the texture wraps around fully. Because those two points coincide (up to
			// rounding), the strip triangles that bridge one band to the next have no area, and
			// the whole sphere can be drawn as a single strip.
			for ( int x=0, yy=y+1; x <= SQUARE_NUM_X; ++x )
			{
				float angleX	= VIEW_RANGE / SQUARE_NUM_X * x;

				// Each column emits one vertex on the current latitude and then one on the next,
				// the zigzag order a triangle strip needs to cover the band; every position lies
				// at radius 1.
				vertices[vtxCnt++] = ( cos( angleX ) * cosNow * -1 );
				vertices[vtxCnt++] = ( sinNow * -1 );
				vertices[vtxCnt++] = ( sin( angleX ) * cosNow * -1 );

				uvVtx[uvVtxCnt++] = (float)x / SQUARE_NUM_X;
				uvVtx[uvVtxCnt++] = (float)y / SQUARE_NUM_Y;
				
				vertices[vtxCnt++] = ( cos( angleX ) * cosNext * -1 );
				vertices[vtxCnt++] = ( sinNext * -1 );
				vertices[vtxCnt++] = ( sin( angleX ) * cosNext * -1 );

				uvVtx[uvVtxCnt++] = (float)x / SQUARE_NUM_X;
				uvVtx[uvVtxCnt++] = (float)yy / SQUARE_NUM_Y;
			}
			vAngleCurrent	= vAngleNext;
			vAngleNext		+= ( 180.0f / SQUARE_NUM_Y * -1 );
		}

		// glVertexAttribPointer reads from direct buffers in native byte order; position(0)
		// rewinds after put so reading starts at the first vertex.
		mPolygonVertices = ByteBuffer.allocateDirect( vertices.length * 4 )
		    .order( ByteOrder.nativeOrder() ).asFloatBuffer();
		mPolygonVertices.put( vertices ).position( 0 );

		mUVVertices = ByteBuffer.allocateDirect( uvVtx.length * 4 )
		    .order( ByteOrder.nativeOrder() ).asFloatBuffer();
		mUVVertices.put( uvVtx ).position( 0 );
	}



	@Override
	public void drawFrame()
	{
		glClearColor();
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE );

		GLES20.glUseProgram( mProgram );
		GlUtils.checkGlError( TAG, "glUseProgram" );

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		GLES20.glBindTexture( mShaderType, mTextureID );

		// The attribute pointer starts at the buffer's current position, so the buffer is rewound
		// before each pointer call.
		mPolygonVertices.position( 0 );
		GLES20.glVertexAttribPointer( maPositionHandle, 3, GLES20.GL_FLOAT, false, 12, mPolygonVertices );
		GlUtils.checkGlError( TAG, "glVertexAttribPointer" );
		GLES20.glEnableVertexAttribArray( maPositionHandle );
		GlUtils.checkGlError( TAG, "glEnableVertexAttribArray" );

		mUVVertices.position( 0 );
		GLES20.glVertexAttribPointer( maTextureHandle, 2, GLES20.GL_FLOAT, false, 8, mUVVertices );
		GlUtils.checkGlError( TAG, "glVertexAttribPointer" );
		GLES20.glEnableVertexAttribArray( maTextureHandle );
		GlUtils.checkGlError( TAG, "glEnableVertexAttribArray" );

		GLES20.glDisable( GLES20.GL_CULL_FACE );
		Matrix.setIdentityM( mProjectionMat, 0 );
		// Uses a 65 degree vertical field of view with the aspect from changeSize; the far plane
		// sits at 1, the sphere's radius.
		Matrix.perspectiveM( mProjectionMat, 0, 65, mDstAspect, 0.1f, 1 );

		Matrix.setIdentityM( mModelViewMat, 0 );
		// rotateM post-multiplies, so vertices turn by mAngleX around y first, then by mAngleY
		// around x, and are then scaled in x and y only, which zooms the on-screen image without
		// changing depth.
		Matrix.scaleM( mModelViewMat, 0, mScale, mScale, 1 );
		Matrix.rotateM( mModelViewMat, 0, mAngleY, 1, 0, 0 );
		Matrix.rotateM( mModelViewMat, 0, mAngleX, 0, 1, 0 );

		GLES20.glUniformMatrix4fv( muProjectionMatHandle, 1, false, mProjectionMat, 0 );
		GlUtils.checkGlError( TAG, "muProjectionMatHandle" );
		GLES20.glUniformMatrix4fv( muModelViewMatHandle, 1, false, mModelViewMat, 0 );
		GlUtils.checkGlError( TAG, "muModelViewMatHandle" );
		GLES20.glUniformMatrix4fv( muSTMatrixHandle, 1, false, mSTMatrix, 0 );
		GlUtils.checkGlError( TAG, "muSTMatrixHandle" );

		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, PRIMITIVE_NUM );
		GlUtils.checkGlError( TAG, "glDrawArrays" );

		GLES20.glFinish();
	}



	@Override
	public void changeSize( int width, int height )
	{
		super.changeSize( width, height );
		GLES20.glViewport( 0, 0, width, height );
		// The next drawFrame reads this value; a height of 0 makes it infinite or NaN.
		mDstAspect = (float)width / height;
	}



//
//	IAofExpander
//
	@Override
	public void		setScale(float val) {
		mScale = val;
	}



	@Override
	public void		setViewPosition(float x, float y) {
		mAngleX = x;
		mAngleY = y;
	}



	@Override
	public void		setRotate( int rotateMode ) {
		Log.i( TAG, "setRotate isn't supported for ERInDome" );
	}



	@Override
	public void		setFrontModeAspect(float val) {
		Log.i( TAG, "setFrontModeAspect isn't supported for ERInDome" );
	}



	/**
	 * Both axes are unbounded, so callers may pan and tilt without limit; a null argument is
	 * skipped.
	 */
	@Override
	public void getLimitedPosition(LimitPos xLimit, LimitPos yLimit)
	{
		if ( xLimit != null ) {
			xLimit.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
		}

		if ( yLimit != null ) {
			yLimit.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
		}
	}



	@Override
	public void dumpVersion()
	{
		Log.i( TAG, "ver:" + VERSION );
	}

}
