/*
 * Gives each instance two Handlers, one on the main looper and one on a HandlerThread the instance
 * starts itself. Subclasses override the two handle methods and exchange int message codes. The
 * usual flow is to send a code to the background handler, do slow work there, then send a code to
 * the UI handler for anything that touches views.
 */
package com.mobvista.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Base for classes that work on a background thread and report on the main thread: messages sent
 * with the send*Message helpers arrive in handleBackgroundMessage / handleUiMessage.
 */
public class BaseWorkerClass {

	protected Context mContext;
	/** Runs on the main thread; its messages go to handleUiMessage. */
	protected Handler mUiHandler;
	/** Runs on this object's own background thread; its messages go to handleBackgroundMessage. */
	protected Handler mBackgroundHandler;

	public BaseWorkerClass(Context context) {
		mContext = context;
		// The handler is bound explicitly to the main looper, so the object may be constructed on
		// any thread.
		mUiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleUiMessage(msg);
			}
		};
		// The thread is named after the runtime class, so each subclass's worker shows under its
		// own name. Nothing here ever quits the thread.
		HandlerThread thread = new HandlerThread(getClass().getSimpleName() + "-worker");
		// The thread must be started before getLooper is called; getLooper waits until the thread
		// has prepared its looper.
		thread.start();
		mBackgroundHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// This runs on the worker thread, so the override may block but must not touch
				// views.
				handleBackgroundMessage(msg);
			}
		};
	}

	protected void handleUiMessage(Message msg) {
	}

	protected void handleBackgroundMessage(Message msg) {
	}

	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}

	protected void sendEmptyBackgroundMessage(int what) {
		mBackgroundHandler.sendEmptyMessage(what);
	}
}
