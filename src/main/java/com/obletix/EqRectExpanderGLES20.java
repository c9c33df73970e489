/*
 * Draws a panoramic texture in one of four styles chosen by the sphere type given at construction:
 * the whole texture flat on a screen quad, or a sphere mesh viewed in perspective, as a little
 * planet, or as a fisheye, the last two through a second shader program. Construction prepares the
 * fixed matrices, both meshes and both programs. changeSize and setScale then recompute the
 * perspective projection and the little-planet shader parameters, and setViewPosition stores the
 * angles that the sphere draws rotate by. Each draw targets the on-screen framebuffer, or the
 * offscreen one while a bitmap is being produced.
 */
package com.obletix;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.obletix.IAofExpander.LimitPos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class EqRectExpanderGLES20 extends BaseExpanderGLES20
{
	public static final	String	TAG		= "DualGlobalExpander";
	public static final	String	VERSION	= "160311.0";

	protected static final int	SIZE_OF_FLOAT		= 4;
	protected static final int	SQUARE_NUM_X		= 128;
	protected static final int	SQUARE_NUM_Y		= 32;
	protected static final int	RECT_PRIMITIVE_NUM	= 4;
	/**
	 * (128 + 1) * 2 * 32 = 8256 vertices: two per column for each of the 32 latitude bands.
	 */
	protected static final int	PRIMITIVE_NUM		= ( SQUARE_NUM_X + 1 ) * 2 * SQUARE_NUM_Y;
	protected static final int	DIMENSION_NUM		= 3;
	protected static final int	POLYGON_VERTICES_STRIDE	= SIZE_OF_FLOAT * DIMENSION_NUM;
	protected static final int	UV_DIMENSION_NUM	= 2;
	protected static final int	UV_VERTICES_STRIDE	= SIZE_OF_FLOAT * UV_DIMENSION_NUM;



	protected float	mScale		= 1.0f;
	protected float	mAngleX		= 0.0f;
	protected float	mAngleY		= 0.0f;
	protected int	mSphereType		= IAofExpander.SPHERE_TYPE_EQRECT;

	/**
	 * True only during drawFrame(width, height); while set, the render methods bind the offscreen
	 * framebuffer and set the uForFile uniform to 1.
	 */
	protected boolean	mForFile		= false;

	protected FloatBuffer	mRectPolyVtx	= null;
	protected FloatBuffer	mRectUVVtx		= null;
	protected FloatBuffer	mSpherePolyVtx	= null;
	protected FloatBuffer	mSphereUVVtx	= null;

	protected SimpleShader			mSimpleShader	= null;
	protected LittlePlanetShader	mLPShader		= null;
	/**
	 * Never modified: the render methods clone it to start the model-view, and it is passed
	 * unchanged as the projection for the little-planet and fisheye modes.
	 */
	protected float[] mIdentityMat			= new float[16];
	protected float[] mOrthProjMat			= new float[16];
	/**
	 * Stays identity until changeSize or setScale runs updateLPParams, so the perspective sphere
	 * mode needs one of them called before it draws as intended.
	 */
	protected float[] mPrspctvProjMat		= new float[16];



	protected
	EqRectExpanderGLES20(int textureID, int shaderType)
	{
		super(textureID, shaderType, new PointF(0.0f, 0.0f), 2);
	}



	public
	EqRectExpanderGLES20( int sphereType, int textureID, int shaderType )
	{
		super(textureID, shaderType, new PointF(0.0f, 0.0f), 2);

		mSphereType		= sphereType;

		Matrix.setIdentityM( mIdentityMat, 0 );
		Matrix.setIdentityM( mOrthProjMat, 0 );
		// Maps -1..1 in x and y onto the full viewport, which is exactly the extent of the rect
		// quad.
		Matrix.orthoM( mOrthProjMat, 0, -1.0f, 1.0f, -1.0f, 1.0f, 10.0f, -10.0f );
		Matrix.setIdentityM( mPrspctvProjMat, 0 );
		Matrix.setIdentityM( mSTMatrix, 0 );
		// In column-major order these two entries make the texture transform map t to 1 - t,
		// flipping the image vertically, while s passes through unchanged.
		mSTMatrix[5]	= -1.0f;
		mSTMatrix[13]	= 1.0f;

		createVertices();
	}



	@Override
	protected
	void createVertices()
	{
		setViewMode( mViewMode );

		createSphereVertices();
		createRectVertices();
		// Both programs are built for the same texture target, so a mode can be drawn at any frame
		// without rebuilding anything.
		mSimpleShader = new SimpleShader();
		mSimpleShader.createProgram( mShaderType );
		mLPShader = new LittlePlanetShader();
		mLPShader.createProgram( mShaderType );
	}



	@Override
	public void
	drawFrame()
	{
		// Nothing is drawn, and glFinish is skipped, until createVertices has created both shader
		// objects.
		if ( mSimpleShader == null || mLPShader == null ) {
			return;
		}

		switch ( mSphereType ) {
		case IAofExpander.SPHERE_TYPE_EQRECT:		// equirectangular
			renderEquirectangular();
			break;
		case IAofExpander.SPHERE_TYPE_INDOME:		// perspective sphere
			renderSphere( mSimpleShader, mPrspctvProjMat );
			break;
		case IAofExpander.SPHERE_TYPE_LITTLEPLANET:		// little planet
			// One shader object serves both this case and fisheye, told apart only by the flag
			// passed to setType; both use the identity matrix as their projection.
			mLPShader.setType( true );
			renderSphere( mLPShader, mIdentityMat );
			break;
		case IAofExpander.SPHERE_TYPE_FISHEYE:		// little-planet shader with its sin radius
			mLPShader.setType( false );
			renderSphere( mLPShader, mIdentityMat );
			break;
		// An unknown sphere type draws nothing but still waits in glFinish.
		default:
			break;
		}

		GLES20.glFinish();
	}



	@Override
	public Bitmap
	drawFrame( int width, int height )
	{
		// The flag is raised only for the duration of the base call, so the render methods target
		// the offscreen framebuffer; it is cleared before returning so that later frames go to
		// framebuffer 0.
		mForFile	= true;
		Bitmap ret	= super.drawFrame( width, height );
		mForFile	= false;

		return ret;
	}



//
//	IAofExpander Implementation
//
	@Override
	public synchronized void
	changeSize( int width, int height )
	{
		super.changeSize( width, height );

		// Recomputes the perspective projection and the little-planet parameters from the surface
		// size and the current scale.
		updateLPParams();
	}



	@Override
	public synchronized void
	setScale( float val )
	{
		// Scale divides the perspective field of view (1 gives 80 degrees, 2 gives 40) and also
		// narrows the little-planet and fisheye angles, so both are recomputed here rather than on
		// every frame.
		mScale = val;

		updateLPParams();
	}



	@Override
	public void		setViewPosition(float x, float y) {
		// Angles are in degrees and are used only by the sphere modes; the equirectangular quad
		// ignores them.
		mAngleX = x;
		mAngleY = y;
	}



	@Override
	public void		setRotate( int rotateMode ) {
		Log.i( TAG, "setRotate isn't supported for EqRectExpander" );
	}



	@Override
	public void		setFrontModeAspect(float val) {
		Log.i( TAG, "setFrontModeAspect isn't supported for EqRectExpander" );
	}



	@Override
	public void getLimitedPosition( LimitPos xLimit, LimitPos yLimit )
	{
		// Both axes are unbounded; a null argument is skipped.
		if ( xLimit != null ) {
			xLimit.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
		}

		if ( yLimit != null ) {
			yLimit.set(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
		}
	}



	@Override
	public void
	dumpVersion()
	{
		Log.i( TAG, "ver:" + VERSION );
	}



//
//	Degree based trigonometric helpers
//
	private float	sin( float angle )	{ return (float)( Math.sin( Math.toRadians(angle) ) ); }
	private float	cos( float angle )	{ return (float)( Math.cos( Math.toRadians(angle) ) ); }



	protected void
	createSphereVertices()
	{
		float[] vtxBuf = new float[ PRIMITIVE_NUM * 3 ];
		float[] uvBuf = new float[ PRIMITIVE_NUM * 2 ];

		int		vtxCnt = 0;
		int		uvCnt = 0;

		float	vAngleCur = 90;
		float	vAngleNext = vAngleCur + (180.0f / SQUARE_NUM_Y * -1);

		for ( int y=0; y < SQUARE_NUM_Y; ++y ) {
			float cosNow	= cos( vAngleCur );
			float sinNow	= sin( vAngleCur );
			float cosNext	= cos( vAngleNext );
			float sinNext	= sin( vAngleNext );

			for ( int x=0, yy=y+1; x <= SQUARE_NUM_X; ++x ) {
				float hAngle = 360.0f / SQUARE_NUM_X * x;

				vtxBuf[vtxCnt++] = ( cos( hAngle ) * cosNow * -1 );
				vtxBuf[vtxCnt++] = ( sinNow * -1 );
				vtxBuf[vtxCnt++] = ( sin( hAngle ) * cosNow * -1 );
				uvBuf[uvCnt++] = (float)x / SQUARE_NUM_X;
				uvBuf[uvCnt++] = (float)y / SQUARE_NUM_Y;

				vtxBuf[vtxCnt++] = ( cos( hAngle ) * cosNext * -1 );
				vtxBuf[vtxCnt++] = ( sinNext * -1 );
				vtxBuf[vtxCnt++] = ( sin( hAngle ) * cosNext * -1 );
				uvBuf[uvCnt++] = (float)x / SQUARE_NUM_X;
				uvBuf[uvCnt++] = (float)yy / SQUARE_NUM_Y;
			}
			vAngleCur	= vAngleNext;
			vAngleNext	+= (180.0f / SQUARE_NUM_Y * -1);
		}

		mSpherePolyVtx = ByteBuffer.allocateDirect( vtxBuf.length * SIZE_OF_FLOAT )
				.order( ByteOrder.nativeOrder() ).asFloatBuffer();
		mSpherePolyVtx.put( vtxBuf ).position( 0 );

		mSphereUVVtx = ByteBuffer.allocateDirect( uvBuf.length * SIZE_OF_FLOAT )
				.order( ByteOrder.nativeOrder() ).asFloatBuffer();
		mSphereUVVtx.put( uvBuf ).position( 0 );
	}



	protected void
	createRectVertices()
	{
		final float vtxVal[] = new float[]{
			 1.0f, -1.0f, 0.0f,
			 1.0f,  1.0f, 0.0f,
			-1.0f, -1.0f, 0.0f,
			-1.0f,  1.0f, 0.0f
		};

		final float uvVal[] = new float[]{
			1.0f, 0.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			0.0f, 1.0f
		};

		mRectPolyVtx = ByteBuffer.allocateDirect( vtxVal.length * SIZE_OF_FLOAT )
				.order( ByteOrder.nativeOrder() ).asFloatBuffer();
		mRectPolyVtx.put( vtxVal ).position( 0 );

		mRectUVVtx = ByteBuffer.allocateDirect( uvVal.length * SIZE_OF_FLOAT )
				.order( ByteOrder.nativeOrder() ).asFloatBuffer();
		mRectUVVtx.put( uvVal ).position( 0 );
	}



	private void
	renderSphere( AoiShader shader, float[] prjcMat )
	{
		int program = shader.getProgram();
		GLES20.glUseProgram( program );
		AoiGlUtil.checkGlError( TAG, "glUseProgram" );

		final int forFileH = GLES20.glGetUniformLocation( program, "uForFile" );

		if ( mForFile ) {
			// While a bitmap is being produced the draw goes to framebuffer mOSObjID and the
			// shader sees uForFile = 1; otherwise it goes to framebuffer 0 with uForFile = 0.
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, mOSObjID );
			AoiGlUtil.checkGlError( TAG );

			GLES20.glUniform1f( forFileH, 1.0f );
			AoiGlUtil.checkGlError( TAG );
		} else {
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
			AoiGlUtil.checkGlError( TAG );

			GLES20.glUniform1f( forFileH, 0.0f );
			AoiGlUtil.checkGlError( TAG );
		}

		GLES20.glViewport( 0, 0, mSurfaceWidth, mSurfaceHeight );
		AoiGlUtil.checkGlError( TAG );

		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT );
		AoiGlUtil.checkGlError( TAG );
		GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
		AoiGlUtil.checkGlError( TAG );

		int attr;
		// Each attribute is bound only when the shader reports a location of 0 or more.
		if ( 0 <= (attr = shader.getPosition()) && mSpherePolyVtx != null ) {
			GLES20.glEnableVertexAttribArray( attr );
			AoiGlUtil.checkGlError( TAG );
			GLES20.glVertexAttribPointer( attr, DIMENSION_NUM,
					GLES20.GL_FLOAT, false, POLYGON_VERTICES_STRIDE, mSpherePolyVtx.position(0) );
			AoiGlUtil.checkGlError( TAG );
		}

		if ( 0 <= (attr = shader.getTexture()) && mRectUVVtx != null ) {
			GLES20.glEnableVertexAttribArray( attr );
			AoiGlUtil.checkGlError( TAG );
			GLES20.glVertexAttribPointer( attr, UV_DIMENSION_NUM,
					GLES20.GL_FLOAT, false, UV_VERTICES_STRIDE, mSphereUVVtx.position(0) );
			AoiGlUtil.checkGlError( TAG );
		}

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		AoiGlUtil.checkGlError( TAG, "glActiveTexture GL_TEXTURE0" );

		GLES20.glDisable( GLES20.GL_CULL_FACE );
		AoiGlUtil.checkGlError( TAG );

		GLES20.glBindTexture( mShaderType, mTextureID );
		AoiGlUtil.checkGlError( TAG );

		// Cloned so that the rotations never alter mIdentityMat, which other modes pass as their
		// projection. Rotations post-multiply, so vertices turn by mAngleX around y first, then by
		// -mAngleY around x, then by 180 degrees around z when isInverse() holds.
		float mdlvMat[] = mIdentityMat.clone();
		if ( isInverse() ) {
			Matrix.rotateM( mdlvMat, 0, 180, 0, 0, 1 );
		}
		Matrix.rotateM( mdlvMat, 0, -mAngleY, 1, 0, 0 );
		Matrix.rotateM( mdlvMat, 0, mAngleX, 0, 1, 0 );

		shader.setShaderHandles( prjcMat, mdlvMat, mSTMatrix );
		// All 8256 sphere vertices go into one strip; the band-to-band joins have no area because
		// column 128 lies where column 0 does.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, PRIMITIVE_NUM );
		AoiGlUtil.checkGlError( TAG );

		if ( mForFile ) {
			// Returns uForFile to 0 after an offscreen draw so the program starts the next
			// on-screen frame with it off.
			GLES20.glUniform1f( forFileH, 0.0f );
			AoiGlUtil.checkGlError( TAG );
		}
	}



	private void
	renderEquirectangular()
	{
		int program = mSimpleShader.getProgram();
		GLES20.glUseProgram( program );
		AoiGlUtil.checkGlError( TAG, "glUseProgram" );

		final int forFileH = GLES20.glGetUniformLocation( program, "uForFile" );

		if ( mForFile ) {
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, mOSObjID );
			AoiGlUtil.checkGlError( TAG );

			GLES20.glUniform1f( forFileH, 1.0f );
			AoiGlUtil.checkGlError( TAG );
		} else {
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
			AoiGlUtil.checkGlError( TAG );

			GLES20.glUniform1f( forFileH, 0.0f );
			AoiGlUtil.checkGlError( TAG );
		}

		GLES20.glViewport( 0, 0, mSurfaceWidth, mSurfaceHeight );
		AoiGlUtil.checkGlError( TAG );

		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT );
		AoiGlUtil.checkGlError( TAG );
		GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
		AoiGlUtil.checkGlError( TAG );

		int attr;
		// The quad spans -1..1, which the orthographic projection maps exactly onto the viewport,
		// so the whole texture fills the surface.
		if ( 0 <= (attr = mSimpleShader.getPosition()) && mRectPolyVtx != null ) {
			GLES20.glEnableVertexAttribArray( attr );
			AoiGlUtil.checkGlError( TAG );
			GLES20.glVertexAttribPointer( attr, 3,
					GLES20.GL_FLOAT, false, POLYGON_VERTICES_STRIDE, mRectPolyVtx.position(0) );
			AoiGlUtil.checkGlError( TAG );
		}

		if ( 0 <= (attr = mSimpleShader.getTexture()) && mRectUVVtx != null ) {
			GLES20.glEnableVertexAttribArray( attr );
			AoiGlUtil.checkGlError( TAG );
			GLES20.glVertexAttribPointer( attr, 2,
					GLES20.GL_FLOAT, false, UV_VERTICES_STRIDE, mRectUVVtx.position(0) );
			AoiGlUtil.checkGlError( TAG );
		}

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		AoiGlUtil.checkGlError( TAG, "glActiveTexture GL_TEXTURE0" );

		GLES20.glDisable( GLES20.GL_CULL_FACE );
		AoiGlUtil.checkGlError( TAG );

		GLES20.glBindTexture( mShaderType, mTextureID );
		AoiGlUtil.checkGlError( TAG );

		// Only the optional 180 degree turn applies here; the view angles and the scale play no
		// part in this mode.
		float mdlvMat[] = mIdentityMat.clone();
		if ( isInverse() ) {
			Matrix.rotateM( mdlvMat, 0, 180, 0, 0, 1 );
		}

		mSimpleShader.setShaderHandles( mOrthProjMat, mdlvMat, mSTMatrix );
		// The four vertices form two triangles: (1,-1), (1,1), (-1,-1) and (1,1), (-1,-1), (-1,1).
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, RECT_PRIMITIVE_NUM );
		AoiGlUtil.checkGlError( TAG );

		if ( mForFile ) {
			GLES20.glUniform1f( forFileH, 0.0f );
			AoiGlUtil.checkGlError( TAG );
		}
	}



	protected void
	updateLPParams()
	{
		// A zero height makes the aspect infinite or NaN, and that value flows into everything
		// computed below.
		float aspect = (float)mSurfaceWidth / mSurfaceHeight;
		float radian;

		Matrix.setIdentityM( mPrspctvProjMat, 0 );
		// The field of view is 80 / mScale degrees, for example 80 at scale 1 and 40 at scale 2; a
		// scale of 0 divides to infinity.
		Matrix.perspectiveM( mPrspctvProjMat, 0, 80 / mScale, aspect, 0.1f, 10 );

		if ( mSphereType != IAofExpander.SPHERE_TYPE_FISHEYE ) {
			float anglePart = 170.0f;
			// The 170 degree angle is divided by 1 + ((mScale - 0.5) / 1.5)^2.5: scale 0.5 keeps
			// 170, and scale 2 halves it to 85. Below 0.5 the base is negative, and Math.pow then
			// returns NaN for the fractional power.
			radian = (float)( 2 * Math.PI * anglePart / 360 /
					(float)(Math.pow( mScale - 0.5f, 2.5f ) / Math.pow( 1.5, 2.5 ) + 1) );
			// Example at aspect 1 and scale 2: sqrt(1 + 1) / tan(42.5 degrees) = 1.4142 / 0.9163 =
			// 1.543; at scale 0.5 it is 1.4142 / tan(85 degrees) = 0.124.
			radian = (float)( Math.sqrt( 1.0 / (aspect * aspect) + 1.0 ) / Math.tan( radian / 2.0 ) );
		} else {
			// portrait surfaces use a doubled scale and a narrower angle
			float scale = mScale;
			double anglePart = 143.13;
			if ( aspect < 1.0f ) {
				scale *= 2;
			} else {
				anglePart = 153.13;
			}
			radian = (float)( anglePart / 180 * Math.PI /
					(float)(Math.pow( scale - 0.5f, 2.5f ) / Math.pow( 1.5, 2.5 ) + 1) );
			// Example for a 16:9 landscape surface at scale 1: the divisor is 1 + (0.5 / 1.5)^2.5
			// = 1.064, the angle is 153.13 / 1.064 = 143.9 degrees, and the result is min(1.778,
			// 0.5625) / sin(71.95 degrees) = 0.5625 / 0.951 = 0.592.
			radian = (float)( Math.min( (double)aspect, 1.0 / aspect ) / Math.sin( radian / 2.0 ) );
		}

		// This is the only place these values reach the shader, so they change only through
		// changeSize or setScale.
		mLPShader.setParameters( radian, aspect );
	}

}
