/*
 * Shows the bound account's tiered electricity usage. onCreate wires the navigation controls, then
 * an AsyncTask decides on a background thread whether to reuse the cached AppData.stageElectric or
 * fetch fresh data with getStageElectric, and stores the result back in AppData. onPostExecute
 * then calls setStageElecInfo, which reads AppData.stageElectric rather than the task's result to
 * fill the labels, place a marker along the tier bar and colour values through getdsColor. A null
 * result, like the back key, sends the user to UserBindingActivity.
 */
package com.Android.elecfeeinfosystem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.entity.MainElectricInfo;
import com.Android.elecfeeinfosystem.entity.StageElectricUnit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class IndexActivity extends Activity 
{//电价信息目录Activity	
   
	private ProgressDialog  m_Dialog;	
	private ImageButton back ;
	private TextView textDetail;
	
	private TextView useridtext;
	private TextView txtUserName;
	private TextView txtUserAddr;
	
	private TextView dsvaluetext;
	private TextView dsvaluemark;
	private ImageView dsvalueimage;
	private TextView dsvaluedu;
	
	private TextView dsstdbase;
	private TextView dsstdSecond;
	private TextView dsstdThird;

	private TextView unit_text;
	private TextView date_text;
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textbase;
	private TextView textSecond;
	private TextView textThird;
	private ImageView imageView1;
	private TextView dsDesc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature must be requested before setContentView, or Android throws when
		// content has already been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.index);
	    
		super.onCreate(savedInstanceState);
		
		back = (ImageButton) findViewById(R.id.backbutton);
	    textDetail = (TextView) findViewById(R.id.detail);
		
	    back.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, PublicActivity.class);
				startActivity(intent);
			}
		});  
	    
	    textDetail.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View arg0)
			{
				textDetail.setTextColor(Color.GREEN);
				Intent intent = new Intent();
		        intent.setClass(IndexActivity.this, ElecUsingDetail.class);
		        startActivity(intent);
			}
		});
	    
	    useridtext = (TextView) findViewById(R.id.userid_text);
	    useridtext.setText(AppData.ucode);
	   
	    dsvaluetext= (TextView) findViewById(R.id.ds_text);
	    dsvaluemark= (TextView) findViewById(R.id.df_text);
	    dsvalueimage= (ImageView) findViewById(R.id.imageMark);
	    imageView1= (ImageView) findViewById(R.id.imageView1);
	    dsvaluedu= (TextView) findViewById(R.id.textDu);
	    dsstdbase= (TextView) findViewById(R.id.textStdBase);
	    dsstdSecond=(TextView) findViewById(R.id.textStdSecond);
	    dsstdThird=(TextView) findViewById(R.id.textStdThird);
	    textbase=(TextView) findViewById(R.id.textBase);
	    textSecond=(TextView) findViewById(R.id.textSecond);
	    textThird=(TextView) findViewById(R.id.textThird);
	    
	    date_text= (TextView) findViewById(R.id.date_text);
	    unit_text= (TextView) findViewById(R.id.unit_text);
		
	    txtUserName = (TextView) findViewById(R.id.username_text);
	    txtUserAddr = (TextView) findViewById(R.id.textUserAddr); 
	    txtUserAddr.requestFocus();
	    
	    textView1 = (TextView) findViewById(R.id.textView1);
	    textView1.setTextColor(Color.GREEN);
	    textView2 = (TextView) findViewById(R.id.textView2);
	    textView2.setTextColor(Color.YELLOW);
	    textView3 = (TextView) findViewById(R.id.textView3);
	    textView3.setTextColor(Color.RED);
	    
	    dsDesc= (TextView) findViewById(R.id.dsDesc);
	    
		// The task receives the cached AppData.stageElectric as its only parameter; the dialog
		// opened in onPreExecute is closed in onPostExecute whatever the outcome.
		new AsyncTask<MainElectricInfo,Void,MainElectricInfo>(){

			@Override
			protected void onPreExecute() {
				m_Dialog=ProgressDialog.show(IndexActivity.this, "请等待...", "正在综合查询电量", true);
				m_Dialog.setCancelable(true);
			}

			@Override
			protected MainElectricInfo doInBackground(MainElectricInfo... params) 
			{
				MainElectricInfo stageElectric = params[0];
				// Refetch when nothing is cached, the cache has no account code, or it belongs to
				// a different account than AppData.ucode.
				if(stageElectric==null || stageElectric.getUcode()==null || !stageElectric.getUcode().equals(AppData.ucode))
				{
					stageElectric = getStageElectric();
					// The fetch result is cached even when it is null, so a failed query clears
					// the cache and the next launch queries again.
					AppData.stageElectric=stageElectric;
				}
				return stageElectric;
			}

			@Override
			protected void onPostExecute(   MainElectricInfo result   )
			{
				super.onPostExecute(result);
				
				if(result!=null)
				{
					// By this point AppData.stageElectric equals result, either the matching cache
					// or the fresh fetch, so setStageElecInfo can read the shared field.
					setStageElecInfo();
				}
				else
				{
					Toast.makeText(IndexActivity.this, "处理失败，正在返回户号管理页面", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, UserBindingActivity.class);
					// CLEAR_TOP removes the activities above an existing UserBindingActivity
					// instance, this screen included, so the back stack does not return here.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
				m_Dialog.dismiss();//cancle dialog
				m_Dialog = null;
			}
			
		}.execute(AppData.stageElectric);
	

	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// Returning true consumes the back key, so the default finish never runs; navigation
	    	// goes to the binding screen instead.
	    	Toast.makeText(this, "正在返回户号管理页面", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
		    intent.setClass(IndexActivity.this, UserBindingActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);	
	    	return true;
	    } 
	    else 
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	  
	/**
	 * Queries the server for today's date, formatted as eight year-month-day digits, and maps the
	 * JSON reply. It returns null if there is no reply, if reCode (trimmed) is not "0000", or if
	 * any expected key is missing or has the wrong type (JSONException). Otherwise the detail
	 * entries keep the server's order.
	 */
	public static MainElectricInfo getStageElectric()
	{//按日期综合查询电量
		MainElectricInfo mainElectricInfo=new  MainElectricInfo();
		
		DateFormat df = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
		Calendar cal = Calendar.getInstance();
        String strCurrDate = df.format(cal.getTime());
        
        JSONObject jsonobj = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doQueryStageElectricByDate(AppData.ucode,strCurrDate);
		 
		//解析返回的Json数据
		try
		{
			if(jsonobj!=null && jsonobj.getString("reCode").trim().equals("0000"))
			{
				mainElectricInfo.setBatteryValue(jsonobj.getString("batteryValue"));
				mainElectricInfo.setBatteryRemark(jsonobj.getString("batteryRemark"));
				mainElectricInfo.setTopUnit(jsonobj.getString("topUnit"));
				mainElectricInfo.setTopValue(jsonobj.getString("topValue"));
				mainElectricInfo.setTopRemark(jsonobj.getString("topRemark"));
					
				//按日期用电电量信息
				JSONArray jsonStageElecArrObj = jsonobj.getJSONArray("batteryDetailList");
				List<StageElectricUnit> listElecUnit = new ArrayList<StageElectricUnit>();
				
				for(int i=0;i<jsonStageElecArrObj.length();i++)
				{
					StageElectricUnit stageElectricUnit = new StageElectricUnit();
					
					// Each list element supplies five string fields: sort, value and three
					// remarks.
					JSONObject stageElecObj = (JSONObject) jsonStageElecArrObj.get(i);
					stageElectricUnit.setSort(stageElecObj.getString("sort"));
					stageElectricUnit.setValue(stageElecObj.getString("value"));
					stageElectricUnit.setRemark1(stageElecObj.getString("remark1"));
					stageElectricUnit.setRemark2(stageElecObj.getString("remark2"));
					stageElectricUnit.setRemark3(stageElecObj.getString("remark3"));
					
					listElecUnit.add(stageElectricUnit);
				}
				mainElectricInfo.setBatteryDetialList(listElecUnit);
				
			}
			else return null;
			
		}
		catch(JSONException je)
		{
			Log.d("IndexActivity", je.toString());
			return null;
		}
		
		return mainElectricInfo;
	}
	
	
    /**
     * Needs at least two detail entries, since indices 0 and 1 are always read. With three or
     * more, entries 1 and 2 give the second and third thresholds. With exactly two, entries 0 and
     * 1 do and the base threshold is shown as "0". The values must parse as integers.
     */
    private void setStageElecInfo() 
    {
		txtUserName.setText(AppData.uname);
		txtUserAddr.setText(AppData.uaddr);
		
		dsvaluemark.setText(AppData.stageElectric.getBatteryValue());
		
		dsDesc.setText(getResources().getText(R.string.dsDesc)+AppData.stageElectric.getBatteryValue() + "度");
		
		textbase.setText(AppData.stageElectric.getBatteryDetialList().get(0).getRemark1());
		textSecond.setText(AppData.stageElectric.getBatteryDetialList().get(1).getRemark1());
		
		// Current usage is parsed from batteryValue and drives both the marker position and its
		// colour.
		Float dsVI=Float.parseFloat(AppData.stageElectric.getBatteryValue());
		if(dsVI==null)
		{
			dsVI=0f;
		}
		
		int secondValue=0;
		int thirdValue=0;
		
		if(AppData.stageElectric.getBatteryDetialList().size()>2)
		{
			secondValue = Integer.valueOf(AppData.stageElectric.getBatteryDetialList().get(1).getValue()) ;
			thirdValue = Integer.valueOf(AppData.stageElectric.getBatteryDetialList().get(2).getValue()) ;
			
			textView1.setText(AppData.stageElectric.getBatteryDetialList().get(0).getRemark2());
		    textView2.setText(AppData.stageElectric.getBatteryDetialList().get(1).getRemark2());
			textView3.setText(AppData.stageElectric.getBatteryDetialList().get(2).getRemark2());
			
			dsstdbase.setText(AppData.stageElectric.getBatteryDetialList().get(0).getValue());
			dsstdSecond.setText(AppData.stageElectric.getBatteryDetialList().get(1).getValue());
			dsstdThird.setText(AppData.stageElectric.getBatteryDetialList().get(2).getValue());
			
			textThird.setText("第三阶梯");
		}
		else
		{
			secondValue = Integer.valueOf(AppData.stageElectric.getBatteryDetialList().get(0).getValue()) ;
			thirdValue = Integer.valueOf(AppData.stageElectric.getBatteryDetialList().get(1).getValue()) ;
			
			textView1.setText(AppData.stageElectric.getBatteryDetialList().get(0).getRemark2());
			textView2.setText(AppData.stageElectric.getBatteryDetialList().get(1).getRemark2());
			textView3.setText(AppData.stageElectric.getBatteryDetialList().get(1).getRemark2());
			
			dsstdbase.setText("0");
			dsstdSecond.setText(AppData.stageElectric.getBatteryDetialList().get(0).getValue());
			dsstdThird.setText(AppData.stageElectric.getBatteryDetialList().get(1).getValue());
			
			textThird.setText(AppData.stageElectric.getBatteryDetialList().get(1).getRemark1());
		}
		
		// The bar's layout width is split into segments: 0.382 of it below the second threshold,
		// 0.2 up to the third, and 0.325 up to twice the third. For example, width 500, thresholds
		// 200/400 and usage 300 give 1+191+(100/200)*0.2*500 = 242. The unit label sits 10 pixels
		// further right.
		float markvalue=imageView1.getLayoutParams().width;
		if(dsVI<secondValue)
		{
			dsvaluemark.setX(dsVI/secondValue*0.382f*markvalue);
			dsvalueimage.setX(dsVI/secondValue*0.382f*markvalue);
			dsvaluedu.setX(dsVI/secondValue*0.382f*markvalue+10f);
		}
		else
		{
			if(dsVI>=secondValue && dsVI<thirdValue)
			{
				dsvaluemark.setX(1f+0.382f*markvalue+(dsVI-secondValue)/(thirdValue-secondValue)*0.2f*markvalue);
				dsvalueimage.setX(1f+0.382f*markvalue+(dsVI-secondValue)/(thirdValue-secondValue)*0.2f*markvalue);
				dsvaluedu.setX(1f+10.0f+0.382f*markvalue+(dsVI-secondValue)/(thirdValue-secondValue)*0.2f*markvalue);
				
			}
			else
			{
				if(dsVI>=thirdValue && dsVI<thirdValue*2)
				{
					dsvaluemark.setX(3f+0.382f*markvalue+0.2f*markvalue+ ((dsVI-thirdValue)/(thirdValue))*0.325f*markvalue);
					dsvalueimage.setX(3f+0.382f*markvalue+0.2f*markvalue+ ((dsVI-thirdValue)/(thirdValue))*0.325f*markvalue);
					
					dsvaluedu.setX(13.0f+0.382f*markvalue+0.2f*markvalue+ ((dsVI-thirdValue)/(thirdValue))*0.325f*markvalue);			
				}
				else
				{
					// At twice the third threshold or more, the marker is pinned at 0.925 of the
					// width; the text and unit label are shifted 10 pixels left of the image.
					if(dsVI>=thirdValue*2)
					{
						dsvaluemark.setX(0.925f*markvalue-10);
						dsvalueimage.setX(0.925f*markvalue);

						dsvaluedu.setX(0.925f*markvalue-10);
					}
				}
			}
		}
		
		String qdsvalue = AppData.stageElectric.getTopValue();
		String markvalue1 = AppData.stageElectric.getBatteryValue();
		
		dsvaluetext.setTextColor(getdsColor(Double.parseDouble(qdsvalue),0,0));
		dsvaluemark.setTextColor(getdsColor(Double.parseDouble(markvalue1),0,0));
		dsvaluetext.setText(qdsvalue);
		
		unit_text.setText(AppData.stageElectric.getTopUnit());
		date_text.setText(AppData.stageElectric.getTopRemark());
		
		// Re-reads the thresholds the same way as the three-entry branch above; with two entries,
		// the values from the other branch are kept.
		if(AppData.stageElectric.getBatteryDetialList().size()>2)
		{
			secondValue = Integer.valueOf(AppData.stageElectric.getBatteryDetialList().get(1).getValue()) ;
			thirdValue = Integer.valueOf(AppData.stageElectric.getBatteryDetialList().get(2).getValue()) ;
		}
		
		// Final colouring uses the tier thresholds, so the top value and the current usage are
		// coloured independently.
		dsvaluetext.setTextColor(getdsColor(Double.parseDouble(qdsvalue), secondValue, thirdValue));
		dsvaluemark.setTextColor(getdsColor(Double.parseDouble(markvalue1), secondValue, thirdValue));
		dsvaluetext.setText(qdsvalue);
    	
	}
	

	/**
	 * Colours a value by tier: green below the second threshold, yellow from the second up to the
	 * third, red at or above the third. For example, 250 with thresholds 200/400 gives yellow.
	 * White remains only when every comparison is false, as for NaN.
	 */
	private int getdsColor(double ds,double secondValue,double thirdValue)
	{//电价水平值颜色展示
		int color=Color.WHITE;
		
		if(ds<secondValue)
		{
			color=Color.GREEN;
		}
		else if(ds>=secondValue && ds<thirdValue)
		{
			color=Color.YELLOW;
		}
		else if(ds>=thirdValue)
		{
			color=Color.RED;
		}
		return color;
		
	}	
}
