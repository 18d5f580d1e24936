/*
 * Shows one of three knowledge lists in a pull-to-refresh list, with a radio group choosing the
 * list, and opens a detail screen for a tapped item. Tab switches, pull-down refresh and pull-up
 * load-more all call requestURL with one of three endpoints. The response reaches handleResult as
 * a JSON array, which converts up to 10 items following those already shown and posts them to
 * resultHandler. resultHandler appends them to mTechList, the list backing mTechAdapter, and stops
 * the loading indicators. mTabIndex is the shared state that keeps refresh and load-more on the
 * selected tab's endpoint, and clearing mTechList restarts paging at the first item.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.dalribex.xlistview.XListView;
import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.NewsListViewAdapter;
import cn.dalribex.yu2le_301.utils.AddLogUtil;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 养鱼页面-->新闻列表
 *
 */
public class PondNewsActivity extends AppActivity {
    /** tabID 负责人 */
    LocalActivityManager mLocalManr;
    private TabHost mNewsTabhost;//tabhost 话题
    /** 单选按钮组 */
    private RadioGroup mRadioGroup;
    private XListView mTechnologyListView;
    private NewsListViewAdapter mTechAdapter; // 创建适配器
    /**
     * The selected tab, 0 to 2, is set only in onCheckedChanged, and refresh and load-more read it
     * to pick the endpoint.
     */
    private int mTabIndex = 0;
    /** 养鱼知识根据type值加载数据总条数 */
    private int totalCount = 0;

    /**
     * These are the items currently shown. The adapter is built over this same list object, so it
     * is only changed in place with clear and addAll, followed by notifyDataSetChanged. Its size
     * is also the index where handleResult starts the next slice.
     */
    private List<AddLogUtil> mTechList = new ArrayList<AddLogUtil>();
    private boolean isLoadMore = false;
    private boolean isNothing = false;
    private long lastChangTime = 0;
    private long lastChangTime2 = 0;

    /* 用于缓存更新结果 */
    Handler resultHandler = new Handler() {
        // Only what == 1 is handled, and its obj carries the slice built in handleResult. The
        // Handler is an activity field made with the no-argument constructor, so it runs on the
        // looper of the thread that built the activity, where the list view can be touched.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                List<AddLogUtil> aul = (List<AddLogUtil>) msg.obj;
                mTechList.addAll(aul);
                mTechAdapter.notifyDataSetChanged(); // 更新主线程
                onLoad();

                // The footer says there is no more data once every element of the last response is
                // shown. For example, 25 items arrive as 10, 10 and 5, and after the third page 25
                // >= 25.
                if (mTechList.size() >= totalCount) {
                    mTechnologyListView.setFootText(AppUtil.getXmlStr(PondNewsActivity.this,
                            R.string.xlist_no_moredate_hint));
                }
                break;

            }
        };
    };

    /**
     * 重写IXListViewListener这个接口，它里面定义了两个必须重写的方法，即onRefresh()和onLoadMore()，一个是下拉刷新的时候调用的方法，
     * 一个是上拉加载更多的时候调用的方法。
     */
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            if (AppUtil.isNetworkAvailable(PondNewsActivity.this)) {
                try {
                    JSONObject paramsJson = new JSONObject();
                    // Clearing first makes handleResult slice from index 0 again, so the refreshed
                    // page replaces what was shown instead of adding to it. The footer hint is
                    // reset because more pages may follow.
                    mTechList.clear();
                    mTechAdapter.notifyDataSetChanged(); // 更新主线程
                    mTechnologyListView.setFootText(AppUtil.getXmlStr(PondNewsActivity.this,
                            R.string.xlist_pull_hint));
                    // mTabIndex selects the endpoint: 0, 1 or 2. Any other value sends no request
                    // and leaves the list empty.
                    if (mTabIndex == 0) {
                        requestURL(paramsJson, "know/findlist.do");
                    } else if (mTabIndex == 1) {
                        requestURL(paramsJson, "know/findlist1.do");
                    } else if (mTabIndex == 2) {
                        requestURL(paramsJson, "know/findlist2.do");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while sending is only logged, and onLoad keeps the pull indicator
                    // from staying active.
                    onLoad();
                }
            } else {
                // Without a network no request is made, but onLoad still stops the indicators so
                // the list is not left spinning.
                onLoad();
                AppUtil.alertDialog(PondNewsActivity.this,
                        AppUtil.getXmlStr(PondNewsActivity.this, R.string.network_error));
            }
        }

        @Override
        public void onLoadMore() {
            // Unlike onRefresh, mTechList is kept, so the same endpoint is requested again and
            // handleResult appends the next slice starting at mTechList.size().
            if (AppUtil.isNetworkAvailable(PondNewsActivity.this)) {
                try {
                    JSONObject paramsJson = new JSONObject();
                    if (mTabIndex == 0) {
                        requestURL(paramsJson, "know/findlist.do");
                    } else if (mTabIndex == 1) {
                        requestURL(paramsJson, "know/findlist1.do");
                    } else if (mTabIndex == 2) {
                        requestURL(paramsJson, "know/findlist2.do");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoad();
                }
            } else {
                onLoad();
                AppUtil.alertDialog(PondNewsActivity.this,
                        AppUtil.getXmlStr(PondNewsActivity.this, R.string.network_error));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView comes after requestWindowFeature, which Android requires to be called
        // before any content is added.
        setContentView(R.layout.activity_news_space);
        init();
        mNewsTabhost = (TabHost) this.findViewById(android.R.id.tabhost);
        // TabHost.setup with a LocalActivityManager is needed for tabs whose content is an
        // activity, and dispatchCreate runs first so the manager is in the created state.
        mLocalManr = new LocalActivityManager(this, false);
        mLocalManr.dispatchCreate(savedInstanceState);
        mNewsTabhost.setup(mLocalManr);
        getResources();

        // Only the first button is styled as selected at start, matching the default mTabIndex of
        // 0 and the first request made in init.
        for (int i = 0; i < 3; i++) {
            RadioButton rbtn1 = (RadioButton) mRadioGroup.getChildAt(i);

            if (i == 0) {
                rbtn1.setTextColor(getResources().getColor(R.color.lightblue));
                rbtn1.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    private void init() {
        mRadioGroup = (RadioGroup) findViewById(R.id.tech_radioGroup);
        mTechnologyListView = (XListView) findViewById(R.id.technology_listview);
        // This enables the pull-up footer so onLoadMore can fire.
        mTechnologyListView.setPullLoadEnable(true);
        try {
            JSONObject paramsJson = new JSONObject();
            // Tab 0 is loaded at start, matching the default mTabIndex. No clear is needed because
            // mTechList starts empty.
            requestURL(paramsJson, "know/findlist.do");
        } catch (Exception e) {
            onLoad();
            e.printStackTrace();
        }
        mTechnologyListView.setXListViewListener(xListViewListener);
        mRadioGroup.setOnCheckedChangeListener(onCheckChangeListener);// 单选按键监听事件
        // The adapter wraps mTechList itself, which is why the rest of the class changes that list
        // in place and then notifies the adapter.
        mTechAdapter = new NewsListViewAdapter(getApplicationContext(), mTechList);
        mTechnologyListView.setAdapter(mTechAdapter);
        mTechnologyListView.setOnItemClickListener(onItemListenr);// 添加列表项监听事件
    }

    /**
     * 停止刷新并设置刷新时间
     */
    private void onLoad() {
        // Both indicators are stopped whichever one was active, so this one method serves the
        // refresh, load-more, tab-switch and error paths.
        mTechnologyListView.stopRefresh();
        mTechnologyListView.stopLoadMore();
        mTechnologyListView.setRefreshTime(AppUtil.getXmlStr(PondNewsActivity.this,
                R.string.xlist_just_hint));
    }

    private RadioGroup.OnCheckedChangeListener onCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The footer hint is reset on every switch because the new tab's list starts over and
            // may have more pages.
            mTechnologyListView
                    .setFootText(AppUtil.getXmlStr(PondNewsActivity.this, R.string.xlist_pull_hint));

            switch (checkedId) {
            case R.id.tech_btn0:
                mNewsTabhost.setCurrentTabByTag(AppUtil.getXmlStr(PondNewsActivity.this,
                        R.string.news_tabNO1));
                setFocusTextColor(group, 0);
                // The list is cleared before requesting the new tab's data, so slicing starts from
                // 0. mTabIndex is stored so later refresh and load-more calls use the same
                // endpoint.
                mTechList.clear();
                mTechAdapter.notifyDataSetChanged(); // 更新主线程
                mTabIndex = 0;

                try {
                    JSONObject paramsJson = new JSONObject();
                    requestURL(paramsJson, "know/findlist.do");
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoad();
                }
                break;
            case R.id.tech_btn1:
                mNewsTabhost.setCurrentTabByTag(AppUtil.getXmlStr(PondNewsActivity.this,
                        R.string.news_tabNO2));
                setFocusTextColor(group, 1);
                mTechList.clear();
                mTechAdapter.notifyDataSetChanged(); // 更新主线程
                mTabIndex = 1;

                try {
                    JSONObject paramsJson = new JSONObject();
                    requestURL(paramsJson, "know/findlist1.do");
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoad();
                }
                break;
            case R.id.tech_btn2:
                mNewsTabhost.setCurrentTabByTag(AppUtil.getXmlStr(PondNewsActivity.this,
                        R.string.news_tabNO3));
                setFocusTextColor(group, 2);
                mTechList.clear();
                mTechAdapter.notifyDataSetChanged(); // 更新主线程
                mTabIndex = 2;
                try {
                    JSONObject paramsJson = new JSONObject();
                    requestURL(paramsJson, "know/findlist2.do");
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoad();
                }
                break;
            }

        }

    };

    /**
     * 设置RadioButton被选中后的文字颜色和背景色
     * 
     * @param group
     * @param position
     */
    private void setFocusTextColor(RadioGroup group, int position) {
        // The group's first three children must be RadioButtons. The one at position gets
        // lightblue text on white and the rest get tab_text_color on background_window, so exactly
        // one button looks selected.
        for (int i = 0; i < 3; i++) {
            RadioButton rb1 = (RadioButton) group.getChildAt(i);
            if (i == position) {
                rb1.setTextColor(getResources().getColor(R.color.lightblue));
                rb1.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                rb1.setTextColor(getResources().getColor(R.color.tab_text_color));
                rb1.setBackgroundColor(getResources().getColor(R.color.background_window));
            }
        }
    }

    /**
     * 解析返回的知识列表，每次最多追加10条
     * 
     * @param jsonStr
     */
    @Override
    protected void handleResult(String jsonStr) {
        // Each response carries the whole list, and only a window of it is converted. Its length
        // replaces totalCount, so the footer check in handleMessage compares against the latest
        // response.
        try {
            JSONArray json = new JSONArray(jsonStr);

            if (json != null) {
                Message msg = Message.obtain();
                List<AddLogUtil> alt = new ArrayList<AddLogUtil>();
                int size = json.length();
                totalCount = size;
                // Take 25 items as an example. With 0 shown, 0+10 < 25 gives items 0..9. With 10
                // shown, 20 < 25 gives 10..19. With 20 shown, 30 is not below 25, so the else
                // branch takes 20..24. With 20 items and 10 shown, 20 is not below 20, so the else
                // branch takes 10..19.
                if (mTechList.size() + 10 < size) {
                    for (int i = mTechList.size(); i < mTechList.size() + 10; i++) {
                        AddLogUtil al = new AddLogUtil();
                        JSONObject knowItem = json.getJSONObject(i);
                        al.setTitle(knowItem.optString("knowtitle"));
                        // knowtime must be at least 10 characters. Otherwise substring throws, the
                        // catch below stops the spinner and says so, and that whole page is
                        // dropped.
                        al.setTime(AppUtil.getStrTime(knowItem.optString("knowtime").substring(0, 10)));
                        al.setDetails(knowItem.optString("knowcontent"));
                        al.setImgUrl(knowItem.optString("image"));
                        alt.add(al);
                    }
                } else {
                    // If mTechList already holds size or more items, this loop runs zero times and
                    // an empty slice is posted. That still stops the indicators and sets the
                    // no-more footer.
                    for (int i = mTechList.size(); i < size; i++) {
                        AddLogUtil al = new AddLogUtil();
                        JSONObject knowItem = json.getJSONObject(i);
                        al.setTitle(knowItem.optString("knowtitle"));
                        al.setTime(AppUtil.getStrTime(knowItem.optString("knowtime").substring(0, 10)));
                        al.setDetails(knowItem.optString("knowcontent"));
                        al.setImgUrl(knowItem.optString("image"));

                        alt.add(al);
                    }
                }

                msg.obj = alt;
                msg.what = 1;
                // The slice is sent rather than applied here, so every change to mTechList and the
                // adapter happens in resultHandler.
                resultHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onLoad();
            // A parse failure is reported as a server-connection message, nothing is added, and
            // the items already shown stay.
            AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
        }
    }

    /**
     * 列表项点击事件监听器
     */
    private AdapterView.OnItemClickListener onItemListenr = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String techTitle;
            String techTiem;
            String techDetails;
            String imgUrl;
            // position:点击时项的下标，第一个下标是0
            if (position != 0) {
                // List positions are one ahead of mTechList indices, so position 0 opens nothing
                // and position n shows item n-1. For example, position 3 opens mTechList.get(2).
                AddLogUtil al = mTechList.get(position - 1);
                techTitle = al.getTitle();
                techTiem = al.getTime();
                techDetails = al.getDetails();
                imgUrl = al.getImgUrl();
                // 需要传递数据的Activity
                Intent intent = new Intent();
                // These four extra keys must match the ones PondNewsDetailsActivity reads.
                intent.putExtra("title", techTitle);
                intent.putExtra("time", techTiem);
                intent.putExtra("details", techDetails);
                intent.putExtra("imgUrl", imgUrl);
                intent.setClass(PondNewsActivity.this, PondNewsDetailsActivity.class);
                startActivity(intent);
            }

        }
    };

}
