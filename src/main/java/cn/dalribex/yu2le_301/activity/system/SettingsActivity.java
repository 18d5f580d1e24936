/*
 * Runs the settings menu, where each TextView row opens another screen or signs the user out. init
 * binds the rows and makes this activity their single click listener; onClick tells them apart by
 * view id. Pond deletion, device deletion and alarms open only while MyHomeDataService.isLoop is
 * true; otherwise a visitor alert is shown. Logout stops three services, clears "isAuto" in the
 * "wiseiotlogin" preferences, opens LoginActivity and calls exitOther. The user-info row returns
 * through onActivityResult, and pressing back twice within two seconds sends the user to the home
 * screen.
 */
package cn.dalribex.yu2le_301.activity.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.deletedevice.DeleteDeviceActivity;
import cn.dalribex.yu2le_301.activity.deletedevice.DeletePondActivity;
import cn.dalribex.yu2le_301.activity.gaojin.GJTimeSettingActivity;
import cn.dalribex.yu2le_301.activity.gaojin.GaojingActivity;
import cn.dalribex.yu2le_301.activity.login.LoginActivity;
import cn.dalribex.yu2le_301.service.BaiduWeatherService;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.service.RingService;
import cn.dalribex.yu2le_301.utils.AppUtil;

/**
 * <pre>
 * 类名：SettingsActivity
 * 描述：系统设置页面（系统设置）
 *
 * </pre>
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
    /**
     * Used both as the request code and as the result code onActivityResult expects, so the
     * user-info screen must return 10 for the success alert to appear.
     */
    public static final int USER_MSG_CODE = 10;

	/** 打印Logcat标签 */
	public static String TAG = "SETTINGSACTIVITY";

	/** 声明变量 */
	private TextView btnWeatherPreview = null, // 天气预报
			btnSystemAbout = null, // 关于
			btnSystemIntroduce = null, // 产品介绍
			btnSystemSuggestion = null, // 意见和建议
			btnSystemArea = null,// 切换区域
			btnuppswd = null,// 修改密码
			btngaojing = null,// 告警
			btnloginout = null,// 退出登录
			btnDelPond = null,// 删除鱼塘
			btndeldevice = null,// 删除设备
			btnUserGuide = null,// 用户手册
			btnCustomTrouble = null,// 自定义阈值设置
			btnUserMsg = null,// 修改用户信息
			btn_help = null,// 帮助中心
			btn_yudaquan = null;// 渔达圈


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title
		setContentView(R.layout.activity_sys_settings);
		MyApplicationAdapter.getInstanse().addActivity(this);
		// init must run after setContentView, because findViewById only searches the inflated
		// layout.
		this.init();
	}

	/** 初始化界面组件 */
	private void init() {
		// Each id must exist in activity_sys_settings; a missing one returns null and the matching
		// setOnClickListener below throws.
		btnWeatherPreview = (TextView) this.findViewById(R.id.btnWeatherPreview); // 天气预报
		btnSystemAbout = (TextView) this.findViewById(R.id.btnSystemAbout); // 关于
		btnSystemIntroduce = (TextView) this.findViewById(R.id.btnSystemIntroduce); // 产品介绍
		btnSystemSuggestion = (TextView) this.findViewById(R.id.btnSystemSuggestion); // 意见和建议
		btnSystemArea = (TextView) this.findViewById(R.id.btnSystemArea); // 切换地区
		btnuppswd = (TextView) this.findViewById(R.id.btnuppswd); // 修改密码
		btngaojing = (TextView) this.findViewById(R.id.btngaojing); // 告警
		btnloginout = (TextView) this.findViewById(R.id.btnloginout); // 退出登录
		btnDelPond = (TextView) this.findViewById(R.id.btndelPond);// 删除鱼塘
		btndeldevice = (TextView) this.findViewById(R.id.btndeldevice);// 删除设备
		btnUserGuide = (TextView) this.findViewById(R.id.userGuide);// 用户手册
		btnCustomTrouble = (TextView) this
				.findViewById(R.id.btn_custom_trouble);// 自定义阈值设置
		btnUserMsg = (TextView) this
				.findViewById(R.id.btnUpdateUserMsg);// 修改用户信息
		btn_help = (TextView) this
				.findViewById(R.id.btn_help_center);// 帮助中心
		btn_yudaquan = (TextView) this
				.findViewById(R.id.btn_yudaquan);// 渔达圈

		// 其他初始化
		btnSystemAbout.setOnClickListener(this);
		// A new row needs both a listener here and a case in onClick, or its clicks are ignored.
		btnSystemIntroduce.setOnClickListener(this);
		btnSystemSuggestion.setOnClickListener(this);
		btnSystemArea.setOnClickListener(this);
		btnuppswd.setOnClickListener(this);
		btngaojing.setOnClickListener(this);
		btnWeatherPreview.setOnClickListener(this);
		btnloginout.setOnClickListener(this);
		btnDelPond.setOnClickListener(this);
		btndeldevice.setOnClickListener(this);
		btnUserGuide.setOnClickListener(this);
		btnCustomTrouble.setOnClickListener(this);
		btnUserMsg.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_yudaquan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Some cases reuse infoIntent and others build their own Intent; each case starts exactly
		// one screen, or none.
		Intent infoIntent = null;
		switch (v.getId()) {
		case R.id.btnWeatherPreview:
			infoIntent = new Intent(this, WeatherActivity.class);
			this.startActivity(infoIntent);
			break;
		case R.id.btnSystemArea:
			infoIntent = new Intent(this, AreaActivity.class);
			this.startActivity(infoIntent);
			break;
		case R.id.btndelPond:// 删除鱼塘
			// A false isLoop is treated as a visitor session. The alert is shown and break leaves
			// the switch without opening the screen. The same check guards device deletion and
			// alarms.
			if (!MyHomeDataService.isLoop) {
				AppUtil.alertDialog(this,
						AppUtil.getXmlStr(this, R.string.is_visitor));
				break;
			}
			infoIntent = new Intent(this, DeletePondActivity.class);
			this.startActivity(infoIntent);
			break;
		case R.id.btndeldevice:// 删除设备
			if (!MyHomeDataService.isLoop) {
				AppUtil.alertDialog(this,
						AppUtil.getXmlStr(this, R.string.is_visitor));
				break;
			}
			infoIntent = new Intent(this, DeleteDeviceActivity.class);
			this.startActivity(infoIntent);
			break;
		case R.id.btngaojing:// 告警
			if (!MyHomeDataService.isLoop) {
				AppUtil.alertDialog(this,
						AppUtil.getXmlStr(this, R.string.is_visitor));
				break;
			}
			infoIntent = new Intent(this, GaojingActivity.class);
			this.startActivity(infoIntent);
			break;
		case R.id.btn_custom_trouble:// 自定义阈值设置
			Intent toTimeSetting = new Intent(this, GJTimeSettingActivity.class);
			this.startActivity(toTimeSetting);
			break;
		case R.id.btnuppswd:
			Intent updateIntent = new Intent(this, UpdatePswdActivity.class);
			this.startActivity(updateIntent);
			break;

		case R.id.btnUpdateUserMsg:// 修改用户信息
			Intent toUseMsg = new Intent(this, UpdateUserMsgActivity.class);
			// Started for a result so onActivityResult can confirm a successful update.
			startActivityForResult(toUseMsg, USER_MSG_CODE);
			break;
		case R.id.btnSystemIntroduce:
			infoIntent = new Intent(this, IntroduceActivity.class);
			this.startActivity(infoIntent);
			break;
		case R.id.btnSystemSuggestion:
			infoIntent = new Intent(this, SuggestionActivity.class);
			this.startActivity(infoIntent);
			break;
		case R.id.userGuide:// 用户手册
			Intent toWeb = new Intent(SettingsActivity.this,
					UserGuideActivity.class);
			// The three web rows open the same UserGuideActivity and differ only in the "url"
			// extra.
			toWeb.putExtra("url","http://www.pond-app.example/yu2le301instructions/yu2le301instructions.html");
			this.startActivity(toWeb);
			break;
		case R.id.btn_help_center:// 帮助中心
			Intent toWebNew = new Intent(SettingsActivity.this,
					UserGuideActivity.class);
			toWebNew.putExtra("url","http://203.0.113.12/index.php?ctl=helpcenter");
			this.startActivity(toWebNew);
			break;
		case R.id.btn_yudaquan:// 渔达圈
			Intent toWebDQ = new Intent(SettingsActivity.this,
					UserGuideActivity.class);
			toWebDQ.putExtra("url","http://www.pond-app.example/YuDaquan/index.html");
			this.startActivity(toWebDQ);
			break;
		case R.id.btnSystemAbout:
			infoIntent = new Intent(this, AboutActivity.class);
			this.startActivity(infoIntent);
			break;
		case R.id.btnloginout:// 退出登录
			// The negative button has no listener, so Cancel only closes the dialog; all logout
			// work happens in the positive button's handler.
			AlertDialog.Builder startConfirm = new AlertDialog.Builder(
					SettingsActivity.this);
			startConfirm
					.setTitle(R.string.btn_sure)
					.setMessage(
							AppUtil.getXmlStr(this, R.string.exit)
									+ " "
									+ AppUtil.getXmlStr(this,
											R.string.app_name) + "?")
					.setPositiveButton(R.string.btn_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// 关闭服务
									Intent serviceIntent = new Intent(
											SettingsActivity.this,
											MyHomeDataService.class);
									// The data, weather and ring services are stopped before the
									// login screen is opened.
									SettingsActivity.this
											.stopService(serviceIntent);

									Intent weatherService = new Intent(
											SettingsActivity.this,
											BaiduWeatherService.class);
									SettingsActivity.this
											.stopService(weatherService);
									// 关闭铃声服务
									Intent ringIntent = new Intent(
											SettingsActivity.this,
											RingService.class);
									SettingsActivity.this
											.stopService(ringIntent);
									// 返回转入退出登录界面
									Intent loginIntent = new Intent(
											SettingsActivity.this,
											LoginActivity.class);
									// Reassigns the shared static AppActivity.sp and writes
									// "isAuto" = false. commit() writes synchronously, so the flag
									// is stored before LoginActivity starts.
									AppActivity.sp = SettingsActivity.this
											.getSharedPreferences("wiseiotlogin",
													MODE_PRIVATE);
									SharedPreferences.Editor editor = AppActivity.sp.edit();
									editor.putBoolean("isAuto", false);
									editor.commit();
									// The login screen is started before exitOther is called.
									SettingsActivity.this
											.startActivity(loginIntent);
									// 退出当前界面
									MyApplicationAdapter.getInstanse()
											.exitOther();
								}
							})
					.setNegativeButton(R.string.btn_cancel, null).create()
					.show();
			break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must equal 10: a screen that returns RESULT_OK (-1) or is cancelled (0) shows
        // nothing.
        if (requestCode==USER_MSG_CODE&&resultCode==USER_MSG_CODE) {
            AppUtil.alertDialog(this,AppUtil.getXmlStr(this, R.string.person_update_sucess));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Starts at 0, so the first press is always more than 2000 ms after it and shows the toast.
	 */
	private long lastBackTime = 0;

	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		//两次返回则回到桌面
		if ((curTime - lastBackTime) > 2000) {
			lastBackTime = curTime;
			Toast.makeText(this,
					AppUtil.getXmlStr(this, R.string.again_click_exit),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent home = new Intent(Intent.ACTION_MAIN);
			// Sends the user to the launcher without calling finish, so this activity stays in its
			// task.
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
	}

}
