/*
 * Runs one background load at a time, wrapped around Android's AsyncTask, and shows a blocking
 * progress dialog while it runs. A subclass supplies doInBackground and may override the
 * onPreExecute, onPostExecute and onCancelled hooks. execute first checks the network; with no
 * network it shows a toast and nothing runs. Otherwise it builds an inner AsyncTask that calls the
 * hooks in order and shows the dialog. When the load finishes or is cancelled, the task clears
 * mLoadTask and dismisses the dialog, so the loader can be executed again.
 */
package com.dornelio.fasttao.httpUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dornelio.fasttao.utils.Utils;

import java.util.concurrent.ExecutionException;

/**
 * AsyncTask加载器
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class AsyncLoader<Params, Progress, Result> {
    private static final String tag = "AsyncLoader";
    private String mMessage;
    private Context mContext;
    /**
     * Built lazily by getProgressDialog and reset to null by dismissDialog, so each load gets a
     * new dialog.
     */
    public ProgressDialog dialog;
    /**
     * Non-null only while a load is pending or running; the inner task clears it when the load
     * finishes or is cancelled.
     */
    private AsyncTask<Params, Progress, Result> mLoadTask;

    public AsyncLoader(Context context) {
        this.mContext = context;
        this.mMessage = "正在努力获取数据.....";
    }

    public AsyncLoader(Context context, String msg) {
        this.mContext = context;
        this.mMessage = msg;
    }

    public AsyncLoader(Context context, int resId) {
        this.mContext = context;
        // Needs a non-null context, because the message is resolved here and not when the dialog
        // is shown.
        this.mMessage = mContext.getString(resId);
    }

    /**
     * Cancels the load process.
     *
     * @param mayInterruptIfRunning
     */
    public final synchronized void cancel(boolean mayInterruptIfRunning) {
        // With no load running this does nothing, so cancelling an idle or finished loader has no
        // effect.
        if (mLoadTask != null)
            mLoadTask.cancel(mayInterruptIfRunning);
    }

    /**
     * @return
     * @throws InterruptedException
     * @throws ExecutionException
     * @see AsyncTask#get()
     */
    public final synchronized Result get() throws InterruptedException, ExecutionException {
        // Returns null rather than the last result once a load has finished, because completion
        // clears mLoadTask.
        return mLoadTask != null ? mLoadTask.get() : null;
    }

    /**
     * @return
     * @see AsyncTask#isCancelled()
     */
    public final synchronized boolean isCancelled() {
        // A loader with no task counts as cancelled, and that includes one whose load has finished
        // normally.
        return mLoadTask != null ? mLoadTask.isCancelled() : true;
    }

    @SuppressWarnings({"unchecked", "null"})
    public final synchronized void execute(final Params... params) {
        // With no network the call only shows the toast in the else branch: no hooks run and no
        // dialog appears.
        boolean hasNetWork = Utils.isNetWorkConnected(mContext);
        if (hasNetWork) {
            // A second execute while a load is still pending is ignored, so the params of that
            // call are dropped.
            if (mLoadTask == null) {
                mLoadTask = new AsyncTask<Params, Progress, Result>() {

                    @Override
                    protected void onPreExecute() {
                        AsyncLoader.this.onPreExecute();
                        // The subclass hook runs before the dialog is created, and both run on the
                        // UI thread.
                        getProgressDialog();
                    }

                    @Override
                    protected Result doInBackground(Params... params) {
                        Result value = null;
                        try {
                            // Any exception from the subclass is logged and turned into a null
                            // result, so onPostExecute gets null both on failure and on a genuine
                            // null.
                            value = AsyncLoader.this.doInBackground(params);
                        } catch (Exception e) {
                            Log.w(tag, e.getMessage(), e);
                        }
                        return value;
                    }

                    @Override
                    protected void onPostExecute(Result result) {
                        try {
                            AsyncLoader.this.onPostExecute(result);
                            synchronized (this) {
                                // Clearing the task after the hook is what lets execute start a
                                // new load later.
                                mLoadTask = null;
                            }
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLoadTask = null;
                            if(e != null)
                                dismissDialog();
                            Log.w(tag, e.getMessage(), e);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        try {
                            // Reached when cancel(true) is called, for example from the dialog's
                            // cancel listener; it clears state the same way onPostExecute does.
                            AsyncLoader.this.onCancelled();
                            synchronized (this) {
                                mLoadTask = null;
                            }
                            dismissDialog();
                        } catch (Exception e) {
                            mLoadTask = null;
                            Log.w(tag, e.getMessage(), e);
                        }
                    }
                };
                try {
                	mLoadTask.execute(params);
				} catch (Exception e) {
					Log.e(tag, e.getMessage(),e);
				}
            }
        } else {
            Toast.makeText(mContext, "当前网络不可用!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 等待对话框
     */
    protected void getProgressDialog() {
        try {
            // An existing dialog is shown again instead of being rebuilt.
            if (dialog == null) {
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels the running load, which ends in
                        // onCancelled.
                        cancel(true);
                    }
                };
                dialog = new ProgressDialog(mContext);
                dialog.setMessage(mMessage);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(cancelListener);
                dialog.show();
            }
            dialog.show();
        } catch (Exception e) {
            Log.w(tag, e.getMessage(), e);
        }
    }

    public void dismissDialog() {
        // Null-safe, so it can run after a failed or skipped getProgressDialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // 清空Dialog，否则会再次引用到
        dialog = null;
    }

    protected void onPreExecute() {

    }

    protected void onPostExecute(Result result) {

    }

    protected void onCancelled() {

    }

    /**
     * Runs on the worker thread; it may throw, because the caller catches any exception and yields
     * null.
     */
    protected abstract Result doInBackground(Params... params);
}
