/*
 * Helpers for moving work between threads. runOnUiThread posts to a main-looper Handler, created
 * on first use, after an optional delay in milliseconds. runOnBackgroundThread hands work to a
 * fixed pool of ten threads, also created on first use.
 */
package com.welbevo.app.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ThreadUtils {
	private static Handler mainHandler;
	private static Executor executor;

	public static void runOnUiThread(Runnable runnable) {
		internalRunOnUiThread(runnable, 0);
	}

	public static void runOnUiThread(Runnable runnable, long delay) {
		internalRunOnUiThread(runnable, delay);
	}

	public static void runOnBackgroundThread(Runnable runnable) {
		getExecutor().execute(runnable);
	}

	private static void internalRunOnUiThread(Runnable runnable, long delay) {
		getMainHandler();
		// postDelayed always queues, so even a zero delay runs later rather than inline.
		mainHandler.postDelayed(runnable, delay);
	}

	private static synchronized Executor getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(10);
		}
		return executor;
	}

	public static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
