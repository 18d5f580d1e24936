/*
 * Shows the video system screen, where a phone label opens a bottom popup listing three numbers
 * and a cancel entry. init builds the popup and sends all five clicks to one listener. Choosing a
 * number closes the popup and starts a call to the number shown in that entry, with the spaces
 * removed from its text.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;

/**
 * 视频系统界面
 *
 */
public class PondVideoSystemActivity extends AppActivity {

	private TextView tv_tel, tel1, tel2, tel3, telCl;
	private PopupWindow tel_popwid;
	private View popupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_system);
		tv_tel=(TextView) findViewById(R.id.alert_telephone);
		init();
	}

	private void init() {
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.reg_tel_popwindow, null);
		tel1 = (TextView) popupView.findViewById(R.id.tv_tel1);
		tel2 = (TextView) popupView.findViewById(R.id.tv_tel2);
		tel3 = (TextView) popupView.findViewById(R.id.tv_tel3);
		telCl = (TextView) popupView.findViewById(R.id.tv_cancel);
		// Full width and as tall as its content; it is focusable and has a translucent dark
		// background so it takes input.
		tel_popwid = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tel_popwid.setFocusable(true);
		tel_popwid
				.setBackgroundDrawable(new ColorDrawable(0x65000000));
		tv_tel.setOnClickListener(popClick);
		tel1.setOnClickListener(popClick);
		tel2.setOnClickListener(popClick);
		tel3.setOnClickListener(popClick);
		telCl.setOnClickListener(popClick);
	}
	
	private OnClickListener popClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alert_telephone:
				// The root layout serves only as the anchor, and Gravity.BOTTOM places the popup
				// at the bottom of the screen.
				tel_popwid.showAtLocation((View) findViewById(R.id.video_layout), Gravity.BOTTOM, 0, 0);
				break;				
			case R.id.tv_tel1:
				tel_popwid.dismiss();
				// The number comes from the entry's shown text, with spaces stripped so "12 34"
				// dials 1234; ACTION_CALL places the call directly, which needs the CALL_PHONE
				// permission.
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + tel1.getText().toString().replace(" ", "")));
				startActivity(intent);
				break;
			case R.id.tv_tel2:
				tel_popwid.dismiss();
				Intent intent2 = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + tel2.getText().toString().replace(" ", "")));
				startActivity(intent2);
				break;
			case R.id.tv_tel3:
				tel_popwid.dismiss();
				Intent intent3 = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + tel3.getText().toString().replace(" ", "")));
				startActivity(intent3);
				break;
			case R.id.tv_cancel:
				tel_popwid.dismiss();
				break;
			}
		}
	};

	@Override
	protected void handleResult(String jsonStr) {
	}
}
