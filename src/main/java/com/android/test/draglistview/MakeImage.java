/*
 * Builds a name-plate picture on screen and turns it into panel bit-plane data. A base image is
 * picked by colour style and panel type and scaled to the panel's pixel size. Three text overlays
 * (name, group line, closing line) take their text, size, typeface, colour, visibility and dragged
 * position from spinners, seekbars, checkboxes and touch gestures; these settings are read from
 * the "survey_MakeImage" preferences in onCreate and written back in onStop. Sending runs confirm,
 * then the location permission check, then choose_goto_ble, then make_one_image_data. That
 * snapshots the overlay container, splits it in convertToBMW into a black-white and a red-white
 * bit plane held in static fields, and starts BleIntoStart with request code 6. In mode "4" each
 * result of that request moves now_send_num on and drives continue_loopsend through allname until
 * the serial 999 finishes the activity; mode "2" sends only the name on screen.
 */
package com.android.test.draglistview;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MakeImage extends Activity {
	private Button ok_confirm;   //图片生成确定按钮
	private Button ok_up_one;
	private Button ok_next_one;
	private Spinner choose_bottom_spinner;
	private Spinner choose_unit_spinner;
	private ImageView imageView; 
	private Spinner hmzx_spinner;
	private Spinner hmys_spinner;
	private Spinner mzzx_spinner;
	private Spinner mzys_spinner;
	private Spinner endzx_spinner;
	private Spinner endys_spinner;
	private EditText editname;
	private EditText editgroup;
	private EditText editend;
	private CheckBox cbx_group;
	private CheckBox cbx_orgnize;
	private TextView nameInImage;
	private TextView groupInImage;
	private TextView endInImage;
	private SeekBar groupseekBar;
	private TextView groupseekbartv;
	private SeekBar endseekBar;
	private TextView endseekbartv;
	private SeekBar nameseekBar;
	private TextView nameseekbartv;
	/**
	 * Drag offsets for the name (m), group (gm) and end (em) overlays. Each scroll event adds
	 * finger movement to them and clamps them so the overlay stays inside the image; they are
	 * never reset between drags.
	 */
	private float mDx, mDy, gmDx, gmDy, emDx, emDy;
	/**
	 * Overlay positions in view coordinates. onCreate loads them from preferences and applies them
	 * with setX/setY, each drag rewrites them, and SaveInData stores them again.
	 */
	private float Default_groupInImage_x, Default_groupInImage_y;
	private float Default_nameInImage_x, Default_nameInImage_y;
	private float Default_endInImage_x, Default_endInImage_y;
	/**
	 * Position and size of the base ImageView. The position is taken only at the first global
	 * layout; the size is refreshed again whenever either spinner swaps the base image.
	 */
	private float imagePositionX, imagePositionY;
	private float imageWidth, imageHeight;
	private Typeface typeface; // 字体
	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的
	private static Context context; // 本来的上下文环境
	/**
	 * Filled by convertToBMW as the last step of each conversion and packed into the BleIntoStart
	 * intent by make_one_image_data, so they always hold the most recently converted picture.
	 */
	private static byte[] blackWhiteData = null; // 手机上待发的图片的黑白的底层数据
	private static byte[] redWhiteData = null; // 手机上待发的图片的红白的底层数据
	private Bitmap bm = null;
	private Drawable dw = null;
	private Bitmap bitmap = null;
	int[] name_img_coordinates = new int[2];

	private String roger_mode;
	private String roger_name;
	/**
	 * Zero-based index into allname of the name shown; the intent's "number" extra is one-based
	 * and is reduced by one on entry.
	 */
	private int roger_number;
	private String roger_group;
	private String roger_orgnize;
	private int total;
	ArrayList<String> allname;

	/**
	 * These initial values only last until onCreate replaces them from preferences, whose own
	 * fallbacks are 50, 200 and 50 pixels.
	 */
	private float Default_Group_Text_Size = 50;
	private float Default_Name_Text_Size = 180;
	private float Default_End_Text_Size = 50;
	private String Default_Bottom_Color = "白";
	private String Default_Unit_Type = "小屏";
	private String Default_Group_Text_Type = "楷";
	private String Default_Group_Text_Color = "红";
	/**
	 * The jd factors convert between seekbar progress and pixel text size (size = progress ×
	 * factor). The unit spinner resets them for each panel type, so the same progress gives
	 * different sizes on different panels.
	 */
	private double zuwz = 1, zujd = 1.1; // 组名位置，精度
	private String Default_Name_Text_Type = "隶";
	private String Default_Name_Text_Color = "红";
	private double mingwz = 2.8, mingjd = 3.0; // 名字位置，精度
	private final String PREFERENCE_NAME = "survey_MakeImage";
	private String Default_End_Text_Type = "楷";
	private String Default_End_Text_Color = "红";
	private double endwz = 1, endjd = 1.1; // 组织位置，精度
	/**
	 * Target pixel size of the panel. The base image and the snapshot are both scaled to it, and
	 * convertToBMW picks its byte layout from the resulting width.
	 */
	private int styleWidth = 296, styleHeight = 128;
	private boolean scanflag = false; // 标志刚从scan来
	/**
	 * Both are raised after a gallery image is loaded as the base; outimageflag2 stops the "外"
	 * entry from opening the picker again, and every built-in base choice lowers it.
	 */
	private boolean outimageflag1 = false, outimageflag2 = false; // 外部图片
	private boolean isChecked_groupshow;
	private boolean isChecked_orgnizeshow;
	boolean b0 = true, b5 = true, b1 = true, b2 = true, b3 = true, b4 = true;
	private ArrayList<String> device_address_List; // 备发送列表中的设备地址列表
	private ArrayList<String> device_list; // 接收到的列表
	/**
	 * Byte length of each bit plane, set by convertToBMW from the snapshot size.
	 */
	private int image_array_num;
	/**
	 * Count sent to BleIntoStart as "list_total": 1 in mode "2", the full name count on the first
	 * send of mode "4", and the device list size after that.
	 */
	private int choose_num;
	/**
	 * Index into allname of the next name to send in mode "4"; it is updated from the "send_over"
	 * result of request 6, and the value 999 makes continue_loopsend finish the activity.
	 */
	private int now_send_num = 0; // 记录发送字串号
	private boolean only_one_show = false; // 只执行一次弹窗
	private ArrayList<String> choose_list;
	private ListPopupWindow chlpw;
	private EditText evtotal;
	private View containerView;
	private AlertDialog alertDialog1;
	private ActionBar actionBar;
	private DisplayMetrics dm;
	private int dtimageWidth;
	private int dtimageHeight;
	
	/**
	 * Scroll event counters, one per overlay; an overlay is moved only when its counter is a
	 * multiple of five.
	 */
	private int count = 0, gcount = 0, ecount = 0;
	/**
	 * Holds the last size toast so the next seekbar change can cancel it before showing its own.
	 */
	private Toast sizeToast; // 字号提示，新的替换旧的
	/**
	 * When true, onCreate skips the intent and rebuilds the name data from preferences; no shown
	 * code sets it to true.
	 */
	private boolean inside_rerun=false;
	private String sendname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// First run: the name data comes from the launching intent. "number" must parse as an
		// integer and "namelist" must be present, or these lines throw.
		if(!inside_rerun){
		Intent intent = getIntent();
		roger_mode = intent.getStringExtra("mode");
		roger_name = intent.getStringExtra("name");
		// For example, a "number" extra of "3" gives roger_number 2, the third entry of allname.
		roger_number = Integer.parseInt(intent.getStringExtra("number")) - 1;
		roger_group = intent.getStringExtra("group");
		roger_orgnize = intent.getStringExtra("orgnize");
		allname = intent.getStringArrayListExtra("namelist");
		total = allname.size();
		// Mode "4" walks the whole list, so it always starts from the first name whatever number
		// was passed.
		if (roger_mode.equals("4")) {
			roger_name=allname.get(0);
			roger_number=0;
		}
		}
		// The same preference file is read here and written by SaveInData, so layout choices
		// survive between runs.
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		// Rerun path: the name list is refilled from the "Status_0" to "Status_(n-1)" entries,
		// with n taken from "in_namelist_size" (fallback 2).
		if(inside_rerun){
			roger_mode=sharedPreferences.getString("mode", "4");
			roger_name=sharedPreferences.getString("name", "秦始皇");
			roger_number=Integer.parseInt(sharedPreferences.getString("number", "0"));
			roger_group=sharedPreferences.getString("group", "论坛会");
			roger_orgnize=sharedPreferences.getString("orgnize", "环保协会");
			total=Integer.parseInt(sharedPreferences.getString("in_namelist_size", "2"));
			allname.clear();
			int i;
			for (i = 0; i < total; i++) {
				allname.add(sharedPreferences.getString("Status_" + i, null));
			}
		}
		// Each setting falls back to a fixed default when the key is missing, for example a white
		// base on the "小屏" panel.
		Default_Bottom_Color = sharedPreferences.getString("up_Bottom_Color", "白");
		Default_Unit_Type = sharedPreferences.getString("up_Unit_Type", "小屏");
		Default_Group_Text_Size = sharedPreferences.getFloat("up_Group_Text_Size", 50);
		Default_Group_Text_Type = sharedPreferences.getString("up_Group_Text_Type", "楷");
		Default_Group_Text_Color = sharedPreferences.getString("up_Group_Text_Color", "红");
		Default_groupInImage_x = sharedPreferences.getFloat("up_groupInImage_x", 5);
		Default_groupInImage_y = sharedPreferences.getFloat("up_groupInImage_y", 16);
		Default_Name_Text_Size = sharedPreferences.getFloat("up_Name_Text_Size", 200);
		Default_Name_Text_Type = sharedPreferences.getString("up_Name_Text_Type", "隶");
		Default_Name_Text_Color = sharedPreferences.getString("up_Name_Text_Color", "红");
		Default_nameInImage_x = sharedPreferences.getFloat("up_nameInImage_x", 74);
		Default_nameInImage_y = sharedPreferences.getFloat("up_nameInImage_y", 42);
		Default_End_Text_Size = sharedPreferences.getFloat("up_End_Text_Size", 50);
		Default_End_Text_Type = sharedPreferences.getString("up_End_Text_Type", "楷");
		Default_End_Text_Color = sharedPreferences.getString("up_End_Text_Color", "红");
		Default_endInImage_x = sharedPreferences.getFloat("up_endInImage_x", 455);
		Default_endInImage_y = sharedPreferences.getFloat("up_endInImage_y", 230);
		isChecked_groupshow = sharedPreferences.getBoolean("in_Checked_groupshow", true);
		isChecked_orgnizeshow = sharedPreferences.getBoolean("in_Checked_orgnizeshow", true);
		device_address_List = new ArrayList<String>();
		choose_list = new ArrayList<String>();
		// The layout depends on the mode; both layouts must contain every view looked up below,
		// since the lookups are not null-checked.
		if (roger_mode.equals("2")) {
			setContentView(R.layout.image_with_text);
		}
		if (roger_mode.equals("4")) {
			setContentView(R.layout.build_all_name);
		}
		// The previous and next buttons step roger_number through allname and show that name in
		// the name field.
		ok_up_one = (Button) findViewById(R.id.up_one_button);
		ok_up_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redo_up_one();
			}
		});
		
		ok_next_one = (Button) findViewById(R.id.next_one_button);
		ok_next_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redo_next_one();
			}
		});
		  
		//////////////////////////////// 以下开始图片处理////////////////////////////////////////

		imageView = (ImageView) findViewById(R.id.writeText_img);
		editname = (EditText) findViewById(R.id.writeText_et);
		editgroup = (EditText) findViewById(R.id.writegroup_et);
		editend = (EditText) findViewById(R.id.writeEnd_et);
		nameInImage = (TextView) findViewById(R.id.writeText_image_tv);
		groupInImage = (TextView) findViewById(R.id.write_title_tv);
		endInImage = (TextView) findViewById(R.id.write_end_tv);
		containerView = findViewById(R.id.writeText_img_rl);
		nameseekbartv = (TextView) findViewById(R.id.textView1);
		nameseekBar = (SeekBar) findViewById(R.id.seekname);

		groupseekbartv = (TextView) findViewById(R.id.textView2);
		groupseekBar = (SeekBar) findViewById(R.id.seekgroup);
		endseekbartv = (TextView) findViewById(R.id.endtextView1);
		endseekBar = (SeekBar) findViewById(R.id.seekend);
		hmzx_spinner = (Spinner) findViewById(R.id.group_string_type);
		hmys_spinner = (Spinner) findViewById(R.id.group_string_color);
		mzzx_spinner = (Spinner) findViewById(R.id.name_string_type);
		mzys_spinner = (Spinner) findViewById(R.id.name_string_color);
		endzx_spinner = (Spinner) findViewById(R.id.end_string_type);
		endys_spinner = (Spinner) findViewById(R.id.end_string_color);
		ok_confirm = (Button) findViewById(R.id.ok_styple);

		if (outimageflag1) {
			choose_bottom_spinner.setSelection(2, true); // 底板图，上空下实
			outimageflag1 = false;
		}
		// ******************** 选择图片风格 *****************************
		choose_bottom_spinner = (Spinner) findViewById(R.id.floor_color_type);
		String[] mItems = getResources().getStringArray(R.array.string_floor_color_type);
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(MakeImage.this, 
				android.R.layout.simple_spinner_item, mItems);
		choose_bottom_spinner.setAdapter(_Adapter);
		_Adapter.notifyDataSetChanged(); // 动态刷新UI

		// Maps the stored base colour to its spinner position (白 0, 红 1, 上 2, 下 3, 双 4); any other
		// stored value leaves the spinner at its default position.
		if (Default_Bottom_Color.equalsIgnoreCase("白"))
			choose_bottom_spinner.setSelection(0);
		if (Default_Bottom_Color.equalsIgnoreCase("红"))
			choose_bottom_spinner.setSelection(1);
		if (Default_Bottom_Color.equalsIgnoreCase("上"))
			choose_bottom_spinner.setSelection(2);
		if (Default_Bottom_Color.equalsIgnoreCase("下"))
			choose_bottom_spinner.setSelection(3);
		if (Default_Bottom_Color.equalsIgnoreCase("双"))
			choose_bottom_spinner.setSelection(4);

		// Choosing a base style sets the panel size from the current unit type, scales the
		// matching drawable to that size and makes the view fill the screen width.
		choose_bottom_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				String[] colors = getResources().getStringArray(R.array.string_floor_color_type);

				// Every built-in style runs the same unit-type table; a unit type outside the
				// table keeps the previous styleWidth and styleHeight.
				if (colors[pos].equalsIgnoreCase("上")) {
					if (Default_Unit_Type.equalsIgnoreCase("微屏")) {
						styleWidth = 212;
						styleHeight = 104;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("微二")) {
						styleWidth = 250;
						styleHeight = 122;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("小屏")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					// "单2.9" has the same 296 × 128 size as "小屏"; the two differ only in the byte
					// layout chosen in convertToBMW.
					if (Default_Unit_Type.equalsIgnoreCase("单2.9")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中屏")) {
						styleWidth = 416;
						styleHeight = 240;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中方")) {
						styleWidth = 400;
						styleHeight = 300;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("大屏")) {
						styleWidth = 648;
						styleHeight = 480;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("超屏")) {
						styleWidth = 880;
						styleHeight = 528;
						outimageflag2 = false;
					}
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.up_red296_128)).getBitmap(),
									styleWidth, styleHeight));
				}
				if (colors[pos].equalsIgnoreCase("下")) {
					if (Default_Unit_Type.equalsIgnoreCase("微屏")) {
						styleWidth = 212;
						styleHeight = 104;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("微二")) {
						styleWidth = 250;
						styleHeight = 122;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("小屏")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("单2.9")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中屏")) {
						styleWidth = 416;
						styleHeight = 240;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中方")) {
						styleWidth = 400;
						styleHeight = 300;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("大屏")) {
						styleWidth = 648;
						styleHeight = 480;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("超屏")) {
						styleWidth = 880;
						styleHeight = 528;
						outimageflag2 = false;
					}
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.down_red296_128)).getBitmap(),
									styleWidth, styleHeight));
				}
				if (colors[pos].equalsIgnoreCase("双")) {
					if (Default_Unit_Type.equalsIgnoreCase("微屏")) {
						styleWidth = 212;
						styleHeight = 104;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("微二")) {
						styleWidth = 250;
						styleHeight = 122;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("小屏")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("单2.9")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中屏")) {
						styleWidth = 416;
						styleHeight = 240;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中方")) {
						styleWidth = 400;
						styleHeight = 300;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("大屏")) {
						styleWidth = 648;
						styleHeight = 480;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("超屏")) {
						styleWidth = 880;
						styleHeight = 528;
						outimageflag2 = false;
					}
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.doub_red296_128)).getBitmap(),
									styleWidth, styleHeight));
				}
				// "外" opens the gallery picker unless a picked image is already the base; the
				// picked image arrives later in onActivityResult under IMAGE_CODE.
				if (colors[pos].equalsIgnoreCase("外")) {
					if (!outimageflag2)
						setImage();
				}

				if (colors[pos].equalsIgnoreCase("白")) {
					if (Default_Unit_Type.equalsIgnoreCase("微屏")) {
						styleWidth = 212;
						styleHeight = 104;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("微二")) {
						styleWidth = 250;
						styleHeight = 122;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("小屏")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("单2.9")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中屏")) {
						styleWidth = 416;
						styleHeight = 240;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中方")) {
						styleWidth = 400;
						styleHeight = 300;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("大屏")) {
						styleWidth = 648;
						styleHeight = 480;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("超屏")) {
						styleWidth = 880;
						styleHeight = 528;
						outimageflag2 = false;
					}
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.white_base296_128)).getBitmap(),
									styleWidth, styleHeight));
				}
				if (colors[pos].equalsIgnoreCase("红")) {
					if (Default_Unit_Type.equalsIgnoreCase("微屏")) {
						styleWidth = 212;
						styleHeight = 104;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("微二")) {
						styleWidth = 250;
						styleHeight = 122;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("小屏")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("单2.9")) {
						styleWidth = 296;
						styleHeight = 128;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中屏")) {
						styleWidth = 416;
						styleHeight = 240;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("中方")) {
						styleWidth = 400;
						styleHeight = 300;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("大屏")) {
						styleWidth = 648;
						styleHeight = 480;
						outimageflag2 = false;
					}
					if (Default_Unit_Type.equalsIgnoreCase("超屏")) {
						styleWidth = 880;
						styleHeight = 528;
						outimageflag2 = false;
					}
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.red_base296_128)).getBitmap(),
									styleWidth, styleHeight));
				}
				// The chosen entry is kept so SaveInData can store it and the unit spinner can
				// redraw the same base style.
				Default_Bottom_Color = colors[pos];
				
				// The size is read before setImageMatchScreenWidth changes the layout params, so
				// these are the values from the previous layout pass.
				imageWidth = imageView.getWidth();
				imageHeight = imageView.getHeight();
				setImageMatchScreenWidth(imageView);
			}
			

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// **************** choose_bottom_spinner 结束 ****************

		// ******************** 选择使用图片 *****************************
		choose_unit_spinner = (Spinner) findViewById(R.id.list_unit_type);
		String[] umItems = getResources().getStringArray(R.array.string_list_unit_type);
		ArrayAdapter<String> u_Adapter = new ArrayAdapter<String>(MakeImage.this, android.R.layout.simple_spinner_item,
				umItems);
		choose_unit_spinner.setAdapter(u_Adapter);
		u_Adapter.notifyDataSetChanged(); // 动态刷新UI
		// Only five unit types are preselected here; a stored "微屏", "大屏" or "超屏" leaves the
		// spinner at its default position.
		if (Default_Unit_Type.equalsIgnoreCase("小屏"))
			choose_unit_spinner.setSelection(0, true);
		if (Default_Unit_Type.equalsIgnoreCase("单2.9"))
			choose_unit_spinner.setSelection(1, true);
		if (Default_Unit_Type.equalsIgnoreCase("微二"))
			choose_unit_spinner.setSelection(2, true);
		if (Default_Unit_Type.equalsIgnoreCase("中屏"))
			choose_unit_spinner.setSelection(3, true);
		if (Default_Unit_Type.equalsIgnoreCase("中方"))
			choose_unit_spinner.setSelection(4, true);

		// Choosing a panel type sets its pixel size and the three size factors, then redraws the
		// current base style at the new size. The text sizes already set are kept; the factors
		// only affect later seekbar moves.
		choose_unit_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				String[] unit_type = getResources().getStringArray(R.array.string_list_unit_type);
				if (unit_type[pos].equalsIgnoreCase("微屏")) {
					styleWidth = 212;
					styleHeight = 104;
					zujd = 0.41;
					mingjd = 1.265; // 根据像素精度经实际测试来比例修定
					endjd = 0.41;
				}
				if (unit_type[pos].equalsIgnoreCase("微二")) {
					styleWidth = 250;
					styleHeight = 122;
					zujd = 1.2;
					mingjd = 4.2; // 根据像素精度经实际测试来比例修定
					endjd = 1.2;
				}
				if (unit_type[pos].equalsIgnoreCase("小屏")) {
					styleWidth = 296;
					styleHeight = 128;
					zujd = 1.2;
					mingjd = 4.2; // 根据像素精度经实际测试来比例修定
					endjd = 1.2;
				}
				if (unit_type[pos].equalsIgnoreCase("单2.9")) {
					styleWidth = 296;
					styleHeight = 128;
					zujd = 1.2;
					mingjd = 4.2; // 根据像素精度经实际测试来比例修定
					endjd = 1.2;
				}
				if (unit_type[pos].equalsIgnoreCase("中屏")) {
					styleWidth = 416;
					styleHeight = 240;
					zujd = 1.2;
					mingjd = 4.5;
					endjd = 1.2;
				}
				if (unit_type[pos].equalsIgnoreCase("中方")) {
					styleWidth = 400;
					styleHeight = 300;
					zujd = 0.9;
					mingjd = 2.8;
					endjd = 0.9;
				}
				if (unit_type[pos].equalsIgnoreCase("大屏")) {
					styleWidth = 648;
					styleHeight = 480;
					zujd = 0.9;
					mingjd = 2.13;
					endjd = 0.9;
				}
				if (unit_type[pos].equalsIgnoreCase("超屏")) {
					styleWidth = 880;
					styleHeight = 528;
					zujd = 0.9;
					mingjd = 2.13;
					endjd = 0.9;
				}
				// Only the five built-in styles are redrawn; with "外" as the base, the image on
				// screen keeps its old scale.
				if (Default_Bottom_Color.equalsIgnoreCase("白"))
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.white_base296_128)).getBitmap(),
									styleWidth, styleHeight));
				if (Default_Bottom_Color.equalsIgnoreCase("红"))
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.red_base296_128)).getBitmap(),
									styleWidth, styleHeight));
				if (Default_Bottom_Color.equalsIgnoreCase("上"))
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.up_red296_128)).getBitmap(),
									styleWidth, styleHeight));
				if (Default_Bottom_Color.equalsIgnoreCase("下"))
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.down_red296_128)).getBitmap(),
									styleWidth, styleHeight));
				if (Default_Bottom_Color.equalsIgnoreCase("双"))
					imageView.setImageBitmap(
							zoomBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.doub_red296_128)).getBitmap(),
									styleWidth, styleHeight));
				
				// Stored after the redraw so SaveInData keeps it and the base spinner uses it for
				// the next size lookup.
				Default_Unit_Type = unit_type[pos];
				
				
				imageWidth = imageView.getWidth();
				imageHeight = imageView.getHeight();
				setImageMatchScreenWidth(imageView);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// **************** choose_unit_spinner 结束 ****************

		// 移动
		ViewTreeObserver vto = imageView.getViewTreeObserver();
		// 获取view后立即用OnGlobalLayoutListener获取view的位置与大小
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Runs once after the first layout to record where the base image sits; the drag
			// clamps use these values as the image bounds.
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver vto = imageView.getViewTreeObserver();
				// Removing the listener first keeps later layout passes, such as those after
				// setImageMatchScreenWidth, from moving the recorded position.
				vto.removeOnGlobalLayoutListener(this);
				imagePositionX = imageView.getX();
				imagePositionY = imageView.getY();
				imageWidth = imageView.getWidth();
				imageHeight = imageView.getHeight();
			}
		});

		// Each text field mirrors into its overlay as the user types; an empty field hides the
		// overlay, and any text shows it over a fully transparent background.
		editname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals(""))
					nameInImage.setVisibility(View.INVISIBLE);
				else {
					nameInImage.setVisibility(View.VISIBLE);
					nameInImage.setText(s);
					nameInImage.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		editgroup.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals(""))
					groupInImage.setVisibility(View.INVISIBLE);
				else {
					groupInImage.setVisibility(View.VISIBLE);
					groupInImage.setText(s);
					groupInImage.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//end
		editend.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals(""))
					endInImage.setVisibility(View.INVISIBLE);
				else {
					endInImage.setVisibility(View.VISIBLE);
					endInImage.setText(s);
					endInImage.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Each overlay passes every touch to its own gesture detector and returns true, so it
		// receives the whole gesture and its scroll callbacks move it.
		GestureDetector gestureDetector = new GestureDetector(this, new SimpleGestureListenerImpl());
		nameInImage.setX(Default_nameInImage_x);
		nameInImage.setY(Default_nameInImage_y);
		nameInImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		GestureDetector groupgestureDetector = new GestureDetector(this, new groupSimpleGestureListenerImpl());
		groupInImage.setX(Default_groupInImage_x);
		groupInImage.setY(Default_groupInImage_y);
		groupInImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				groupgestureDetector.onTouchEvent(event);
				return true;
			}
		});
		//end
		GestureDetector endgestureDetector = new GestureDetector(this, new endSimpleGestureListenerImpl());
		endInImage.setX(Default_endInImage_x);
		endInImage.setY(Default_endInImage_y);
		endInImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				endgestureDetector.onTouchEvent(event);
				return true;
			} // endonTouch
		}); // 移动
		// ******************** 会名字号 *****************************
		groupInImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, Default_Group_Text_Size);
		// The slider starts at the stored size divided by the factor, for example 50 / 1.1 gives
		// progress 45.
		groupseekBar.setProgress((int) (Default_Group_Text_Size / zujd));
		groupseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				groupseekbartv.setText("拖动停止");
				groupseekbartv.setTextColor(Color.GRAY); // 字体灰色
				groupseekbartv.setText("请按滑块调会名字大小");

				// Releasing the slider with an empty group field puts the progress back to zero,
				// which fires onProgressChanged again and shows the prompt.
				if (editgroup.length() == 0) {
					seekBar.setProgress(0); // 空时清零
					groupseekbartv.setText("请先录会名（单位）");
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				groupseekbartv.setText("开始拖动");

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// At the maximum, or with an empty field, the text size stays as it was; only the
				// label changes.
				if (seekBar.getProgress() == seekBar.getMax()) {
					groupseekbartv.setTextColor(Color.GREEN); // 字体绿色
					groupseekbartv.setText("字体已放最大了！");
				} else if (editgroup.length() == 0) {
					groupseekbartv.setText("请先录会名（单位）");
				} else {
					groupseekbartv.setText("当前进度：" + progress + "%");
					// For example, progress 60 with zujd 1.2 gives a 72-pixel group text, which is
					// also stored for SaveInData.
					float i = (float) (progress * zujd);
					groupInImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
					Default_Group_Text_Size = i;

					Toast toast = Toast.makeText(MakeImage.this, "会字大小：:" + Math.round(i), Toast.LENGTH_LONG);
					LinearLayout toastView = (LinearLayout) toast.getView();
					TextView tv = (TextView) toastView.getChildAt(0);
					tv.setTextSize(15);
					tv.setTextColor(Color.RED);
					toast.setGravity(Gravity.TOP, 0, 0);
					// Only one size toast is on screen at a time; the new one replaces the
					// previous one from any of the three sliders.
					if (sizeToast != null) sizeToast.cancel();
					sizeToast = toast;
					toast.show();
				}
			}
		});
		
		
		nameInImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, Default_Name_Text_Size);
		// For example, a stored 200-pixel name with mingjd 3.0 starts the slider at 66.
		nameseekBar.setProgress((int) (Default_Name_Text_Size / mingjd));
		nameseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (seekBar.getProgress() == seekBar.getMax()) {
					nameseekbartv.setTextColor(Color.GREEN); // 字体绿色
					nameseekbartv.setText("字体已放最大了！");
				} else if (editname.length() == 0) {
					nameseekbartv.setText("请先录入姓名"); // nameseekbartv与nameseekBar联动
				} else {
					nameseekbartv.setText("当前进度：" + progress + "%"); // nameseekbartv与nameseekBar联动
					// The name size is cut to a whole number, for example progress 66 with mingjd
					// 4.2 gives 277.2, stored as 277.
					int i = (int) (progress * mingjd);
					nameInImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
					Default_Name_Text_Size = i;
					// 以气泡提示当前字号
					Toast toast = Toast.makeText(MakeImage.this, "姓名字大小：:" + Math.round(i), Toast.LENGTH_LONG);
					LinearLayout toastView = (LinearLayout) toast.getView();
					TextView tv = (TextView) toastView.getChildAt(0);
					tv.setTextSize(15);
					tv.setTextColor(Color.RED);
					toast.setGravity(Gravity.TOP, 0, 0);
					if (sizeToast != null) sizeToast.cancel();
					sizeToast = toast;
					toast.show();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				nameseekbartv.setText("开始拖动");
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				nameseekbartv.setVisibility(View.VISIBLE);
				nameseekbartv.setTextColor(Color.GRAY);
				nameseekbartv.setText("请按滑块调姓名字大小");

				if (editname.length() == 0) {
					seekBar.setProgress(0); // 空时清零
					nameseekbartv.setText("请先录入姓名");
				}

			}
		});

		//end 组织表显,设置
		endInImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, Default_End_Text_Size);
		endseekBar.setProgress((int) (Default_End_Text_Size / endjd));
		endseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				endseekbartv.setText("拖动停止");
				endseekbartv.setTextColor(Color.GRAY); // 字体灰色
				endseekbartv.setText("请按滑块调落款字大小");

				if (editend.length() == 0) {
					seekBar.setProgress(0); // 空时清零
					endseekbartv.setText("请先录入落款");
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				endseekbartv.setText("开始拖动");

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (seekBar.getProgress() == seekBar.getMax()) {
					endseekbartv.setTextColor(Color.GREEN); // 字体绿色
					endseekbartv.setText("字体已放最大了！");
				} else if (editend.length() == 0) {
					endseekbartv.setText("请录入落款");
				} else {
					endseekbartv.setText("当前进度：" + progress + "%");
					float i = (float) (progress * endjd);
					endInImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
					Default_End_Text_Size = i;

					Toast toast = Toast.makeText(MakeImage.this, "组字大小：:" + Math.round(i), Toast.LENGTH_LONG);
					LinearLayout toastView = (LinearLayout) toast.getView();
					TextView tv = (TextView) toastView.getChildAt(0);
					tv.setTextSize(15);
					tv.setTextColor(Color.RED);
					toast.setGravity(Gravity.TOP, 0, 0);
					if (sizeToast != null) sizeToast.cancel();
					sizeToast = toast;
					toast.show();
				}
			}
		});
		// ******************** 会名字体与颜色 *******************************
		if (Default_Group_Text_Type.equalsIgnoreCase("楷")) {
			// The typeface field is shared by the three overlays; each block sets it just before
			// passing it to its own overlay, so its value after onCreate is the end text's font.
			hmzx_spinner.setSelection(0, true); // 自动选上respectively
			typeface = Typeface.createFromAsset(getAssets(), "kaitiziku.ttf");
		}
		if (Default_Group_Text_Type.equalsIgnoreCase("丽")) {
			hmzx_spinner.setSelection(1, true); // 自动选上respectively
			typeface = Typeface.createFromAsset(getAssets(), "liheiziku.ttf");
		}
		if (Default_Group_Text_Type.equalsIgnoreCase("隶")) {
			hmzx_spinner.setSelection(2, true); // 自动选上respectively
			typeface = Typeface.createFromAsset(getAssets(), "lisuziku.ttf");
		}
		if (Default_Group_Text_Type.equalsIgnoreCase("雅")) {
			hmzx_spinner.setSelection(3, true); // 自动选上respectively
			typeface = Typeface.createFromAsset(getAssets(), "yaheiziku.ttf");
		}
		groupInImage.setTypeface(typeface); // 设置会名表显字体
		hmzx_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Maps the group font entry to an asset file; an entry outside the four known ones
				// leaves t null for createFromAsset.
				String[] types = getResources().getStringArray(R.array.type1);
				String t = null;
				if (types[pos].equalsIgnoreCase("楷")) {
					t = "kaitiziku.ttf";
				}
				if (types[pos].equalsIgnoreCase("丽")) {
					t = "liheiziku.ttf";
				}
				if (types[pos].equalsIgnoreCase("隶")) {
					t = "lisuziku.ttf";
				}
				if (types[pos].equalsIgnoreCase("雅")) {
					t = "yaheiziku.ttf";
				}
				typeface = Typeface.createFromAsset(getAssets(), t); //////// 关键
				groupInImage.setTypeface(typeface); // 及时更新，否则会乱字
				Default_Group_Text_Type = types[pos];

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The stored colour selects both the spinner entry and the text colour; the listener is
		// attached afterwards, so these calls do not run it.
		if (Default_Group_Text_Color.equalsIgnoreCase("红")) {
			hmys_spinner.setSelection(0, true);
			groupInImage.setTextColor(Color.RED);
		}
		if (Default_Group_Text_Color.equalsIgnoreCase("黑")) {
			hmys_spinner.setSelection(1, true);
			groupInImage.setTextColor(Color.BLACK);
		}
		if (Default_Group_Text_Color.equalsIgnoreCase("白")) {
			hmys_spinner.setSelection(2, true);
			groupInImage.setTextColor(Color.WHITE);
		}
		hmys_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				String[] colors = getResources().getStringArray(R.array.color1);

				if (colors[pos].equalsIgnoreCase("红")) {
					groupInImage.setTextColor(Color.RED);
				}
				if (colors[pos].equalsIgnoreCase("黑")) {
					groupInImage.setTextColor(Color.BLACK);
				}
				if (colors[pos].equalsIgnoreCase("白")) {

					groupInImage.setTextColor(Color.WHITE);
				}
				Default_Group_Text_Color = colors[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// ******************* 姓名字体与颜色 ******************************
		if (Default_Name_Text_Type.equalsIgnoreCase("隶"))
			mzzx_spinner.setSelection(0, true); // 自动选上respectively
		if (Default_Name_Text_Type.equalsIgnoreCase("楷"))
			mzzx_spinner.setSelection(1, true); // 自动选上respectively
		if (Default_Name_Text_Type.equalsIgnoreCase("丽"))
			mzzx_spinner.setSelection(2, true); // 自动选上respectively
		if (Default_Name_Text_Type.equalsIgnoreCase("雅"))
			mzzx_spinner.setSelection(3, true); // 自动选上respectively
		if (Default_Name_Text_Type.equalsIgnoreCase("楷")) {
			typeface = Typeface.createFromAsset(getAssets(), "kaitiziku.ttf");
		}
		if (Default_Name_Text_Type.equalsIgnoreCase("丽")) {
			typeface = Typeface.createFromAsset(getAssets(), "liheiziku.ttf");
		}
		if (Default_Name_Text_Type.equalsIgnoreCase("隶")) {
			typeface = Typeface.createFromAsset(getAssets(), "lisuziku.ttf");
		}
		if (Default_Name_Text_Type.equalsIgnoreCase("雅")) {
			typeface = Typeface.createFromAsset(getAssets(), "yaheiziku.ttf");
		}
		nameInImage.setTypeface(typeface); // 及时更新，否则会乱字
		mzzx_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// The name font spinner uses its own array and order (隶 at position 0), unlike the
				// group and end spinners, which start with 楷.
				String[] types = getResources().getStringArray(R.array.type2);
				String t = null;
				if (types[pos].equalsIgnoreCase("隶")) {
					t = "lisuziku.ttf";
				}
				if (types[pos].equalsIgnoreCase("楷")) {
					t = "kaitiziku.ttf";
				}
				if (types[pos].equalsIgnoreCase("丽")) {
					t = "liheiziku.ttf";
				}
				if (types[pos].equalsIgnoreCase("雅")) {
					t = "yaheiziku.ttf";
				}
				typeface = Typeface.createFromAsset(getAssets(), t);
				nameInImage.setTypeface(typeface); // 及时更新，否则会乱字
				Default_Name_Text_Type = types[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if (Default_Name_Text_Color.equalsIgnoreCase("红")) {

			nameInImage.setTextColor(Color.RED);
			mzys_spinner.setSelection(0, true);
		}
		if (Default_Name_Text_Color.equalsIgnoreCase("黑")) {
			nameInImage.setTextColor(Color.BLACK);
			mzys_spinner.setSelection(1, true);
		}
		if (Default_Name_Text_Color.equalsIgnoreCase("白")) {
			nameInImage.setTextColor(Color.WHITE);
			mzys_spinner.setSelection(2, true);
		}
		mzys_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				String[] colors = getResources().getStringArray(R.array.color2);

				if (colors[pos].equalsIgnoreCase("红"))
					nameInImage.setTextColor(Color.RED);
				if (colors[pos].equalsIgnoreCase("黑"))
					nameInImage.setTextColor(Color.BLACK);
				if (colors[pos].equalsIgnoreCase("白"))
					nameInImage.setTextColor(Color.WHITE);
				Default_Name_Text_Color = colors[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// //////////////// 组织落款字体与颜色 /////////////////////////////////////////
		if (Default_End_Text_Type.equalsIgnoreCase("楷")) {
			endzx_spinner.setSelection(0, true); // 自动选上respectively
			typeface = Typeface.createFromAsset(getAssets(), "kaitiziku.ttf");
		}
		if (Default_End_Text_Type.equalsIgnoreCase("丽")) {
			endzx_spinner.setSelection(1, true); // 自动选上respectively
			typeface = Typeface.createFromAsset(getAssets(), "liheiziku.ttf");
		}
		if (Default_End_Text_Type.equalsIgnoreCase("隶")) {
			endzx_spinner.setSelection(2, true); // 自动选上respectively
			typeface = Typeface.createFromAsset(getAssets(), "lisuziku.ttf");
		}
		if (Default_End_Text_Type.equalsIgnoreCase("雅")) {
			endzx_spinner.setSelection(3, true); // 自动选上respectively
			typeface = Typeface.createFromAsset(getAssets(), "yaheiziku.ttf");
		}
		endInImage.setTypeface(typeface); // 设置组织表显字体及样式
		endzx_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The end font spinner reads the same type1 array as the group spinner, so their
				// positions map to the same fonts.
				String[] types = getResources().getStringArray(R.array.type1);
				String t = null;
				if (types[pos].equalsIgnoreCase("楷"))
					t = "kaitiziku.ttf";
				if (types[pos].equalsIgnoreCase("丽"))
					t = "liheiziku.ttf";
				if (types[pos].equalsIgnoreCase("隶"))
					t = "lisuziku.ttf";
				if (types[pos].equalsIgnoreCase("雅"))
					t = "yaheiziku.ttf";
				typeface = Typeface.createFromAsset(getAssets(), t); // 关键
				endInImage.setTypeface(typeface);
				Default_End_Text_Type = types[pos];

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (Default_End_Text_Color.equalsIgnoreCase("红")) {
			endInImage.setTextColor(Color.RED);
			endys_spinner.setSelection(0, true);
		}
		if (Default_End_Text_Color.equalsIgnoreCase("黑")) {
			endInImage.setTextColor(Color.BLACK);
			endys_spinner.setSelection(1, true);
		}
		if (Default_End_Text_Color.equalsIgnoreCase("白")) {
			endInImage.setTextColor(Color.WHITE);
			endys_spinner.setSelection(2, true);
		}
		endys_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				String[] colors3 = getResources().getStringArray(R.array.color3);

				if (colors3[pos].equalsIgnoreCase("红")) {
					endInImage.setTextColor(Color.RED);
				}
				if (colors3[pos].equalsIgnoreCase("黑")) {
					endInImage.setTextColor(Color.BLACK);
				}
				if (colors3[pos].equalsIgnoreCase("白")) {
					endInImage.setTextColor(Color.WHITE);
				}
				Default_End_Text_Color = colors3[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//
		// +++++++++++++++++++++++ 下面初置各项基本内容的值 ++++++++++++++++++++++++++++
		editname.setText(roger_name);
		// The literal string "null", or "全" for the group, counts as no value and leaves that
		// field empty, which hides its overlay.
		if (roger_group.equalsIgnoreCase("null") || roger_group.equalsIgnoreCase("全")) {
			editgroup.setText("");
		} else {
			editgroup.setText(roger_group);
		}
		if (roger_orgnize.equalsIgnoreCase("null")) {
			editend.setText("");
		} else {
			editend.setText(roger_orgnize);
		}
		/////////////// CheckBox控制快 /////////////////////////////
		cbx_group = (CheckBox) findViewById(R.id.group_show_check);
		// Checkbox states come from preferences and set the overlay's visibility before the
		// listener is attached.
		if (isChecked_groupshow) {
			cbx_group.setChecked(true); // 选中时显示会名
			groupInImage.setVisibility(View.VISIBLE);
		} else {
			cbx_group.setChecked(false); // 未选中时隐藏会名
			groupInImage.setVisibility(View.INVISIBLE);
		}

		cbx_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked_groupshow) {
				if (isChecked_groupshow) {
					groupInImage.setVisibility(View.VISIBLE);
				} else {
					groupInImage.setVisibility(View.INVISIBLE);
				}
				// The box is set to the state it already has, so the listener does not run again.
				cbx_group.setChecked(isChecked_groupshow);
			}
		});
		// CheckBOx2
		cbx_orgnize = (CheckBox) findViewById(R.id.orgnize_show_check);
		if (isChecked_orgnizeshow) {
			cbx_orgnize.setChecked(true); // 选中时显示落款
			endInImage.setVisibility(View.VISIBLE);
		} else {
			cbx_orgnize.setChecked(false); // 未选中时隐藏落款
			endInImage.setVisibility(View.INVISIBLE);
		}
		cbx_orgnize.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked_orgnizeshow) {
				if (isChecked_orgnizeshow) {
					endInImage.setVisibility(View.VISIBLE);
				} else {
					endInImage.setVisibility(View.INVISIBLE);
				}
				cbx_orgnize.setChecked(isChecked_orgnizeshow);
			}
		});

	}

	/**
	 * At the first name a toast is shown and nothing changes; otherwise the index drops by one and
	 * the name field, and with it the overlay, shows that entry.
	 */
	public void redo_up_one() {
		if (roger_number == 0) {
			Toast toast = Toast.makeText(getApplicationContext(), "已到头，现在是序号1的姓名", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
		} else {
			roger_number--;
			roger_name = allname.get(roger_number);
			editname.setText(roger_name);
		}
	}

	/**
	 * The last valid index is total - 1; with 5 names the button stops at index 4 and reports 序号5.
	 */
	public void redo_next_one() {

		if (roger_number == total - 1) {
			Toast toast = Toast.makeText(getApplicationContext(), "已到尾，现在是序号" + total + "的姓名", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
		} else {
			roger_number++;
			roger_name = allname.get(roger_number);
			editname.setText(roger_name);
		}

	}

	/**
	 * Opens the count dialog before the first send (serial 0); later calls go straight on to the
	 * next name.
	 */
	private void loopsend() {
		if (now_send_num == 0) {
			showList();
		} else {
			continue_loopsend();
		}
	}

	/**
	 * Serial 999 ends the activity. Any other serial must be a valid index into allname: it loads
	 * that name and converts and sends the picture.
	 */
	private void continue_loopsend() {
		
		if (now_send_num == 999) {
			finish();
		} else {
			roger_name = allname.get(now_send_num);
			editname.setText(roger_name);
			make_one_image_data();
		}
	}

	/**
	 * Starting point of sending; the send itself runs only once location permission is held.
	 */
	public void confirm(View view) {
		query_Permission();
	}

	/**
	 * Mode "2" sends the picture as it stands; mode "4" starts from the name at now_send_num.
	 */
	private void choose_goto_ble() {
		if (roger_mode.equals("2"))
			make_one_image_data();
		if (roger_mode.equals("4")) {
			continue_loopsend();
		}
	}

	// 生成当前图片的点阵数据并交给BleIntoStart发送
	public void make_one_image_data() {
		// Order matters: snapshot first, then conversion, which fills blackWhiteData and redWhiteData, then
		// packaging into the intent.
		Bitmap bm = loadBitmapFromView(containerView);
		// The snapshot is already at styleWidth × styleHeight, so the width seen by convertToBMW
		// selects the byte layout for the chosen panel.
		Bitmap bwr = convertToBMW(bm);
		Intent intent_back = new Intent();
		intent_back.setClass(MakeImage.this, BleIntoStart.class);
		// A single send always uses count 1 and serial 0.
		if (roger_mode.equals("2")) {
			choose_num = 1;
			now_send_num = 0;
		}
		// After the first list send, BleIntoStart gets back the device addresses it returned last
		// time, and the count becomes the size of that list.
		if (roger_mode.equals("4")) {
			if (now_send_num == 0) {
				choose_num = total;
			} else {
				choose_num = device_address_List.size();
				intent_back.putStringArrayListExtra("choosed_device_address_list", device_address_List);
			}
		}
		// Counts and the serial are sent as strings, and the result handler parses "send_over"
		// back with Integer.parseInt.
		intent_back.putExtra("list_total", "" + choose_num);
		intent_back.putExtra("mode", roger_mode);
		intent_back.putExtra("now_serial", "" + now_send_num);
		Bundle b = new Bundle();
		b.putByteArray("balck_white_data", blackWhiteData);
		b.putByteArray("red_white_data", redWhiteData);
		// The preview bitmap travels as a binder in the bundle rather than as a parcelled bitmap.
		b.putBinder("bitmap", new BitmapBinder(bwr));
		intent_back.putExtras(b);
		// Request code 6 is handled in onActivityResult, where a result code of 1 moves the send
		// sequence on.
		startActivityForResult(intent_back, 6);
		// 跳转至BleIntoStart
	}

	public void showList() {// 弹窗选择拟发送数量
		// Index i holds the text of i, so entries 1 to total give the choices "1" up to the name
		// count; above 20 names the popup list stays empty.
		String[] items20={"0","1","2","3","4","5","6","7","8","9","10","11",
				"12","13","14","15","16","17","18","19","20"};
		choose_list.clear();
		if(total<=20){
			for(int i=1;i<=total;i++){
				choose_list.add(items20[i]);
			}
		}
		
		// The dialog lets the user type or pick how many names to send; the field starts at the
		// full count.
		View view = View.inflate(getApplicationContext(), R.layout.choose_send_total, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		TextView choose_old = (TextView) view.findViewById(R.id.Old_total);
		choose_old.setText("现列表中的姓名总数是： " + total);
		Button total_yes = (Button) view.findViewById(R.id.choose_total_comfirm);
		Button total_no = (Button) view.findViewById(R.id.choose_total_cancel);
		evtotal = (EditText) view.findViewById(R.id.choose_total_Edit);
		evtotal.setText("" + total);
		// set popupwindow
		chlpw = new ListPopupWindow(MakeImage.this);
		chlpw.setAdapter(new ArrayAdapter<String>(MakeImage.this, android.R.layout.simple_list_item_1, choose_list));
		chlpw.setAnchorView(evtotal);// 设置弹出窗口参照的View
		chlpw.setModal(true);
		// 设置项单击监听
		chlpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = choose_list.get(position);
				evtotal.setText(item);
				chlpw.dismiss(); // 让弹出窗口消失
			}
		});
		// ..................................................................
		evtotal.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup opens only on a finger lift over the field's right-hand compound
				// drawable, so the layout must give the field such a drawable; other touches go to
				// normal text editing.
				boolean isclick = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// getCompoundDrawables()[2] 为输入框最右侧的图片
					if (event.getX() >= (evtotal.getWidth()
							- evtotal.getCompoundDrawables()[2].getBounds().width())) {// 触摸点落在最右侧图片上
						chlpw.show();// 显示弹出窗口
						isclick = true;
					}
				}
				return isclick;// isclick为真，表示该touch事件被消耗掉了
			}
		});
		// ..................................................................

		builder.setView(view);
		builder.setTitle("请确定拟发送数量");
		builder.setIcon(R.drawable.ic_launcher);
		AlertDialog alertDialog = builder.create();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the dialog receive soft keyboard
		// input.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Window window = alertDialog.getWindow();
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.onWindowAttributesChanged(layoutParams);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(false);
		alertDialog.show();
		///// YES按钮////////
		total_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-numbers and counts above the name total are rejected; for example with 5
				// names, "7" and "abc" clear the field and show a prompt, while "3" closes the
				// dialog and starts sending.
				if ((evtotal.getText().equals("")) || !isInteger(evtotal.getText().toString()) // 无填或填无效数字和超出总数
						|| Integer.parseInt(evtotal.getText().toString()) > total) {
					evtotal.setText("");
					evtotal.setHint("刚才字符无效，请重新填选有效数字");
					actionBar = getActionBar();
					actionBar.setTitle("所填字符无效，请重填!");
					Toast toast = Toast.makeText(getApplicationContext(), "所填字符无效，请重填!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
					toast.show();
				} else {
					// The typed count goes into choose_num, and continue_loopsend then sends the
					// name at the current serial, 0 on the first pass.
					choose_num = Integer.parseInt(evtotal.getText().toString());
					alertDialog.dismiss();
					continue_loopsend();
					actionBar = getActionBar();
					actionBar.setTitle(R.string.Edit_part); 

				}
			}
		});

		///// NO按钮////////
		total_no.setOnClickListener(new OnClickListener() {
			// Closes the dialog without sending; the serial stays where it was.
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "点击了NO", Toast.LENGTH_SHORT).show();
				alertDialog.dismiss();
			}
		});

		Window window_group = alertDialog.getWindow(); // 获取对话框当前的参数值
		WindowManager.LayoutParams lp = window_group.getAttributes();
		lp.alpha = 0.8f; // 透明度，0.0全透明；1.0不透明
		window_group.setAttributes(lp);
		alertDialog.show(); // 以上三句设置window透明度

	}

	// while image dragging,the point should fortress in the range of the
	// image!
	private float calPosition(float min, float max, float current) {

		// Clamps current into [min, max]; for example, with min -10 and max 40, 55 gives 40 and
		// -20 gives -10.
		if (current < min) {
			return min;
		} else if (current > max) {
			return max;
		}
		return current;
	}

	// 拖动姓名文字
	private class SimpleGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
		/**
		 * GestureDetector reports distanceX as the previous minus the current position, so
		 * subtracting it adds the finger's movement. The clamp bounds are the offsets that would
		 * put the overlay's left or top edge on the image's edge and its right or bottom edge on
		 * the image's far edge.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			count++;
			mDx -= distanceX;
			mDy -= distanceY;
			// can not move TextView outside the imageView
			mDx = calPosition(imagePositionX - nameInImage.getX(),
					imagePositionX + imageView.getWidth() - (nameInImage.getX() + nameInImage.getWidth()), mDx);
			mDy = calPosition(imagePositionY - nameInImage.getY(),
					imagePositionY + imageView.getHeight() - (nameInImage.getY() + nameInImage.getHeight()), mDy);
			// The accumulated offset is applied only on every fifth event, so the text jumps in
			// steps rather than following each move.
			if (count % 5 == 0) { // 降低move的频率，这样刷新就灵便了
				nameInImage.setX(nameInImage.getX() + mDx);
				nameInImage.setY(nameInImage.getY() + mDy);
			}
			// The current position is recorded on every event, moved or not, so SaveInData always
			// stores where the text actually is.
			Default_nameInImage_x = nameInImage.getX(); // 记录位置以便保存
			Default_nameInImage_y = nameInImage.getY();
			return true;
		}
	}

	// 拖动落款文字
	private class endSimpleGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Same drag logic as the name overlay, using the end overlay's own counter and offsets.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			ecount++;
			emDx -= distanceX;
			emDy -= distanceY;
			// can not move TextView outside the imageView
			emDx = calPosition(imagePositionX - endInImage.getX(),
					imagePositionX + imageView.getWidth() - (endInImage.getX() + endInImage.getWidth()), emDx);
			emDy = calPosition(imagePositionY - endInImage.getY(),
					imagePositionY + imageView.getHeight() - (endInImage.getY() + endInImage.getHeight()), emDy);
			if (ecount % 5 == 0) { // 降低move的频率，这样刷新就灵便了
				endInImage.setX(endInImage.getX() + emDx);
				endInImage.setY(endInImage.getY() + emDy);
			}
			Default_endInImage_x = endInImage.getX(); // 记录位置以便保存
			Default_endInImage_y = endInImage.getY();
			return true;
		}
	}

	// 会名拖动位置
	private class groupSimpleGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Same drag logic as the name overlay, using the group overlay's own counter and offsets.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			gcount++;
			gmDx -= distanceX;
			gmDy -= distanceY;
			// can not move TextView outside the imageView
			gmDx = calPosition(imagePositionX - groupInImage.getX(),
					imagePositionX + imageView.getWidth() - (groupInImage.getX() + groupInImage.getWidth()), gmDx);
			gmDy = calPosition(imagePositionY - groupInImage.getY(),
					imagePositionY + imageView.getHeight() - (groupInImage.getY() + groupInImage.getHeight()), gmDy);
			if (gcount % 5 == 0) { // 降低move的频率，这样刷新就灵便了
				groupInImage.setX(groupInImage.getX() + gmDx);
				groupInImage.setY(groupInImage.getY() + gmDy);
			}
			Default_groupInImage_x = groupInImage.getX(); // 记录位置以便保存
			Default_groupInImage_y = groupInImage.getY();
			return true;
		}

	}

	/**
	 * 缩放Bitmap至指定尺寸
	 * 
	 * @param bitmap
	 * @param targetWidth
	 * @param targetHeight
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
		// Scales each axis on its own, so the aspect ratio is not kept; for example 592 × 256 to
		// 296 × 128 scales both by 0.5, while 296 × 128 to 400 × 300 scales by 1.35 and about
		// 2.34.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) targetWidth / w);
		float scaleHeight = ((float) targetHeight / h);
		matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
		// Filtering is on, so the scaled pixels are blended; convertToBMW later snaps them back to
		// pure colours.
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	// 动自适应将Imageview缩放
	public void setImageMatchScreenWidth(ImageView imageView) {
		// Stretches the view to the full screen width and keeps the bitmap's ratio; for example, a
		// 1080-pixel screen and a 296 × 128 bitmap give a scale of about 3.65 and a height of 467.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
		if (null != bitmapDrawable) {
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (null != bitmap) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int defaultWidth = dm.widthPixels;
				float scale = (float) defaultWidth / (float) bitmap.getWidth();
				int defaultHeight = Math.round(bitmap.getHeight() * scale);
				dtimageWidth= defaultWidth;
				dtimageHeight= defaultHeight;
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = defaultWidth;
				params.height = defaultHeight;
				imageView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Asks for any image type; the chosen image is delivered to onActivityResult with IMAGE_CODE.
	 */
	private void setImage() {
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType(IMAGE_TYPE);
		startActivityForResult(getAlbum, IMAGE_CODE);
	}

	/**
	 * Draws the container, base image and overlays together, at its laid-out size, then scales the
	 * result to the panel size. The view must already be laid out, since a zero width or height
	 * makes Bitmap.createBitmap throw.
	 */
	public Bitmap loadBitmapFromView(View v) {
		Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		v.draw(canvas); // 这样就将矩形View控件上的内容画在canvas了
		returnedBitmap = zoomBitmap(returnedBitmap, styleWidth, styleHeight); // 缩放到所选屏的尺寸
		return returnedBitmap;
	}

	/**
	 * Makes two planes of one bit per pixel, each starting at all ones (0xFF), where a cleared bit
	 * marks a black pixel in the first and a red pixel in the second. The byte order and bit order
	 * depend on the width (and on "单2.9" at width 296). The return value is a preview whose pixels
	 * have been forced to pure black, red or white.
	 */
	public Bitmap convertToBMW(Bitmap bmp) { // 将图片转为黑白、红白两组点阵数据
		// A colour channel counts as on only when it is above 0x80, that is 129 to 255.
		int threshold = 0x80;
		byte bwtemp = ((byte) (0xFF)), rwtemp = (byte) 0xFF; // 默认白为全0xff
		int width = bmp.getWidth(); // 当前图片宽度
		int height = bmp.getHeight(); // 当前图片高度
		// Width 250 uses 16 bytes per column (128 rows), so a 122-row picture takes 250 × 16 =
		// 4000 bytes; other sizes use width × height / 8, for example 296 × 128 gives 4736.
		if (width == 250)
			image_array_num = 4000;
		else
			image_array_num = (width * height / 8);
		byte[] bwBuff = new byte[image_array_num]; // bwBuff字节数组用来存放转换后的黑白二值像素数据
		byte[] rwBuff = new byte[image_array_num]; // rwBuff字节数组用来存放转换后的红白二值像素数据
		int i;
		// Width 400 is stored row by row (50 bytes per row); every other width is stored column by
		// column (height / 8 bytes per column).
		if (width == 400) {
			for (i = 0; i < height; i++) {
				for (int j = 0; j < width / 8; j++) {
					bwBuff[i * width / 8 + j] = ((byte) 0xFF);
					rwBuff[i * width / 8 + j] = ((byte) 0xFF);
				}
			}
		} else if (width == 250) { // 每列按16字节存放
			for (i = 0; i < 250; i++) {
				for (int j = 0; j < 16; j++) {
					bwBuff[i * 16 + j] = ((byte) 0xFF);
					rwBuff[i * 16 + j] = ((byte) 0xFF);
				}
			}
		}

		else { // 非中方屏时
			for (i = 0; i < width; i++) { // 全部初置为白
				for (int j = 0; j < height / 8; j++) { // 高度的八分之一
					bwBuff[i * height / 8 + j] = ((byte) 0xFF);
					rwBuff[i * height / 8 + j] = ((byte) 0xFF);
				}
			}
		}

		// Pixels are read row by row, so index width × i + j is row i, column j.
		int[] pixels = new int[width * height]; // 保存所有的像素的数组，图片宽×高
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		for (i = 0; i < height; i++) {
			int j;
			for (j = 0; j < width; j++) {
				// The byte holding pixel (i, j) is loaded first so that other pixels' bits already
				// set in it are kept. For 296 × 128 outside "单2.9", pixel (0, 0) lands in byte 295
				// × 16 + 15 = 4735, and in "单2.9" it lands in byte 0. A width without a branch
				// reuses the byte loaded for the previous pixel.
				if (width == 212) {
					bwtemp = bwBuff[j * height / 8 + (height - 1 - i) / 8];
					rwtemp = rwBuff[j * height / 8 + (height - 1 - i) / 8];
				} else if (width == 250) {
					bwtemp = bwBuff[(width - 1 - j) * 16 + (127 - i) / 8];
					rwtemp = rwBuff[(width - 1 - j) * 16 + (127 - i) / 8];
				} else if (width == 296) {
					if (Default_Unit_Type.equalsIgnoreCase("单2.9")) {
						bwtemp = bwBuff[j * height / 8 + i / 8];
						rwtemp = rwBuff[j * height / 8 + i / 8];
					} else {
						bwtemp = bwBuff[(width - 1 - j) * height / 8 + (height - 1 - i) / 8];
						rwtemp = rwBuff[(width - 1 - j) * height / 8 + (height - 1 - i) / 8];
					}
				} else if (width == 416) {
					bwtemp = bwBuff[j * height / 8 + (height - 1 - i) / 8];
					rwtemp = rwBuff[j * height / 8 + (height - 1 - i) / 8];
				} else if (width == 400) {
					bwtemp = bwBuff[(height - 1 - i) * width / 8 + (width - 1 - j) / 8];
					rwtemp = rwBuff[(height - 1 - i) * width / 8 + (width - 1 - j) / 8];
				}

				// 拆出各颜色分量并二值化
				int grey = pixels[width * i + j];
				// The arithmetic shift carries the sign, so an opaque alpha becomes -1 and shifts
				// back to 0xFF000000; only fully opaque pixels can then equal Color.BLACK or
				// Color.RED.
				int alpha = grey & 0xFF000000;
				alpha = alpha >> 24;
				int r = (grey & 0xFF0000) >> 16;
				int g = (grey & 0xFF00) >> 8;
				int b = grey & 0xFF;
				// For example, opaque (200, 40, 30) snaps to (255, 0, 0), which equals Color.RED
				// and sets a red bit; (100, 100, 100) snaps to black.
				if (r > threshold)
					r = 255;
				else
					r = 0;
				if (b > threshold)
					b = 255;
				else
					b = 0;
				if (g > threshold)
					g = 255;
				else
					g = 0;
				pixels[width * i + j] = alpha << 24 | r << 16 | g << 8 | b;
				byte bwcon, rwcon; // 当前像素在字节中对应的位掩码
				// A black pixel clears only its bit in the black-white byte; a red pixel clears
				// only its bit in the red-white byte; any other snapped colour, such as yellow or
				// a semi-transparent pixel, becomes white and clears nothing.
				if (pixels[width * i + j] == Color.BLACK) {
					pixels[width * i + j] = Color.BLACK;
					// Width 400 takes the bit from the column (j % 8); "单2.9" takes it from the
					// row with the highest bit first (7 - i % 8); all others take it from the row
					// with the lowest bit first (i % 8).
					if (width == 400) {
						bwcon = (byte) (~(1 << (j % 8)));
					}

					else if (Default_Unit_Type.equalsIgnoreCase("单2.9")) {
						bwcon = (byte) ~(0x01 << (7 - i % 8));
					} else
						bwcon = (byte) ~(0x01 << (i % 8));
					rwcon = ((byte) 0xFF);
				} else {
					bwcon = ((byte) 0xFF);
					if (pixels[width * i + j] == Color.RED) { // 红点
						pixels[width * i + j] = Color.RED;
						if (width == 400) {
							rwcon = (byte) (~(1 << (j % 8)));
						}

						else if (Default_Unit_Type.equalsIgnoreCase("单2.9")) {
							rwcon = (byte) ~(0x01 << (7 - i % 8));
						} else
							rwcon = (byte) ~(0x01 << (i % 8));
					} else { // 非黑非红的点一律作白点
						pixels[width * i + j] = Color.WHITE;
						rwcon = ((byte) 0xFF);
					}
				}
				// The AND clears only the chosen bit, so the writes for other pixels of the same
				// byte build up over the loop.
				if (width == 212) {
					bwBuff[j * height / 8 + (height - 1 - i) / 8] = (byte) (bwtemp & bwcon);
					rwBuff[j * height / 8 + (height - 1 - i) / 8] = (byte) (rwtemp & rwcon);
				}

				else if (width == 250) {
					bwBuff[(width - 1 - j) * 16 + (127 - i) / 8] = (byte) (bwtemp & bwcon);
					rwBuff[(width - 1 - j) * 16 + (127 - i) / 8] = (byte) (rwtemp & rwcon);
				}

				else if (width == 296) {
					if (Default_Unit_Type.equalsIgnoreCase("单2.9"))
					{
						bwBuff[j * height / 8 + i / 8] = (byte) (bwtemp & bwcon);
						rwBuff[j * height / 8 + i / 8] = (byte) (rwtemp & rwcon);
					} else {
						bwBuff[(width - 1 - j) * height / 8 + (height - 1 - i) / 8] = (byte) (bwtemp & bwcon);
						rwBuff[(width - 1 - j) * height / 8 + (height - 1 - i) / 8] = (byte) (rwtemp & rwcon);
					}
				} else if (width == 416) {
					bwBuff[j * height / 8 + (height - 1 - i) / 8] = (byte) (bwtemp & bwcon);
					rwBuff[j * height / 8 + (height - 1 - i) / 8] = (byte) (rwtemp & rwcon);
				} else if (width == 400) {
					bwBuff[(height - 1 - i) * width / 8 + (width - 1 - j) / 8] = (byte) (bwtemp & bwcon);
					rwBuff[(height - 1 - i) * width / 8 + (width - 1 - j) / 8] = (byte) (rwtemp & rwcon);
				}

			}
		}
		// For widths 212, 416 and 400 the red plane is inverted, so red pixels end up as set bits;
		// for example 0xFB (one red pixel at bit 2) becomes 0x04.
		if (width == 212 || width == 416) { // 这些屏的红色数据需取反
			for (i = 0; i < width; i++) {
				for (int j = 0; j < height / 8; j++) {
					rwBuff[i * height / 8 + j] = (byte) ~(rwBuff[i * height / 8 + j]);
				}
			}
		}
		if (width == 400) {
			for (i = 0; i < height; i++) {
				for (int j = 0; j < width / 8; j++) {
					rwBuff[i * width / 8 + j] = (byte) ~(rwBuff[i * width / 8 + j]);
				}
			}
		}
		// Replaces the previous planes; make_one_image_data reads them straight after this call.
		blackWhiteData = bwBuff; // 点阵数据存入静态变量
		redWhiteData = rwBuff;
		// The preview has the panel size and only pure black, red and white pixels.
		Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
		return newBmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request code: IMAGE_CODE for the gallery pick, 1 for the scan result, 2
		// for a returned image bundle, and 6 for the end of a send.
		switch (requestCode) {
		// A successful pick shows the image as the base, scaled to the panel like the other bases,
		// and raises both flags. The base spinner is not refreshed from here.
		case IMAGE_CODE: // 从图库选图返回
			// Any result other than RESULT_OK only logs and shows a toast; the base image is left
			// as it was.
			ContentResolver resolver = getContentResolver();
			if (resultCode != RESULT_OK) { // RESULT_OK = -1
				Log.e("onActivityResult", "返回的resultCode出错");
				Toast.makeText(this, "图片浏览器返回的resultCode出错", Toast.LENGTH_LONG).show();
			} else {
				try {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					InputStream is = resolver.openInputStream(originalUri);
					dw = Drawable.createFromResourceStream(MakeImage.this.getResources(), null, is, "src", null);
					is.close();
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头
					cursor.moveToFirst();
					// The picked image is decoded again through MediaStore; a failure to read it
					// is caught as IOException and reported in a toast.
					bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					imageView.setImageBitmap(zoomBitmap(bm, styleWidth, styleHeight)); // 外部图片作底板
					outimageflag1 = true; // 输入已准备好标志
					outimageflag2 = true; // 输入已准备好标志
				} catch (IOException ie) {
					Log.e("getImg", ie.toString());
					Toast.makeText(this, "读取图片出错", Toast.LENGTH_LONG).show();

				}
			}
			break;

		case 1: // 扫描
			if (resultCode == RESULT_OK) {
				device_list=data.getStringArrayListExtra("devicelist");
				if (device_list.size() <= 0) {
					Toast.makeText(context, "不成功，请重新扫描", Toast.LENGTH_SHORT).show();
					actionBar = getActionBar();
					actionBar.setTitle("不成功，请重新扫描");
				} else {
					Toast toast = Toast.makeText(context, "搜索到:" + device_list.size() + "个蓝牙单元设备", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					actionBar = getActionBar();
					actionBar.setTitle("搜索到蓝牙数:" + device_list.size());
					scanflag = true;
				}
			}
			// 点击“确定”后回传的字符
			if (resultCode == 1) {
				// A result code of 1 reports what was sent and then runs onCreate again, which
				// rebuilds the layout, views and listeners.
				String tem = data.getStringExtra("data_return");
				Toast.makeText(context, "已发送:" + tem, Toast.LENGTH_SHORT).show();
				this.onCreate(null);
			}
			break;
		// Copies the two byte planes and the bitmap binder out of the returned extras into a new
		// Bundle.
		case 2:
			if (resultCode == (RESULT_OK)) {
				Bundle b_back = data.getExtras();
				Bundle b_send = new Bundle();
				b_send.putByteArray("balck_white_data", b_back.getByteArray("balck_white_data"));
				b_send.putByteArray("red_white_data", b_back.getByteArray("red_white_data"));
				b_send.putBinder("bitmap", b_back.getBinder("bitmap"));
			}
			break;
		// A result code of 1 means a send finished; "send_over" gives the next serial and the
		// extras give the device address list used for later sends.
		case 6:
			if (resultCode == 1) {
				now_send_num = Integer.parseInt(data.getStringExtra("send_over"));
				device_address_List.clear();
				device_address_List = data.getStringArrayListExtra("choosed_device_address_list");
				
				
				if (roger_mode.equals("2")) {
					Toast toast = Toast.makeText(MakeImage.this, "姓名：" + roger_name + " 已完成发送!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					// Single mode moves the serial back by one after the toast.
					now_send_num--;
				}
				// List mode shows progress in the action bar and goes straight on to the name at
				// the new serial, or finishes when it is 999.
				if (roger_mode.equals("4")) {
					
					
					actionBar = getActionBar();
					actionBar.setTitle("已完成第" + now_send_num + "个，单元表长" + device_address_List.size());
					continue_loopsend();
					
				}
			}
			break;

		default:
			break;
		}// 主switch_case结束
	}

	@Override
	protected void onStop() {
		// Settings are saved every time the activity stops, before the superclass call.
		SaveInData();
		super.onStop();
	}

	/**
	 * Writes the layout settings under the same "up_" keys that onCreate reads, plus the name data
	 * and checkbox states.
	 */
	protected void SaveInData() {
		SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("up_Bottom_Color", Default_Bottom_Color);
		editor.putString("up_Unit_Type", Default_Unit_Type);
		editor.putFloat("up_Group_Text_Size", Default_Group_Text_Size);
		editor.putString("up_Group_Text_Type", Default_Group_Text_Type);
		editor.putString("up_Group_Text_Color", Default_Group_Text_Color);
		editor.putFloat("up_groupInImage_x", Default_groupInImage_x);
		editor.putFloat("up_groupInImage_y", Default_groupInImage_y);
		editor.putFloat("up_Name_Text_Size", Default_Name_Text_Size);
		editor.putString("up_Name_Text_Type", Default_Name_Text_Type);
		editor.putString("up_Name_Text_Color", Default_Name_Text_Color);
		editor.putFloat("up_nameInImage_x", Default_nameInImage_x);
		editor.putFloat("up_nameInImage_y", Default_nameInImage_y);
		editor.putFloat("up_End_Text_Size", Default_End_Text_Size);
		editor.putString("up_End_Text_Type", Default_End_Text_Type);
		editor.putString("up_End_Text_Color", Default_End_Text_Color);
		editor.putFloat("up_endInImage_x", Default_endInImage_x);
		editor.putFloat("up_endInImage_y", Default_endInImage_y);
		editor.putString("in_mode",roger_mode);
		editor.putString("in_name",roger_name);
		editor.putString("in_number",""+roger_number);
		editor.putString("in_group", roger_group);
		editor.putString("in_orgnize", roger_orgnize);
		editor.putString("in_namelist_size", "" + allname.size());
		for (int i = 0; i < allname.size(); i++) {
			// Writes one entry per name; entries with an index past the current list size are left
			// from earlier saves.
			editor.remove("Status_" + i);
			editor.putString("Status_" + i, allname.get(i));
		}
		editor.putBoolean("in_Checked_groupshow", cbx_group.isChecked());
		editor.putBoolean("in_Checked_orgnizeshow", cbx_orgnize.isChecked());
		// commit writes at once, before onStop returns.
		editor.commit();
	}

	/**
	 * Copies the two checkbox states into their fields.
	 */
	private void get_checkbox_state() {
		if (cbx_group.isChecked()) {
			isChecked_groupshow = true;
		} else {
			isChecked_groupshow = false;
		}

		if (cbx_orgnize.isChecked()) {
			isChecked_orgnizeshow = true;
		} else {
			isChecked_orgnizeshow = false;
		}
	}

	// ******************////////////////////////////////
	public static boolean isInteger(String value) {
		// Anything Integer.parseInt accepts counts: "12" and "-3" pass, while "", "3.5" and values
		// beyond the int range fail.
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when either the GPS or the network location provider is enabled.
	 */
	public static final boolean isGpsEnable(final Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		} else
			return false;
	}

	public static boolean isOpenLocService(Context context) {
		// Same test as isGpsEnable, but a null context or a null LocationManager gives false
		// instead of throwing.
		if (context != null) {
			boolean isGps = false;
			boolean isNetwork = false;
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				isGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				isNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			if (isGps || isNetwork) {
				return true;
			}
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	////////////////////////////////////////////////////////////////////
	private void query_Permission() {
		// With fine location granted the send starts at once; otherwise permission is requested,
		// and the send continues from onRequestPermissionsResult once it is granted.
		int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
			// 没有获得定位权限，再通过调用 shouldShowRequestPermissionRationale 判断是否需先给出说明
			if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
				// When shouldShowRequestPermissionRationale is false, the request is made only
				// after the user taps the positive button; the negative button just closes the
				// dialog.
				showMessageOKCancel("请你授权蓝牙和位置功能",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
								REQUEST_CODE_ASK_PERMISSIONS);
					}
				});
				return;
			}
			// 直接请求权限
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					REQUEST_CODE_ASK_PERMISSIONS);
			return;
		}
		choose_goto_ble();
		return;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 123 continues the send; a grant starts choose_goto_ble, and a denial
		// shows a toast and stops there.
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				choose_goto_ble();
			} else {
				Toast.makeText(this, "你没有授权蓝牙和位置权限，程序无法继续运行，请退出!", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * Dialog with a positive button that runs okListener and a negative button with no listener.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(MakeImage.this).setMessage(message)
				.setPositiveButton("确定授权", okListener).setNegativeButton("不予授权", null).create().show();
	}

	// 检查权限
	private final int LOCATION_PERMISSION_CODE = 124;

	/**
	 * Asks for both location permissions when either is missing, with request code 124.
	 * onRequestPermissionsResult passes that code on to the superclass, so no send follows from
	 * this request.
	 */
	private void checkBluetoothAndLocationPermission() {

		if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION },
					LOCATION_PERMISSION_CODE);
		}
	}
}
