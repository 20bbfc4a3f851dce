package com.android.test.draglistview;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DragListActivity extends Activity implements NewItemFragment.OnNewItemAddedListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * group_list holds the distinct task values seen in the last load. orgnize_list and sms_list
	 * are history lists whose index 0 is always a marker string. device_list is replaced by the
	 * result MakeImage returns. no_sms_list collects names that had no usable number during a
	 * group send.
	 */
	private ArrayList<String> group_list, device_list, no_sms_list,
			orgnize_list, sms_list;
	private ArrayList<Integer> Original_Items_Id;
	/**
	 * Dropdowns for the new-group field (lpw), the rename field (lpw2), the organizer field (lpw3)
	 * and the SMS history (smslpw); each is rebuilt whenever its dialog opens.
	 */
	private ListPopupWindow lpw, lpw2, lpw3, smslpw;
	private Dialog pd;
	/**
	 * The item last tapped; the context menu header, editdata, delete_item, dialling and single
	 * SMS all read it without a null check, so a row must have been tapped first.
	 */
	private ToDoItem dt;
	private EditText etname, etstate, etremark;
	private TextView evname, evstate, evremark;
	/**
	 * name, state and remark are scratch values passed between findname, the dialogs and
	 * changnameA. A group_set of null, "全" or "" means no filter, and the prefs default is "全".
	 */
	private String name, state, remark,group_set = "全",orgnize_set;
	/**
	 * onid is the tapped row's 0-based index, shown to the user as onid + 1; xid is the row id
	 * parsed from the last insert URI.
	 */
	private int onid, xid;
	/**
	 * Static and public, so it outlives this instance; it holds the URI returned by the last
	 * insert, or null if that insert failed.
	 */
	public static Uri testURI;
	private ArrayAdapter<String> group_list_adapter, orgnize_list_adapter,
			no_sms_list_adapter, sms_list_adapter;
	private final String PREFERENCE_NAME = "survey_DragListActivity";
	private LoaderManager manager;
	private EditText evgroup, re_group, evorgnize;
	private ActionBar actionBar;
	/**
	 * Set in onCreate so getAppContext and the dialogs built with it refer to the most recently
	 * created instance.
	 */
	private static Context context;
	/**
	 * Becomes true once a scan result with at least one device has come back in onActivityResult.
	 */
	private boolean scanflag = false;
	/**
	 * smscon and onecon are the marker entries kept at index 0 of sms_list and orgnize_list;
	 * submitting exactly that text in a dialog clears the older half of the list instead of saving
	 * it.
	 */
	private String turn, sms_text, smscon = "短信内容列表清前半", onecon = "组方列表清前半",
			callNumber;
	private int orgnize_total;
	/**
	 * ondt is the database id of the tapped row. phone_mode picks what runs once permissions are
	 * granted: 2 runs edit_sms and 1 runs end_call_Phone. sms_mode 1 sends to one person and 2 to
	 * the whole list. Mode_Ble and Ble_Show_total are passed to MakeImage as the mode and number
	 * extras.
	 */
	private int ondt, phone_mode, Mode_Ble, sms_mode, Ble_Show_total;
	/**
	 * get_Phone_num declares a local variable of the same name, so lookups never change this
	 * field.
	 */
	boolean found_num_flag = false;
	/**
	 * Request code 124, which onRequestPermissionsResult matches to run the pending phone or SMS
	 * action.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	private GListView dragListView;
	private String call_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned first so getAppContext and later dialogs have an instance to use.
		context = this;
		manager = getLoaderManager();
		manager.initLoader(0, null, this);

		setContentView(R.layout.glist_main);

		todoItems = new ArrayList<ToDoItem>();
		Original_Items_Id = new ArrayList<Integer>();
		device_list = new ArrayList<String>();

		group_list = new ArrayList<String>();
		orgnize_list = new ArrayList<String>();
		sms_list = new ArrayList<String>();
		no_sms_list = new ArrayList<String>();

		// The markers go in before the saved entries are restored, and the loops below skip saved
		// copies of them, so index 0 holds the only marker.
		orgnize_list.add(onecon);
		sms_list.add(smscon);

		dragListView = (GListView) findViewById(R.id.g_drag_list);

		dragListAdapter = new DragListAdapter(this, todoItems);
		dragListView.setAdapter(dragListAdapter);
		dragListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the tapped row's index, item and database id in fields for the
						// menu handlers, then opens the context menu directly, so one tap leads
						// straight to the options. For id 0 the title reads as position 1.
						if (id >= -1) {
							onid = (int) id;
							actionBar = getActionBar();
							actionBar.setTitle("选择了第" + (onid + 1) + "位");
							dt = (ToDoItem) parent.getItemAtPosition(position);
							ondt = dt.getId();
							 dragListView.showContextMenu(); 
						}
					}
				});
		// A long press selects the pressed row as a tap does, which also opens the menu.
		dragListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						return parent.performItemClick(view, position, id);
					}
				});

		// The menu uses item ids 1 (edit), 2 (delete) and 5 (send); onContextItemSelected
		// dispatches on them, and the header repeats the 1-based position and name from the last
		// tap.
		dragListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {

							menu.setHeaderTitle("请点选相关序号" + (onid + 1) + ""
									+ "[" + dt.getName() + "]的操作选项");
							menu.add(1, 1, 1, "修改");
							menu.add(1, 2, 1, "删除");
							menu.add(1, 5, 1, "发名");

						
					}
				});

		// Reads back the state that onStop writes under the same preference file name.
		SharedPreferences sharedPreferences = getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		group_set = sharedPreferences.getString("up_group", "全");
		orgnize_set = sharedPreferences.getString("up_orgnize", "");
		// onStop saves the count as a string, hence parseInt. The default "0" applies before
		// anything has been saved. Worked example: saved [marker, "A"] gives size "2". Status_0
		// equals onecon and is skipped because the list already starts with it. Status_1 "A" is
		// appended, so the list comes back as [marker, "A"].
		orgnize_total = Integer.parseInt(sharedPreferences.getString( "in_orgnize_size", "0")); 
		String tr;
		for (int i = 0; i < orgnize_total; i++) { 
			tr = sharedPreferences.getString("Status_" + i, null);
			if (!onecon.equals(tr)) {
				orgnize_list.add(tr);
			}
		}
		 
		// The SMS history is restored the same way as the organizer list, from the keys
		// "Status_sms" + i, with saved copies of smscon skipped.
		int sms_list_total = Integer.parseInt(sharedPreferences.getString("up_sms_list_total", "0")); 
		String smstr;
		for (int i = 0; i < sms_list_total; i++) {
			smstr = sharedPreferences.getString("Status_sms" + i, null);
			if (!smscon.equals(smstr)) {
				sms_list.add(smstr);
			}
		}
		
	}

	/**
	 * Edit and delete get ondt, the row's database id, not its list position. Item 5 sends the
	 * tapped name and its 1-based position with mode 2. Handled items return false; only unknown
	 * ids reach the superclass.
	 */
	public boolean onContextItemSelected(MenuItem item) { 
		boolean result = false;
		switch (item.getItemId()) {
		case 1: 
			editdata(ondt);
			break;
		case 2: 
			delete_item(ondt); 
			break;
		case 5: 
			Mode_Ble = 2;
			GoBle(Mode_Ble, dt.getName(), onid + 1);
			break;
		default: 
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
		

	}

	/**
	 * Uses callNumber as left by get_Phone_num. ACTION_CALL places the call straight away, which
	 * needs the CALL_PHONE permission that query_phone_permission asks for.
	 */
	private void end_call_Phone() { 
		if (get_Phone_num(dt.getName())) {
			startActivity(new Intent(
					Intent.ACTION_CALL,
					Uri.parse("tel:" + callNumber)));
		} else {
			new AlertDialog.Builder(this)
					.setTitle("拨号异常")
					.setMessage(
							"号码本中没有查到序号" + (onid + 1) + "[" + dt.getName()
									+ "]的手机号码，无法拨号，请再检查或变换联系方式!")
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * Matches contacts whose display name contains xname anywhere (LIKE %xname%) and reads only
	 * the first match; for example "Wang" would match both "Wang Fang" and "Xiao Wang". callNumber
	 * is overwritten even when the number then fails validation. The method returns true only for
	 * a trimmed number accepted by isPhoneNumberValid, and false for a null cursor or no match.
	 */
	private boolean get_Phone_num(String xname) {
		boolean found_num_flag = false;

		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " LIKE ?", new String[] { "%" + xname + "%" }, null);

		if (cursor == null) {
			Log.i("TAG", "getPeople null");
		} else {
			Log.i("TAG", "getPeople cursor.getCount() = " + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				callNumber = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
						.trim();
				if (isPhoneNumberValid(callNumber))
					found_num_flag = true;
			}
			cursor.close();
		}
		return found_num_flag;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
	 * call permission is involved.
	 */
	public void callPhone(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phoneNum);
		intent.setData(data);
		startActivity(intent);
	}

	// 更信息更改方法(老的方法）
	public void OLDeditdata(final int k) {
		// Builds the same edit dialog as editdata, but on a full-width window of type
		// TYPE_SYSTEM_ALERT that is created from the application context.
		View view = View.inflate(getApplicationContext(),
				R.layout.edit_dialog, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getApplicationContext());

		// 按钮初从自定义view中获取
		final Button btn_ok = (Button) view.findViewById(R.id.btn_comfirm);
		final Button btn_no = (Button) view.findViewById(R.id.btn_cancel);

		// 输入框查
		etname = (EditText) view.findViewById(R.id.EditText01);
		etstate = (EditText) view.findViewById(R.id.EditText02);
		etremark = (EditText) view.findViewById(R.id.EditText03);

		builder.setView(view); // 自定义布局文件
		builder.setTitle("列表条目数据更改");
		builder.setIcon(R.drawable.ic_launcher);

		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Window window = alertDialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.onWindowAttributesChanged(layoutParams);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(false);
		alertDialog.show();

		// 更改时仍从数据库选取数据
		findname(k);
		// findname has just loaded the stored row into name, state and remark, so the fields show
		// database values rather than the list's text.
		etname.setText(name);
		etstate.setText(state); 
		etremark.setText(remark);

		// 确定按钮监听器
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了确定",
						Toast.LENGTH_SHORT).show();
				name = etname.getText().toString();
				state = etstate.getText().toString();
				remark = etremark.getText().toString();
				// The fields are copied into name, state and remark before changname, because
				// changnameA writes those fields rather than taking parameters.
				changname(k);
				// 更改数据
				alertDialog.dismiss(); // 关闭对话框
			}
		});

		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了取消",
						Toast.LENGTH_SHORT).show();
				alertDialog.dismiss(); // 关闭对话框
			}
		});
	}
	
	// 更信息更改方法（老方法）
	public void beditdata(final int k) {

		// Same load-edit-save flow as editdata, with a fixed title; here the fields are filled
		// before the dialog is shown.
		View view = View.inflate(this, R.layout.edit_dialog, null);
		final AlertDialog.Builder ab = new AlertDialog.Builder(this);

		// 按钮初从自定义view中获取
		final Button btn_ok = (Button) view.findViewById(R.id.btn_comfirm);
		final Button btn_no = (Button) view.findViewById(R.id.btn_cancel);

		// 输入框查
		etname = (EditText) view.findViewById(R.id.EditText01);
		etstate = (EditText) view.findViewById(R.id.EditText02); 
		etremark = (EditText) view.findViewById(R.id.EditText03);

		ab.setView(view); // 自定义布局文件
		ab.setTitle("列表条目数据更改");
		ab.setIcon(R.drawable.ic_launcher);

		// 从数据库选取数据
		findname(k);
		etname.setText(name);
		etstate.setText(state); 
		etremark.setText(remark);

		final AlertDialog alertDialog = ab.create();
		alertDialog.show();
		// 确定按钮监听器
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了确定",
						Toast.LENGTH_SHORT).show();
				name = etname.getText().toString();
				state = etstate.getText().toString();
				remark = etremark.getText().toString();
				changname(k);
				// 更改数据
				alertDialog.dismiss(); 
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了取消",
						Toast.LENGTH_SHORT).show();
				alertDialog.dismiss(); // 关闭对话框
			}
		});
	}

	// 更信息更改方法新方法
	public void editdata(final int k) {
		// k is a database row id (ondt), not a list position. OK copies the three fields back and
		// writes row k; Cancel only closes the dialog.
		View view = View.inflate(this, R.layout.edit_dialog, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 按钮初从自定义view中获取
		final Button btn_ok = (Button) view.findViewById(R.id.btn_comfirm);
		final Button btn_no = (Button) view.findViewById(R.id.btn_cancel);

		// 输入框查
		etname = (EditText) view.findViewById(R.id.EditText01);
		etstate = (EditText) view.findViewById(R.id.EditText02);
		 
		etremark = (EditText) view.findViewById(R.id.EditText03);

		builder.setView(view); // 自定义布局文件
		// For onid 2 the title shows 序号3, followed by the tapped name in brackets.
		builder.setTitle("更改序号" + (onid + 1) + "[" + dt.getName() + "]的数据");

		builder.setIcon(R.drawable.logo4);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// 更改时仍从数据库选取数据
		findname(k);
		etname.setText(name);
		etstate.setText(state);
		 
		etremark.setText(remark);

		// 确定按钮监听器
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = etname.getText().toString();
				state = etstate.getText().toString();
				 
				remark = etremark.getText().toString();
				changname(k);
				alertDialog.dismiss(); // 关闭对话框
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss(); // 关闭对话框
			}
		});
	}

	/**
	 * Queries the single row CONTENT_URI/k and copies its name, state and remark columns into the
	 * shared fields. It expects the row to exist and actionBar to have been set, which happens by
	 * a tap or a load.
	 */
	public void findname(int k) {

		Uri Furi = ContentUris.withAppendedId(ToDoContentProvider.CONTENT_URI,
				k);
		// 按主键k查询该行，get时必须给定相应的字段名和对应的getXXX方法
		ContentResolver cr = getContentResolver();
		Cursor Fcursor = cr.query(Furi, null, null, null, null);
		Fcursor.moveToFirst();
		int nameColumn = Fcursor.getColumnIndex("name");
		name = Fcursor.getString(nameColumn);

		int stateColumn = Fcursor.getColumnIndex("state");
		state = Fcursor.getString(stateColumn);

		int remarkColumn = Fcursor
				.getColumnIndex("remark");
		remark = Fcursor.getString(remarkColumn);

		Fcursor.close();
		actionBar.setTitle("选择了第" + (onid + 1) + "位，姓名是" + name);

	}

	/**
	 * The update goes first so that the reload started by changnameB reads the new values.
	 */
	public void changname(int t) {
		changnameA(t);
		changnameB();
	}

	/**
	 * Writes only name, state and remark from the shared fields, so the row's task (group) column
	 * is left alone. Save_New_Sort relies on this after setting those fields itself.
	 */
	public void changnameA(int t) {

		// 生成ContentValues对象 //key归纳
		ContentValues Cvalues = new ContentValues();
		Cvalues.put("name", name);
		Cvalues.put("state", state);
		Cvalues.put("remark", remark);

		Uri Curi = ContentUris.withAppendedId(ToDoContentProvider.CONTENT_URI,
				t);
		// 把要更改的数据在ContentValues对象描述出来 //数据库更新
		getContentResolver().update(Curi, Cvalues, null, null);
	}

	public void changnameB() {
		// 重新获取数据
		getLoaderManager().restartLoader(0, null, this);
		// The title shows the 1-based position and the new name.
		actionBar.setTitle("第" + (onid + 1) + "位姓名更改为：" + name);
	}

	// 删除条目
	public void delete_item(final int k) {

		// Shows the stored values of row k for confirmation; only the yes button deletes anything.
		View view = View.inflate(this, R.layout.delet_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 按钮初从自定义view中获取
		final Button b_yes = (Button) view.findViewById(R.id.btn_yes);
		final Button b_no = (Button) view.findViewById(R.id.btn_no);

		evname = (TextView) view.findViewById(R.id.da);

		evstate = (TextView) view.findViewById(R.id.db);
		
		evremark = (TextView) view.findViewById(R.id.dc);
		final AlertDialog alertDialog;
		builder.setView(view);
		builder.setTitle("拟删除序号" + (onid + 1) + "[" + dt.getName() + "]的数据");
		builder.setIcon(R.drawable.logo4);

		alertDialog = builder.create();
		alertDialog.show();

		// 从数据库选取数据
		findname(k);
		evname.setText(name);
		evstate.setText(state);
		evremark.setText(remark);

		// 确定按钮监听器
		b_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish_delete_item(k);
				alertDialog.dismiss(); // 关闭对话框

			}
		});
		b_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss(); // 关闭对话框
			}
		});
	}

	// 删除条目： 按主键删除
	public void finish_delete_item(final int k) {
		// Deletes by database id and restarts the loader. The notifyDataSetChanged below runs
		// before the reload arrives, and onLoadFinished notifies again with the reduced list.
		Uri deleteuri = ContentUris.withAppendedId(
				ToDoContentProvider.CONTENT_URI, k);
		getContentResolver().delete(deleteuri, null, null);
		getLoaderManager().restartLoader(0, null, this); // 重载表现
		dragListAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts MakeImage and passes mode and number as strings, so 3 becomes "3". group_set and
	 * orgnize_set are concatenated with "", so a null value arrives as the text "null". The name
	 * list comes from the adapter.
	 */
	public void GoBle(int mod, String nam, int num) {
		Intent intent1 = new Intent();
		intent1.setClass(DragListActivity.this, MakeImage.class);

		intent1.putExtra("mode", mod + "");
		intent1.putExtra("name", nam);
		intent1.putExtra("number", num + "");
		intent1.putExtra("group", group_set + "");
		intent1.putExtra("orgnize", orgnize_set + "");

		intent1.putStringArrayListExtra("namelist", dragListAdapter.SendBleNameList());
		startActivity(intent1);
	}

	/**
	 * The parameter ondt is not used; insertdata appends the field ondt to the URI instead.
	 */
	private void Insert(int ondt) {
		// 自视图中view控件获取
		View view = View.inflate(getApplicationContext(),
				R.layout.custom_dialog, null);
		// 让对话框显示一个自定义的view视图(对话框可以显示任意的视图)
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getApplicationContext());

		// 按钮初从自定义view中获取
		final Button btn_ok = (Button) view.findViewById(R.id.btn_comfirm);
		final Button btn_no = (Button) view.findViewById(R.id.btn_cancel);

		// 输入框查从自定义view获取
		etname = (EditText) view.findViewById(R.id.EditText01);
		etstate = (EditText) view.findViewById(R.id.EditText02);
		etremark = (EditText) view.findViewById(R.id.EditText03);

		builder.setView(view); // 自定义布局文件
		builder.setTitle("列表条目数据输入");
		builder.setIcon(R.drawable.ic_launcher);
		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// 输入时处理文本编辑框操作切换函数
		etname.addTextChangedListener(new JumpToState());
		etstate.addTextChangedListener(new JumpToRemark());

		Window window = alertDialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.onWindowAttributesChanged(layoutParams);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(false);
		// Shown before the button listeners are attached; the buttons are not clicked until after
		// this method returns.
		alertDialog.show();

		// 确定按钮监听器
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了OK",
						Toast.LENGTH_SHORT).show();
				name = etname.getText().toString();
				state = etstate.getText().toString();
				remark = etremark.getText().toString();

				// Values are passed in the order name, state, remark; insertdata writes them under
				// matching keys.
				insertdata(name, state, remark);

				alertDialog.dismiss(); // 关闭对话框
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了NO",
						Toast.LENGTH_SHORT).show();
				alertDialog.dismiss(); // 关闭对话框
			}
		});
	}

	/**
	 * Inserts at CONTENT_URI with the field ondt appended, then restarts the loader. No task value
	 * is written, so whether the row matches the current group filter depends on how the provider
	 * fills that column.
	 */
	public void insertdata(String data1, String data2, String data3) {

		ContentValues InsertValues = new ContentValues();
		InsertValues.put("name", data1);
		InsertValues.put("remark", data3);
		InsertValues.put("state", data2);

		Uri Curi = ContentUris.withAppendedId(ToDoContentProvider.CONTENT_URI,
				ondt);
		getContentResolver().insert(Curi, InsertValues);
		Toast.makeText(getApplicationContext(),
				"插入了序号第" + (onid + 1) + "条数据：:" + InsertValues.toString(),
				Toast.LENGTH_LONG).show();

		// 重新获取数据
		getLoaderManager().restartLoader(0, null, this);
		actionBar.setTitle("已在列表末添入新行，姓名是" + data1);
	}

	/**
	 * 处理文本编辑框自动跳转到下一个的类
	 */
	private class JumpToRemark implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires on every change that leaves exactly one character, including deleting down to
			// one.
			if (s.length() == 1) {
				etremark.requestFocus();
			}
			String str = s.toString();

			// 判断输入的字符串有没回车换行（同步窗口软键盘文本输入和显示）
			if (str.indexOf("\r") >= 0 || str.indexOf("\n") >= 0) {

				// 判断为回车或换行，就去掉回车/换行再在自身窗口显示
				etstate.setText(str.replace("\r", "").replace("\n", ""));

				// 自身窗口显示后就切确定窗口
				etremark.requestFocus();

				// 输入窗口变成测定后光标放到当前现实末端
				etremark.setSelection(etremark.getText().length());
			}
		}

	}

	/**
	 * Attached to the name field and works like JumpToRemark, but switches to the state field at
	 * three characters.
	 */
	private class JumpToState implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A three-character name is the point at which focus jumps; longer names can still be
			// typed after returning to the field.
			if (s.length() == 3) {
				etstate.requestFocus();
			}
			String str = s.toString();

			// 判断输入的字符串有没回车换行（同步窗口软键盘文本输入和显示）
			if (str.indexOf("\r") >= 0 || str.indexOf("\n") >= 0) {

				// 判断为回车或换行，就去掉回车/换行再在自身窗口显示
				etname.setText(str.replace("\r", "").replace("\n", ""));

				// 自身窗口显示后就切确定窗口
				etstate.requestFocus();

				// 输入窗口变成测定后光标放到当前现实末端
				etstate.setSelection(etstate.getText().length());
			}
		}

	}

	private DragListAdapter dragListAdapter = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the activity returns to the foreground, so rows changed while another
		// screen such as MakeImage was open are shown. restartLoader drops the previous load.
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * The same list object that dragListAdapter displays, which is why it is cleared and refilled
	 * in place and never replaced.
	 */
	private ArrayList<ToDoItem> todoItems; // 待投放的项目清单的条目

	/**
	 * Adds 24 sample items with ids 1 to 24 to the in-memory list only; nothing is written to the
	 * provider, and the next onLoadFinished clears them.
	 */
	public void initItem() {
		// Create a new ToDoItem and add it to the ArrayList
		// 条目数量,目前设置24条
		for (int i = 0; i < 24; i++) {
			ToDoItem newItem = new ToDoItem((i + 1), "姓名" + String.valueOf(i + 1),
					"在", "注" + String.valueOf(i + 1));
			todoItems.add(newItem);
		}
	}

	/**
	 * Inserts with no task column. The second path segment of the returned URI is parsed as the
	 * new id; for a path /items/17, get(1) is "17". A non-numeric segment makes parseInt throw.
	 */
	public void bonNewItemAdded(String newname, String newstate,
			String newremark) {

		// 使用ContentProvider插入数据库
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", newname);
		values.put("state", newstate);
		values.put("remark", newremark);

		testURI = cr.insert(ToDoContentProvider.CONTENT_URI, values);
		if (testURI != null) {
			
			String implistId = testURI.getPathSegments().get(1);
			 
			xid = Integer.parseInt(implistId);
			
			Toast.makeText(getApplicationContext(),
					"新录回车,压数，插入数据库,新添行号为：" + xid, Toast.LENGTH_LONG)//
					.show();
			
			manager.restartLoader(0, null, this);
		} else {
			actionBar.setTitle("添入失败");
		}
	}

	// 自定义接口， 用于Fragment和Activity间通信：Fragment录入新条目，
	// Activity 接收和处理
	@Override
	public void onNewItemAdded(String newname, String newstate,
			String newremark) {
		// Only null blocks the insert. The stored default "全" and an empty string both pass, and
		// the row is then saved with that text as its task.
		if (group_set == null) {

			actionBar = getActionBar();
			actionBar.setTitle("未录入，请先新建或选择会");
			Toast.makeText(this, "未录入，请先新建或选择会", Toast.LENGTH_LONG).show();
			determine_meeting();
		} else {
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			values.put("name", newname);
			values.put("state", newstate);
			values.put("remark", newremark);
			// The task column carries the group name; onLoadFinished compares it with group_set to
			// filter the list.
			values.put("task", group_set);
			testURI = cr.insert(ToDoContentProvider.CONTENT_URI, values);
			if (testURI != null) {

				String implistId = testURI.getPathSegments().get(1);
				// The id is only kept in xid; the list itself updates when the restarted loader
				// delivers.
				xid = Integer.parseInt(implistId);

				actionBar = getActionBar();
				actionBar.setTitle(group_set + "新添参会人名：" + newname);
				Toast.makeText(getApplicationContext(),
						group_set + "新添参会人名：" + newname, Toast.LENGTH_LONG).show();
				manager.restartLoader(0, null, this);
			} else {
				actionBar.setTitle("添入失败");
			}
		}
	}

	// AdapterView接口的接收和响应函数
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Selects every row and column with no filter or sort order, so grouping happens in
		// onLoadFinished and row order is whatever the provider returns.
		Loader<Cursor> loader = new CursorLoader(this,
				ToDoContentProvider.CONTENT_URI, null, null, null, null);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// getColumnIndexOrThrow makes a missing column fail here, before the lists are cleared.
		int keyidIndex = cursor
				.getColumnIndexOrThrow("_id");
		int keynameIndex = cursor
				.getColumnIndexOrThrow("name");
		int keystateIndex = cursor
				.getColumnIndexOrThrow("state");
		int keyremarkIndex = cursor
				.getColumnIndexOrThrow("remark");
		int keygroupIndex = cursor
				.getColumnIndexOrThrow("task");
		// 先清除列表内的项
		todoItems.clear();
		Original_Items_Id.clear();
		group_list.clear();
		while (cursor.moveToNext()) {
			if (group_set == null || group_set.equals("全")
					|| group_set.equals("")
					|| group_set.equals(cursor.getString(keygroupIndex))) {
				// _id is read once as text for the item and once as an int for Original_Items_Id,
				// keeping the two lists aligned index by index.
				ToDoItem newItem = new ToDoItem(Integer.parseInt(cursor
						.getString(keyidIndex)), cursor.getString(keynameIndex),
						cursor.getString(keystateIndex), cursor
								.getString(keyremarkIndex));
				todoItems.add(newItem);// loading from DB
				Original_Items_Id.add(cursor.getInt(keyidIndex));
			}
			String x = cursor.getString(keygroupIndex);
			boolean s = false;
			// A linear scan for duplicates keeps group_list in order of first appearance.
			for (String g : group_list)
				if (g.equals(x))
					s = true;
			if (!s) {
				group_list.add(x);
			}
		}

		dragListAdapter.notifyDataSetChanged();

		actionBar = getActionBar();
		// Uses the same three no-filter values as the loop, so the title matches what is listed.
		if (group_set == null || group_set.equals("全") || group_set.equals("")) {
			actionBar.setTitle("未定会名，显示全部名单");
			Toast.makeText(getApplicationContext(), "未定会名，显示全部名单",
					Toast.LENGTH_LONG).show();
		} else {
			actionBar.setTitle("当前会名：" + group_set);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.topble, menu);
		return true;
	}

	/**
	 * Sending to all names needs a non-empty list, and passes mode 4 with Ble_Show_total, which
	 * stays 0 until a device-shortage dialog sets it. The superclass result is returned in all
	 * cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_group:
            determine_meeting();// 修改会名和联系方式
            break;
       
		case R.id.action_allnamesend:  
			if (todoItems.size() == 0) {
				Toast toast = Toast.makeText(this, "名单为空，请先录入姓名", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
				
			} else {
				Mode_Ble = 4;
				GoBle(Mode_Ble, "秦始皇", Ble_Show_total);
			}
			break;
		case R.id.action_instructions:
			Introduction_to_use();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void Introduction_to_use() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("使用要点")
				.setMessage(
						"1.点选标题栏右侧主菜单：确定会名；\n" + "2.录入姓名，点拖条目右侧标识调整顺序；\n"
								+ "3.点击姓名的弹出菜单或主菜单选项操作;")
				.setCancelable(false)
				.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();

	}

	/**
	 * Like get_Phone_num but reads DATA1, with no trim and no validation. When no contact matches,
	 * callNumber keeps its previous value and that value is returned.
	 */
	private String getPhoneNum(String in_name) {
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.DATA1 };
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " LIKE ?", new String[] { "%" + in_name + "%" }, null);
		if (cursor == null) {
			Log.i("TAG", "getPeople null");
		} else {
			Log.i("TAG", "getPeople cursor.getCount() = " + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				callNumber = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
			}
			cursor.close();
		}
		return callNumber;
	}

	private void send_sms() { 
		// Single mode: dt's number is looked up and used immediately, because get_Phone_num leaves
		// it in callNumber.
		if (sms_mode == 1) {  
			if (get_Phone_num(dt.getName())) {
				sms(callNumber, sms_text);
				new AlertDialog.Builder(this).setTitle("短信正常")
						.setMessage("给序号" + (onid + 1) + "[" + dt.getName()
								+ "]的短信发送成功!").setPositiveButton("确定", null)
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("短信异常")
						.setMessage("号码本中没有查到序号" + (onid + 1) + "[" + dt.getName()
								+ "]的手机号码，短信未能发送!")
						.setPositiveButton("确定", null).show();
			}
		} 
		
		// Group mode: tries every listed name, counts the sends and collects names without a valid
		// number, then reports both in Result_Group_SMS.
		if (sms_mode == 2) { 
			no_sms_list.clear(); 
			int send_ok_num = 0;
			for (int n = 0; n < todoItems.size(); n++) {
				String sms_name = todoItems.get(n).getName();
				if (get_Phone_num(sms_name)) {
					sms(callNumber, sms_text);
					send_ok_num++;
				} else {
					no_sms_list.add(todoItems.get(n).getName());
				}
			}
			Result_Group_SMS(send_ok_num);
		} 
	}

	/**
	 * Over 70 characters, which is the single-part limit for UCS-2 encoded text such as Chinese,
	 * the text is split with divideMessage and each part sent as a separate message. Shorter texts
	 * go out as one message with no delivery callbacks.
	 */
	private void sms(String sms_num, String sms_text) { 
		SmsManager smsManager = SmsManager.getDefault();
		if (sms_text.length() > 70) {
			List<String> contents = smsManager.divideMessage(sms_text);
			for (String sms : contents) {
				smsManager.sendTextMessage(sms_num, null, sms, null, null);
			}
		} else {
			smsManager.sendTextMessage(sms_num, null, sms_text, null, null);
		}
	}

	/**
	 * Dialog with three fields: a new or chosen group name (evgroup), a rename target (re_group)
	 * and an organizer name (evorgnize). Each has a dropdown opened by tapping its right-hand
	 * icon, and the two group fields clear each other so only one is used.
	 */
	private void determine_meeting() {
		// 自视图中view控件获取
		View view = View.inflate(this, R.layout.build_group_orgnize,
				null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this);

		final TextView group_old = (TextView) view
				.findViewById(R.id.Old_group);
		
		if (group_set == null || group_set.equals("全")
				|| group_set.equals("")) {
			group_old.setText("现用会名：未确定");
		} else {
			group_old.setText("现用会名：" + group_set);
		}

		final TextView orgnize_old = (TextView) view
				.findViewById(R.id.Old_orgnize);
		// When orgnize_set is the marker text, neither branch runs and the label keeps its text
		// from the layout.
		if (orgnize_set == null || orgnize_set.equals("")) {
			orgnize_old.setText("现用组方名称：未确定");
		} else if (!orgnize_set.equalsIgnoreCase("组方列表清前半")) {
			orgnize_old.setText("现用组方名称：" + orgnize_set);
		}

		// 按钮初从自定义view中获取
		final Button group_yes = (Button) view
				.findViewById(R.id.group_comfirm);
		final Button group_no = (Button) view
				.findViewById(R.id.group_cancel);

		// 输入框
		evgroup = (EditText) view.findViewById(R.id.groupEdit);
		// Both group fields are filled before their text watchers are added below, so this prefill
		// does not clear the other field.
		evgroup.setText(group_set);
		re_group = (EditText) view.findViewById(R.id.Edit_old_group);
		re_group.setText(group_set);
		
		evorgnize = (EditText) view.findViewById(R.id.orgnizeEdit);
		// orgnize_set must be non-null here; the prefs default of "" covers the first run.
		if (!orgnize_set.equalsIgnoreCase("组方列表清前半")) {
			evorgnize.setText(orgnize_set);
		}

		lpw = new ListPopupWindow(this); // 参数为上下文
		// 为弹出窗口实现适配器

		lpw.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, group_list));
		// 设置参照的视图, ListPopupWindow 或出现在它的附近
		lpw.setAnchorView(evgroup);
		lpw.setModal(true);

		// 为应答弹出对话框设置监听器,一旦点击列表项，要做些什么？
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a group sets group_set at once, before OK is pressed; cancelling
				// afterwards keeps the choice, though the list is not reloaded.
				group_set = group_list.get(position);
				evgroup.setText(group_set);
				lpw.dismiss();
			}
		});
		// 设置触摸监听器
		evgroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// 当用户的手指离开触摸屏且点到下拉箭头时，弹出下拉窗口
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= (evgroup.getWidth() - evgroup
								.getCompoundDrawables()[2].getBounds().width())) {
					lpw.show();
					// Consuming only the icon tap lets every other touch reach the EditText for
					// normal editing.
					result = true;
				}
				return result;
			}
		});
		// 为输入框添加文本变化监听器：输入新会名时清空改名输入框
		evgroup.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing a new name empties the rename field, so the OK handler never sees both
				// filled.
				if (s.length() > 0) {
					re_group.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		////// 组方列表填写/////////////////////////////
		lpw3 = new ListPopupWindow(this); // 参数为上下文
		 
		// 为弹出窗口实现适配器

		lpw3.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, orgnize_list));
		// 设置参照的视图, ListPopupWindow 或出现在它的附近
		lpw3.setAnchorView(evorgnize);
		lpw3.setModal(true);
			
		// 为应答弹出对话框设置监听器,一旦点击列表项，要做些什么？
		lpw3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking only fills the field; orgnize_set changes when OK is pressed.
				evorgnize.setText(orgnize_list.get(position));
				lpw3.dismiss();
			}
		});
		// 设置触摸监听器
		evorgnize.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				// 当用户的手指离开触摸屏且点到下拉箭头时，弹出下拉窗口
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= (evorgnize.getWidth() - evorgnize
								.getCompoundDrawables()[2].getBounds().width())) {
					lpw3.show();
					result = true;
				}
				return result;
			}
		});
		////// 组方列表填写/////////////////////////////

		// 为输入框添加文本变化监听器：输入改名时清空新会名输入框
		re_group.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The mirror of the evgroup watcher: entering a rename target empties the new-name
				// field.
				if (s.length() > 0) {
					evgroup.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//// 修改会名下拉输入框////
		lpw2 = new ListPopupWindow(this); // 参数为上下文
		// 为弹出窗口实现适配器

		lpw2.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, group_list));
		// 设置参照的视图, ListPopupWindow 或出现在它的附近
		lpw2.setAnchorView(re_group);
		lpw2.setModal(true);

		// 为应答弹出对话框设置监听器,一旦点击列表项，要做些什么？
		lpw2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				re_group.setText(group_list.get(position));
				lpw2.dismiss();
			}
		});
		// 设置触摸监听器
		re_group.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				// 当用户的手指离开触摸屏且点到下拉箭头时，弹出下拉窗口
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= (re_group.getWidth() - re_group
								.getCompoundDrawables()[2].getBounds().width())) {
					lpw2.show();
					result = true;
				}
				return result;
			}
		});
		builder.setView(view); // 自定义布局文件
		builder.setTitle("建(转、改)会议(单位)和组方");
		builder.setIcon(R.drawable.logo4);
		final AlertDialog alertDialog = builder.create();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the dialog's EditTexts.
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.show();

		// 确定按钮监听器
		group_yes.setOnClickListener(new View.OnClickListener() {
			private String rename_group;
			@Override
			public void onClick(View v) {
				rename_group = re_group.getText().toString();
				group_set = evgroup.getText().toString();
				orgnize_set = evorgnize.getText().toString();
				
				if (group_set.equalsIgnoreCase("") && !rename_group.equalsIgnoreCase("")) {
					group_set = rename_group;
					for (int i = 0; i < todoItems.size(); i++) {
						int k = todoItems.get(i).getId();
						ContentValues Cvalues = new ContentValues();
						Cvalues.put("task", rename_group);
						Uri Curi = ContentUris.withAppendedId(ToDoContentProvider.CONTENT_URI,k);
						getContentResolver().update(Curi, Cvalues, null, null);
					}
				}
				
				if (orgnize_set == null) {// 如orgnize_set 为空, 不作处理
					
				} else {
					
					// Entering the marker only trims the history; the dialog stays open and no
					// reload runs, though group_set has already been overwritten above.
					if (orgnize_set.contentEquals("组方列表清前半")
							&& orgnize_list.size() > 1) {
						// Removes the oldest entry, index 1, while the list shrinks. For size 5 the
						// bound is 5/2+1 = 3 (integer division, so Math.round has nothing to
						// round), then 4/2+1 = 3: two calls take out original entries 1 and 2.
						// Index 0, the marker entry, is always kept.
						for (int i = 1; i < (Math.round(orgnize_list.size() / 2 + 1)); i++) {
							orgnize_list.remove(1);
						}

					} else {
						// Any other organizer text is appended if it is new, then the dialog
						// closes and the reload applies the new group filter.
						boolean found = false;
						for (int q = 0; q < orgnize_list.size(); q++) {
							turn = orgnize_list.get(q);
							if (orgnize_set.equals(turn)) {
								found = true;
								break;
							}
						}
						if (!found) {
							orgnize_list.add(orgnize_set);
						}

						actionBar = getActionBar();
						actionBar.setTitle("会名：" + group_set);
						Toast.makeText(getApplicationContext(), "会名：" + group_set,
								Toast.LENGTH_SHORT).show();
						alertDialog.dismiss(); // 关闭对话框

						go_reload();
					}
				}
			}
		});
		group_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了NO",
						Toast.LENGTH_SHORT).show();
				alertDialog.dismiss(); // 关闭对话框
			}
		});

	}
 
	/**
	 * Organizer-only dialog. On OK, orgnize_set takes the typed text, the title and toast show
	 * group_set, and the list reloads. It is shown once, made 80% opaque, then shown again.
	 */
	private void determine_orgnize() {
		// 自视图中view控件获取
		View view = View.inflate(getApplicationContext(),
				R.layout.build_orgnize, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getApplicationContext());

		final TextView group_old = (TextView) view
				.findViewById(R.id.Old_orgnize);
		if (orgnize_set == null)
			group_old.setText("现用组织方名：空");
		else
			group_old.setText("现用会名：" + orgnize_set);

		// 按钮初从自定义view中获取
		final Button group_yes = (Button) view
				.findViewById(R.id.orgnize_comfirm);
		final Button group_no = (Button) view
				.findViewById(R.id.orgnize_cancel);

		// 输入框查从自定义view获取
		evgroup = (EditText) view.findViewById(R.id.orgnizeEdit);
		// Looked up in the activity's own layout, not in the inflated dialog view.
		Spinner spinner = (Spinner) findViewById(R.id.orgnizeList);

		orgnize_list_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, orgnize_list);
		builder.setView(view); // 自定义布局文件
		builder.setTitle("建(选)组织方名称");
		builder.setIcon(R.drawable.ic_launcher);
		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Window window = alertDialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.onWindowAttributesChanged(layoutParams);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(false);
		alertDialog.show();

		// 确定按钮监听器
		group_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is a reference comparison, so it is true only when orgnize_set is the same
				// String object as the literal "".
				if (orgnize_set == "") {// 如orgnize_set 为空, 不作处理
				} else { 
					orgnize_set = evgroup.getText().toString();
				}

				actionBar = getActionBar();
				actionBar.setTitle("组织方名：" + group_set);
				Toast.makeText(getApplicationContext(), "组织方名：" + group_set,
						Toast.LENGTH_SHORT).show();
				alertDialog.dismiss(); // 关闭对话框

				go_reload();
			}
		});
		group_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了NO",
						Toast.LENGTH_SHORT).show();
				alertDialog.dismiss(); // 关闭对话框
			}
		});

		Window window_orgnize = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window_orgnize.getAttributes();
		lp.alpha = 0.8f; // 0.8为透明度
		window_orgnize.setAttributes(lp);
		alertDialog.show();//在最后设定，把前面的设定透明的对话框弹出

	}

	/**
	 * Restarting loader 0 runs onLoadFinished again, which applies the current group_set.
	 */
	protected void go_reload() { 
		// 重新获取数据
		manager.restartLoader(0, null, this);

	}

	// 找不到单元设备，仍显示清除和经认定过的单元，设备列表不足
	private void All_Name_Ble_Choice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("设备不足，还显示吗？");
		builder.setMessage("   单元设备数量(" + device_list.size() + ")少于需发送的姓名列表数量("
				+ todoItems.size() + ")，如确定显示会有部分姓名无处投送！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(context,
						"只能显示" + device_list.size() + "个单元", Toast.LENGTH_SHORT)
						.show();

				Ble_Show_total = device_list.size();
				Mode_Ble = 4;
				GoBle(Mode_Ble, "秦始皇", Ble_Show_total);
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialog = builder.show();
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.6f; // 透明度
		window.setAttributes(lp);
		alertDialog.show();
	}

	/**
	 * Same shortage prompt as All_Name_Ble_Choice, but confirming sends mode 3 instead of 4.
	 */
	private void All_Number_Ble_Choice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("设备不足，还显示吗？");
		builder.setMessage("   单元设备数量(" + device_list.size() + ")少于需发送的姓名列表数量("
				+ todoItems.size() + ")，如确定显示会有部分姓名无处投送！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(context,
						"只能显示" + device_list.size() + "个单元", Toast.LENGTH_SHORT)
						.show();

				Ble_Show_total = device_list.size();
				Mode_Ble = 3;
				GoBle(Mode_Ble, "秦始皇", Ble_Show_total);
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialog = builder.show();
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.6f; // 透明度
		window.setAttributes(lp);
		alertDialog.show();
	}

	/**
	 * Confirming starts a new scan through MakeImage with mode 0 and number 1.
	 */
	private void Scan_again() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("需要再次扫描吗？");
		builder.setMessage("   你已扫描并确认过蓝牙设备单元列表，如再次扫描，则记录的设备编号会变化。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				GoBle(0, "秦始皇", 1);
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialog = builder.show();
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.6f; // 透明度
		window.setAttributes(lp);
		alertDialog.show();

	}

	//返回页面的相应
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. RESULT_OK (-1) carries the scanned device list, and
		// result code 1 carries a "data_return" text reporting what was sent.
		switch (requestCode) {

		case 1:
			if (resultCode == Activity.RESULT_OK) {
				device_list = data.getStringArrayListExtra("devicelist");
				// An empty list counts as a failed scan and leaves scanflag unchanged.
				if (device_list.size() <= 0) {
					Toast.makeText(context, "不成功，请重新扫描", Toast.LENGTH_LONG)
							.show();
					actionBar = getActionBar();
					actionBar.setTitle("不成功，请重新扫描");
				} else {
					Toast.makeText(context,
							"返回扫描到的蓝牙单元数:" + device_list.size(),
							Toast.LENGTH_LONG).show();
					actionBar = getActionBar();
					actionBar.setTitle("蓝牙数:" + device_list.size());
					scanflag = true;
				}
			}
			if (resultCode == 1) { // 第二种方式已经发送过,返回提示
				String tem = data.getStringExtra("data_return");
				Toast.makeText(context, "已发送:" + tem, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the activity stored by the most recent onCreate, or null before any.
	 */
	public static Context getAppContext() {
		return DragListActivity.context;
	}

	/**
	 * Asks whether to keep the dragged order: OK writes it with Save_New_Sort, Cancel reloads from
	 * the provider, which restores the stored order.
	 */
	public void btn_saveOnClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("需要保存变动后的列表吗？");
		builder.setMessage("   如你已拖拽了原姓名条目，调整了列表排序，按'确定'保存，数据将记录入数据库，如按'取消',将会复位回原列表顺序。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Save_New_Sort();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Only_Refresh();
					}
				});
		AlertDialog alertDialog = builder.show();
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.6f; // 透明度
		window.setAttributes(lp);
		alertDialog.show();

	}

	/**
	 * Writes the content of dragged item i into the row whose id was at index i when loaded, so
	 * ids keep their slots and the content moves. With ids [4, 7, 9] loaded as A, B, C and dragged
	 * to C, A, B, row 4 gets C, row 7 gets A and row 9 gets B. A reload returning rows in the same
	 * id order then shows the new sequence.
	 */
	public void Save_New_Sort() {
		ArrayList<ToDoItem> GListView_Items = (ArrayList<ToDoItem>) dragListAdapter.arrayTitles;

		// Bounded by the loaded id count, so the adapter's list must have at least that many
		// items.
		for (int i = 0; i < Original_Items_Id.size(); i++) {

			ToDoItem GItem = GListView_Items.get(i);
			name = GItem.name;
			state = GItem.state;
			remark = GItem.remark;
			int t = Original_Items_Id.get(i).intValue();

			changnameA(t);

		}
		Toast.makeText(context, "已保存调整后的条目序列", Toast.LENGTH_LONG).show();

		manager.restartLoader(0, null, this); // 重载表现
	}

	public void Only_Refresh() {
		getLoaderManager().restartLoader(0, null, this); // 重载表现
	}

	@Override
	protected void onStop() { 
		SharedPreferences mySharedPreferences = getSharedPreferences( PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("up_group", group_set);
		editor.putString("up_orgnize", orgnize_set);
		// Counts are stored as strings to match the parseInt reads in onCreate. Keys beyond a
		// smaller new size stay in the file but are never read, because onCreate stops at the
		// stored count.
		editor.putString("in_orgnize_size", orgnize_list.size() + "");
		for (int i = 0; i < orgnize_list.size(); i++) {
			editor.remove("Status_" + i);
			editor.putString("Status_" + i, orgnize_list.get(i));

		}
		editor.putString("up_sms_list_total", sms_list.size() + "");
		for (int i = 0; i < sms_list.size(); i++) {
			editor.remove("Status_sms" + i);
			editor.putString("Status_sms" + i, sms_list.get(i));

		}
		// commit writes synchronously, so the values are on disk before the activity stops.
		editor.commit(); // 提交刷新数据
		super.onStop();
	}
 
	// 新式弹出对话框
	protected void old_edit_sms() {
		View view = View.inflate(getApplicationContext(),
				R.layout.edit_sms_text, null);
		AlertDialog.Builder buildersms = new AlertDialog.Builder(
				getApplicationContext());

		final EditText evsms = (EditText) view.findViewById(R.id.smsEdit);

		// 按钮初从自定义view中获取
		final Button sms_yes = (Button) view.findViewById(R.id.sms_comfirm);
		final Button sms_no = (Button) view.findViewById(R.id.sms_cancel);

		smslpw = new ListPopupWindow(this); // 参数为上下文
		// 为弹出窗口实现适配器

		smslpw.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, sms_list));
		// 设置参照的视图, ListPopupWindow 或出现在它的附近
		smslpw.setAnchorView(evsms);
		smslpw.setModal(true);

		// 为应答弹出对话框设置监听器,一旦点击列表项，要做些什么？
		smslpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A size of 1 means only the marker is left, so there is no history to pick.
				if (sms_list.size() == 1) {
					Toast toast = Toast.makeText(DragListActivity.this, "清完了!",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
				} else {
					evsms.setText(sms_list.get(position));
				}
				smslpw.dismiss();
			}
		});
		// 设置触摸监听器
		evsms.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				// 当用户的手指离开触摸屏且点到下拉箭头时，弹出下拉窗口
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= (evsms.getWidth() - evsms
								.getCompoundDrawables()[2].getBounds().width())) {
					smslpw.show();
					result = true;
				}
				return result;
			}
		});

		// 对话设规范化
		buildersms.setView(view);
		buildersms.setTitle("请编辑需发送的短信内容");
		buildersms.setIcon(R.drawable.logo4);
		// 短信编辑对话语句////////////////////////////////////////////
		final AlertDialog alertDialog = buildersms.create();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Window window = alertDialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.onWindowAttributesChanged(layoutParams);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(false);
 
		alertDialog.show();
		/////短信编辑对话语句///////////////////////////////////////////////////
		sms_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sms_text = evsms.getText().toString();
				if (sms_text == null || "".equals(sms_text.trim())) {
					Toast toast = Toast.makeText(DragListActivity.this, "短信内容为空，请重填选!",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
				} else {
					if (sms_text.contentEquals("短信内容列表清前半")
							&& sms_list.size() > 1) { 
						// Same shrinking-list loop as the group-name list. For size 4 the bound is
						// 3, then 3/2+1 = 2, so one remove(1) drops original entry 1. Entry 0, the
						// marker text, stays.
						for (int i = 1; i < (Math.round(sms_list.size() / 2 + 1)); i++) {
							sms_list.remove(1);
						}
						Toast toast = Toast.makeText(DragListActivity.this, "已清前半!",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 0, 0);
						toast.show();
					} else {
						boolean found = false;

						for (int q = 0; q < sms_list.size(); q++) {
							turn = sms_list.get(q);
							if (sms_text.equals(turn)) {
								found = true;
								break;
							}
						}
						if (!found) {
							sms_list.add(sms_text);
						}  

						alertDialog.dismiss(); // 关闭对话框
						send_sms();

					}

				}
			}
		});
		sms_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss(); // 关闭对话框
			}
		});

		Window window_group = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window_group.getAttributes();
		lp.alpha = 0.8f; // 0.8为透明度
		window_group.setAttributes(lp);
		alertDialog.show();
	}
	
	// 新式弹出对话框
	protected void edit_sms() { 

		View view = View.inflate(this, R.layout.edit_sms_text, null);
		AlertDialog.Builder buildersms = new AlertDialog.Builder(this);

		final EditText evsms = (EditText) view.findViewById(R.id.smsEdit);

		// 按钮初从自定义view中获取
		final Button sms_yes = (Button) view.findViewById(R.id.sms_comfirm);
		final Button sms_no = (Button) view.findViewById(R.id.sms_cancel);

		smslpw = new ListPopupWindow(this); // 参数为上下文
		// 为弹出窗口实现适配器
		smslpw.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, sms_list));
		// 设置参照的视图, ListPopupWindow 或出现在它的附近
		smslpw.setAnchorView(evsms);
		smslpw.setModal(true);

		// 为应答弹出对话框设置监听器,一旦点击列表项，要做些什么？
		smslpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (sms_list.size() == 1) {
					Toast toast = Toast.makeText(DragListActivity.this, "清完了!",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
				} else {
					evsms.setText(sms_list.get(position));
				}
				smslpw.dismiss();
			}
		});
		// 设置触摸监听器
		evsms.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				// 当用户的手指离开触摸屏且点到下拉箭头时，弹出下拉窗口
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= (evsms.getWidth() - evsms
								.getCompoundDrawables()[2].getBounds().width())) {
					smslpw.show();
					result = true;
				}
				return result;
			}
		});
		// 对话设规范化
		buildersms.setView(view);
		if (sms_mode == 1) {
			buildersms.setTitle("请编辑拟发送给序号" + (onid + 1) + "["
					+ dt.getName() + "]的短信内容");
		}
		if (sms_mode == 2) {
			buildersms.setTitle("请编辑拟群发的短信内容");
		}

		buildersms.setIcon(R.drawable.logo4);
		// 短信编辑对话语句////////////////////////////////////////////
		final AlertDialog alertDialog = buildersms.create(); 
		alertDialog.show();
		/////短信编辑对话语句///////////////////////////////////////////////////
		sms_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sms_text = evsms.getText().toString();
				if (sms_text == null || "".equals(sms_text.trim())) {
					Toast toast = Toast.makeText(DragListActivity.this, "短信内容为空，请重新填选!",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
				} else {
					if (!sms_text.contentEquals("短信内容列表清前半")) {

						boolean found = false;

						for (int q = 0; q < sms_list.size(); q++) {
							turn = sms_list.get(q);

							if (sms_text.equals(turn)) {
								found = true;

								break;
							}

						}
						if (!found) {
							sms_list.add(sms_text);
						}

						send_sms();
						alertDialog.dismiss(); // 关闭对话框
					} else {
						// With only the marker left there is nothing to trim. For size 6 the loop
						// bound is 4, then 3, then 3 again, so two entries are removed and the
						// marker plus the newest three remain.
						if (sms_list.size() != 1) {
							for (int i = 1; i < (Math
									.round(sms_list.size() / 2 + 1)); i++) {
								sms_list.remove(1);
							}
							Toast toast = Toast.makeText(
									DragListActivity.this, "已清空短信内容列表前半部分!",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP, 0, 0);
							toast.show();
						} else {
							Toast toast = Toast.makeText(DragListActivity.this,
									"已清完了!无历史短信数据了。", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP, 0, 0);
							toast.show();
						}

					}
				}
			}
		});
		sms_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss(); // 关闭对话框 
			}
		});
	}

	// 循环发短信
   protected void loop_sms() {
    // Unlike group mode in send_sms, nothing is validated or counted. Each send uses callNumber as
    // left by getPhoneNum, which keeps its previous value when a name has no contact.
    for (int i = 0; i < this.todoItems.size(); i++) {
       String sms_name = (this.todoItems.get(i)).getName();
       getPhoneNum(sms_name);
       sms(callNumber, sms_text);
      }
   }
	/**
	 * Accepts exactly 11 digits grouped 3-3-5 or 3-4-4, with optional parentheses around the first
	 * three and an optional dash or space between groups. "123 4567 8901" passes, and so does
	 * "12345678901", which fits both groupings. A 10-digit number or a leading "+" fails.
	 */
	private boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		/*
		 * 可接受的电话格式： 可以使用"("作为开头，紧接着三个数字，
		 * 可以使用")"，接着可以有"-"或空格，也可以没有；
		 * 其后为三位加五位数字，或四位加四位数字
		 */

		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		String expression1 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		CharSequence inputStr = phoneNumber;
		// 创建Pattern
		Pattern pattern = Pattern.compile(expression);
		// 将Pattern 以参数传入Matcher作Regular expression
		Matcher matcher = pattern.matcher(inputStr);

		// 创建Pattern2
		Pattern pattern2 = Pattern.compile(expression1);
		// 将Pattern 以参数传入Matcher作Regular expression
		Matcher matcher2 = pattern2.matcher(inputStr);
		if (matcher.matches() || matcher2.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * num is the number of successful sends. The failures are printed through the list's toString,
	 * for example [A, B], from no_sms_list as filled by send_sms.
	 */
	protected void Result_Group_SMS(int num) {
		// 新式弹出对话框
		View view = View.inflate(this, R.layout.result_gr_sms, null);

		AlertDialog.Builder builder_sms_result = new AlertDialog.Builder(this);

		// 控件从自定义view中获取
		final TextView result_sms = (TextView) view
				.findViewById(R.id.result_tips);
		final Button result_sms_yes = (Button) view
				.findViewById(R.id.sms_read_ok);

		builder_sms_result.setView(view);
		builder_sms_result.setTitle("群发短信的有关情况");
		builder_sms_result.setIcon(R.drawable.logo4);

		if (no_sms_list.size() == 0) {
			result_sms.setText("总共有" + todoItems.size() + "个姓名，全部成功地发送了短信");
		} else {
			result_sms.setText("      总共有" + todoItems.size() + "个姓名，其中"
					+ num + "个成功发送了短信，"
					+ "但有" + no_sms_list.size() + "个姓名，因查询不到手机号码，"
					+ "未能发送短信，具体名单如下：" + no_sms_list + "  请检查后补发!");
		}

		final AlertDialog alertDialog = builder_sms_result.create();

		alertDialog.show();
		result_sms_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss(); // 关闭对话框
			}
		});
	}

	/////////////// 申请权限/////////////////

	private void query_phone_permission() {
		List<String> permissionsNeeded = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
			permissionsNeeded.add("读取号码");

		if (!addPermission(permissionsList, Manifest.permission.SEND_SMS))
			permissionsNeeded.add("发送短信");
		if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
			permissionsNeeded.add("拨打电话");

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "你需要授权如下功能，否则无法继续";

				message = message + ": " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++) {
					message = message + ", " + permissionsNeeded.get(i);
				}

				showMessageOKCancel(message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								requestPermissions(
										permissionsList
												.toArray(new String[permissionsList
														.size()]),
										REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
							}
						});
				return;
			}
			requestPermissions(
					permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		} else { 
			if (phone_mode == 2)
				edit_sms();
			if (phone_mode == 1)
				end_call_Phone();
		}
	}

	/**
	 * Adds the permission when it is not granted. Returns false only when it is missing and
	 * shouldShowRequestPermissionRationale is false; otherwise it returns true.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	/**
	 * The negative button has no listener, so declining just closes the dialog without requesting
	 * anything.
	 */
	private void showMessageOKCancel(String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("确定授权", okListener)
				.setNegativeButton("不予授权", null).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
			// 请求被取消时结果数组为空
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
				if (phone_mode == 2)
					edit_sms();

				if (phone_mode == 1)
					end_call_Phone();

			} else {
				Toast.makeText(this, "你没有授权查号、发短信、拨号功能，程序无法继续运行，请退出!",
						Toast.LENGTH_LONG).show();
				// Permission Denied
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	private void showExitDialog01() {
		new AlertDialog.Builder(this).setTitle("标题")
				.setMessage("简单的消息提示框").setPositiveButton("确定", null).show();
	}

	/**
	 * Reaches into the toast's default view, assuming a LinearLayout whose first child is the
	 * TextView, to show the missing-number message in red 15sp text at the top of the screen.
	 */
	private void top_red_boast() {

		Toast toast = Toast.makeText(context,
				"号码本中没有查到" + dt.getName() + "的手机号码，无法拨号，请再检查或变换联系方式!",
				Toast.LENGTH_LONG);

		LinearLayout layout = (LinearLayout) toast.getView();
		TextView tv = (TextView) layout.getChildAt(0);
		tv.setTextSize(15);
		tv.setTextColor(Color.RED);

		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();

	}

}
