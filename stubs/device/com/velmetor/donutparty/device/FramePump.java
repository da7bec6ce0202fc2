// Stand-in for a phone's screen, GL thread and touch panel: it hands libGDX's Android backend a surface,
// draws frames at about 60 a second on the calling thread and feeds it touches and keys.
package com.velmetor.donutparty.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class FramePump {
	private static final long sFrameMillis = 16;

	private final AndroidApplication mActivity;
	private final AndroidGraphics mGraphics;
	private final GL10 mGl;
	private long mFrameStart;
	private long mDownTime;

	/** Starts the activity as the launcher does: created, started, resumed and shown. */
	public static <T extends AndroidApplication> ActivityController<T> launch(Class<T> activityClass) {
		// Tracks an hour long: looping a one-second track piles up playback events every second
		// until frames take minutes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		return Robolectric.buildActivity(activityClass).setup();
	}

	public FramePump(AndroidApplication activity) {
		mActivity = activity;
		mGraphics = (AndroidGraphics)activity.getGraphics();
		// Every GL10 call but glGetString does nothing and returns null, where a real driver
		// draws.
		mGl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
	}

	/** The surface appears; the first time this runs the game's create(). */
	public void surface() {
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		// The EGL config passed is null, where a real GLSurfaceView passes the chosen one.
		mGraphics.onSurfaceCreated(mGl, null);
		mGraphics.onSurfaceChanged(mGl, metrics.widthPixels, metrics.heightPixels);
		mFrameStart = System.currentTimeMillis();
	}

	/** One frame: the main looper runs what is due, then posted runnables, input and render(). */
	public void frame() {
		long wait = mFrameStart + sFrameMillis - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		mFrameStart = System.currentTimeMillis();
		// Robolectric's clock moves 16 ms a frame, however much time really passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sFrameMillis));
		mGraphics.onDrawFrame(mGl);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** A finger event at screen pixels (y grows downward), then a frame. */
	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
		getView().dispatchTouchEvent(event);
		event.recycle();
		frame();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A key pressed and released, then a frame. */
	public void key(int keyCode) {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	private View getView() {
		return mGraphics.getView();
	}
}
