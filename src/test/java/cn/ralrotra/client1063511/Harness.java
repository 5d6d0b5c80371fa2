package cn.ralrotra.client1063511;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import apistub.PushServer;

/** Shared by the tests: the servers' stand-ins, and waiting for the app's worker threads. */
public class Harness {
	public static void startServers() {
		ApiServer.start();
		PushServer.start();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The loop runs 150 times with 100 ms sleeps, so it gives up after about 15 s. The looper
		// is idled before each check so results posted by worker threads get delivered.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
