/*
 * Turns touch input into changes to the renderer's zoom and angle fields, and runs java.util.Timer
 * tasks that keep moving the horizontal angle after the finger lifts. onTouchEvent drives
 * everything: one-finger moves rotate, two-finger moves rescale through getSpan and applyScale,
 * and a fast release starts a fading fling through startDecel. Each release also schedules
 * startSpin to resume 8 s after the last touch. The touch thread, the timer threads and runnables
 * posted on the view all read and write the same renderer fields. Each start method first cancels
 * the timers it conflicts with, then builds a new Timer, and release() stops them all along with
 * the renderer.
 */
package com.vs98.PlaySDK;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.blankj.utilcode.utils.SizeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GL2JNIViewGesture extends GL2JNIView
{
	private static final String TAG = GL2JNIViewGesture.class.getSimpleName();
	/**
	 * Obtained or cleared on ACTION_DOWN, then recycled and nulled on ACTION_UP; ACTION_MOVE uses
	 * it directly, so it needs a prior ACTION_DOWN.
	 */
	private VelocityTracker velocityTracker;
	
	/**
	 * Raw screen coordinates of the previous event, rewritten at the end of every onTouchEvent, so
	 * each move delta covers a single event.
	 */
	float lastRawX, lastRawY;

	/**
	 * Set to 1 on ACTION_DOWN, raised and lowered by secondary pointers, reset to 0 on ACTION_UP;
	 * a value of 2 or more selects pinch scaling.
	 */
	private int pointerCount = 0;
	float startSpan = 0;
	/**
	 * Once a pinch move happens this stays true until ACTION_UP, so lifting one of two fingers
	 * does not switch to rotation mid-gesture.
	 */
	public boolean scaling = false;
	private Runnable stopTiltRunnable;
	private Runnable stopDecelRunnable;
	private Runnable idleRunnable;

	private long lastTouchTime;

	public int maxOffset = SizeUtils.dp2px(85.0F);
	public int minOffset = SizeUtils.dp2px(30.0F);

	/**
	 * Reset to 2 on each fling and raised by 1 every decel tick, so the step
	 * mScale/sqrt(decelFactor) shrinks: with mScale 10, about 7.07, then 5.77, then 5.0.
	 */
	private float decelFactor = 2;

	private View view;

	public void setView(View view){
		this.view = view;
	}

	/**
	 * Clears the reference only when the given view is the one held; any other view leaves it
	 * attached.
	 */
	public void releaseView(View view){
		if (view.equals(this.view)){
			this.view = null;
		}		
	}

	private Timer spinTimer;
	private Timer decelTimer;
	private Timer tiltTimer;

	public interface ScaleChangeListener{
		public void onScaleChanged();
	}

	public ScaleChangeListener scaleListener;

	public void setScaleChanged(ScaleChangeListener listener){
		scaleListener = listener;
	}

	public void init(){
		startSpin();
	}

	/**
	 * Pending runnables are removed first, so no queued idle runnable restarts the spin after the
	 * timers and the renderer are released.
	 */
	public void release(){
		if (idleRunnable!=null){
			removeCallbacks(idleRunnable);
			idleRunnable=null;
		}		
		if (stopDecelRunnable!=null){
			removeCallbacks(stopDecelRunnable);
			stopDecelRunnable=null;
		}
		if (stopTiltRunnable!=null){
			removeCallbacks(stopTiltRunnable);
			stopTiltRunnable=null;
		}
		cancelTimers(tiltTimer, spinTimer, decelTimer);
		renderer.release();
	}

	public GL2JNIViewGesture(Context context)
	{
		super(context);
		this.init();
	}
	
	public GL2JNIViewGesture(Context context, AttributeSet attrs) 
	{  
		super(context, attrs);  
		this.init();
    }  
    
	/**
	 * Distance between the first two pointers; it needs at least two pointers, which holds at
	 * ACTION_POINTER_DOWN and when pointerCount is 2 or more.
	 */
	public float getSpan(MotionEvent event){  
		float x1=event.getX(0)-event.getX(1);  
		float y1=event.getY(0)-event.getY(1);  
		return (float)Math.sqrt(x1*x1 + y1*y1);  
	} 

	/**
	 * Adds a zoom delta proportional to the span change, then clamps to [mZoomMin, mZoomMax]. GL
	 * type 5 uses 1/2000 per pixel, so 100 px adds 0.05; other types scale by the zoom range over
	 * the screen diagonal divided by 4, e.g. a 1080x1920 screen (diagonal about 2202.9) with range
	 * 1..3 and 100 px gives about 0.0227.
	 */
	public void applyScale(float span, float mStartSpan){
		float v;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();		
		float screenWidth = dm.widthPixels;
		float screenHeight = dm.heightPixels;
		
		if(renderer.getGlType() == 5){
			v = renderer.mZoom + (span - mStartSpan)/2000f;
		}else{
			double screenSpan = Math.sqrt(screenWidth*screenWidth + screenHeight*screenHeight);
			
			// Scale change is proportional to the pinch distance relative to the screen diagonal
			v = (float)(renderer.mZoom + (span - mStartSpan)*(renderer.mZoomMax - renderer.mZoomMin)/screenSpan / 4.0);
		}
		if (v > renderer.mZoomMax){
			v = renderer.mZoomMax;
		}else if (v < renderer.mZoomMin){
			v = renderer.mZoomMin;
		}

		renderer.mZoom = v;
	}

	/**
	 * Null entries are skipped; a cancelled Timer stays referenced and cannot be reused, which is
	 * why every start method builds a new one.
	 */
	private void cancelTimers(Timer... timers){
		for (Timer t : timers) {
			if (t != null) {
				t.cancel();
			}
		}
	}

	/**
	 * Every 10 ms adds mScale/100 to mAnglexValue, e.g. mScale 10 gives 0.1 per tick, 10 per
	 * second. Clamping applies only when max exceeds min, so equal limits leave the angle
	 * unbounded. Because mScale keeps the sign set by the last fling, the spin turns in that
	 * direction.
	 */
	private void startSpin() {
		cancelTimers(decelTimer, spinTimer, tiltTimer);
		spinTimer = new Timer();
		spinTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (renderer.getGlType() == 5) {
					return;
				}
				if (renderer.getGlType() == 6 && !renderer.done) {
					return;
				}		
				
				float v = renderer.mAnglexValue;
				v += renderer.mScale/100f;

				if (renderer.mAnglexMax > renderer.mAnglexMin) {
					// In mode 6 the spin bounces back at the limits
					if(v > renderer.mAnglexMax){
						v = renderer.mAnglexMax;
						if(renderer.getGlType() == 6){
							renderer.mScale *= -1;
						}
					}else if(v < renderer.mAnglexMin){
						v = renderer.mAnglexMin;
						if(renderer.getGlType() == 6){
							renderer.mScale *= -1;
						}
					}
				}
				renderer.mAnglexValue = v;
			}
		}, 0, 10);
	}

	/**
	 * Every 25 ms adds mScale/sqrt(decelFactor) to the angle, a step that keeps shrinking. A fresh
	 * stop runnable cancels it after 3000 ms, and any earlier one is removed so an older fling
	 * cannot cut this one short.
	 */
	private void startDecel(){
		cancelTimers(spinTimer, tiltTimer);
		decelTimer = new Timer();
		decelTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (renderer.getGlType() == 5) {
					return;
				}
				float v = renderer.mAnglexValue;
				v += renderer.mScale/ (float)Math.sqrt(decelFactor);


				if (renderer.mAnglexMax > renderer.mAnglexMin) {
					if (v > renderer.mAnglexMax){
						v = renderer.mAnglexMax;
					}else if(v< renderer.mAnglexMin){
						v = renderer.mAnglexMin;
					}
				}
				renderer.mAnglexValue = v;
				
				decelFactor += 1;
			}
		}, 0, 25);
		if (stopDecelRunnable!=null){
			removeCallbacks(stopDecelRunnable);
			stopDecelRunnable=null;
		}
		stopDecelRunnable = new Runnable() {
			@Override
			public void run() {
				cancelTimers(decelTimer);
			}
		};
		postDelayed(stopDecelRunnable,3000);
	}
	
	/**
	 * Every 1 ms raises mAngleyValue by 0.1/sqrt(2), about 0.0707, until it reaches 15, then
	 * cancels itself. A posted runnable also stops it after 3000 ms.
	 */
	private void startTilt(){
		cancelTimers(tiltTimer);	
		tiltTimer = null; // a cancelled Timer cannot be scheduled again
		if (tiltTimer == null) {
			tiltTimer = new Timer();
			tiltTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (renderer.getGlType() == 5) {
						return;
					}
					if (renderer.mAngleyValue < 15.0F) {
						renderer.mAngleyValue += 0.1F/(float)Math.sqrt(2);
					} else {
						cancelTimers(tiltTimer);
					}
				}
			}, 0, 1);
			if (stopTiltRunnable != null) {
				removeCallbacks(stopTiltRunnable);
				stopTiltRunnable = null;
			}
			stopTiltRunnable = new Runnable() {
				@Override
				public void run() {
					cancelTimers(tiltTimer);
				}
			};
			postDelayed(stopTiltRunnable, 3000);
		} 
	}
	

	/**
	 * Tap state for double-tap detection: count tracks taps inside the 200 ms window that starts
	 * at firstTapTime.
	 */
	private int count = 0;
	private long firstTapTime = 0;
	private long secondTapTime= 0;
	private float firstTapX = 0;
	private float secondTapX= 0;
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				if (scaleListener != null){
					scaleListener.onScaleChanged();
				}

				// More than 200 ms after the first tap, the sequence restarts, so this press
				// becomes tap 1 again.
				if(firstTapTime != 0 && (System.currentTimeMillis() - firstTapTime) > 200){
					count = 0;
				}

				count = count + 1;
				if(count == 1)
				{
					firstTapTime = System.currentTimeMillis();
					firstTapX = event.getRawX();
				}
				else if(count == 2)
				{
					secondTapX = event.getRawX();
					secondTapTime = System.currentTimeMillis();

					// Double tap in mode 5 resets the scale to its minimum
					if(secondTapTime - firstTapTime < 200)
					{
						if(renderer.getGlType() == 5)
						{
							if(renderer.mZoom != renderer.mZoomMin) {
								// The second tap must land within 3 raw pixels horizontally of the
								// first, otherwise the zoom is kept.
								if (Math.abs(firstTapX - secondTapX) < 3) {
									renderer.mZoom = renderer.mZoomMin;
									ready = true;
								}
							}
						}
					}
				}

				// A new touch stops any running fling at once.
				cancelTimers(decelTimer);
				
				if(velocityTracker==null){
					velocityTracker=VelocityTracker.obtain();  
				}else{ 
					velocityTracker.clear();  
				} 
				velocityTracker.addMovement(event); 
				pointerCount = 1;
				lastRawX=event.getRawX();
				lastRawY=event.getRawY();

				// Read on ACTION_UP: a press shorter than 100 ms counts as a tap that toggles the
				// attached view.
				lastTouchTime=System.currentTimeMillis();				
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerCount++;
				// Baseline for the pinch; each applied scale step moves it forward.
				startSpan = getSpan(event);  
				break;

			case MotionEvent.ACTION_POINTER_UP:  
				pointerCount--;
				break;

				
			case MotionEvent.ACTION_MOVE:
				velocityTracker.addMovement(event);  
				// Units of 1000 give pixels per second, the scale used by the 1000 threshold on
				// ACTION_UP.
				velocityTracker.computeCurrentVelocity(1000);
				
				
				if(pointerCount >= 2)
				{
					float span=getSpan(event);  
					scaling = true;
					Log.e("缩放判断的距离：", "" + Math.abs(span-startSpan));
					// Changes of 1.5 px or less are ignored, which filters small finger jitter.
					if(Math.abs(span-startSpan) > 1.5f)
					{
						applyScale(span,startSpan);
						startSpan = span; // the next move adds only its own change
					}
				}
				else
				{
					if (!scaling) {
						if(renderer.getGlType() == 5)
						{
							// GL type 5 adds half the raw pixel delta to both angles with no
							// clamping; the break skips the angle log.
							float offX = event.getRawX()-lastRawX;
							float offY = event.getRawY()-lastRawY;
							renderer.mAnglexValue += (offX)/2f;
							renderer.mAngleyValue += (offY)/2f;
							break;
						}else{
							float offX = event.getRawX() - lastRawX;
							float offY = event.getRawY() - lastRawY;
							// GL types 0 and 2 invert the vertical drag.
							if (renderer.getGlType() == 0 ||  renderer.getGlType() == 2) {
								offY *= -1;
							}


							// Horizontal angle grows by half the pixel delta, one sixth of that in
							// GL type 6: 60 px adds 30, or 5. It is clamped only when max exceeds
							// min.
							float newAngle = 0.5f * (offX);
							if (renderer.getGlType() == 6) {
								newAngle = newAngle/6f;
							}
							float angleX = renderer.mAnglexValue + newAngle;

							if (renderer.mAnglexMax > renderer.mAnglexMin) {
								if (angleX > renderer.mAnglexMax){
									angleX = renderer.mAnglexMax;
								} else if (angleX < renderer.mAnglexMin){
									angleX = renderer.mAnglexMin;
								}
							}
							renderer.mAnglexValue = angleX;

							// Vertical change is offY times 0.05, subtracted: a 40 px drag down
							// lowers mAngleyValue by 2 unless the axis was inverted above.
							float angleY = renderer.mAngleyValue - offY * 0.5f / 10f;
							if (renderer.mAngleyMax > renderer.mAngleyMin) {
								if (angleY > renderer.mAngleyMax) {
									angleY = renderer.mAngleyMax;
								} else if (angleY < renderer.mAngleyMin) {
									angleY = renderer.mAngleyMin;
								}
							}
							renderer.mAngleyValue = angleY;
						}
					}
				} 
				Log.i(TAG,"mAngleyValue: "+renderer.mAngleyValue);
				
				break;

			case MotionEvent.ACTION_UP: 
				scaling = false;

				// Any pending idle runnable is replaced, so the spin restarts 8000 ms after the
				// last release only.
				cancelTimers(spinTimer);
				// Resume the automatic spin after a period without touches
				if (idleRunnable != null) {
					removeCallbacks(idleRunnable);
					idleRunnable = null;
				}
				idleRunnable = new Runnable() {
					@Override
					public void run() {
						startSpin();
					}
				};
				postDelayed(idleRunnable, 8000);
							
				
				if(velocityTracker!=null){						
					// A fling needs more than 1000 px/s horizontally. Speed sets only the sign,
					// since mScale becomes ±10, or about ±3.33 in GL type 6.
					if(Math.abs(velocityTracker.getXVelocity())>1000){
						decelFactor = 2;
						renderer.mScale = velocityTracker.getXVelocity() < 0 ? -10 : 10;
						Log.i(TAG,"vTracker.getXVelocity(): " + renderer.mScale);
						if(renderer.getGlType() == 6){
							renderer.mScale = renderer.mScale / 3.0f;
						}
						startDecel();

					}else{
						// A short single tap toggles the attached view
						long now = System.currentTimeMillis();
						// pointerCount here still reflects the gesture, so a press that added a
						// second finger never toggles the view.
						if (now - lastTouchTime < 100f && pointerCount == 1){
							if (view != null && view.getVisibility() == View.GONE){
								view.setVisibility(View.VISIBLE);
							}else if (view != null && view.getVisibility() == View.VISIBLE){
								view.setVisibility(View.GONE);													
							}
						}
					}
					velocityTracker.recycle();
					velocityTracker=null;
				}

				// Only GL type 1 starts the tilt after release.
				if (renderer.getGlType() == 1) {
					startTilt();
				}

				pointerCount=0;
				
				break;
		}
		
		
		
		// Stored truncated to whole pixels.
		this.lastRawX = (int)event.getRawX();
		this.lastRawY = (int)event.getRawY(); 
		
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}
}
