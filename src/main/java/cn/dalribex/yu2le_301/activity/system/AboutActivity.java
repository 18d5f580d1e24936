/*
 * Shows the installed version name and lets the user check the server for a newer build. The check
 * button sends {"type": 0} to version/last.do via requestURL. When handleResult finds result 3 and
 * a server version name that differs from the installed one, it shows a non-cancelable dialog
 * whose confirm button starts an UpdateApkThread download. Other results report that the version
 * is current, and parse failures show a network error.
 */
package cn.dalribex.yu2le_301.activity.system;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.UpdateSoferware.UpdateApkThread;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppActivity {
	TextView tvSystemVersion;
	private Button btnCheckUpdate = null;
	String version = "";

	// 下载工具
	DownloadManager downloadManager = null;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sys_about);

		// 添加Activity到容器中
		MyApplicationAdapter.getInstanse().addActivity(this);

		// Read once and kept in the field so that handleResult can compare it with the server's
		// version name.
		version = this.getVersion();

		tvSystemVersion = (TextView) findViewById(R.id.tvSystemVersion);
		tvSystemVersion.setText(AppUtil.getXmlStr(this, R.string.version_str)+ version);

		// 获取按钮对象
		btnCheckUpdate = (Button) findViewById(R.id.btnCheckUpdate);
		
		// 检查更新
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject json = new JSONObject();
					json.put("type", 0);
					requestURL(json, "version/last.do");
				} catch (Exception e) {
					AppUtil.alertDialog(AboutActivity.this, AppUtil.getXmlStr(AboutActivity.this, R.string.network_error));
				}
			}
		});

		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void handleResult(String jsonStr) {
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			if (json != null) {
				int result = json.getInt("result");
				if (result == 3) {
					// Declared final so that the confirm-button listener can read downUrl from it
					// after handleResult has returned.
					final JSONObject data = json.getJSONObject("data");
					View v = View.inflate(this, R.layout.alert_softupdate, null);
					TextView name = (TextView) v.findViewById(R.id.tvVersionName);
					TextView time = (TextView) v.findViewById(R.id.tvVersionTime);
					TextView desc = (TextView) v.findViewById(R.id.tvVersionDesc);
					// The check is plain string inequality, not an ordering: an installed "1.2"
					// against a server "1.3" or "1.1" opens the dialog either way, and only an
					// exact "1.2" gives the up-to-date message.
					if (!data.getString("name").equals(version)) {
						name.setText(AppUtil.getXmlStr(this, R.string.version_str) + data.getString("name"));
						time.setText(AppUtil.getXmlStr(this, R.string.gjtime111) + data.getString("createTime"));
						desc.setText(AppUtil.getXmlStr(this, R.string.descirde) + "\n" + data.getString("desc"));
						new AlertDialog.Builder(this)
								.setTitle(R.string.yes_or_no_update)
								.setView(v)
								.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										try {
											String url = data.getString("downUrl");
											// The APK is saved as yu2le.apk under an ss directory
											// at the root of external storage.
											String filePath = Environment.getExternalStorageDirectory() + "/ss";
											new UpdateApkThread(url, filePath, "yu2le.apk", AboutActivity.this).start();
										} catch (JSONException e) {
											e.printStackTrace();
											AppUtil.alertDialog(AboutActivity.this, AppUtil.getXmlStr(AboutActivity.this, R.string.network_error));
										}
									}
								}).setNegativeButton(R.string.btn_cancel, null)
								//设置不能通过返回键取消对话框(必须做出选择，true可以取消)
								.setCancelable(false)
								.show();
					} else {
						AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.version_newest));
					}
				} else {
					// Any result other than 3 is treated as no update available.
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.version_newest));
				}
			}
		} catch (Exception e) {
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
		}
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this fallback text is returned instead. The version label then shows it,
			// and handleResult treats any server name other than this text as a different version.
			return "未获取到版本号!";
		}
	}
}
