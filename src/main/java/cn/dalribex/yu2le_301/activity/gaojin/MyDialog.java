/*
 * Dialog that shows an alarm help title, trouble text and solution text, sized to a fraction of
 * the screen. Its "more help" view opens UserGuideActivity with a fixed url extra. The
 * five-argument constructor stores the three texts, and onCreate sets the layout, resizes it and
 * then calls initView to fill the texts and attach the click handler.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.system.UserGuideActivity;

public class MyDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tv_title;
    private View view;
    private TextView tv_fault;
    private TextView tv_solve;
    private TextView tv_more_help;

    private String GJTypeStr;
    private String GJFaultStr;
    private String GJSolveStr;


    /**
     * Leaves the three texts null, so initView shows empty text views.
     */
    public MyDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyDialog(Context context, int theme,String type,String fault,String solve) {
        super(context, theme);
        this.mContext = context;
        this.GJTypeStr = type;
        this.GJFaultStr = fault;
        this.GJSolveStr = solve;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        view = findViewById(R.id.dialog_layout);

        // Size comes from the full display. For example, 1080 by 1920 pixels gives a width of 900
        // and a height of 1066, since the int cast truncates 1066.67.
        int h = getContext().getResources().getDisplayMetrics().heightPixels;
        int w = getContext().getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (int) (w / 1.2);
        lp.height = (int) (h / 1.8);
        view.setLayoutParams(lp);
        // Must follow setContentView, because initView looks its views up in that layout.
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_dig_text);
        tv_fault = (TextView) findViewById(R.id.tv_dia_fault);
        tv_solve = (TextView) findViewById(R.id.tv_dia_solve);
        tv_title.setText(GJTypeStr);
        tv_fault.setText(GJFaultStr);
        tv_solve.setText(GJSolveStr);

        tv_more_help = (TextView) findViewById(R.id.tv_dig_more_help);
        tv_more_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the more-help view registers this listener, so this is the only case handled.
        switch (v.getId()) {
            case  R.id.tv_dig_more_help:
                // The same url extra is sent for every alarm type, whatever texts the dialog
                // shows.
                Intent toWeb = new Intent(mContext,UserGuideActivity.class);
                toWeb.putExtra("url","http://www.vendor.example/help/e1.html");
                mContext.startActivity(toWeb);
                break;
        }
    }
}
