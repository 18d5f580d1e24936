/*
 * Downloads a file over HTTP into a directory, streaming it to disk in 4 KB chunks and counting
 * the bytes written. totalSize grows during the transfer and realSize holds the expected length,
 * so another thread can poll both getters for progress. Afterwards, a mismatch between the two
 * marks an incomplete download. Failures during the request or transfer go through the callback,
 * and the bytes counted so far are returned.
 */
package cn.dalribex.yu2le_301.activity.UpdateSoferware;

import cn.dalribex.yu2le_301.utils.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * @类功能说明: 下载更新文件utl
 * 
 */
public class DownloadUtil {

	private static final String TAG = "DownLoadUtil";

	/**
	 * Bytes written so far; it is never reset, so reusing an instance adds to the earlier count.
	 */
	private int totalSize = 0;

	/**
	 * Expected length from the response headers; -1 when the server sends none, until the read
	 * loop ends.
	 */
	private int realSize = 0;

	public int getTotalSize() {
		return totalSize;
	}

	public int getRealSize() {
		return realSize;
	}

	public int downloadUpdateFile(String down_url, File file, String apkName,
			DownloadCallBack downloadCallback) throws Exception {

		HttpURLConnection connection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try {
			URL url = new URL(AppUtil.url(down_url));
			connection = (HttpURLConnection) url.openConnection();
			// 10秒连接超时
			connection.setConnectTimeout(10000);
			// 读取数据20秒超时
			connection.setReadTimeout(20000);
			// 下载文件请求不成功
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				// Only a 404 is handled here; other error statuses make getInputStream throw, and
				// the catch below handles them.
				connection.disconnect();

				downloadCallback.downloadError("网络异常，下载中断，请重新下载。");

				// A zero return tells the caller the download did not complete.
				return 0;
			}
			realSize = connection.getContentLength();
			inputStream = connection.getInputStream();
			byte[] bt = new byte[4096];
			int len = 0;
			File f = new File(file, apkName);
			if (!f.getParentFile().exists())
				f.getParentFile().mkdirs();
			// Opening with false truncates any earlier file of the same name.
			fileOutputStream = new FileOutputStream(f, false);

			while ((len = inputStream.read(bt)) > 0) {
				fileOutputStream.write(bt, 0, len);
				totalSize += len;
			}
			// Without a content length the size is known once the whole file is read.
			if (realSize < 0)
				realSize = totalSize;
			return totalSize;

		} catch (Exception e) {

			downloadCallback.downloadError("网络异常，下载中断，请重新下载。");
			// Partial count; the caller compares it with realSize to decide whether the file is
			// complete.
			return totalSize;
		} finally {
			
			if (connection != null)
				connection.disconnect();

			if (inputStream != null)
				inputStream.close();

			if (fileOutputStream != null)
				fileOutputStream.close();
		}
	}
}
