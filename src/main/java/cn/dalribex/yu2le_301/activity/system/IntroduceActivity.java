// The product introduction opened from Settings.
package cn.dalribex.yu2le_301.activity.system;

import android.os.Bundle;
import android.view.Window;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;

/**
 * A static screen with the text of the app's features.
 */
public class IntroduceActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introduce);

		// 添加Activity到容器中
		MyApplicationAdapter.getInstanse().addActivity(this);
	}

	/**
	 * This screen sends no request, so there is no result to handle.
	 */
	@Override
	protected void handleResult(String jsonStr) {

	}
}
