/*
 * Displays a user's stored electricity fee and quantity records in one ListView, switching between
 * a monthly fee list, a daily quantity list and a monthly quantity list with three tab buttons.
 * Each tab builds a new SimpleAdapter over its own list, clears that list and refills it from the
 * matching DAO, and groupid records which tab is active. The list's header and footer buttons ask
 * the server for newer or older date ranges through getdf, getRdL or getMothdL. Each of these runs
 * the request on an AsyncTask, stores the returned detailList through the DAO, re-queries the
 * range into the shared list and refreshes the current adapter. The ifquery flag is set when a
 * request starts and cleared when its result arrives, and onClick ignores header and footer taps
 * while it is set.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.AndroidDayDliangDao;
import com.Android.elecfeeinfosystem.data.AndroidMonthDfDao;
import com.Android.elecfeeinfosystem.data.AndroidMonthDliangDao;
import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener only for the header and footer load buttons; the tab and back
 * buttons get their own anonymous listeners.
 */
public class searchActivity extends Activity implements View.OnClickListener{
	
	private ImageButton back;  //返回按钮
	/**
	 * List header view; its button loads records newer than the newest stored one.
	 */
	private View toploadMoreView;
	/**
	 * List footer view; its button loads records older than the oldest stored one.
	 */
	private View loadMoreView;
	private Button loadMoreButton;

	private Button dfbut;           //月电费按钮
	private Button rdlbut;           //日电量按钮
	private Button ydlbut;           //月电量按钮
	private LinearLayout butgroup;

	private Button toploadMoreButton;
	/**
	 * 1 while a server request is in flight and 0 otherwise; onClick refuses new loads while it is
	 * 1.
	 */
	private int ifquery=0;
	private int scrollState;
	
	private ListView dflistview;
	/**
	 * Active tab: 0 monthly fee, 1 daily quantity, 2 monthly quantity. It selects the branch taken
	 * in onClick.
	 */
	private int groupid=0;
	
	/**
	 * Backing lists for the adapters; the DAO calls are handed these same lists, so rows they add
	 * appear once notifyDataSetChanged runs.
	 */
	List<Map<String, String>> mylistdf = new ArrayList<Map<String, String>>();
	List<Map<String, String>> mylistDaydliang = new ArrayList< Map<String, String>>();
	List<Map<String, String>> mylistMonthdliang = new ArrayList<>();
	/**
	 * Replaced on every tab switch, so an async result refreshes whichever adapter is current when
	 * it arrives.
	 */
	SimpleAdapter saImageItems;
	
	Handler handler=new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.search);
        super.onCreate(savedInstanceState);        
        back=(ImageButton) this.findViewById(R.id.backbutton);
        butgroup=(LinearLayout) this.findViewById(R.id.butgroup);
        dfbut=(Button) this.findViewById(R.id.df_but);
        rdlbut=(Button) this.findViewById(R.id.rdliang_but);
        ydlbut=(Button) this.findViewById(R.id.ydliang_but);
        dflistview= (ListView) findViewById(R.id.dflistview);                  //实例化listview对象
        
        toploadMoreView=getLayoutInflater().inflate(R.layout.toploadmore, null);
        loadMoreView=getLayoutInflater().inflate(R.layout.loadmore, null);
        toploadMoreButton=(Button) toploadMoreView.findViewById(R.id.toploadMoreButton);
        loadMoreButton=(Button) loadMoreView.findViewById(R.id.loadMoreButton);
        // Header and footer are added before setAdapter, which older Android versions require. The
        // header also shifts every data row down by one position.
        dflistview.addHeaderView(toploadMoreView);
        dflistview.addFooterView(loadMoreView);
        toploadMoreButton.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
        
        //生成动态数组，并且转载数据
	    saImageItems=new SimpleAdapter(this,    
	    		mylistdf,    
	    		R.layout.list_dfitems,          
	    		new String[] {"month", "detailList","Fee" },                
	                new int[] { R.id.ItemTitle, R.id.ItemText,R.id.ItemCount}); 
	    dflistview.setAdapter(saImageItems); 
	    // Loads every stored monthly fee row into mylistdf without a server request.
	    AndroidMonthDfDao.queryAllMonthDf(this,mylistdf);
	    saImageItems.notifyDataSetChanged();
	    dflistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
			  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {					
					// Subtracts one for the header view, so tapping the first data row (position
					// 1) reads index 0.
					Map<String,String> map= mylistdf.get(arg2-1);													
					LayoutInflater factory = LayoutInflater.from(searchActivity.this);
					View list_items= factory.inflate(R.layout.list_items, null);
					list_items.setBackgroundColor(Color.WHITE);
	                TextView ItemTitle=(TextView) list_items.findViewById(R.id.ItemTitle);
	                TextView ItemText=(TextView) list_items.findViewById(R.id.ItemText);
	                TextView ItemCount=(TextView) list_items.findViewById(R.id.ItemCount);
	                ItemTitle.setText(map.get("month"));
	                // The dialog shows the alldetailList value, while the list row shows the
	                // detailList value.
	                ItemText.setText(map.get("alldetailList"));
	                ItemCount.setText(map.get("Fee"));
					// The close button's listener is empty because AlertDialog buttons dismiss the
					// dialog on their own.
					Dialog alertDialog = new AlertDialog.Builder(searchActivity.this).setTitle("月电费查看").setIcon(R.drawable.ic_launcher).setView(list_items)
							.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create();
					alertDialog.show();
				}			 
		    } );
	    
        dfbut.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Later header and footer taps now load monthly fee data.
        		groupid=0;
        		// The button group's background image marks which tab is selected.
        		butgroup.setBackgroundResource(R.drawable._1tab_dayelec);
        		//刷新列表数据
        		 saImageItems=new SimpleAdapter(searchActivity.this,    
        		    		mylistdf,    
        		    		R.layout.list_dfitems,          
        		    		new String[] {"month", "detailList","Fee" },                
        		                new int[] { R.id.ItemTitle, R.id.ItemText,R.id.ItemCount}); 
        		 dflistview.setAdapter(saImageItems); 
        		 // Cleared after the new adapter is bound and before the full reload, so rows
        		 // loaded earlier are not duplicated.
        		 mylistdf.clear();
        		 // Reinstalled here because the other two tabs replace the row click handler with
        		 // one that does nothing.
        		 dflistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
        			  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {					
        					Map<String,String> map= mylistdf.get(arg2-1);													
        					LayoutInflater factory = LayoutInflater.from(searchActivity.this);
        					View list_items= factory.inflate(R.layout.list_items, null);
        					list_items.setBackgroundColor(Color.WHITE);
        	                TextView ItemTitle=(TextView) list_items.findViewById(R.id.ItemTitle);
        	                TextView ItemText=(TextView) list_items.findViewById(R.id.ItemText);
        	                TextView ItemCount=(TextView) list_items.findViewById(R.id.ItemCount);
        	                ItemTitle.setText(map.get("month"));
        	                ItemText.setText(map.get("alldetailList"));
        	                ItemCount.setText(map.get("Fee"));
        					Dialog alertDialog = new AlertDialog.Builder(searchActivity.this).setTitle("月电费查看").setIcon(R.drawable.ic_launcher).setView(list_items)
        							.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
        								public void onClick(DialogInterface dialog, int which) {
        								}
        							}).create();
        					alertDialog.show();
        				}	
        		    } );
        		
        		AndroidMonthDfDao.queryAllMonthDf(searchActivity.this,mylistdf);
        		saImageItems.notifyDataSetChanged();
        	}
        });
        
        rdlbut.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Later header and footer taps now load daily quantity data.
        		groupid=1;
        		butgroup.setBackgroundResource(R.drawable._2tab_dayelec);
        		//刷新列表数据
        		 saImageItems=new SimpleAdapter(searchActivity.this,    
        		    		mylistDaydliang,    
        		    		R.layout.list_dlitems,          
        		    		new String[] {"date", "value"},                
        		                new int[] { R.id.ItemDate, R.id.ItemValue}); 
        		 dflistview.setAdapter(saImageItems); 
        		 mylistDaydliang.clear();
        		 // Daily quantity rows open no dialog.
        		 dflistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
        			  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {					
        				}	
        		    } );
        		 
        		
        		// Refills the cleared list with every stored daily row.
        		AndroidDayDliangDao.queryAllDayDliang(searchActivity.this,mylistDaydliang);
        		saImageItems.notifyDataSetChanged();
        	}
        });        
        
        ydlbut.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Later header and footer taps now load monthly quantity data.
        		groupid=2;
        		butgroup.setBackgroundResource(R.drawable._3tab_dayelec);
        		
        		saImageItems=new SimpleAdapter(searchActivity.this,    
        				mylistMonthdliang,    
        	    		R.layout.list_dlitems,          
        	    		new String[] {"month", "value"},                
        	                new int[] { R.id.ItemDate, R.id.ItemValue}); 
        		dflistview.setAdapter(saImageItems); 
        		mylistMonthdliang.clear();
        		 dflistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
        			  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {					
        				}	
        		    } );
        		
        		// Refills the cleared list with every stored monthly quantity row.
        		AndroidMonthDliangDao.queryAllqueryMonthDliang(searchActivity.this,mylistMonthdliang);
        		saImageItems.notifyDataSetChanged();
        	}
        });
        
        back.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Starts MainActivity with an explicit intent; finish is never called, so this
        		// activity stays on the back stack.
        		Intent intent=new Intent();
                intent.setClass(searchActivity.this, MainActivity.class);
                searchActivity.this.startActivity(intent);
        	}
        });
        
    }
    
    
    

    /**
     * Loads monthly fees for startMoth through endMoth. type is passed unchanged to queryMonthDf:
     * 1 from the footer and from the header when nothing is stored, 0 from the header otherwise.
     */
    public void getdf(String startMoth,String endMoth,int type) {
    		// Set before the task starts, so a second tap during the request is ignored by
    		// onClick.
    		ifquery=1;
    		new AsyncTask<Void, Void, JSONObject>() {
    			@Override
    			protected JSONObject doInBackground(Void... params) {
    					// Runs on the AsyncTask worker thread, so the network call stays off the
    					// UI thread.
    					URLCommon httpConnect =  URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION);
	    				return httpConnect.doQueryFeeBy_start_end_Month(AppData.ucode,startMoth,endMoth);
    			}

    			@Override
    			protected void onPostExecute(JSONObject json) {
    				// Cleared first, before any parsing can throw, so a failed request still
    				// unblocks later loads.
    				ifquery=0;
    				try {
	    				// Success means a non-null response whose trimmed reCode is "0000". A
	    				// missing reCode throws and reaches the catch below.
	    				if (json!=null&&json.getString("reCode").trim().equals("0000")) {
	    					 // detailList is read as a string and parsed again into a JSONArray.
	    					 JSONArray mothlist = new JSONArray(json.getString("detailList"));
	    					 AndroidMonthDfDao.insertMonthDf(searchActivity.this,mothlist);
	    					 // Inserting first and then re-querying the requested range means the
	    					 // list shows stored rows, not the raw response.
	    					 AndroidMonthDfDao.queryMonthDf(searchActivity.this,startMoth,endMoth,mylistdf,type);
	    					 
	    					 saImageItems.notifyDataSetChanged();
	    				}else{
	                        AlertDialog.Builder alert = new AlertDialog.Builder(searchActivity.this);
						    alert.setTitle("提示");
						    alert.setPositiveButton("确定", null);
						    alert.setMessage("查询失败").show();
	    				}
    				} catch (Exception e) {			
    					// Any exception, not only JSON errors, ends in the same failure alert.
    					e.printStackTrace();
    					AlertDialog.Builder alert = new AlertDialog.Builder(searchActivity.this);
    					alert.setTitle("提示");
    					alert.setPositiveButton("确定", null);
    					alert.setMessage("查询失败").show();
    				}
    			}
    		}.execute();
     }
    
    
    
    /**
     * Same flow for daily quantity between startDate and endDate. Only JSONException is caught,
     * and it is only logged, so a malformed response shows no alert here.
     */
    public void getRdL(String startDate,String endDate,int type){
  		ifquery=1;
  		new AsyncTask<Void, Void, JSONObject>() {
  			@Override
  			protected JSONObject doInBackground(Void... params) {
  					URLCommon httpConnect =  URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION);
  					return httpConnect.doQueryQuantityByDayList(AppData.ucode,startDate,endDate);
  			}

  			@Override
  			protected void onPostExecute(JSONObject json) {
  				ifquery=0;
  				try {
  					// Success requires the same trimmed reCode of "0000" as the fee query.
  					if (json!=null&&json.getString("reCode").trim().equals("0000")) {
	    					 JSONArray mothlist = new JSONArray(json.getString("detailList"));
	    					 AndroidDayDliangDao.insertDayDliang(searchActivity.this,mothlist);
	    					 // type is passed unchanged to queryDayDliang, with the same 0 and 1
	    					 // meaning as in getdf.
	    					 AndroidDayDliangDao.queryDayDliang(searchActivity.this,startDate,endDate,mylistDaydliang,type);
	    					 
	    					 saImageItems.notifyDataSetChanged();
	    				}else{
	                        AlertDialog.Builder alert = new AlertDialog.Builder(searchActivity.this);
						    alert.setTitle("提示");
						    alert.setPositiveButton("确定", null);
						    alert.setMessage("查询失败").show();
	    				}
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  			}
  		}.execute();
  	}
    
    
  /**
   * Same flow for monthly quantity. As in getRdL, a JSONException is only logged and no alert is
   * shown.
   */
  public void getMothdL(String startMonth,String endMonth,int type){
	  ifquery=1;
	  new AsyncTask<Void, Void, JSONObject>() {
		@Override
		protected JSONObject doInBackground(Void... params) {
				URLCommon httpConnect= URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION);
				return httpConnect.doQueryQuantityByMonthList(AppData.ucode, startMonth, endMonth);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			ifquery=0;
			try {
				if (json!=null&&json.getString("reCode").trim().equals("0000")) {
					JSONArray mothlist=new JSONArray(json.getString("detailList"));
					AndroidMonthDliangDao.insertMonthDliang(searchActivity.this, mothlist);
					// Re-queries the requested month range into mylistMonthdliang after the
					// insert.
					AndroidMonthDliangDao.queryMonthDliang(searchActivity.this, startMonth, endMonth, mylistMonthdliang, type);
					saImageItems.notifyDataSetChanged();
				}else {
					AlertDialog.Builder alert=new AlertDialog.Builder(searchActivity.this);
					alert.setTitle("提示");
					alert.setPositiveButton("确定", null);
					alert.setMessage("查询失败").show();
			     }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}				   
	}.execute();
  }
  
  
  
	@Override
	public void onClick(View v) {
		// Only one request runs at a time. Taps during a request are dropped, not queued.
		if(ifquery==1){//上一次查询返回前不再重复查询
			return;
		}
		// The outer catch swallows any exception silently, so a failure in a DAO lookup leaves the
		// screen unchanged.
		try {
			switch (v.getId()) {
			case R.id.loadMoreButton:
				switch (groupid){
			     case 0:
			            // Oldest stored fee month. Both a Java null and the text "null" count as
			            // nothing stored.
			            String minMonth=AndroidMonthDfDao.getMinMonth(searchActivity.this);
	                    if(minMonth!=null&&!"null".equals(minMonth)){	    		  	
		    			     try {
							    // For oldest stored month M, the request covers
							    // getMonthSubtractMonth(M,-5) through getMonthSubtractOneMonth(M),
							    // so M itself is not fetched again.
							    getdf(DateUtil.getMonthSubtractMonth(minMonth,-5), DateUtil.getMonthSubtractOneMonth(minMonth), 1);
							   } catch (ParseException e) {
								e.printStackTrace();
							}
	         		   }else{
	         		    	try {
	                         // Nothing stored: the window is counted back from the current month
	                         // instead, through the current month inclusive.
	                         getdf(DateUtil.getMonthSubtractMonth(DateUtil.getMonth(), -5),DateUtil.getMonth(), 1);
	                        } catch (ParseException e) {
	    		            e.printStackTrace();
	                       }
	         		    	
	               }
			       break;
			     case 1:
			            String minDay=AndroidDayDliangDao.getMinDay(searchActivity.this);
			            if(minDay!=null&&!"null".equals(minDay)){
			                try {
				                // For oldest stored day D, the request covers offset -5 through
				                // offset -1 from D, which excludes D.
				                getRdL(DateUtil.getDayPlusOrSubtract(minDay, -5), DateUtil.getDayPlusOrSubtract(minDay, -1), 1);
			                } catch (ParseException e) {
			                   e.printStackTrace();
			                }
			            }else{
	         		    	try {
	                         getRdL(DateUtil.getDayPlusOrSubtract(DateUtil.getDay(), -5), DateUtil.getDay(), 1);
	                        } catch (ParseException e) {
			                  e.printStackTrace();
	                        }
	         		    	
	                    }
			       break;
			     case 2:
			    	 String minMonthstr=AndroidMonthDliangDao.getMinMonth(searchActivity.this);
	                    if(minMonthstr!=null&&!"null".equals(minMonthstr)){
			    	       try {
							    // The end month here comes from getMonthSubtractMonth(M,-1), not
							    // from getMonthSubtractOneMonth as in the fee branch.
							    getMothdL(DateUtil.getMonthSubtractMonth(minMonthstr,-5), DateUtil.getMonthSubtractMonth(minMonthstr, -1), 1);
							  } catch (ParseException e) {
							e.printStackTrace();
			               }  
	         		  }else{
	         		    	try {
	                          // Nothing stored: a wider window is used, starting at offset -14
	                          // from the current month.
	                          getMothdL(DateUtil.getMonthSubtractMonth(DateUtil.getMonth(),-14),DateUtil.getMonth() , 1);
	                         } catch (ParseException e) {
			                  e.printStackTrace();
	                        }
	         		    	
	               }
			 
			       break;
			   }
			 break;

			case R.id.toploadMoreButton:
				switch(groupid){
		        case 0:
		            // Newest stored fee month. When it equals the current month, an alert is shown
		            // and no request is sent, so ifquery stays 0.
		            String maxMonth=AndroidMonthDfDao.getMaxMonth(searchActivity.this);
			  		if(maxMonth!=null&&!"null".equals(maxMonth)){
			  			if(maxMonth.equals(DateUtil.getMonth())){
			  				AlertDialog.Builder alert = new AlertDialog.Builder(searchActivity.this);
						     alert.setTitle("提示");
						     alert.setMessage("已更新到最新数据，无需更新。");
						     alert.setPositiveButton("确定", null);
						     alert.show();
			  			}else{
						      try {
							      // Fetches from the month after the newest stored one through the
							      // current month, with type 0.
							      getdf(DateUtil.getMonthPlusOneMonth(maxMonth), DateUtil.getMonth(), 0);
							      } catch (ParseException e) {
							      e.printStackTrace();
						    }
		          	  } 
	            	}else{
			  	        try {
	                        // Nothing stored: requests the current month and the one before it,
	                        // with type 1.
	                        getdf(DateUtil.getMonthSubtractOneMonth(DateUtil.getMonth()), DateUtil.getMonth(),1);
	                          } catch (ParseException e) {
	         	            e.printStackTrace();
		                    }
	            	  }
	            		  break;
	          case 1:
	                String maxday=AndroidDayDliangDao.getMaxDay(searchActivity.this);
	                if(maxday!=null&&!"null".equals(maxday)){
	                	// Daily data counts as up to date when the newest stored day equals
	                	// getDay() at offset -1. Every daily range from the header ends on that
	                	// day, never on getDay() itself.
	                	if(maxday.equals(DateUtil.getDayPlusOrSubtract(DateUtil.getDay(), -1))){
	                		AlertDialog.Builder alert = new AlertDialog.Builder(searchActivity.this);
						     alert.setTitle("提示");
						     alert.setMessage("已更新到最新数据，无需更新。");
						     alert.setPositiveButton("确定", null);
						     alert.show();
	                	}else{
	                        try {
							  // Fetches from the day after the newest stored day up to that same
							  // offset -1 day.
							  getRdL(DateUtil.getDayPlusOrSubtract(maxday,1), DateUtil.getDayPlusOrSubtract(DateUtil.getDay(),-1),0);
						     } catch (ParseException e) {
							e.printStackTrace();
					    }
	                	}
					
	            	  }else{
	        		      try {
	                          // Nothing stored: starts from getMonthFirstDay() and ends on the
	                          // offset -1 day.
	                          getRdL(DateUtil.getMonthFirstDay(), DateUtil.getDayPlusOrSubtract(DateUtil.getDay(),-1),1);
	                        }catch (ParseException e) {
						    e.printStackTrace();
				       }
	        		    
	                  }
	            	  
	            	  break;
		       case 2:
		    	    String maxMonthstr=AndroidMonthDliangDao.getMaxMonth(searchActivity.this);
		    	    if(maxMonthstr!=null&&!"null".equals(maxMonthstr)){
		    	    	// Same up-to-date test as the fee tab: the newest stored month equals the
		    	    	// current month.
		    	    	if(maxMonthstr.equals(DateUtil.getMonth())){
		    	    		AlertDialog.Builder alert = new AlertDialog.Builder(searchActivity.this);
						     alert.setTitle("提示");
						     alert.setMessage("已更新到最新数据，无需更新。");
						     alert.setPositiveButton("确定", null);
						     alert.show();
		    	    	}else{
		    		        try {
							// Fetches from the month after the newest stored one through the
							// current month, with type 0.
							getMothdL(DateUtil.getMonthPlusOneMonth(maxMonthstr), DateUtil.getMonth(),0);
		        		    } catch (ParseException e) {
						    e.printStackTrace();
					    }   		              	   
                     }
	            	   
	            	  }else{
	        		      try {
	                        // Nothing stored: starts one month before the offset -14 month, one
	                        // step earlier than the footer's start when nothing is stored.
	                        getMothdL(DateUtil.getMonthSubtractOneMonth(DateUtil.getMonthSubtractMonth(DateUtil.getMonth(),-14)), DateUtil.getMonth(),1);
	                      }catch (ParseException e) {
						    e.printStackTrace();
				       }
	        		    
	                  }
	               
	            	  break;
		    }
		    break;
		}
	  }catch(Exception e){
		  
	  }

	}

}
