// Stand-in for a phone's launcher: starts the app as a tap on its icon does, on the device stand-in, and
// prints the app's log. Run by the README's start command.
package com.velmetor.donutparty.device;

import com.velmetor.donutparty.AndroidLauncher;
import com.velmetor.donutparty.server.ProgressServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final int sFrames = 600;

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ProgressServer.shared();
		FramePump pump = new FramePump(FramePump.launch(AndroidLauncher.class).get());
		pump.surface();
		// Stops after 600 frames, at least 9.6 s; a phone keeps going.
		pump.frames(sFrames);
	}
}
