/*
 * Displays one knowledge item passed in by the launching intent. The title, time and details go
 * into text views, and ImageLoader fetches the image from a URL built from AppUtil.URL_PREFIX,
 * "fileload/" and the imgUrl extra.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.newpond.cache.ImageLoader;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.text.SimpleDateFormat;

public class PondNewsDetailsActivity extends AppActivity {

    /** 创建日期格式化对象格式 */
    private static SimpleDateFormat dateFormat = null;
    private ImageView mTech_DetailsImg;
    private TextView title;
    private String titleStr;
    private TextView time;
    private String timeStr;
    private TextView details;
    private String detailsStr;
    private ImageLoader loader;

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_tech_details);
        // loader is created before init because init uses it to show the image.
        loader = new ImageLoader(this);
        init();
    }

    private void init() {
        mTech_DetailsImg = (ImageView) findViewById(R.id.tech_details_img);
        String url = AppUtil.URL_PREFIX + "fileload/"
                + this.getIntent().getExtras().getString("imgUrl");
        loader.DisplayImage(url, mTech_DetailsImg);
        title = (TextView) findViewById(R.id.tech_title);
        details = (TextView) findViewById(R.id.tech_details);
        time = (TextView) findViewById(R.id.tech_time);
        title.setText(this.getIntent().getExtras().getString("title"));
        // The two leading spaces indent the first line of the body text.
        details.setText("  " + this.getIntent().getExtras().getString("details"));
        time.setText(this.getIntent().getExtras().getString("time"));
    }

    @Override
    protected void handleResult(String jsonStr) {

    }

}
