package com.taldedor.quantro.utils;

/**
 * Joining threads without the caller handling interruptions.
 */
public class ThreadUtils {

	/**
	 * Waits until the thread has ended, even if this thread is interrupted meanwhile;
	 * the interruption is kept for the caller.
	 */
	public static void join(Thread thread) {
		boolean interrupted = false;
		while (thread.isAlive()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/**
	 * Waits until the thread has ended; an interruption ends the wait.
	 */
	public static void joinQuietly(Thread thread) {
		joinQuietly(thread, 0);
	}

	/**
	 * Waits up to millis ms (0: no limit) for the thread to end; an interruption ends the wait.
	 */
	public static void joinQuietly(Thread thread, long millis) {
		try {
			thread.join(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
