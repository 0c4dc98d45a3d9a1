/*
 * GLSurfaceView whose OpenGL ES 1 renderer has AVPlaySDK draw video frames under a view transform
 * chosen by glType. onSurfaceCreated makes the textures and calls PlayerFEInit with YUVBuf, and
 * onSurfaceChanged records the surface size and calls PlayerFEResize. onDrawFrame wipes or fills
 * the texture as needed, applies the mode's modelview transform and calls PlayerUpdateImage for
 * playerPort. setGlType loads each mode's zoom and angle limits and starts an intro animation: a
 * java.util.Timer thread changes mZoom and the angles, and a Runnable posted to the view later
 * sets done and stops it. Other code may change the public angle and zoom fields, and
 * applyTransformations clamps or wraps them in some modes.
 */
package com.vs98.PlaySDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2JNIView extends GLSurfaceView {
    private static String logTag = "GL2JNIView";
    /**
     * Set only by mode 5 in applyTransformations: true when mZoom is exactly 1.0, false at any
     * other zoom.
     */
    public boolean ready = true;
    public GL2Renderer renderer;

    private void initRenderer(Context context)
    {
        // 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        renderer = new GL2Renderer(context);
        setRenderer(renderer);
    }

    public GL2JNIView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        initRenderer(context);
    }

    public GL2JNIView(Context context) {
        super(context);
        initRenderer(context);
    }

    public GL2JNIView(Context context, AttributeSet attr) {
        super(context, attr);
        initRenderer(context);
    }

    public class GL2Renderer implements GLSurfaceView.Renderer {

        /**
         * Two texture names are generated, but only the first is passed to PlayerUpdateImage.
         */
        private int[] mDefTextures = new int[2];
        /**
         * Starts in mode 5, the flat view that selectMode(-1) also picks; the per-mode values are
         * loaded only when setGlType runs.
         */
        private int glType = 5;
        /**
         * Step size for the x-angle increments in the startDT_FEIMAN animation.
         */
        protected float mScale = 10;
        private Bitmap mBitmap;
        /**
         * When true, the next onDrawFrame uploads a 1x1 transparent texel to wipe the texture;
         * setBitmap and setBitmapSize clear it.
         */
        private boolean mTextureDirty = true;
        /**
         * Set in onSurfaceChanged; it picks the depth in mode 4 and the angle limits and y scale
         * in mode 5.
         */
        public boolean mNearSquare = true;
        /**
         * While this is INVALID_PORT, frames come from mBitmap; otherwise the native player for
         * this port draws.
         */
        public long playerPort = AVPlaySDK.INVALID_PORT;

        private AVPlaySDK mPlaySDK;
        private Context mContext;
        private int surfaceWidth;
        private int surfaceHeight;
        private float mRatioX;
        private float mRatioY;

        private int mBitmapWidth;
        private int mBitmapHeight;

        private final float detaX=1.66f; //横向增大到约的detaX倍，避免观看时两边黑边
        private Timer mTimer;
        private Runnable mTimerRun;
        public float mZoom;
        public float mZoomMax;
        /**
         * Set true when an intro animation ends; the posted Runnable writes it on the UI thread,
         * not the GL thread.
         */
        protected volatile boolean done;
        public float mAngleyMax;
        public float mAngleyMin;
        public float mAngleyValue;
        public float mAnglexMax;
        public float mAnglexMin;
        public float mAnglexValue;
        public float mZoomMin;
        public float mAngelStart;
        /**
         * Handed to PlayerFEInit when the surface is created, so it must be set before then; null
         * is passed with length 0.
         */
        public byte[] YUVBuf;

        /**
         * Truncates toward zero: ratio(1920, 1080) gives 1920*100/1080 = 177.7, cast to 177,
         * returns 1.77. With dx 0 and dy 0 the division gives NaN, which casts to 0, so the result
         * is 0.
         */
        private float ratio(double dy, double dx) { //保存小数点后两位
            int f = (int) (dy * 100 / dx);
            return f / 100f;
        }

        /**
         * Removes the Runnable still queued on the view's handler and cancels the Timer; after
         * this no animation step or end Runnable runs.
         */
        protected void cancelTimerTasks() {
            if (mTimerRun != null) {
                removeCallbacks(mTimerRun);
                mTimerRun = null;
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        /**
         * Keeps at most one posted Runnable, removing any earlier one first; a null run only
         * clears it.
         */
        private void runTimerTask(Runnable run, long delayMillis)
        {
            if (mTimerRun != null) {
                removeCallbacks(mTimerRun);
                mTimerRun = null;
            }

            mTimerRun = run;
            if (mTimerRun != null) {
                postDelayed(mTimerRun, delayMillis);
            }
        }

        private void updateRatio()
        {
            // A 1280x720 surface gives mRatioX 1.77 and a 1920x1080 bitmap gives mRatioY 0.56;
            // before any bitmap size is known, mRatioY is 0.
            mRatioX = ratio(surfaceWidth, surfaceHeight);
            mRatioY = ratio(mBitmapHeight, mBitmapWidth);
        }

        public GL2Renderer(Context context) {
            mContext = context;
            mPlaySDK = AVPlaySDK.getInstance();
        }

        /**
         * Resets the modelview matrix, then translates and rotates by glType. Modes 4 and 5 also
         * write the clamped or wrapped angle back into the public fields.
         */
        private void applyTransformations(GL10 gl) {
            gl.glLoadIdentity();
            gl.glFrontFace(GL10.GL_CCW);
            switch (glType) {
                case 0:
                    gl.glTranslatef(0.0f, 0.0f, mZoom);
                    gl.glRotatef(mAngleyValue, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(mAnglexValue, 0.0f, 1.0f, 0.0f);
                    break;
                case 1:
                    gl.glTranslatef(0f, 0.4f, mZoom/5.0f);
                    gl.glRotatef(mAngleyValue, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(mAnglexValue*-0.4f, 0.0f, 1.0f, 0.0f);
                    break;
                case 2:
                    gl.glTranslatef(0.0f, 0.0f, mZoom*1.2f);
                    gl.glRotatef(mAngleyValue, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(mAnglexValue, 0.0f, 1.0f, 0.0f);
                    break;
                case 3:
                    gl.glTranslatef(0.0f, 1.0f, -1.2f);
                    gl.glRotatef(mAngleyValue, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(mAnglexValue*-0.4f, 0.0f, 1.0f, 0.0f);
                    break;
                case 4:
                    // 水平位置在 [210, 610] 之间循环
                    if (mAnglexValue < 210) {
                        mAnglexValue = 610;
                    }
                    if (mAnglexValue > 610) {
                        mAnglexValue = 210;
                    }
                    // Depth is -25 on a near-square surface and -20 otherwise, then x shifts by
                    // one tenth of the angle value, so 300 moves 30 units.
                    gl.glTranslatef(0.0f, 0.0f, mNearSquare ? -25.0f : -20.0f);
                    gl.glTranslatef(mAnglexValue * 0.1f, 0.0f, 0.0f);
                    break;
                case 5:
                {
                    //底面图
                    if (mZoom >= 1.0f&&mZoom <=1.0f) {
                        ready = true;
                        mAnglexValue = 0;
                        mAngleyValue = 0;
                    }else {
                        ready = false;
                    }
                    // The limits are set only on a near-square surface; otherwise the max fields
                    // keep whatever an earlier mode or caller left. The min limits always mirror
                    // the max limits.
                    if(mNearSquare){
                        mAngleyMax = 113f;
                        mAnglexMax = 338f;
                    }
                    mAngleyMin = -mAngleyMax;
                    mAnglexMin = -mAnglexMax;

                    if (mAnglexValue > mAnglexMax) {
                        mAnglexValue = mAnglexMax;
                    }
                    if (mAnglexValue < mAnglexMin) {
                        mAnglexValue = mAnglexMin;
                    }
                    if (mAngleyValue < mAngleyMin) {
                        mAngleyValue = mAngleyMin;
                    }
                    if (mAngleyValue > mAngleyMax) {
                        mAngleyValue = mAngleyMax;
                    }
                    // Pan moves 1/100 unit per angle unit with y inverted, so mAnglexValue 338
                    // gives a shift of 3.38; the plane sits at depth -4.
                    gl.glTranslatef(mAnglexValue *1f/ 100.0f, mAngleyValue * -1f/ 100.0f, -4.0f);
                    // On a 1080x1080 surface showing a 1920x1080 bitmap at zoom 1, x scales by
                    // 1.0*1.66 = 1.66 and y by 0.56*1.66 = 0.93. Otherwise y scales by zoom*1.66
                    // alone.
                    if(mNearSquare) {
                        gl.glScalef(mRatioX * detaX* mZoom, mRatioY * detaX* mZoom, 1.0f);
                    }else {
                        gl.glScalef(mRatioX * detaX* mZoom, mZoom * detaX, 1.0f);
                    }
                    break;
                }
                case 6:
                    // Tilts the view 90 degrees about X and spins about Z by mAnglexValue; zoom is
                    // damped to a tenth.
                    gl.glTranslatef(0.0f, 0.0f, mZoom /10.0f);
                    gl.glRotatef(90, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(mAnglexValue, 0.0f, 0.0f, 1.0f);
                    break;
                case 7:
                    gl.glTranslatef(0.0f, 0.0f, mZoom);
                    gl.glRotatef(90, 1.0f, 0.0f, 0.0f);
                    gl.glRotatef(mAnglexValue, 0.0f, 1.0f, 0.0f);
                    break;
                default:
                    break;
            }
        }

        /**
         * Generates two texture names and binds the first to the external-OES target; that first
         * name is the one onDrawFrame passes to native code.
         */
        private void initDefaultTextures(GL10 gl, Context context) {
            // ---------------- 绑定为外部纹理 ------------------//
            gl.glGenTextures(2, mDefTextures, 0);
            gl.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mDefTextures[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR); // 滤波
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            return;
        }

        public int getGlType() {
            return glType;
        }

        /**
         * Maps -1 to mode 5, 0 to mode 0, and 1 or 2 to mode 6; any other value is ignored and the
         * current mode stays.
         */
        public void selectMode(int mode) {
            int type;
            switch (mode) {
                case -1:
                    type = 5;
                    break;
                case 0:
                    type = 0;
                    break;
                case 1:
                case 2:
                    type = 6;
                    break;
                default:
                    return;
            }
            setGlType(type);
        }

        /**
         * Records a frame size without a Bitmap and drops any previous Bitmap, so with no player
         * port onDrawFrame clears the screen.
         */
        public void setBitmapSize(int width, int height)
        {
            mBitmap = null;
            mBitmapWidth = width;
            mBitmapHeight = height;
            mTextureDirty = false;
        }

        /**
         * Sizes are read from the Bitmap, so a null argument throws; the next frame uploads this
         * Bitmap when no player port is set.
         */
        public void setBitmap(Bitmap mBitmap) {
            this.mBitmap = mBitmap;

            mBitmapWidth = mBitmap.getWidth();
            mBitmapHeight = mBitmap.getHeight();

            mTextureDirty = false;
        }

        /**
         * Shuts down the native front end and stops any running animation, then requests garbage
         * collection and finalization.
         */
        public void release()
        {
            AVPlaySDK.PlayerFEUninit();

            cancelTimerTasks();
            System.gc();
            System.runFinalization();
        }

        /**
         * Cancels any running animation, clears done, loads the mode's limits and start values,
         * and starts an intro animation in modes 0, 1, 2, 3, 6 and 7. Modes 4 and 5 start none, so
         * done stays false. Mode 5 leaves the angle limits to applyTransformations.
         */
        public void setGlType(int type)
        {
            glType = type;

            cancelTimerTasks();
            done = false;
            Log.i(logTag, "initView: " + isHardwareAccelerated()+", gltype: "+type);
            switch (glType) {
                case 0: {
                    Log.i(logTag, "setGLType: \u7403\u5916");
                    mAngleyMax = 80f;
                    mAngleyMin = -60f;
                    mAnglexMax = 180f;
                    mAnglexMin = 180f;
                    mZoomMax = -2.8f;
                    mZoomMin = -5f;
                    mAnglexValue = 0;
                    mAngleyValue = mAngleyMax;
                    mAngelStart = 0;
                    mZoom = -4f;
                    startDT_BALL_OUT();
                    break;
                }
                case 1: {
                    mAngleyMin = 8.4f;
                    mAngleyMax = 69f;
                    mAnglexMax = 180f;
                    mAnglexMin = 180f;
                    mZoomMax = -1.5f;
                    mZoomMin = -4.45f;
                    mAnglexValue = 0;
                    mAngleyValue = mAngleyMax;
                    mAngelStart = 0;
                    mZoom = mZoomMin;
                    startDT_BALL_IN();
                    break;
                }
                case 2: {
                    mAngleyMax = 50;
                    mAngleyMin = -50;
                    mAnglexMax = 180f;
                    mAnglexMin = 180f;
                    mZoomMax = -3f;
                    mZoomMin = -5f;
                    mAnglexValue = 0;
                    mAngleyValue = 29;
                    mAngelStart = 0;
                    mZoom = mZoomMax -0.9f;
                    startDT_FEIMAN();
                    break;
                }
                case 3: {
                    mAngleyMin = -18f;
                    mAngleyMax = 5.28f;
                    mAnglexMax = 180f;
                    mAnglexMin = 180f;
                    mZoomMax = -1f;
                    mZoomMin = -10f;
                    mAnglexValue = 0;
                    mAngleyValue = mAngleyMin;
                    mAngelStart = 50;
                    mZoom = -4.5f;
                    startDT_QUANLAN();
                    break;
                }
                case 4: {
                    mAngleyMax = 80f;
                    mAngleyMin = 30f;
                    mAnglexMax = 180f;
                    mAnglexMin = 180f;
                    mZoomMax = -1f;
                    mZoomMin = -5.0f;
                    mAnglexValue = 0;
                    mAngleyValue = 0;
                    mAngelStart = 0;
                    mZoom = -4.5f;
                    break;
                }
                case 5: {
                    mZoomMax = 3;
                    mZoomMin = 1.0f;
                    mAnglexValue = 0;
                    mAngleyValue = 0;
                    mAngelStart = 0;
                    mZoom = 1.0f;
                    break;
                }
                case 6: {
                    mAngleyMax = 10.0f;
                    mAngleyMin = -10.0f;
                    mAnglexMax = 42f;
                    mAnglexMin = -42f;
                    mZoomMax = -1f;
                    mZoomMin = -40f;
                    mAnglexValue = 0;
                    mAngleyValue = 0;
                    mAngelStart = 0;
                    mZoom = mZoomMin;
                    startDT_QIUMEN();
                    break;
                }
                case 7: {
                    mAngleyMax = 80f;
                    mAngleyMin = 80f;
                    mAnglexMax = 180f;
                    mAnglexMin = 180f;
                    mZoomMax = -2.42f;
                    mZoomMin = -5f;
                    mAnglexValue = 0;
                    mAngleyValue = 0;
                    mAngelStart = 0;
                    mZoom = mZoomMax;
                    startDT_QIUNEI();
                    break;
                }
                default:
                    break;
            }
            if (mTimer != null&&mTextureDirty){
            }

        }

        /**
         * The wipe happens on the GL thread at the next onDrawFrame.
         */
        public void markTextureDirty()
        {
            mTextureDirty = true;
        }

        // 4 秒后结束动画
        protected void scheduleDone() {
            runTimerTask(new Runnable() {
                @Override
                public void run() {
                    done = true;
                    cancelTimerTasks();
                }
            }, 4000);
        }

        /**
         * After 1 s, every 4 ms zoom rises by 0.004 up to -3.4 and the y angle falls by 0.15 down
         * to 29. From -4, zoom needs 150 ticks and the angle from 80 needs 340 ticks. scheduleDone
         * stops it at 4 s.
         */
        private void startDT_BALL_OUT() {
            cancelTimerTasks();
            mTimer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    float zoom = mZoom + 0.004f;
                    float angle = mAngleyValue - 0.15f;
                    mZoom = zoom > -3.4f ? -3.4f : zoom;
                    mAngleyValue = angle < 29.0f ? 29.0f : angle;
                    Log.i(logTag, "startDT_BALL_OUT: zoom --> " + mZoom);
                }
            };
            mTimer.schedule(tt, 1000, 4);
            scheduleDone();
        }

        /**
         * After 2 s, every 4 ms the y angle falls by 0.15 down to 15 and zoom rises by 0.005 up to
         * mZoomMax (-1.5). It keeps going until scheduleDone cancels it at 4 s.
         */
        private void startDT_BALL_IN() {
            cancelTimerTasks();
            mTimer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    float angle = mAngleyValue - 0.15f;
                    float zoom = mZoom + 0.005f;
                    if (angle < 15.0f) {
                        angle = 15.0f;
                    }
                    float clampedZoom = zoom > mZoomMax ? mZoomMax : zoom;
                    Log.i(logTag, "startDT_BALL_IN: mAngleyValue --> " + angle);
                    mAngleyValue = angle;
                    mZoom = clampedZoom;
                }
            };
            mTimer.schedule(tt, 2000, 4);
            scheduleDone();
        }

        /**
         * After 2 s, every 2 ms the x angle grows by mScale/sqrt(n) for n = 2, 4, 6..., giving
         * steps of 7.07, 5, 4.08 and shrinking. Zoom falls by 0.005 to -4.5. The update goes
         * through the view's renderer field, which initRenderer sets to this object.
         */
        private void startDT_FEIMAN() {
            cancelTimerTasks();
            mTimer = new Timer();
            TimerTask tt = new TimerTask() {
                private float globalIndex = 2.0f;

                @Override
                public void run() {
                    renderer.mAnglexValue = renderer.mAnglexValue + mScale / (float) Math.sqrt(globalIndex);
                    globalIndex = globalIndex + 2.0f;
                    float zoom = mZoom - 0.005f;
                    mZoom = zoom < -4.5f ? -4.5f : zoom;
                }
            };
            mTimer.schedule(tt, 2000, 2);
            // Instead of scheduleDone, this end step also pins zoom to -4.5 before finishing at 4
            // s.
            runTimerTask(new Runnable() {
                @Override
                public void run() {
                    mZoom = -4.5f;
                    done = true;
                    cancelTimerTasks();
                }
            }, 4000);

        }

        /**
         * After 3 s, every 1 ms the y angle rises by 0.02 from -18 toward the 5.28 cap, until
         * scheduleDone cancels at 4 s.
         */
        private void startDT_QUANLAN() {
            cancelTimerTasks();
            mTimer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    float angle = mAngleyValue + 0.02f;
                    mAngleyValue = angle > mAngleyMax ? mAngleyMax : angle;
                }
            };
            mTimer.schedule(tt, 3000, 1);
            scheduleDone();
        }

        private void startDT_QIUMEN() {
            cancelTimerTasks();
            mTimer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    // With limits -1 and -40, the step is 39*8/3500, about 0.089 per 8 ms tick.
                    // Zoom climbs from -40 but is held at -8.6, which takes about 353 ticks.
                    float dy = Math.abs(mZoomMax - mZoomMin) * 8 / 3500f;
                    float zoom = mZoom + dy;
                    mZoom = !(zoom > -8.6f) ? zoom : -8.6f;
                }
            };
            mTimer.schedule(tt, 2000, 8);
            runTimerTask(new Runnable() {
                @Override
                public void run() {
                    // At 5 s the minimum zoom is loosened to -24 and the animation ends.
                    mZoomMin = -24f;
                    done = true;
                    cancelTimerTasks();

                }
            }, 5000);
        }

        private void startDT_QIUNEI() {
            cancelTimerTasks();
            mTimer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    // After 2 s, every 10 ms zoom falls by 0.008 from -2.42 down to -3.5, which
                    // takes 135 ticks.
                    float zoom = mZoom - 0.008f;
                    mZoom = zoom < -3.5f ? -3.5f : zoom;
                }
            };
            mTimer.schedule(tt, 2000, 10);
            scheduleDone();
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            // The flag is reset first, then a 1x1 all-zero RGBA texel replaces the contents of the
            // bound 2D texture.
            if (mTextureDirty) {
                mTextureDirty = false;
                // ---------------- 移除纹理 ------------------//
                ByteBuffer pixels = ByteBuffer.allocate(4);
                pixels.putInt(0x00000000);
                ((Buffer) pixels).rewind();

                // 擦除纹理
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 1, 1, 0,
                        GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
                System.gc();
            }

            // With no player port and no Bitmap, the frame is only cleared. With a Bitmap, its
            // pixels go into the bound texture and the frame is then drawn like a player frame.
            if (playerPort == AVPlaySDK.INVALID_PORT) {
                if (mBitmap == null) {
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    return;
                }

                // 用bitmap填充纹理
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
            }
            // Recomputed every frame because setBitmap or setBitmapSize may have changed the frame
            // size since the last draw.
            updateRatio();

            gl.glMatrixMode(GL10.GL_MODELVIEW);

            gl.glLoadIdentity();
            // The push and pop keep the mode transform around the native draw only.
            gl.glPushMatrix();
            applyTransformations(gl);

            // Native code draws using the mode number and the first texture name; this also runs
            // with port INVALID_PORT when a Bitmap was uploaded.
            mPlaySDK.PlayerUpdateImage(playerPort, glType, mDefTextures[0]);

            gl.glPopMatrix();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            surfaceWidth = width;
            surfaceHeight = height;
            // A 1920x1080 surface gives 840, so false; a 1080x1080 surface gives 0, so true;
            // portrait sizes are negative, so also true.
            mNearSquare = surfaceWidth - surfaceHeight <=100;
            AVPlaySDK.PlayerFEResize(width, height);// 渲染窗口

            updateRatio();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs again whenever the GL context is recreated, generating fresh texture names and
            // re-initialising the native front end.
            initDefaultTextures(gl, mContext);

            AVPlaySDK.PlayerFEInit(YUVBuf, null==YUVBuf ? 0 : YUVBuf.length);
        }
    }

}
