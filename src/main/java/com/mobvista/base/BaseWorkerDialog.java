/*
 * Dialog already has a superclass, so this class cannot extend BaseWorkerClass. Instead it builds
 * an inner BaseWorkerClass, borrows its two Handlers, and forwards their callbacks to this
 * dialog's handle methods. Both constructors set the handlers up right after the Dialog
 * constructor, so they exist before any subclass constructor body runs.
 */
package com.mobvista.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * A Dialog that works on a background thread and reports on the main thread: messages sent with
 * the send*Message helpers arrive in handleBackgroundMessage / handleUiMessage.
 */
public class BaseWorkerDialog extends Dialog {

	protected Context mContext;
	/** Runs on the main thread; its messages go to handleUiMessage. */
	protected Handler mUiHandler;
	/** Runs on this dialog's own background thread; its messages go to handleBackgroundMessage. */
	protected Handler mBackgroundHandler;

	public BaseWorkerDialog(Context context) {
		super(context);
		startWorkers(context);
	}

	public BaseWorkerDialog(Context context, int theme) {
		super(context, theme);
		startWorkers(context);
	}

	/** The handlers of a BaseWorkerClass, dispatching to this dialog. */
	private void startWorkers(Context context) {
		// The anonymous worker only forwards messages and is not kept in a field. Its handlers
		// hold it, and it holds this dialog, for as long as those handlers are referenced.
		BaseWorkerClass worker = new BaseWorkerClass(context) {
			@Override
			protected void handleUiMessage(Message msg) {
				BaseWorkerDialog.this.handleUiMessage(msg);
			}

			@Override
			protected void handleBackgroundMessage(Message msg) {
				BaseWorkerDialog.this.handleBackgroundMessage(msg);
			}
		};
		mContext = context;
		// With the references copied, the send helpers below post straight to the worker's queues,
		// and messages come back to this dialog through the forwarding overrides.
		mUiHandler = worker.mUiHandler;
		mBackgroundHandler = worker.mBackgroundHandler;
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
