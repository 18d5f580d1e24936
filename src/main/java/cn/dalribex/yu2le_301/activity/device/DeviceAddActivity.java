/*
 * Collects a 15-character code and an optional device name for the pond passed in through the
 * Intent, validates both, and posts them to device/adddevice.do. When the server returns result 0,
 * handleResult sets AppUtil.changeDevice and changePond and closes the screen with result code 1.
 * The cancel button closes it with result code 2. A validation failure shows an alert and sends
 * nothing.
 */
package cn.dalribex.yu2le_301.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceAddActivity extends AppActivity implements View.OnClickListener {


    
    /**
     * 定义变量<pondId>，默认为空
     */
    private String pondId = null;
    
    /**
     * 控塘名称 pondName
     */
    private String pondName  = null ;
    
    /**
     * 塘口名称 tvPondName
     */
    private TextView tvPondName  = null ;
    
    /**
     * 输入编号 etBuyCode
     */
    private EditText etBuyCode = null;
    
    /**
     * 设备名称(活水机名称) etDeviceName
     */
    private EditText etDeviceName = null;
    
    /**
     * 确定添加按钮 btnAddSure
     */
    private Button btnAddSure = null;
    
    /**
     * 取消添加按钮  btnAddCancel
     */
    private Button btnAddCancel = null;
    
    
    /** 时间格式*/
    @SuppressLint("SimpleDateFormat")
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        
        MyApplicationAdapter.getInstanse().addActivity(this);
        
        Intent intent = getIntent();
        // If the pondId extra is missing, the field stays null, and JSONObject.put with a null
        // value leaves the key out of the request.
        pondId = intent.getStringExtra("pondId");
        pondName = intent.getStringExtra("pondName");

        //将塘口设为默认值 
        tvPondName = (TextView) findViewById(R.id.tvPondName);
        //获取输入框的值
        etBuyCode = (EditText) findViewById(R.id.etBuyCode);
        //设备名称(活水机名称)
        etDeviceName = (EditText) findViewById(R.id.etDeviceName);
        //确定添加按钮
        btnAddSure = (Button) findViewById(R.id.btnAddSure);
        //取消按钮
        btnAddCancel = (Button) findViewById(R.id.btnAddCancel);

        //控塘名称 传值
        tvPondName.setText(pondName);
        // Both buttons share this activity's onClick, which switches on the view id.
        btnAddSure.setOnClickListener(this);
        btnAddCancel.setOnClickListener(this);
    }

    @Override
    protected void handleResult(String jsonStr) {
        try {
        	//活水机添加成功以后，则本页面销毁。
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                // Any non-zero result shows system_no_find and leaves the form filled in so the
                // user can try again.
                if (json.getInt("result") == 0) {
                	//设置本界面的result
                	setResult(1);
                    AppUtil.changeDevice = true;
                    AppUtil.changePond = true;
        	        finish();
                }else{
                    AppUtil.alertDialog(DeviceAddActivity.this, AppUtil.getXmlStr(DeviceAddActivity.this, R.string.system_no_find));
                }
            }
        } catch (Exception e) {
            AppUtil.alertDialog(DeviceAddActivity.this, AppUtil.getXmlStr(DeviceAddActivity.this, R.string.network_error));
        }
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
        
    	/*确定添加按钮*/
        case R.id.btnAddSure:
        	try {
    		String buyCode = etBuyCode.getText().toString().trim();
    		// 编号须为15位大写字母或数字
        	    Pattern pattern = Pattern.compile("^[A-Z0-9]{15}$");
                Matcher matcher = pattern.matcher(buyCode);
               // The anchors make find() accept only the whole trimmed string. "ABC123DEF456GH7"
               // passes, while a lowercase letter or a 14- or 16-character code fails.
               if (!matcher.find()) {
                   AppUtil.alertDialog(DeviceAddActivity.this, AppUtil.getXmlStr(DeviceAddActivity.this, R.string.ple_right_num));
                   return;
               }
        	
        	/*检测活水机名称*/
        	String deviceName = etDeviceName.getText().toString().trim();
        	// 名称太长
        	if (AppUtil.getLanguage(this).equals("zh")) {
                // A Chinese UI allows at most 7 characters and the else branch allows 15, so an
                // 8-character name passes only outside "zh".
                if (deviceName.length() > 7) {
                    AppUtil.alertDialog(DeviceAddActivity.this, AppUtil.getXmlStr(DeviceAddActivity.this, R.string.deviceNo_length_error));
                    return;
                }
            } else {
                if (deviceName.length() > 15) {
                    AppUtil.alertDialog(DeviceAddActivity.this, AppUtil.getXmlStr(DeviceAddActivity.this, R.string.deviceNo_length_error));
                    return;
                }
            }
        	
			JSONObject json = new JSONObject();
			// An empty name passes both length checks and is simply left out of the request.
			if(!"".equals(deviceName)){
			    json.put("deviceName", deviceName);
			}
			json.put("pondId", pondId);
			// gprsAddr carries the validated 15-character code.
			json.put("gprsAddr", buyCode);
			/*活水机索引*/
			json.put("deviceIndex", 1);
			// deviceDesc is the current time in the yyyy-MM-dd HH:mm pattern of formatter,
			// followed by the fixed suffix.
			json.put("deviceDesc", formatter.format(new Date())+"安装设备");
			requestURL(json, "device/adddevice.do");
        	} catch (Exception e) {
                // Reached when building the JSON or posting the request throws, so the screen
                // stays open.
                AppUtil.alertDialog(DeviceAddActivity.this, AppUtil.getXmlStr(DeviceAddActivity.this, R.string.network_error));
            }
        
    		break;

    	/*取消添加按钮*/
    	case R.id.btnAddCancel:
        	//设置本界面的result
        	setResult(2);
    		// Cancel sends no request and finishes right after setting result code 2.
    		finish();
    		break;
    	default:
    		break;
    	}
    }
}
