/*
 * Shows the stored user name and lets the user replace it. getUserName reads the name from the
 * "wiseiotlogin" preferences into the sp field. The sure button validates the typed name and posts
 * it with AppUtil.loginId to user/updateuser.do. On result 0, handleResult writes the new name
 * back to the same preferences, sets result code RTCode and finishes. handleResult reads the name
 * from the edit box again, so the box must still hold the submitted text.
 */
package cn.dalribex.yu2le_301.activity.system;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdateUserMsgActivity extends AppActivity {

	private TextView tv_oldName, tv_hint;
	private EditText et_newName;
	private Button btn_sure, btn_cancel;

	/**
	 * The result code passed to setResult after a successful update, for the calling screen to
	 * test.
	 */
	public static final int RTCode = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_update_msg);

		init(); // 初始化
		getUserName(); // 获取用户姓名
	}

	private void init() {

		tv_oldName = (TextView) findViewById(R.id.tv_oldName);
		et_newName = (EditText) findViewById(R.id.et_newName);
		btn_sure = (Button) findViewById(R.id.btn_msg_sure);
		btn_cancel = (Button) findViewById(R.id.btn_msg_cancel);
		tv_hint = (TextView) findViewById(R.id.tv_hint);

		btn_sure.setOnClickListener(click);
		btn_cancel.setOnClickListener(click);
	}

	/**
	 * 获取姓名
	 */
	private void getUserName() {
		sp = getSharedPreferences("wiseiotlogin", MODE_PRIVATE);
		String userName = sp.getString("userName", "");
		tv_oldName.setText(userName);
		et_newName.setText("");

		// The hint appears when no name is stored or when the stored name is just the login id.
		// Nothing here hides it again.
		if (AppUtil.loginId.equals(userName) || userName.equals("")) {
			tv_hint.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_msg_sure:
				// Only ASCII spaces are removed, so "a b" becomes "ab" before any check runs.
				String newName = et_newName.getText().toString().replace(" ", "");
				// A character class of ASCII and full-width punctuation; find() below flags a name
				// that contains any one of these characters.
				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(newName);
				// 如果是空则提示
				if (newName.equals("") || newName.length() < 2) {
					AppUtil.alertDialog(UpdateUserMsgActivity.this,AppUtil.getXmlStr(UpdateUserMsgActivity.this,R.string.person_msg_new_name_short));
				} else if (m.find()) {
					AppUtil.alertDialog(UpdateUserMsgActivity.this,AppUtil.getXmlStr(UpdateUserMsgActivity.this,R.string.person_msg_new_name_spcial));
				} else if (newName.length() > 9) {
					AppUtil.alertDialog(UpdateUserMsgActivity.this,AppUtil.getXmlStr(UpdateUserMsgActivity.this,R.string.person_msg_new_name_long));
				} else {
					try {
						JSONObject json = new JSONObject();
						json.put("userId", AppUtil.loginId);
						json.put("userName", et_newName.getText().toString().replace(" ", ""));
						requestURL(json, "user/updateuser.do");
					} catch (Exception e) {
					}
				}

				break;
			case R.id.btn_msg_cancel:
				finish();
				break;
			}
		}
	};

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("result");
			if (result == 0) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userName", et_newName.getText().toString().replace(" ", ""));
				// commit writes the new name before getUserName reads it back to refresh the
				// old-name label.
				editor.commit();
				getUserName();
				Intent it = new Intent(UpdateUserMsgActivity.this,TabHostClass.class);
				setResult(RTCode, it);
				finish();
			} else if (result == 1) {
				// Any result other than 0 or 1 shows nothing and leaves the screen open.
				AppUtil.alertDialog(UpdateUserMsgActivity.this,AppUtil.getXmlStr(UpdateUserMsgActivity.this,R.string.person_msg_update_fail));
			}
		} catch (Exception e) {
			AppUtil.alertDialog(UpdateUserMsgActivity.this,AppUtil.getXmlStr(UpdateUserMsgActivity.this,R.string.no_connect_to_server));
		}
	}

}
