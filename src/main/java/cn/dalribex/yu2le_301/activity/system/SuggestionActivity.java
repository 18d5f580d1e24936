/*
 * Collects a feedback category from a spinner and free text from an edit box, and the submit
 * button sends both to the suggestion/add.do path through requestURL, as a JSON object with keys
 * type and content. handleResult takes a JSON reply string and shows a dialog chosen by its
 * integer result field. It clears the text box only on success.
 */
package cn.dalribex.yu2le_301.activity.system;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONObject;

public class SuggestionActivity extends AppActivity implements View.OnClickListener {

	private EditText etSuggestionContent = null;// 提意见内容
	private Spinner spSuggestionType = null;  // 提意见类型
	private Button btnSuggestionSubmit = null;  // 提意见提交按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_suggestion);

		MyApplicationAdapter.getInstanse().addActivity(this);//把当前的activity添加到MyApplicationAdapter记录activitiy的栈中

		etSuggestionContent = (EditText) findViewById(R.id.etSuggestionContent);
		spSuggestionType = (Spinner) findViewById(R.id.spSuggestionType);
		btnSuggestionSubmit = (Button) findViewById(R.id.btnSuggestionSubmit);// 提意见提交按钮

		btnSuggestionSubmit.setOnClickListener(this);
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {

			// If the reply is not valid JSON or has no integer result field, an exception is
			// thrown and the catch below shows the cannot-reach-server message instead of the
			// network-error one.
			JSONObject json = new JSONObject(jsonStr); //  解释JSON数据
			if (json != null) {
				int result = json.getInt("result");
				switch (result) {
				// Only 0 counts as success. Any other value, such as 1 or -1, falls to the default
				// network-error message and keeps the typed text, so the user can send it again.
				case 0: // 提意见成功
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.sugges_submit_sucess));
					etSuggestionContent.setText("");// 清空内容
					break;
				default:
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this,R.string.network_error));
					break;
				}
			}
		} catch (Exception e) {
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this,R.string.no_connect_to_server));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSuggestionSubmit:
			String type = spSuggestionType.getSelectedItem().toString();// 获得选择的类型
			// The content is trimmed first, so a box holding only spaces counts as empty and
			// nothing is sent.
			String content = etSuggestionContent.getText().toString().trim();// 获得填写的内容
			if (content.equals("")) {
				AppUtil.alertDialog(this,AppUtil.getXmlStr(this,R.string.sugges_ple_et_error));
			} else {
				try {
					JSONObject params = new JSONObject(); 
					params.put("type", type);
					params.put("content", content);
					requestURL(params, "suggestion/add.do");
				} catch (Exception e) {
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this,R.string.network_error));
				}
			}
			break;
		default:
			break;
		}
	}

}
