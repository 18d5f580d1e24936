/*
 * Shows the user's ponds in a list with a delete button on each row, and one handleResult handles
 * both the list reply and the delete reply. onCreate requests home/mydata2.do. A reply whose data
 * holds dataList fills mList and either binds DeletePondAdapter or refreshes it. The adapter's
 * confirm dialog posts pond/delpond.do and stores the row position in the static delId. When that
 * reply's data is not a JSON object, the handler hlr removes the row at delId and shows the
 * server's message.
 */
package cn.dalribex.yu2le_301.activity.deletedevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活水机删除池塘的界面
 */
public class DeletePondActivity extends AppActivity {
    /**
     * 待删除池塘在列表中的位置
     */
    public static int delId = 0;
    
    /**
     * Stays null until the first list reply, so its null state decides whether handleResult
     * creates and binds the adapter or only refreshes it.
     */
    private DeletePondAdapter mAdapter;
    
    private ListView mListView;
    
    private TextView tv_title;
    
    /**
     * Handed by reference to the adapter, so clearing or removing entries here changes the
     * ListView once notifyDataSetChanged runs.
     */
    private List<JSONObject> mList = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deletedevice_home);
        
        MyApplicationAdapter.getInstanse().addActivity(this);
        
        mListView = (ListView) findViewById(R.id.deldevcie);
        
        //删除池塘标题
        tv_title = (TextView) findViewById(R.id.del_pond_title);
        tv_title.setText(AppUtil.getXmlStr(DeletePondActivity.this, R.string.pond_delete));
        
        try {
            JSONObject json = new JSONObject();
            requestURL(json, "home/mydata2.do");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void handleResult(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                // A non-zero result skips all list handling and shows the data string as an alert.
                if (json.getInt("result") == 0) {
                    if (json.has("data")) {
                        try {
                            // getJSONObject throws when data is not an object, such as the plain
                            // message from a delete request; that throw is what sends the reply to
                            // the catch below and hlr.
                            JSONObject data = json.getJSONObject("data");
                            if (data.has("dataList")) {
                                JSONArray ja = data.optJSONArray("dataList");
                                // Cleared before refilling so that a repeated load replaces the
                                // rows instead of appending duplicates.
                                mList.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    mList.add(ja.optJSONObject(i));
                                }
                                if (mAdapter == null) {
                                    mAdapter = new DeletePondAdapter(DeletePondActivity.this, mList, R.layout.deletedevice_pond);
                                    mListView.setAdapter(mAdapter);
                                } else {
                                    // When AppUtil.gaoJingNo holds a value, only the first entry
                                    // whose deviceId matches it is dropped, and the break stops
                                    // the loop right after the removal.
                                    if (!AppUtil.gaoJingNo.equals("")) {
                                        for (int i = 0; i < mList.size(); i++) {
                                            JSONObject entry = mList.get(i);
                                            if (AppUtil.gaoJingNo.equals(entry.getString("deviceId"))) {
                                                mList.remove(entry);
                                                break;
                                            }
                                        }
                                    }
                                    AppUtil.gaoJingNo = "";
                                    mAdapter.refreshData(mList);
                                    // 刷新数据
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception ex) {
                            // The data string becomes the alert text, and what=2 tells hlr to drop
                            // the row at delId.
                            String str = json.optString("data");
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = str;
                            hlr.sendMessage(msg);
                        }
                    }
                }else{
					String msgstr = json.optString("data");
					AppUtil.alertDialog(DeletePondActivity.this, msgstr);
				}
            }
        } catch (Exception ex) {
            AppUtil.alertDialog(DeletePondActivity.this, AppUtil.getXmlStr(DeletePondActivity.this, R.string.network_error));
        }
        // Runs after every reply, whether it succeeded, was rejected or failed to parse.
        release();
    }
    
    Handler hlr = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                String str = (String)msg.obj;
                // delId is the position the adapter recorded on confirm, and remove(int) takes it
                // as an index, so position 2 drops the third row.
                mList.remove(delId);
                mAdapter.notifyDataSetChanged();
                AppUtil.alertDialog(DeletePondActivity.this,str);
                break;
            default:
                break;
            }
        }
    };
    
    
}
