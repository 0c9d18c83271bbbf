/*
 * Downloads an APK in the background into a file under Constant.FASTTAO_ROOT_DIR, while an ongoing
 * notification with id 0 shows the percentage. When the download completes, it launches the
 * package installer on that file. downloadFile cancels any earlier task and clears the static
 * interceptFlag. Other code can set that flag to stop the read loop; onPostExecute then removes
 * the notification and the partial file. A failed download also removes both and shows a toast.
 */
package com.dornelio.fasttao.ui.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppDownload {
	protected static final String TAG = "AppDownload";
	/** APK下载任务 */
	private AsyncTask<Void, Integer, Long> task;
	
	/**
	 * Shared by all instances; setting it to true stops the read loop after the current chunk.
	 */
	public static boolean interceptFlag = false;

	/**
	 * 下载APK
	 * @param context
	 * @param downloadurl
	 */
	public void downloadFile(final Context context, final String downloadurl) {
		
		interceptFlag = false;
		
		// One download per instance: starting a new one cancels the previous task.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		task = new AsyncTask<Void, Integer, Long>() {
			// 下载进度
			private int progress = 0;
			// 下载是否完成
			private boolean finish = false;
			private File file = null;
			private NotificationManager manager;
			private Notification notif;

			@Override
			protected Long doInBackground(Void... voids) { 
				try {
					URL url = new URL(downloadurl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					// 获取文件大小  
					int length = conn.getContentLength();
					// 创建输入流  
					InputStream is = conn.getInputStream();

					// The name is the current time in milliseconds plus ".apk", so each download
					// gets its own file.
					String dbFile = System.currentTimeMillis()+".apk";
					file = new File(Constant.FASTTAO_ROOT_DIR,dbFile);
					file.getParentFile().mkdirs();

					FileOutputStream fos = new FileOutputStream(file);
					 
					int count = 0;
					// 缓存  
					byte buf[] = new byte[1024];
					int current = 0;
					do {
						//阻塞读取信息
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置 
						progress = (int) (((float) count / length) * 100);

						// Published only when progress has moved more than one point past the last
						// published value; from 10 it waits for 12, which limits notification
						// updates.
						if (progress - current > 1) {
							// 更新进度  
							publishProgress(progress);
							current = progress;
						}

						// A read of zero or less ends the loop as complete, and that chunk is not
						// written.
						if (numread <= 0) {
							// 下载完成
							finish = true;
							break;
						}

						// 写入文件 
						fos.write(buf, 0, numread);
					} while (!interceptFlag);

					fos.close();
					is.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// The result value is not used; the outcome is carried by the finish flag and the
				// file field.
				return null;
			}

			/**
			 * 取消下载
			 */
			protected void onCancelled() {
				//恢复下载状态
				interceptFlag = false;
				
				manager.cancel(0);

				//任务被取消后，删除文件
				if (file != null && file.exists()) {
					file.delete();
				}

			}
			
			
			@Override
			protected void onPostExecute(Long result) {
				// The partial file is deleted here, so the install branch below finds no file.
				if (interceptFlag) {
					// 关闭进度提示框
					manager.cancel(0);

					//下载被中断，删除文件
					if (file != null && file.exists()) {
						file.delete();
					}

				}

				if (finish) {
					// 下载完成，提示安装
					if (file != null && file.exists()) {
						installApp(context, file.getAbsolutePath());
					}
					
					manager.cancel(0);
				} else if (!interceptFlag) {
					// 下载失败：关闭通知，删除不完整的文件并提示
					manager.cancel(0);
					if (file != null && file.exists()) {
						file.delete();
					}
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
				task = null;

				super.onPostExecute(result);
			}
			

			@Override
			protected void onPreExecute() {
				// Attached to the notification; tapping it broadcasts "download_apk" with download
				// set to true.
				Intent intent = new Intent("download_apk");
				intent.putExtra("download", true);
				//发出通知 
				manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				//定义Notification的各种属性 
				PendingIntent pIntent = PendingIntent.getBroadcast(
						context, 1, intent, 0);
				notif = new Notification();
				notif.icon = android.R.drawable.stat_sys_download;
				notif.when = System.currentTimeMillis();

				//设置RemoteViews 
				
				notif.contentView = new RemoteViews(context.getPackageName(), R.layout.content_view);
				notif.contentView.setImageViewResource(R.id.content_view_image,
						android.R.drawable.stat_sys_download);
				notif.contentView.setTextViewText(R.id.content_view_text1, String.format(context.getResources().getString(R.string.download_text), "0%"));
				//指定notification的contentIntent 
				notif.contentIntent = pIntent;

				//设置为常驻通知栏
				notif.flags = Notification.FLAG_ONGOING_EVENT;
				//发出通知 
				//请注意，此时的notification 通知不会消失，除非将其cancel 
				manager.notify(0, notif);
				super.onPreExecute();
			}
			

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Notifying again with the same id 0 replaces the shown notification instead of
				// adding one; the bar maximum of 100 matches the percentage.
				notif.contentView.setTextViewText(R.id.content_view_text1, String.format(context.getResources().getString(R.string.download_text), values[0]+"%"));
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, values[0], false);
				manager.notify(0, notif);
				super.onProgressUpdate(values);
			}

			
		};
		task.execute();
	}

	/**
	 * 安装APK
	 * @param context
	 * @param mFilePath
	 */
	public void installApp(Context context, String mFilePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + mFilePath),
                    "application/vnd.android.package-archive");
        // The context passed in need not be an Activity, and starting an activity from another
        // kind of context needs a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}

}
