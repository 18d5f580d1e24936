/*
 * Runs an update download on a background thread and mirrors its progress in one status-bar
 * notification. run builds the notification and starts a timer that posts a progress message every
 * 500 ms, then downloads synchronously. The handler reads the DownloadUtil counters to redraw the
 * bar. When the returned byte count matches the expected size, a success message stops the timer
 * and turns the notification into a tap-to-install entry. A download error stops the timer and
 * removes the notification.
 */
package cn.dalribex.yu2le_301.activity.UpdateSoferware;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @类功能说明: 多线程下载更新文件类
 * 
 */
public class UpdateApkThread extends Thread {

	/**
	 * The same ID is used on every notify, so each update replaces the earlier notification
	 * instead of adding one.
	 */
	private final int notificationID = 200; // 消息ID

	/**
	 * Message codes sent to the handler; the handler branches on these three values.
	 */
	private final int updateProgress = 1; // 更新进度条
	private final int downloadSuccess = 2; // 下载完毕后变换通知形式
	private final int downloadError = 3; // 下载失败

	private DownloadUtil downloadUtil;
	private Context context;
	private String download_url; // 下载链接地址
	private File saveFile; // 下载到保存的目录
	private String fileName; // 保存的文件名

	private NotificationManager notificationManager;
	private RemoteViews notificationViews;
	private Notification notification;
	private Timer timer;
	private TimerTask timerTask;

	public UpdateApkThread(String download_url, String fileLocation,
			String fileName, Context context) {
		super();
		this.download_url = download_url;
		this.fileName = fileName;
		this.context = context;
		// fileLocation is the directory, and fileName is created inside it by DownloadUtil.
		this.saveFile = new File(fileLocation);
	}

	@Override
	public void run() {
		super.run();

		try {
			initNotification();
			// Polling starts before the download, because downloadUpdateFile blocks this thread
			// until the transfer ends.
			handlerTask(); // 执行定时传递信息 来改变progress
			downloadUtil = new DownloadUtil();
			int downSize = downloadUtil.downloadUpdateFile(download_url,
					saveFile, fileName, callBack);

			// 表示下载完成，通知点击安装
			if (downSize == downloadUtil.getRealSize() && downSize != 0) {

				// Equal non-zero counts mean the whole body arrived, for example 2,000,000 of
				// 2,000,000 bytes. With no length header, realSize was set to totalSize, so any
				// non-zero download counts as a success.
				handler.sendEmptyMessage(downloadSuccess);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Built with no Looper argument while the thread object is constructed, so messages run on the
	 * constructing thread's looper, not inside run.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == updateProgress) {

				int fileSize = downloadUtil.getRealSize();
				int totalReadSize = downloadUtil.getTotalSize();

				// Skips redraws until both sizes are known; with no length header, realSize stays
				// -1 and no percentage is shown during the transfer.
				if (totalReadSize > 0 && fileSize > 0) {

					// Multiplying in float first keeps the fraction: 1,536,000 read of 3,072,000
					// gives 153,600,000 / 3,072,000 = 50.00%, and the bar is set to 50.
					float size = totalReadSize * 100F;
					size = size / fileSize;

					DecimalFormat df = new DecimalFormat("0.00");
					String p = df.format(size);

					notificationViews.setTextViewText(R.id.progressTv,
							AppUtil.getXmlStr(context, R.string.tv_downloading)
									+ p + "%");

					notificationViews.setProgressBar(R.id.progressBar, 100,
							(int) size, false);
					notification.contentView = notificationViews;

					notificationManager.notify(notificationID, notification);
				}
			} else if (msg.what == downloadSuccess) {

				notificationViews.setTextViewText(R.id.progressTv,
						AppUtil.getXmlStr(context, R.string.tv_download_end));
				notificationViews.setProgressBar(R.id.progressBar, 100, 100,
						false);

				notification.contentView = notificationViews;
				notification.icon = R.drawable.ic_launcher;
				notification.tickerText = AppUtil.getXmlStr(context,
						R.string.tv_download_end_hint);

				notificationManager.notify(notificationID, notification);

				// Stopping the timer keeps later progress ticks from overwriting the completed
				// view.
				if (timer != null && timerTask != null) {

					timer.cancel();
					timerTask.cancel();
					timer = null;
					timerTask = null;
				}

				// Tapping the notification opens saveFile/yu2le.apk with the package-archive MIME
				// type.
				Uri uri = Uri.fromFile(new File(saveFile + "/yu2le.apk"));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, intent, 0);
				// AUTO_CANCEL removes the notification once it is tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.contentIntent = contentIntent;
				notification.contentView.setTextViewText(R.id.progressTv,
						AppUtil.getXmlStr(context,
								R.string.tv_download_end_hint));
				notificationManager.notify(notificationID, notification);

			} else if (msg.what == downloadError) {

				if (timer != null && timerTask != null) {

					timer.cancel();
					timerTask.cancel();
					timer = null;
					timerTask = null;
				}

				// Removes the progress notification entirely on failure.
				notificationManager.cancel(notificationID);
			}

		};
	};

	DownloadCallBack callBack = new DownloadCallBack() {

		@Override
		public void downloadError(String message) {

			// Called on the download thread; posting to the handler moves the notification changes
			// onto the handler's looper.
			handler.sendEmptyMessage(downloadError);
		}
	};

	private void initNotification() {

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = AppUtil.getXmlStr(context,
				R.string.tv_start_download);

		notificationViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_load);

		notificationViews.setImageViewResource(R.id.download_ImageView,
				R.drawable.ic_launcher);
	}

	private void handlerTask() {

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {

				handler.sendEmptyMessage(updateProgress);
			}
		};
		// First tick after 500 ms, then every 500 ms until a success or error message cancels the
		// timer.
		timer.schedule(timerTask, 500, 500);

	}

	private void installApk(String filename) {

		File file = new File(filename);

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}
}
