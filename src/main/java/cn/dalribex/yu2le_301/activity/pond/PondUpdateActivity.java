/*
 * Lets the user edit an existing pond's details. init reads the pond id and name from the
 * launching intent, sends a lookup request for that pond and wires the form. handleResult fills
 * the text fields and six spinners when a reply carries result 0, and reports the update outcome
 * for results 3 and 4. onClick validates the form and, when every check passes, sends all values
 * with the pond id and login id as an update request. getSpirSelction turns stored option text
 * back into spinner positions.
 */
package cn.dalribex.yu2le_301.activity.pond;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鱼塘修改类
 */
public class PondUpdateActivity extends AppActivity implements android.view.View.OnClickListener {
    /**
     * Form widgets are looked up once in init, read in onClick and filled in handleResult; they
     * stay null until init runs.
     */
    private Button btnSure = null;
    private Button btnCancel = null;
    private EditText etPondName = null;
    private TextView tv_title;

    private EditText etPondSize = null;
    private EditText etPondDeep = null;
    private EditText etPondpinzhong = null;
    private EditText etPondNo = null;

    private EditText etPondAge;
    private EditText etOxyKw;
    private EditText etPondRent;
    private Spinner spir_top;
    private Spinner spir_bottom;
    private Spinner spir_sewageType;
    private Spinner spir_height;
    private Spinner spir_oxyType;
    private Spinner spir_waterSrc;


    /**
     * Pond id and name come from the intent extras pondId and pondName; the id goes with both the
     * lookup and the update, while the name is shown only in the title.
     */
    private String pondId = null;
    private String pondName = null;
    public static String TAG = "PONDUPDATEACTIVITY";

    public static final int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The add-pond layout is reused, so the view ids below, including the Sure and Cancel
        // buttons, are those of the add form.
        setContentView(R.layout.activity_pond_add);
        // Registers this activity with the shared MyApplicationAdapter instance before the form is
        // set up.
        MyApplicationAdapter.getInstanse().addActivity(PondUpdateActivity.this);
        init();
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the layout set in
     * onCreate.
     */
    private void init() {

        pondId = getIntent().getStringExtra("pondId");
        pondName = getIntent().getStringExtra("pondName");


        tv_title = (TextView) findViewById(R.id.tv_title);
        // An absent pondName extra is null, which string concatenation shows as the text null
        // before the separator.
        tv_title.setText(pondName + "--" + AppUtil.getXmlStr(this, R.string.btn_pond_setting_pondupdate));


        // Asks the server for this pond's stored values; result 0 in handleResult fills the form.
        // If building the JSON throws, the trace is printed and no lookup is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("pondid", pondId);
            json.put("userId", AppUtil.loginId);
            requestURL(json, "pond/findbyid.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        etPondName = (EditText) findViewById(R.id.etPondName);
        etPondSize = (EditText) findViewById(R.id.etPondSize);
        etPondDeep = (EditText) findViewById(R.id.etPondDeep);
        etPondpinzhong = (EditText) findViewById(R.id.etPondpinzhong);
        etPondNo = (EditText) findViewById(R.id.etPondNo);


        btnSure = (Button) findViewById(R.id.btnAddSure);
        btnCancel = (Button) findViewById(R.id.btnAddCancel);

        etPondAge = (EditText) findViewById(R.id.etPondAge);
        etOxyKw = (EditText) findViewById(R.id.etPond_oxyKW);
        etPondRent = (EditText) findViewById(R.id.etPondRent);


        // These six spinners share getSpirSelction for restoring a stored choice, and their
        // selected item text is what the update sends.
        spir_height = (Spinner) findViewById(R.id.spir_PondHeight);
        spir_oxyType = (Spinner) findViewById(R.id.spir_Pond_oxyType);
        spir_waterSrc = (Spinner) findViewById(R.id.spir_Pond_waterSrc);
        spir_top = (Spinner) findViewById(R.id.spir_PondTop);
        spir_bottom = (Spinner) findViewById(R.id.spir_PondBottom);
        spir_sewageType = (Spinner) findViewById(R.id.spir_Pond_sewageType);


        // Only the two buttons get this activity as click listener; onClick tells them apart by
        // view id.
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Inside the try, each break leaves the switch, so the first failed check shows its
            // message and nothing is sent.
            case R.id.btnAddSure:

                try {

                    // This local pondName shadows the field of the same name, which keeps the
                    // title text from the intent.
                    String pondName = etPondName.getText().toString().trim();
                    String pondSize = etPondSize.getText().toString().trim();
                    String pondDeep = etPondDeep.getText().toString().trim();
                    String pongpinzhong = etPondpinzhong.getText().toString().trim();
                    String pondNo = etPondNo.getText().toString().trim();
                    String age = getTvText(etPondAge);
                    // Spinner values are sent as the selected item's display text, not as
                    // positions.
                    String thickness = getSpirText(spir_height);//高度
                    String oxyType = getSpirText(spir_oxyType);//吸氧方式
                    String oxyKw = getTvText(etOxyKw);
                    String pondRent = getTvText(etPondRent);
                    String waterSrc = getSpirText(spir_waterSrc);
                    String pondTop = getSpirText(spir_top);
                    String pondBottom = getSpirText(spir_bottom);
                    String sewageType = getSpirText(spir_sewageType);

                    // Required, in this order: name, area, depth, age, aerator power and rent.
                    // Variety and count may be empty and are checked only for length.
                    if (pondName.equals("")) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_name));
                        break;
                    }
                    if (pondSize.equals("")) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_size));
                        break;
                    }
                    if (pondDeep.equals("")) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_deep));
                        break;
                    }
                    if (age.equals("")) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_age));
                        break;
                    }
                    if (oxyKw.equals("")) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.ple_edit_oxy_kw));
                        break;
                    }
                    if (pondRent.equals("")) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_rent));
                        break;
                    }
                    // Limits count characters: for name and variety 6 in Chinese and 15 otherwise,
                    // as when the pond was added; 8 for count, area and depth. An area of
                    // "12345.67" (8 characters) passes, and "123456.78" (9) fails.
                    int nameMax = AppUtil.getLanguage(this).equals("zh") ? 6 : 15;
                    if (pondName.length() > nameMax) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.pond_name_length_error));
                        break;
                    }
                    if (pongpinzhong.length() > nameMax) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.variety_length_error));
                        break;
                    }
                    if (pondNo.length() > 8) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.fish_num_length_error));
                        break;
                    }
                    if (pondSize.length() > 8) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.pond_area_length_error));
                        break;
                    }
                    if (pondDeep.length() > 8) {
                        AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.pond_deep_length_error));
                        break;
                    }

                    // Key case differs from the lookup: the update sends pondId, while init's
                    // lookup sends pondid.
                    JSONObject json = new JSONObject();


                    json.put("pondName", pondName);
                    json.put("size", pondSize);
                    json.put("deep", pondDeep);
                    json.put("varieties", pongpinzhong);
                    json.put("numbers", pondNo);
                    json.put("age", age);

                    json.put("thickness", thickness);
                    json.put("oxyType", oxyType);
                    json.put("oxyKw", oxyKw);
                    json.put("pondRent", pondRent);
                    json.put("waterSrc", waterSrc);

                    json.put("pondTop", pondTop);
                    json.put("pondBottom", pondBottom);
                    json.put("sewageType", sewageType);

                    // The pond id from the intent selects which pond the server updates; the login
                    // id from AppUtil goes with it.
                    json.put("pondId", pondId);
                    json.put("userId", AppUtil.loginId);
                    // The reply is read in handleResult, where result 3 reports success and 4
                    // failure.
                    requestURL(json, "pond/updatepond.do");


                } catch (Exception e) {
                    // Every exception in the try lands here, including a failure reading a spinner
                    // with no selection, and each shows the cannot-connect message.
                    AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));

                }


                break;
            // Cancel closes the screen without sending anything.
            case R.id.btnAddCancel:
                finish();
                break;
        }
    }

    /**
     * Returns the trimmed text, so a field holding only spaces counts as empty in the checks.
     */
    private String getTvText(EditText tv) {
        return tv.getText().toString().trim();
    }

    /**
     * With no selection getSelectedItem returns null and toString throws; onClick's catch turns
     * that into the connection message.
     */
    private String getSpirText(Spinner spirText) {
        return spirText.getSelectedItem().toString();
    }


    /**
     * Hold the five required values from the last lookup reply; they start as empty strings and
     * are only copied into the text fields.
     */
    String pdname = "", size = "", deep = "", number = "", varieties = "";

    @Override
    protected void handleResult(String result_Str) {
        try {
            // A reply that is not valid JSON, or lacks result, throws JSONException; the trace is
            // printed and the form is left as it was.
            org.json.JSONObject json = new org.json.JSONObject(result_Str);
            if (json != null) {
                // Result 0 is a lookup reply; getJSONObject throws if it has no data object, and
                // then nothing is filled.
                if (json.getInt("result") == 0) {
                    JSONObject jObject = json.getJSONObject("data");

                    // These five keys are read with getString, which throws if one is missing;
                    // then none of the fields or spinners in this block are filled. Optional keys
                    // below use has and optString instead.
                    deep = jObject.getString("deep");
                    number = jObject.getString("numbers");
                    size = jObject.getString("size");
                    varieties = jObject.getString("varieties");
                    pdname = jObject.getString("pondName");
                    if (jObject.has("age")) {
                        etPondAge.setText(jObject.optString("age"));
                    }
                    if (jObject.has("oxyKw")) {
                        etOxyKw.setText(jObject.optString("oxyKw"));
                    }
                    if (jObject.has("pondRent")) {
                        etPondRent.setText(jObject.optString("pondRent"));
                    }


                    // Each spinner is set to the position getSpirSelction derives from the stored
                    // text; for example thickness 20~30cm selects position 2.
                    if (jObject.has("thickness")) {
                        spir_height.setSelection(getSpirSelction(jObject.optString("thickness")));
                    }
                    if (jObject.has("oxyType")) {
                        spir_oxyType.setSelection(getSpirSelction(jObject.optString("oxyType")));
                    }
                    if (jObject.has("waterSrc")) {
                        spir_waterSrc.setSelection(getSpirSelction(jObject.optString("waterSrc")));
                    }


                    if (jObject.has("pondTop")) {
                        spir_top.setSelection(getSpirSelction(jObject.optString("pondTop")));
                    }
                    if (jObject.has("pondBottom")) {
                        spir_bottom.setSelection(getSpirSelction(jObject.optString("pondBottom")));
                    }
                    if (jObject.has("sewageType")) {
                        spir_sewageType.setSelection(getSpirSelction(jObject.optString("sewageType")));
                    }


                    // The required text fields are filled last, after the optional fields and
                    // spinners.
                    etPondName.setText(pdname);
                    etPondDeep.setText(deep);
                    etPondpinzhong.setText(varieties);
                    etPondNo.setText(number);
                    etPondSize.setText(size);
                }


                // Result 0 matches no case here, so a lookup reply only fills the form and shows
                // no message.
                switch (json.getInt("result")) {
                    case 4:
                        AppUtil.alertDialog(this, AppUtil
                                .getXmlStr(this, R.string.update_fail));
                        break;
                    case 3:
                        AppUtil.alertDialog(this, AppUtil
                                .getXmlStr(this, R.string.update_sucess));
                        // The shared change flags are set only after a successful update, never on
                        // failure: my ponds and Home (whose pond list the log screens use) reload.
                        AppUtil.change = true;
                        AppUtil.changeHome = true;
                        break;
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    // Maps a stored option text (Chinese, Vietnamese or English) to its spinner position
    private int getSpirSelction(String str) {
        // Starts at 0, so text that matches no listed option selects the first position.
        int j = 0;
        // Each branch groups the option texts, from the different spinners and in Chinese,
        // Vietnamese and English, that map to one position; for example Seawater and Waterwheel
        // Aerator both map to 2.
        if (str.equals("＜10cm") || str.equals("叶轮式增氧机") ||
                str.equals("Cánh quạt máy thổi khí") || str.equals("Impeller Aerator") ||
                str.equals("普通淡水") || str.equals("nước ngọt phổ biến") || str.equals("Common Freshwater") ||
                str.equals("无棚") || str.equals("không có nhà kho") || str.equals("Enramada") ||
                str.equals("普通土塘") || str.equals("Đất bình thường Tong") || str.equals("Common of pool") ||
                str.equals("无法排污") || str.equals("không thể thoát nước") || str.equals("Unable to drain")) {
            j = 0;
        } else if (str.equals("10~20cm") || str.equals("微孔盘管底部增氧") ||
                str.equals("Micro cuộn thổi khí đáy") || str.equals("Microvoid Coiler Oxygenation") ||
                str.equals("外河淡水") || str.equals("Sông nước ngọt bên ngoài") || str.equals("River water") ||
                str.equals("有棚全透光") || str.equals("Nó đã đổ tất cả ánh sáng") || str.equals("Shed and All-transparent") ||
                str.equals("覆膜池") || str.equals("hồ bơi có mái che") || str.equals("Effect of pool") ||
                str.equals("侧排") || str.equals("xả Side") || str.equals("Side-extraction system")) {
            j = 1;
        } else if (str.equals("20~30cm") || str.equals("水车式增氧机") ||
                str.equals("bánh xe của tàu") || str.equals("Waterwheel Aerator") ||
                str.equals("海水") || str.equals("nước biển") || str.equals("Seawater") ||
                str.equals("有棚少量透光") || str.equals("Chúng tôi đã làm đổ một ít mờ") || str.equals("Shed and A little-transparent") ||
                str.equals("高位池") || str.equals("hồ bơi cao") || str.equals("Higher-place pond") ||
                str.equals("底部中排") || str.equals("Dưới hàng") || str.equals("Bottom of Intermediate drain installation")) {
            j = 2;
        } else if (str.equals("30cm以上") || str.equals("hơn 30cm") || str.equals("More than 30cm") ||
                str.equals("涌浪式增氧机") || str.equals("Surge thiết bị thông gió") || str.equals("Surge type Aerator") ||
                str.equals("淡海水") || str.equals("nước ngọt và nước biển") || str.equals("Freshening Seawater") ||
                str.equals("水泥池底有坡度") || str.equals("Xi măng phía dưới dốc") || str.equals("Cement bottom of aslope") ||
                str.equals("其他排污方式") || str.equals("nếu không thì") || str.equals("Other Drainage Way")) {
            j = 3;
        } else if (str.equals("无底泥") || str.equals("không trầm tích") || str.equals("No Sediment") ||
                str.equals("回转式增氧机") || str.equals("Thiết bị sục khí Rotary") || str.equals("Rotary Aerator") ||
                str.equals("地下咸水") || str.equals("Saline nước ngầm") || str.equals("Saline Groundwater") ||
                str.equals("水泥池底平坦") || str.equals("Xi măng đáy phẳng") || str.equals("Cement bottom of flat")) {
            j = 4;
        } else if (str.equals("其他增氧机") || str.equals("Thiết bị thông khí khác") || str.equals("Other Aerator") ||
                str.equals("地下淡水") || str.equals("nước ngọt ngầm") || str.equals("Fresh Groundwater") ||
                str.equals("工厂化养殖池") || str.equals("Ao nuôi nhà máy") || str.equals("Factory breeding")) {
            j = 5;
        } else if (str.equals("山泉水") || str.equals("nước suối trên núi") || str.equals("Spring Water")) {
            // Positions 6 and 7 list only water texts, such as Spring Water and Other Water, so
            // the other spinners never get these positions from here.
            j = 6;

        } else if (str.equals("其他水源") || str.equals("các nguồn khác") || str.equals("Other Water")) {
            j = 7;
        }
        // Matching is exact and case-sensitive, so text with extra spaces or different case falls
        // back to 0.
        return j;
    }

}
