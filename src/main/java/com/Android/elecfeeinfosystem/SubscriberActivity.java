/*
 * Shows locally stored messages under four tabs. Tab index 0 to 3 becomes message type "1" to "4",
 * and that type is what gets queried from DBHelper. listItem is the single list backing the
 * SimpleAdapter, so every reload clears and refills it in place and then notifies the adapter.
 * Pull-to-refresh and load-more both reload the current tab after a 2-second delay on mHandler,
 * then onLoad stops the XListView indicators. Tapping a row opens a dialog with that message's
 * full text.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.Android.elecfeeinfosystem.entity.Message;
import com.Android.elecfeeinfosystem.util.DBHelper;
import com.elecfeemis.view.XListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 用户订阅消息Activity
 */
public class SubscriberActivity extends Activity implements XListView.IXListViewListener{
	
	private LinearLayout buttonGroup;
	private Button btnElecFee;
	private Button btnElecQuality;
	private Button btnElecAlert;
	private Button btnElecCommon;
	private ImageButton back;
	/**
	 * Holds 0 to 3 for the selected tab. onRefresh and onLoadMore read it and query type
	 * currentTabIndex+1.
	 */
	private int currentTabIndex = 0;
	/** 标注Listview的控件 */
	private XListView mListView;
	/**
	 * Must remain the same instance that was given to mAdapter, since the adapter reads this list
	 * directly. Each map has ItemTitle and ItemText, which are displayed, and ItemDetail, which
	 * only the dialog uses.
	 */
	private List<Map<String , Object>> listItem;
	private SimpleAdapter mAdapter;
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscriber);
		init();
		setClickLisenter();
		
		mListView = (XListView) findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		
        listItem = new LinkedList<Map<String, Object>>();
        // The from and to arrays are paired by position: ItemTitle goes to R.id.ItemTitle and
        // ItemText goes to R.id.ItemText.
        mAdapter = new SimpleAdapter(
				this, 
				listItem,
				R.layout.list_items,
				new String[]{"ItemTitle","ItemText"},
				new int[]{R.id.ItemTitle,R.id.ItemText}
				);
        mListView.setAdapter(mAdapter);
        
        mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		// Created in onCreate on the main thread, so the runnables posted in onRefresh and
		// onLoadMore run on the UI thread, where listItem and mAdapter are changed.
		mHandler = new Handler();
		
		// Loads type "1" first because currentTabIndex starts at 0.
		List<Message> msgList = DBHelper.getInstance().queryMessageByType("1");
		
		for(Message msg : msgList){
			Map<String, Object> map = new HashMap<String ,Object>();
			map.put("ItemTitle", msg.getCreateDate()+" ");
			// The preview is at most 10 characters followed by "...". Math.min keeps substring in
			// range for short text: "abc" gives "abc...", and a 25-character message gives its
			// first 10 characters plus "...".
			map.put("ItemText", msg.getContent().substring(0,Math.min(10, msg.getContent().length()))+"...");
			map.put("ItemDetail", msg.getContent());
			listItem.add(map);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passing null as the positive button's listener makes the button only close the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(SubscriberActivity.this);
				builder.setTitle("详细信息");
				builder.setPositiveButton("确定", null);
				// 列表首行为下拉刷新的头部视图，故位置减一
				builder.setMessage(listItem.get(position-1).get("ItemDetail").toString()).show();
				
			}
		});
	}
	
	//实现OK的下拉刷新
	@Override
	public void onRefresh() {
		// Waits 2000 ms, then replaces the list with the current tab's messages.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//清空缓冲
				listItem.clear();
				///加载数据
				List<Message> msgList = DBHelper.getInstance().queryMessageByType(String.valueOf(currentTabIndex+1));
				
				for(Message msg : msgList){
					Map<String, Object> map = new HashMap<String ,Object>();
					map.put("ItemTitle", msg.getCreateDate()+" ");
					map.put("ItemText", msg.getContent().substring(0,Math.min(10, msg.getContent().length()))+"...");
					map.put("ItemDetail", msg.getContent());
					listItem.add(map);
				}
				//好了之后改变UI
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	//实现OK上滑到底部的加载
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			// Reloads the whole current tab after the delay in place of appending rows, so the
			// list ends up the same as after a refresh.
			@Override
			public void run() {
				//清空缓冲
				listItem.clear();
				///加载数据
				List<Message> msgList = DBHelper.getInstance().queryMessageByType(String.valueOf(currentTabIndex+1));
				
				for(Message msg : msgList){
					Map<String, Object> map = new HashMap<String ,Object>();
					map.put("ItemTitle", msg.getCreateDate()+" ");
					map.put("ItemText", msg.getContent().substring(0,Math.min(10, msg.getContent().length()))+"...");
					map.put("ItemDetail", msg.getContent());
					listItem.add(map);
				}
				//好了之后改变UI
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * 
	* <p>Title:  onLoad</p>
	* <p>Description: 停止下拉刷新和上拉的进度条</p>
	 */
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Sets the fixed text "刚刚" as the last-refresh label.
		mListView.setRefreshTime("刚刚");
	}
	
	private void init(){
		buttonGroup = (LinearLayout) findViewById(R.id.subButtonGroup);
		btnElecFee = (Button)this.findViewById(R.id.btn_elecFee);
		btnElecQuality = (Button)this.findViewById(R.id.btn_elecQua);
		btnElecAlert = (Button)this.findViewById(R.id.btn_elecAlt);
		btnElecCommon = (Button)this.findViewById(R.id.btn_elecCom);
		back = (ImageButton) this.findViewById(R.id.backbutton);
	}
	
	private void setClickLisenter(){
		// 点击电费信息的监听事件
		btnElecFee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab handler runs the same steps: clear the list, set the tab index, set the
				// background, query, notify, and stop the indicators. Only the index, drawable and
				// type differ.
				clearListItem();
				// Set before querying so that later refresh and load-more calls reuse this tab's
				// type.
				currentTabIndex = 0;
				buttonGroup.setBackgroundResource(R.drawable.tab_sys_fee);
				List<Message> msgList = DBHelper.getInstance().queryMessageByType("1");
				for(Message msg : msgList){
					Map<String, Object> map = new HashMap<String ,Object>();
					map.put("ItemTitle", msg.getCreateDate()+" ");
					map.put("ItemText", msg.getContent().substring(0,Math.min(10, msg.getContent().length()))+"...");
					map.put("ItemDetail", msg.getContent());
					listItem.add(map);
				}
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		});
		// 点击用电质量信息的监听事件
		btnElecQuality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearListItem();
				currentTabIndex = 1;
				buttonGroup.setBackgroundResource(R.drawable.tab_sys_elec);
				List<Message> msgList = DBHelper.getInstance().queryMessageByType("2");
				for(Message msg : msgList){
					Map<String, Object> map = new HashMap<String ,Object>();
					// Tabs 2 to 4 pad the date with two spaces, while tab 1 and the refresh paths
					// use one.
					map.put("ItemTitle", msg.getCreateDate()+"  ");
					map.put("ItemText", msg.getContent().substring(0,Math.min(10, msg.getContent().length()))+"...");
					map.put("ItemDetail", msg.getContent());
					listItem.add(map);
				}
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		});
		// 点击报警信息的监听事件
		btnElecAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearListItem();
				currentTabIndex = 2;
				buttonGroup.setBackgroundResource(R.drawable.tab_sys_alarm);
				List<Message> msgList = DBHelper.getInstance().queryMessageByType("3");
				for(Message msg : msgList){
					Map<String, Object> map = new HashMap<String ,Object>();
					map.put("ItemTitle", msg.getCreateDate()+"  ");
					map.put("ItemText", msg.getContent().substring(0,Math.min(10, msg.getContent().length()))+"...");
					map.put("ItemDetail", msg.getContent());
					listItem.add(map);
				}
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		});
		// 点击公共信息的监听事件
		btnElecCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearListItem();
				currentTabIndex = 3;
				buttonGroup.setBackgroundResource(R.drawable.tab_sys_public);
				List<Message> msgList = DBHelper.getInstance().queryMessageByType("4");
				for(Message msg : msgList){
					Map<String, Object> map = new HashMap<String ,Object>();
					map.put("ItemTitle", msg.getCreateDate()+"  ");
					map.put("ItemText", msg.getContent().substring(0,Math.min(10, msg.getContent().length()))+"...");
					map.put("ItemDetail", msg.getContent());
					listItem.add(map);
				}
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		});
		/*点击头部返回键的监听事件*/
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SubscriberActivity.this, PublicActivity.class);
				// CLEAR_TOP brings an existing PublicActivity in the task forward and removes the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Synchronized on the activity. It empties listItem in place so mAdapter keeps the same list.
	 */
	private synchronized void clearListItem(){
		for(int i =0 ; i < listItem.size() ; i ++){
			for(Iterator<?> it = listItem.get(i).entrySet().iterator();it.hasNext();){
				listItem.get(i).remove(it.next());
			}
			listItem.remove(listItem.get(i));
		}
		// Leaves the list empty whatever the loop above removed.
		listItem.clear();
	}
}
