/*
 * Runs work in the shape of AsyncTask: Excute calls preExcute on the caller's thread and runs
 * doInBackground on a new Thread. It then posts message 0 so postExcute runs on the handler's
 * thread, while cancel posts 1 for onCanceld. The Handler has no Looper argument, so it binds to
 * the thread that constructs the object, which must be a Looper thread such as the main thread.
 */
package com.dornelio.fasttao.utils;

import android.os.Handler;
import android.os.Message;

public abstract class MyAsyncTask {
	/** 调用过cancel后,子线程结束时不再执行postExcute */
	private boolean cancelled = false;

	/**
	 * 在这里初始化,运行在UI Thread.
	 */
	public abstract void preExcute();

	/**
	 * 在这里干活,执行在子线程,不能修改ui,耗时操作
	 */
	public abstract void doInBackground();

	/**
	 * 在这里处理子线程返回值,执行在UI Thread.
	 */
	public abstract void postExcute();

	/**
	 * 当线程被调用cancel时,会执行.运行在UI Thread.
	 */
	public abstract void onCanceld();

	/**
	 * 用来驱动线程执行
	 */
	@SuppressWarnings("unused")
	public void Excute() {

		preExcute();

		Thread mThread = new Thread() {
			public void run() {
				doInBackground();
				handler.sendEmptyMessage(0);

			};
		};
		mThread.start();

	}

	/**
	 * 取消当前线程
	 */
	public void cancel() {

		cancelled = true;
		handler.removeMessages(0);
		handler.sendEmptyMessage(1);

	}

	/**
	 * 不可在子线程修改ui,本handler运行在主线程
	 * 
	 */
	@SuppressWarnings("unused")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The flag also stops a 0 posted after cancel ran, which removeMessages could not drop
			// because the worker had not sent it yet.
			if (msg.what == 0 && !cancelled) {
				postExcute();
			} else if (msg.what == 1) {
				onCanceld();
			}

		}

	};
}
