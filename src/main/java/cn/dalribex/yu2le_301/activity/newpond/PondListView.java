/*
 * Shows each pond, held as a JSON object, as one list row inflated from the layout id passed to
 * the constructor. getView fills the row from the pond's fields and counts how many entries in its
 * deviceList are online. It also wires two buttons that open the device-add or pond-settings
 * screen, but only while MyHomeDataService.isLoop is true; otherwise they show the is_visitor
 * dialog. The host swaps in new data with refreshData and must then call notifyDataSetChanged
 * itself.
 */
package cn.dalribex.yu2le_301.activity.newpond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.device.DeviceAddActivity;
import cn.dalribex.yu2le_301.activity.pond.PondSettingActivity;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PondListView extends BaseAdapter{
	public static String TAG = "PONDLISTVIEWADAPTER";
    
    /**
     * Layout id inflated for every new row, so it must contain all the view ids looked up in
     * getView.
     */
    private int resource; //资源文件
    private Activity activity;
    private List<JSONObject> dataList;
    private LayoutInflater inflater;
    

   
	/**
	 * Keeps the caller's list reference as the data source and takes the inflater from the
	 * activity once, so getView does not fetch it again.
	 */
	public PondListView(Activity activity,List<JSONObject>list,int resource) {
		this.dataList=list;
	    this.resource=resource;
	    this.activity=activity;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only replaces the reference and does not notify the list view, so callers follow it with
	 * notifyDataSetChanged, as PondShowActivityTwo does.
	 */
	public void refreshData(List<JSONObject> list){
		dataList = list;
	}
	

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable across a refreshData that reorders or
		// removes ponds.
		return position;
	}
	
	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
        private TextView tvPondName;
        
        private TextView tvDeviceTotal;
        private TextView tvDeviceOnline;
        private TextView btnDeviceAdd;
        private ImageButton btnPondManage;
        
        private TextView mianji;
        
        private TextView shendu; 
        private TextView pinzhong; 
        private TextView shuliang; 
        private TextView tvPondAge;
        private TextView tvPondOxyType;
        private TextView tvPondOxyKw;
        private TextView tvPondTop;
        private TextView tvPondBottom;
        private TextView tvPondWaterSrc;
        private TextView tvPondSewageType;
        private TextView tvPondHeight;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
        if (convertView == null) {
            // Only runs when the list view has no row to recycle; a recycled row keeps the holder
            // stored at the setTag below.
            convertView = inflater.inflate(resource, null);
           
            holder = new ViewHolder();
            
            holder.tvPondName=(TextView)convertView.findViewById(R.id.tvPondName);
            holder.tvDeviceTotal=(TextView)convertView.findViewById(R.id.tvPondDeviceTotal);
            holder.tvDeviceOnline=(TextView)convertView.findViewById(R.id.tvPondDeviceOnline);
            holder.btnDeviceAdd=(TextView)convertView.findViewById(R.id.btnDeviceAdd);
            holder.btnPondManage=(ImageButton)convertView.findViewById(R.id.btnPondManage);
            
            holder.mianji=(TextView)convertView.findViewById(R.id.chitangmianji);
            
            holder.shendu=(TextView)convertView.findViewById(R.id.chitangshuishen);
            holder.pinzhong=(TextView)convertView.findViewById(R.id.chitangpingzhong);
            holder.shuliang=(TextView)convertView.findViewById(R.id.chitangyushuliang);

            //单池扩展字段
            holder.tvPondAge=(TextView)convertView.findViewById(R.id.tv_pondMain_age);
            holder.tvPondHeight=(TextView)convertView.findViewById(R.id.tv_pondMain_height);
            holder.tvPondOxyType=(TextView)convertView.findViewById(R.id.tv_pondMain_oxyType);
            holder.tvPondOxyKw=(TextView)convertView.findViewById(R.id.tv_pondMain_oxyKw);
            holder.tvPondTop=(TextView)convertView.findViewById(R.id.tv_pondMain_top);
            holder.tvPondBottom=(TextView)convertView.findViewById(R.id.tv_pondMain_bottom);
            holder.tvPondWaterSrc=(TextView)convertView.findViewById(R.id.tv_pondMain_waterSrc);
            holder.tvPondSewageType=(TextView)convertView.findViewById(R.id.tv_pondMain_sewageType);
              
            // The else branch depends on this tag; without it a recycled row would have no holder
            // to read.
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder)convertView.getTag();   
        }
        JSONObject json=dataList.get(position);
        // getString and getJSONArray throw if a key is missing, which jumps to the catch. Views
        // set before the failing key keep their new text, while later ones keep whatever the
        // recycled row showed.
        try{
        	final String pondName=json.getString("pondName");
            holder.tvPondName.setText(pondName);
            
            final String pondId=json.getString("pondId");
            final String deep=json.getString("deep");
            final String size=json.getString("size");
            final String varieties=json.getString("varieties");
            final String numbers=json.getString("numbers");
            
            int deviceTotal=0, deviceOnline=0;
            
            holder.mianji.setText(size);
            holder.shendu.setText(deep);
            holder.pinzhong.setText(varieties);
            holder.shuliang.setText(numbers);
            //单池扩展字段
            holder.tvPondAge.setText(json.optString("age"));
            holder.tvPondHeight.setText(json.optString("thickness"));
            holder.tvPondOxyType.setText(json.optString("oxyType"));
            holder.tvPondOxyKw.setText(json.optString("oxyKw"));
            holder.tvPondTop.setText(json.optString("pondTop"));
            holder.tvPondBottom.setText(json.optString("pondBottom"));
            holder.tvPondWaterSrc.setText(json.optString("waterSrc"));
            holder.tvPondSewageType.setText(json.optString("sewageType"));
            
		    // Counts every entry as a device and counts online only for the exact string "01". For
		    // example, online values "01", "00", "01" give total 3 and online 2.
		    JSONArray deviceList=json.getJSONArray("deviceList");
		    for(int i=0;i<deviceList.length();i++){                    	
		    	deviceTotal++;                    	
		        JSONObject deviceInfo=deviceList.getJSONObject(i);
		        String online=deviceInfo.getString("online");                       
		        if(online.equals("01"))
		            deviceOnline++;
		   }                          
           // Concatenating with an empty string makes the count text; setText(int) would treat the
           // number as a resource id.
           holder.tvDeviceTotal.setText(deviceTotal+"");
           holder.tvDeviceOnline.setText(deviceOnline+"");
           
           
           // The listeners are set again on every bind, so a recycled row captures the current
           // pondId and pondName rather than the previous pond's.
           holder.btnDeviceAdd.setOnClickListener(new View.OnClickListener(){
			
			 @Override
			
			public void onClick(View v) {
				   	if(!MyHomeDataService.isLoop)
				   		AppUtil.alertDialog(activity, AppUtil.getXmlStr(activity, R.string.is_visitor));
				   	else
				   	{
			        Intent intent=new Intent(activity, DeviceAddActivity.class);
			        intent.putExtra("pondId", pondId);
			        intent.putExtra("pondName", pondName);
			        // Request code 1 sends the result back to the host activity's
			        // onActivityResult.
			        activity.startActivityForResult(intent,1);
				   	}
			        
			}
           });
           holder.btnPondManage.setOnClickListener(new View.OnClickListener(){
               @Override
               public void onClick(View v) {
            	   if(!MyHomeDataService.isLoop)
            		   AppUtil.alertDialog(activity, AppUtil.getXmlStr(activity, R.string.is_visitor));
            	   else
            	   {
                   Intent intent=new Intent(activity, PondSettingActivity.class);
                   intent.putExtra("pondId", pondId);
                   intent.putExtra("pondName", pondName);
                   // Started without a result, so returning from settings does not trigger a
                   // reload by itself.
                   activity.startActivity(intent);
            	   }
               }
           });
           
           
        }catch(Exception e){
        	// Runs once for each row that fails to bind, so one bad pond shows a dialog each time
        	// its row is drawn.
        	AppUtil.alertDialog(activity, AppUtil.getXmlStr(activity, R.string.no_connect_to_server));
        }
        

        return convertView;
	}

}
