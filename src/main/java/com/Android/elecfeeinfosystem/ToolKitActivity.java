/*
 * Keeps a list of appliances and their energy results in the local SQLite table news_inf, and
 * shows it newest first in a ListView. Adding a row checks the four inputs, stores the name with
 * the product of power, hours and count, and reloads the list from a new query. Deleting removes
 * the row picked by tapping, and the total button adds up the stored values divided by 1000. db is
 * opened in onCreate and closed in onDestroy, while data, the adapter and selectitemindex are
 * rebuilt together each time inflateList runs.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToolKitActivity extends Activity {
	
	private ImageButton back,btn_calculate,buttondel,btn_add;
	private EditText edit_ydqname,edit_kw,edit_time,edit_number;
	private TextView countTextView;

	SQLiteDatabase db;
	ListView listView;
	List<HashMap<String, Object>> data;
	/**
	 * Position of the highlighted row, or -1 when no row is selected; it indexes data, so it is
	 * only valid until the list is next reloaded.
	 */
	private int selectitemindex=-1;
	/**
	 * Last tapped row view, kept so the next tap can repaint it black before highlighting another
	 * row.
	 */
	private View selectitemview=null;
	
	
protected void onCreate(Bundle savedInstanceState) {
	//隐藏标题栏
	super.onCreate(savedInstanceState);
	// The no-title feature must be requested before setContentView, or the platform rejects it.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	//输入法不顶起界面
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	setContentView(R.layout.activity_toolkit);
	
	// Created before init because inflateList clears and refills this list on the first query.
	data = new ArrayList<HashMap<String, Object>>();
	//打开或创建数据库
	db=SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()+"/dfzx.db3", null);
	
	init();
	}

private void init(){  //初始化
			 listView=(ListView)this.findViewById(R.id.listView_ydq);
			 btn_calculate=(ImageButton)findViewById(R.id.btn_calculate);
			 buttondel=(ImageButton)findViewById(R.id.btn_del);
			 btn_add=(ImageButton)findViewById(R.id.btn_add);
			 edit_kw=(EditText)findViewById(R.id.edit_kw);
			 edit_time=(EditText)findViewById(R.id.edit_time);
			 edit_number=(EditText)findViewById(R.id.edit_number);
			 edit_ydqname=(EditText)findViewById(R.id.ydqname);
			 countTextView=(TextView)findViewById(R.id.counttext);
			 //点击列表项选中或取消选中
			 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view,
			                int position, long id) {
			        	// Tapping the selected row again clears the selection: tap row 2 and it
			        	// turns gray with index 2, tap row 2 again and it turns black with index
			        	// -1.
			        	if(selectitemview!=null) selectitemview.setBackgroundColor(Color.BLACK);  //恢复原来的颜色
			    		if(selectitemindex==position){
			    			selectitemindex=-1;
			    			selectitemview=view;
			    			view.setBackgroundColor(Color.BLACK);
			    		}
			    		else{
			    			selectitemindex=position;
			    			selectitemview=view;
			    			view.setBackgroundColor(Color.GRAY);
			    		}
			            
			        }
			    });
			 
			 
			 
			 // On a first run the table is missing, so the query throws SQLiteException and the
			 // catch creates the table and queries again. Sorting by _id descending puts the
			 // newest record at position 0, so list positions match indexes in data.
			 try{   //尝试查询记录
				 	Cursor cursor=db.rawQuery("select * from news_inf order by _id desc", null);
			      //遍历结果
				 	inflateList(cursor);
			    }catch(SQLiteException se){
			    	//表不存在时创建记录表
			    	db.execSQL("create table news_inf(_id integer primary key autoincrement, news_title_name varchar(50), news_title varchar(50))");
			    	Cursor cursor=db.rawQuery("select * from news_inf order by _id desc", null);
				    //遍历结果
			    	inflateList(cursor);
			    }

			 
			 
			  
			 
			 buttondel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// Deletion needs a selected row and a non-empty list; otherwise only a hint
					// toast is shown.
					if(selectitemindex>=0&&data.size()>0){
									new AlertDialog.Builder(ToolKitActivity.this)
									.setTitle("删除")
									.setMessage("确定删除吗？")
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											//删除数据项，并刷新列表
											HashMap<String, Object> rowobj=data.get(selectitemindex);
											// _id is the string read from the cursor and is bound
											// as a query argument, so the row whose id matches is
											// deleted.
											delData(db,rowobj.get("_id"));
											Cursor cursor=db.rawQuery("select * from news_inf order by _id desc", null);
										    inflateList(cursor);
										}
										
									})
									.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
							}else{
								//未选中记录或列表为空
								Toast.makeText(ToolKitActivity.this, R.string.View8_tishi3, Toast.LENGTH_LONG).show();	
							}
				}
			});
			 
			 btn_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Input that is only spaces counts as empty, because each field is trimmed
					// before the check.
					if("".equals(edit_ydqname.getText().toString().trim())
							||"".equals(edit_kw.getText().toString().trim())
							||"".equals(edit_time.getText().toString().trim())||"".equals(edit_number.getText().toString().trim()) )
						{	
							Toast.makeText(ToolKitActivity.this, R.string.View8_tishi1, Toast.LENGTH_LONG).show();
					}
					else{
						String ydqname = edit_ydqname.getText().toString();
						// The values start at zero, so a field that fails to parse, such as a lone
						// ".", leaves zero behind and fails the positive check below.
						double kwnum=0,hnum=0,numbernum=0;
						try{
							kwnum=Double.parseDouble(edit_kw.getText().toString());
							hnum=Double.parseDouble(edit_time.getText().toString());
							numbernum=Double.parseDouble(edit_number.getText().toString());
						}catch(NumberFormatException e){
							//非数字输入（如单独的小数点）按无效值提示
						}
						// Zero or negative values are rejected with the hint toast and are not
						// saved.
						if(kwnum<=0||hnum<=0||numbernum<=0){
								Toast.makeText(ToolKitActivity.this, R.string.View8_tishi2, Toast.LENGTH_LONG).show();
						}else{
								// The value saved is kw × hours × count as a double string, so
								// inputs 1.5, 2 and 3 are stored as "9.0". If the table is
								// missing, the catch creates it and repeats the insert and the
								// reload.
								try{
									//添加数据表记录
								insertData(db,ydqname,""+kwnum*hnum*numbernum);
									//查询刚才插入的数据
								Cursor cursor=db.rawQuery("select * from news_inf  order by _id desc", null);
								//遍历结果
								inflateList(cursor);
								}
								catch(SQLiteException se){
								//创建记录表
								db.execSQL("create table news_inf(_id integer primary key autoincrement, news_title_name varchar(50), news_title varchar(50))");
								//添加数据表记录
								insertData(db,ydqname,""+kwnum*hnum*numbernum);
								//查询刚才插入的数据
								Cursor cursor=db.rawQuery("select * from news_inf order by _id desc", null);
								//遍历结果
								inflateList(cursor);
								}
								// The fields are cleared only after a valid record has been saved;
								// rejected input stays so the user can correct it.
								edit_ydqname.setText("");
								edit_kw.setText("");
								edit_time.setText("");
								edit_number.setText("");
						}
					}
				}
			});
			 
			 
			 btn_calculate.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						double countnum=0;
						for(int i=0;i<data.size();i++){
							// Each stored value is divided by 1000 and added up: rows "9.0" and
							// "500.0" give 0.009 + 0.5 = 0.509.
							double rowvalue=Double.parseDouble(data.get(i).get("qnum").toString())/1000;
							countnum = countnum + rowvalue;    
						}
						countTextView.setText(countnum+"");
					}
				});
			 
			 back=(ImageButton)findViewById(R.id.backbutton);
				
				//返回公共查询界面
				back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
								Intent intent=new Intent();
								intent.setClass(ToolKitActivity.this, PublicActivity.class);
								// CLEAR_TOP closes any activities above an existing PublicActivity
								// instead of stacking a new copy of it.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);	
								}
					});

			
	
		}
		
		/**
		 * Replaces the contents of data with the cursor's rows, attaches a new adapter, clears the
		 * selection and closes the cursor, so each caller must pass a freshly run query.
		 */
		private void inflateList(Cursor cursor){
				//清空列表
    			data.clear();
			 	//将遍历结果添加到data
			 	while(cursor.moveToNext()){
					//获取记录
					 String id = cursor.getString(cursor.getColumnIndex("_id"));
					 String news_title_name = cursor.getString(cursor.getColumnIndex("news_title_name"));
				  	 String news_title = cursor.getString(cursor.getColumnIndex("news_title"));
					 HashMap<String, Object> item = new HashMap<String, Object>();
					 item.put("_id", id);
					 // Only this display text is shown in the list; qnum keeps the raw stored
					 // value so the total can parse it.
					 item.put("news_title", "    您的用电器【"+news_title_name+"】能耗结果为："+news_title+"w");
					 item.put("qnum", news_title);
					 data.add(item);
			 	}
			 	//定义一个SimpleAdapter，用于将data组装
			 	SimpleAdapter adapter = new SimpleAdapter(
		            this,
					data//数据源
					,R.layout.line
				  	//将news_title映射到line的my_title
				 	,new String[] {"news_title"}   //从adapter中取相应的数据  顺序要与下列对应
				    ,new int[]{R.id.my_title} 
		        );
		        listView.setAdapter(adapter); 
		        // The rows have been rebuilt, so the old position may now point to a different
		        // record or past the end.
		        selectitemindex=-1;
		        cursor.close();
		}
			 
			 /**************************************************************************
			 *       插入一条记录
			 *       参数：db->数据库对象
			 *            titlename，title[插入记录字段]
			 **************************************************************************/
		private void insertData(SQLiteDatabase db,String titlename,String  title){
			     // Passing null for _id lets autoincrement assign the key; the two arguments bind,
			     // in order, to the name and value columns.
			     db.execSQL("insert into news_inf values(null ,?, ?)",  
			     new String[] {titlename,title});  
		}
			 /**************************************************************************
			 *       删除一条记录
			 *       参数：db->数据库对象
			 *            id[删除id号]
			 **************************************************************************/
		private void delData(SQLiteDatabase db,Object id){
			db.execSQL("delete from news_inf where _id=?",
			new Object[] {id});  
		}
		public void onDestroy(){
			super.onDestroy();
			//关闭时释放DB
			 if (db!=null && db.isOpen())
		     { 
		    	 db.close(); 
		     } 
			   
		}
		//重写onKeyDown，按返回键回到绑定界面
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// The Back key opens UserBindingActivity instead of closing this screen, and returning
			// true consumes the key event; other keys get the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				//返回到绑定界面
				Intent intent=new Intent();
				intent.setClass(ToolKitActivity.this,UserBindingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
