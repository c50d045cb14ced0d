package com.taldedor.quantro.utils;

/**
 * Joins threads without passing on interruptions.
 */
public class ThreadUtils {

	/**
	 * Waits until the thread has ended, however often this thread is interrupted.
	 */
	public static void join(Thread t) {
		while (t.isAlive()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				// keep waiting
			}
		}
	}

	/**
	 * Waits once for the thread to end; an interruption ends the wait.
	 */
	public static void joinQuietly(Thread t) {
		joinQuietly(t, 0);
	}

	public static void joinQuietly(Thread t, long millis) {
		try {
			t.join(millis);
		} catch (InterruptedException e) {
			// give up waiting
		}
	}
}
