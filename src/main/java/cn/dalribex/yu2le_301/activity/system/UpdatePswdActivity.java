/*
 * Lets the logged-in user change a password using three show-password fields: old, new and
 * confirmation. The confirm button's listener checks the fields, then sends the old and new values
 * with AppUtil.loginId to user/finduser.do through requestURL. handleResult turns the result field
 * of a JSON reply into a dialog. The cancel button only finishes the activity.
 */
package cn.dalribex.yu2le_301.activity.system;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.ShowPassWordEditView;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePswdActivity extends AppActivity{

	private ShowPassWordEditView roldpswd,newpswd,confirmpswd;
	private Button btnSetSure = null;// 确定按钮
	private Button btnSetCancel = null;// 取消按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepswd);
		MyApplicationAdapter.getInstanse().addActivity(this);// 把当前的activity添加到MyApplicationAdapter记录activitiy的栈中
		roldpswd=(ShowPassWordEditView) findViewById(R.id.roldpswd);
		newpswd=(ShowPassWordEditView) findViewById(R.id.newpswd);
		confirmpswd=(ShowPassWordEditView) findViewById(R.id.confirmpswd);

		btnSetSure = (Button) findViewById(R.id.btnSetSure);
		btnSetCancel = (Button) findViewById(R.id.btnSetCancel);
		btnSetSure.setOnClickListener(new SureClickListener());
		btnSetCancel.setOnClickListener(new CancelClickListener());
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);// 解释JSON数据
			if (json != null) {
				int result = json.getInt("result");
				// Result 0 means the password was updated and 1 means the server rejected the old
				// password. Any other value shows no dialog at all.
				switch (result) {
				case 0:
					AppUtil.alertDialog(this, AppUtil.getXmlStr(UpdatePswdActivity.this, R.string.update_sucess));
					break;
				case 1:
					AppUtil.alertDialog(this, AppUtil.getXmlStr(UpdatePswdActivity.this, R.string.psd_old_error_server));
					break;
				}
			}
		} catch (Exception e) {
			// Unparsable text or a missing result field ends here with the network-error message.
			AppUtil.alertDialog(this, AppUtil.getXmlStr(UpdatePswdActivity.this, R.string.network_error));
		}
	}

	private final class SureClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String oldPass=roldpswd.getText().toString().trim();
			String newPass=newpswd.getText().toString().trim();
			String confirmPass=confirmpswd.getText().toString().trim();

			// The checks run in this order and only the first failing one is shown. All of them
			// compare trimmed text, so "abc " and "abc" entered as new and confirmation count as
			// equal.
			if(oldPass.equals("")){
				AppUtil.alertDialog(UpdatePswdActivity.this, AppUtil.getXmlStr(UpdatePswdActivity.this, R.string.psd_old_et_error));
			}else if(newPass.equals("")){
				AppUtil.alertDialog(UpdatePswdActivity.this, AppUtil.getXmlStr(UpdatePswdActivity.this, R.string.psd_new_et_error));
			}else if(confirmPass.equals("")){
				AppUtil.alertDialog(UpdatePswdActivity.this, AppUtil.getXmlStr(UpdatePswdActivity.this, R.string.psd_sure_et_error));
			}else if(!newPass.equals(confirmPass)){
				AppUtil.alertDialog(UpdatePswdActivity.this, AppUtil.getXmlStr(UpdatePswdActivity.this, R.string.psd_old_new_error));
			}else{
				// 发送请求
				try {
					// The trimmed old and new passwords are what gets sent, not the raw field
					// text.
					JSONObject params = new JSONObject();
					params.put("userId", AppUtil.loginId);
					params.put("userpass", oldPass);
					params.put("newpswd", newPass);
					requestURL(params, "user/finduser.do");
				} catch (JSONException e) {
					// A JSON failure while building the parameters is only printed: no request
					// goes out and the user sees no message.
					e.printStackTrace();
				}
			}

		}
	}


	private final class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
