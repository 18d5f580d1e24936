/*
 * Lists the user's ponds and keeps the list up to date. Requests go out through requestURL, and
 * handleResult parses the response text into the list field, then posts message 24 so the handler
 * can create or refresh the PondListView and toggle the empty hint on the main thread. onResume
 * reloads when an AppUtil change flag is set or more than 600 seconds have passed since the last
 * successful load, and only while isLoop is true. Otherwise, when isLoop is false and isTurn is
 * true, it queries the virtual-device ponds. Pressing back twice within two seconds sends the user
 * to the home screen.
 */
package cn.dalribex.yu2le_301.activity.newpond;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.newhome.Pond;
import cn.dalribex.yu2le_301.activity.pond.PondAddActivity;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PondShowActivityTwo extends AppActivity {
	public static String TAG="MYHOMEACTIVITY";
	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long lastBackTime = 0;
	private long endTime;
	private ListView lvMain=null;
	PondListView adapter=null;
	/**
	 * Replaced by a new list on each successful load, so the adapter only sees new data through
	 * refreshData.
	 */
	List<JSONObject> list=new ArrayList<JSONObject>();
	/**
	 * Time of the last successful load; set at construction and reset in handleResult only when
	 * result is 0.
	 */
	private long startTime=System.currentTimeMillis();
	private long startTime2=System.currentTimeMillis();
	private TextView viewPondAdd;
	List<Pond> plist;
	private TextView tv_hint;
	
	/**
	 * Created on the main thread, so handleMessage can touch the views that handleResult must not
	 * update directly.
	 */
	private Handler handler=new Handler(){
		@Override
        public void handleMessage(Message msg){
			super.handleMessage(msg);
            if(msg.what==2){
            	List<JSONObject> list=(List<JSONObject>)msg.obj;
            	if(adapter==null){               		
                	adapter=new PondListView(PondShowActivityTwo.this, list, R.layout.newpondshow_pond);
                    lvMain.setAdapter(adapter);
            	}
            	
            	else{
            		adapter.refreshData(list);
            		adapter.notifyDataSetChanged();
            	}           	
            }
            else if(msg.what==24){        
					// Clearing isTurn stops onResume from querying the virtual-device ponds again.
					// The catch in handleResult sets it back to true, so a failed parse is retried
					// on the next resume.
					if(!MyHomeDataService.isLoop)
					{
						MyHomeDataService.isTurn=false;
					}	
					
					// The first result creates the adapter over the field list; later results hand
					// the new list over and notify.
					if(adapter==null){               		
	                	adapter=new PondListView(PondShowActivityTwo.this, list, R.layout.newpondshow_pond);
	                    lvMain.setAdapter(adapter);
	            	}
	            	
	            	else{
	            		adapter.refreshData(list);
	            		adapter.notifyDataSetChanged();
	            	}
            }
            
			// This always reads the field list, including after a what==2 message. It starts
			// empty, so a failed first load shows no ponds.
			if(list.size()>0)
				tv_hint.setVisibility(View.GONE);
			else if(list.size()<=0)
				tv_hint.setVisibility(View.VISIBLE);
        };
	};
    
	 @Override
     protected void onStart() {
         super.onStart();
         
     }
     
     @Override
     protected void onStop() {
         super.onStop();

     }
     
     @Override
     protected void onResume() {
         super.onResume();
         
	         // Elapsed seconds use integer division. For example, 600999 ms gives 600, which is
	         // not over 600, while 601000 ms gives 601, which triggers a reload.
	         endTime=System.currentTimeMillis();
	         // 池塘有改动或距上次刷新超过10分钟时重新加载
	         if(((AppUtil.changePond==true||AppUtil.change==true)||(endTime-startTime)/1000>600)&&MyHomeDataService.isLoop)
	         {
	        	 try{
   			    	 JSONObject json=new JSONObject();
   			    	 requestURL(json,"home/mydata2.do");
   			     }catch(Exception ex){
   			    	 ex.printStackTrace();
   			     }
   			     
   			 // The flags are cleared as soon as the request is sent, whether or not it later
   			 // succeeds.
   			 AppUtil.changePond=false;
   			 AppUtil.change=false;
	         }
	         else
	         {
	        	 // Only reached when the reload condition above is false.
	        	 if(!MyHomeDataService.isLoop&&MyHomeDataService.isTurn)
			     {
					 try{
						 JSONObject json=new JSONObject();
						 requestURL(json,"virtualDevice/queryPonds.do");
						 
					 }catch(Exception ex){
						 ex.printStackTrace();
					 }															  
			     }
	         }
	         
	         
     }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.newpondshowtwo);
        MyApplicationAdapter.getInstanse().addActivity(this);
		lvMain = (ListView)findViewById(R.id.lvMainPond);
		viewPondAdd=(TextView)findViewById(R.id.tv_PondAdd_layout);
		tv_hint=(TextView)findViewById(R.id.tv_pond_hint);
		
		 // When isLoop is false nothing loads here; onResume, which follows onCreate, handles that
		 // case. With isLoop true, onResume sees an elapsed time near zero and reloads only if a
		 // change flag is set.
		 if(MyHomeDataService.isLoop)
	     {
			 try{
   		    	 JSONObject json=new JSONObject();
   		    	 requestURL(json,"home/mydata2.do");
   		     }catch(Exception ex){
   		    	 ex.printStackTrace();
   		     }
			 
			
	     }
		 
		 viewPondAdd.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				if(MyHomeDataService.isLoop)
				{
				  Intent intent=new Intent(PondShowActivityTwo.this, PondAddActivity.class);
				  // Request code 2 is the one onActivityResult checks to reload after a pond is
				  // added.
				  startActivityForResult(intent,2);
				}
				else if(!MyHomeDataService.isLoop)
				{
					AppUtil.alertDialog(PondShowActivityTwo.this, AppUtil.getXmlStr(PondShowActivityTwo.this, R.string.is_visitor));
				}
			}
		});
		 
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {
			
		      JSONObject json=new JSONObject(jsonStr);
		      if (json != null) {
		          int result = json.getInt("result");
		          // A nonzero result leaves the list and startTime unchanged, but message 24 is
		          // still posted, so the old list is shown again.
		          if (result == 0){
		        	  
		              json=json.getJSONObject("data");
		              JSONArray ja=json.getJSONArray("dataList");
		              list=new ArrayList<JSONObject>();
		              for(int i=0;i<ja.length();i++){
		              list.add(ja.getJSONObject(i));
		              
		              }	              
		              startTime=System.currentTimeMillis();
		          }
		     
		      Message msg=new Message();
		      msg.what=24;
		      // Views are updated through the handler instead of directly from here.
		      handler.sendMessage(msg);
		      }
		  }
		  catch (Exception e) {
			  // Any parse failure, such as a missing data or dataList key, lands here before any
			  // message is posted.
			  AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
			  MyHomeDataService.isTurn=true;
		  }
		    
	}
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       
        // Reloads only when PondAddActivity finishes with its own RESULT_CODE; cancelling does not
        // reload.
        if(requestCode==2 && resultCode==PondAddActivity.RESULT_CODE){
            try{
		    	 JSONObject json=new JSONObject();
		    	 requestURL(json,"home/mydata2.do");
		     }catch(Exception ex){
		    	 ex.printStackTrace();
		     }
        }        
        super.onActivityResult(requestCode, resultCode, data);
    }
 
       @Override
	    public void onBackPressed(){
	        //如果两次按退出按钮之间小于2秒，实现后台挂起程序
	    	long curTime=System.currentTimeMillis();
	        // For example, a press at 5000 ms stores the time and shows the toast. A second press
	        // at 6500 ms is 1500 ms later, not over 2000, so it takes the else branch.
	        if(curTime - lastBackTime > 2000){
	            lastBackTime = curTime;
	            Toast.makeText(this,AppUtil.getXmlStr(this, R.string.again_click_exit),Toast.LENGTH_SHORT).show();
	        }else{
	            // Opens the launcher instead of finishing, so this activity stays in the back
	            // stack.
	            Intent home = new Intent(Intent.ACTION_MAIN);
	            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	            home.addCategory(Intent.CATEGORY_HOME);  
	            startActivity(home);  
	        }
	        
	    }
       

	

}
