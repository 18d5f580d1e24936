/*
 * Callback through which a download reports failure with a user-facing message.
 */
package cn.dalribex.yu2le_301.activity.UpdateSoferware;

public interface DownloadCallBack {
	public void downloadError(String message); // 下载失败
}
