/*
 * Streams two byte planes, a black/white one and a red/white one, to a single BLE device, and
 * shows a progress bar and an overlay on the image that arrives with the intent. When the serial
 * passed in is 0, the activity scans. MsgReceiver collects matching advertised devices into list,
 * keeps them sorted by their number, and a row tap chooses the target or targets. Any later serial
 * takes its address from the list passed back by the caller. dowork runs connect, chunked writes
 * and disconnect on a worker thread and posts ticks to bleHandler. The activity then finishes with
 * a result whose serial lets the caller relaunch it for the next device.
 */
package com.android.test.draglistview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BleIntoStart extends Activity {
	 private LoadingImgView imageView;
	private ListView listview;
	private Button btnSend;
	private Button search;
	ArrayList<String> alldevice;
	ArrayList<String> allname;
	
	
	private Button send_out;
	private Button send_cancle;
	 private ActionBar actionBar;
	private int total;
	private int send_total;
	private int send_number;
	private int send_time;
	private int send_mode;
	/**
	 * One-based index into send_device_address_List of the device this run sends to; onCreate sets
	 * it to now_serial + 1.
	 */
	private int send_serial = 1;
	private int send_progress = 0;
	/**
	 * Plane index used by LongSend_Bytes for its progress figure: 0 while the first plane is sent,
	 * 1 for the second.
	 */
	private int r = 0;
	/**
	 * Expected progress ticks for the two planes; the handler turns pro into a percent by dividing
	 * by a + b.
	 */
	private int a;
	private int b;
	private int width_type;
	private int flag = 0;
	private boolean have_image_style = false;
	
	private ArrayList<BleEntityDevice> list = new ArrayList<BleEntityDevice>();
	private ArrayList<BleEntityDevice> turn_list = new ArrayList<BleEntityDevice>();
	private BleDeviceAdapter adapter;
	private AlertDialog Off_dialog;
	private Dialog pd_ble;
	private TextView receivedMessage;
	private TextView connectedDevice;
	private String sendname;
	private String group_set;
	private String Blemode;
	private static byte[] blackWhiteData = null;
	private static byte[] redWhiteData = null;
	private Intent intentService;
	private MsgReceiver receiver;
	private String connect_address;
	private Button btnreturn;
	private Button result_ok;
	private Bitmap bm;
	private Handler bleHandler;
	TextView tv2;
	
	 ProgressBar pb;
	private int orderi;
	private int namsi;
	private int devsi;
	/**
	 * Count of distinct matching devices the receiver has added; compare sorts only this many
	 * leading entries of list.
	 */
	private int numdevice = 0;
	private boolean numflag = false;
	boolean nameflag = false;
	 TextView tv1;
	 TextView tv3;
	BluetoothController controller = BluetoothController.getInstance();
	private ArrayList<String> BleDeviceList;
	private ArrayList<String> send_device_address_List;
	
	private final static int MSG = 1;
	private final String PREFERENCE_NAME = "survey_BleIntoStart";
	private static Context context;
	/**
	 * Ticks counted so far by the worker thread in dowork; bleHandler reads it on the UI thread to
	 * draw progress.
	 */
	private    int pro;
	private int connect_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
			// Integer.parseInt throws NumberFormatException if the extra is absent or not a
			// number, so the caller must supply list_total, mode and now_serial as decimal
			// strings.
			send_total = Integer.parseInt(intent.getStringExtra("list_total"));
		blackWhiteData = intent.getByteArrayExtra("balck_white_data");
		redWhiteData = intent.getByteArrayExtra("red_white_data");
		send_mode = Integer.parseInt(intent.getStringExtra("mode")); 
		// The caller sends a zero-based serial. For example, "0" gives send_serial 1, which
		// selects the scan path further down.
		send_serial = Integer.parseInt(intent.getStringExtra("now_serial")) + 1;
		 Bundle bundle = intent.getExtras();
		    // The bitmap arrives wrapped in a binder stored in the extras bundle, not as a
		    // Parcelable extra.
		    BitmapBinder binder = (BitmapBinder) bundle.getBinder("bitmap");
		    bm = binder.getBitmap();					
		width_type = bm.getWidth();
		// Bitmap width decides how many ticks each plane is expected to produce. For example,
		// width 296 sets a = b = 59, so 118 ticks make 100%.
		if(width_type==212) {a = 69;  b = 69;}
		if(width_type==250) {a = 50;   b = 50;}
		if(width_type==296) {a = 59;  b=59;}
		if(width_type==416) {a = 52; b=52 ;}
		if(width_type==400) {a = 50; b=50 ;}

        // The layout must be inflated before initView, because initView looks up every widget in
        // it. initData needs listview from initView, and the receiver must be registered before a
        // scan can report devices.
        setContentView(R.layout.load_image);
		initView();
		initData();
		initService();
		registerReceiver();		
		
		//按已发送进度更新进度条、文字和图片
		bleHandler = new Handler(){
			   // This runs on the UI thread. Messages with what == MSG come from the send thread in
			   // dowork() after each block of writes.
			   public void handleMessage(Message msg) {    
			         super.handleMessage(msg);  			         
					    switch(msg.what)
					    {
					    case MSG:
					    	pb.setVisibility(View.INVISIBLE);
					    	// Worked example: with pro = 59 and a + b = 118, this gives 59 * 100 /
					    	// 118 = 50, so the bar, the text and the image overlay all show 50%.
					    	pb.setProgress(pro*100/(a+b));
					    	tv2.setText("已传数据比例："+Integer.toString(pro*100/(a+b))+"%");
					    	 pb.setVisibility(View.VISIBLE);
					    	 imageView.setPer(pro * 100/(a+b));
					    	break; 
					    default:
					    	 break;
					    }              
			   }
			  }; 
		  
		send_device_address_List = new ArrayList<String>();
		// Any serial after the first reuses the address list chosen on the first run and starts
		// sending at once. The first run scans and waits for a row tap instead.
		if(send_serial>1){
			send_device_address_List =  intent.getStringArrayListExtra("choosed_device_address_list");
			// send_serial is one-based, so the device for serial 2 sits at index 1.
			connect_address = send_device_address_List .get(send_serial-1);
			dowork();
		} else{
			startscan();
		}	     
	}
//	连接设备，并进行一次发送的工作函数，同时有进度条
	protected void dowork() {
		// pro is reset for each send so that the percentages restart at 0.
		pro = 0;
		// One send at a time: row taps are no longer taken once a send runs.
		listview.setOnItemClickListener(null);
		if(send_mode == 4)tv1.setText("共需发"+send_device_address_List.size()+"条，现正发第"+send_serial+"条");
		tv2.setText("按下了'发送图片'按键,黑白图片数据字长：" +blackWhiteData.length+"  红白数据字长："+redWhiteData.length); 
		tv3.setText("正在传送数据，请稍候..."); 	
		pb.setVisibility(View.VISIBLE);
		pb.setProgress(0);
		pb.setMax(100);
		// Connecting, sleeping and writing all block, so they run off the UI thread. Widgets are
		// touched only through runOnUiThread or bleHandler.
		new Thread(new Runnable()  {  
           public void run() {    
        	   runOnUiThread(new Runnable() { public void run() { tv2.setText("正在联接蓝牙，请稍等..."); } });
      		 autoconnect(connect_address);	
      		     // Defaults are a 3000 ms wait after connecting and 45 ms between writes. Width
      		     // 400 uses 4000/40 and width 416 uses 2000/46.
      		     connect_time = 3000; 
                      send_time = 45;
      		 if(width_type==400){connect_time = 4000; send_time = 40;}
      		if(width_type==416){connect_time = 2000; send_time = 46;}
      		 try {
				// autoconnect returns after only 50 ms, and the link comes up later, so this fixed
				// wait has to cover the time it takes to connect.
				Thread.sleep(connect_time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
      		 Boolean sendResult=true;
 			int total_len = blackWhiteData.length; 			
 			int number = 20;  			
 			// t is the number of full 20-byte chunks. The inner loop runs t + 1 times so that a
 			// short tail is written too. For example, 4010 bytes give t = 200, 201 passes, and a
 			// last write of 10 bytes.
 			int t = total_len/number;
 			
 			// A tick is posted every step writes. For example, t = 200 gives step 4, so ticks fall
 			// at i = 4, 8, …, 200, which is 50 ticks for the plane.
 			int step = t/50;
 			
 			for(int cur_pos = 0; cur_pos < total_len; )
 			{
 				for(int i=0; i<=t; i++)
 				{
 				    // 达到N次写入后再更新UI			
  					int pr  = i%step;
 					// i != 0 keeps a tick from being posted before the first write.
 					if(i!=0 & pr == 0)
 					{
 						pro++;
 						Message message = new Message();  
				        message.what = MSG;  				           				  
				        bleHandler.sendMessage(message);
 					}

 				
 					int lenSub;
 					if(total_len - cur_pos > number)
 						lenSub = number;
 					else
 					lenSub = total_len-cur_pos;
 			
 					byte[] bytes_sub = new byte[lenSub];
 					for(int j=0; j<lenSub; j++)
 					{
 						bytes_sub[j] = blackWhiteData[cur_pos + j];
 					}
 				
 					// The results are ANDed, so one failed write anywhere in either plane makes
 					// the whole send count as failed.
 					sendResult &= controller.write(bytes_sub);
 					try {
 						Thread.sleep(send_time);
 					} catch (InterruptedException e) {
 						e.printStackTrace();
 					} 				
                   
 					cur_pos += lenSub;
 					
 				}
 			}
 		    // The red plane uses its own chunk count t but reuses step from the black plane.
 		    total_len = redWhiteData.length;			
 			t = total_len/number;
 			for(int cur_pos = 0; cur_pos < total_len; )
 			{
 				for(int i=0; i<=t; i++)
 				{
 						int pr  = i%step;
 	 					if(i!=0 & pr == 0)
 	 					{
 	 						pro++;
 	 						Message message = new Message();  
 					        message.what = MSG;  				           				  
 					        bleHandler.sendMessage(message);
 	 					}
 				    // 达到N次写入后再更新UI
 					int lenSub;
 				
 					if(total_len - cur_pos > number)
 						lenSub = number;
 					else
 					lenSub = total_len-cur_pos;
 			
 					byte[] bytes_sub = new byte[lenSub];
 					for(int j=0; j<lenSub; j++)
 					{
 						// Each red byte is sent bitwise inverted, for example 0x0F becomes 0xF0.
 						bytes_sub[j] = (byte) ~redWhiteData[cur_pos + j];
 					}
 				
 					sendResult &= controller.write(bytes_sub);
 					try {
 						Thread.sleep(send_time);
 					} catch (InterruptedException e) {
 						e.printStackTrace();
 					} 				
 					cur_pos += lenSub;
 					
 				}
 			}
 		  // The link is closed only after both planes are written. dobackmain() then hands control
 		  // back to the caller, or turn_back() when a write failed, so nothing lost is reported as sent.
 		  BluetoothController.endconnect();
 		  
            if(sendResult) dobackmain(); else turn_back();

              }  
          }).start();  	   
	}
	protected void dobackmain() {
		Intent intent_gohome = new Intent();
		// In batch mode (4), the last address turns the serial into 999 to tell the caller the
		// batch is done. For example, with 3 addresses, serial 3 is reported as 999.
		if(send_serial == send_device_address_List.size()&&send_mode == 4) send_serial = 999;
		intent_gohome.putExtra("send_over", send_serial+"");
		intent_gohome.putStringArrayListExtra("choosed_device_address_list", send_device_address_List);
		// Result code 1 carries the serial and the address list, so the caller can start this
		// activity again for the next device.
		setResult(1,intent_gohome);
		
		finish();						
	}


	/**
	 * Finishes, then opens MakeImage with the current name and group so the image can be edited
	 * again.
	 */
	protected void dosendimage() {
    	Intent intent_gohome = new Intent(this,MakeImage.class);        	    	
    	intent_gohome.putExtra("data_return", sendname);
       	intent_gohome.putExtra("group", group_set);    
        finish();  
        startActivity(intent_gohome);              	
	}

	
	private void send_go() {		
	}
	
	
	private void send_out(View view) {
	
	}
	
	/**
	 * Shows a centred toast, then leaves through turn_back with the current name.
	 */
	private void send_cancle(View view) {
		Toast toast = Toast.makeText(this, "点击了中断退出键", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        
        turn_back();
		
	}
	
	/**
	 * Returns RESULT_OK with the name under reble_data_return. dowork also ends here when any
	 * write failed.
	 */
	private void turn_back( ) {
			Intent intent_gohome = new Intent();
						
			intent_gohome.putExtra("reble_data_return", sendname);		
			
			setResult(RESULT_OK,intent_gohome);
			
			finish();					
			
	}
	
		/**
		 * Sends both planes to the device at orderi in alldevice, using the current name.
		 */
		public void send_data_Click(View view) {
			onename( alldevice.get(orderi),  sendname);
		}
		
		public void return_click(View view) {
			Intent intent = new Intent();
			
			setResult(RESULT_OK,intent);
			finish();

	  	  }
		/**
		 * Installs the return-button handler, which finishes with result code 1 and the current
		 * name.
		 */
		private void able_return() {
			 btnreturn.setOnClickListener(new View.OnClickListener()
		        {
		        public void onClick(View arg0)
		            {
		    		Intent intent = new Intent();
		    		
		
		    		intent.putExtra("data_return", sendname);
		    		setResult(1,intent);
		    		finish();
		            }
		        });
		}
	 /**
	  * If there are more names than devices, the user is asked first. Otherwise loopsend runs over
	  * the first t devices.
	  */
	 private void allnamedo(int t) {
		   namsi = allname.size();
		   devsi = alldevice.size();
		   if(namsi>devsi){ Choiceshow();}else{total = namsi; loopsend(t);}
	}
	 /**
	  * In Blemode "3" each device is numbered from 1; in Blemode "4" each device gets the name
	  * with the same index. The activity then finishes with result 1.
	  */
	 private void loopsend(int t) {
		 for(int i = 0; i<t;i++){
		       if(Blemode.equals("3"))  onenumber(alldevice.get(i),i+1+"");
		       if(Blemode.equals("4"))  onename(alldevice.get(i),allname.get(i));
		}
	      Intent intent = new Intent();
	      if(Blemode.equals("3")) intent.putExtra("data_return", "已群发序号"); 	
	      if(Blemode.equals("4")) intent.putExtra("data_return", "已群发姓名"); 	
	      setResult(1,intent);
	      finish();
	}
	/**
	 * Confirm lowers send_total to the number of found devices and sends to that part of the list.
	 * Cancel finishes with result 1.
	 */
	private void Choiceshow() {
			     	 AlertDialog.Builder builder = new AlertDialog.Builder(context);
			          builder.setIcon(R.drawable.ic_launcher);
			          builder.setTitle("设备不足，还显示吗？");
			          builder.setMessage("   单元设备数量("+list.size()+")少于需发送的姓名列表数量("+send_total+")，如确定显示会有部分姓名无处投送！" );
			        //确定按钮
			        
			          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			             @Override
			             public void onClick(DialogInterface dialog, int which) {
			    	     Toast.makeText(context, "只能显示"+list.size()+"个单元",Toast.LENGTH_SHORT).show();
			    	     // Capping send_total here keeps the batch from running past the devices
			    	     // that are actually present.
			    	     send_total = list.size();
			    	     continue_send_part();
			           }
			          });
			          //取消按钮
			          builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			             @Override
			             public void onClick(DialogInterface dialog, int which) {
				    	   Intent intent = new Intent();
				    	    intent.putExtra("data_return", "取消了姓名群发");
				    	    setResult(1,intent);
				    	    finish();
			             }
			          });
			          Off_dialog = builder.show();
			          return;       
	}
/**
 * Same check as allnamedo, but the count passed to loopsend is the number of names.
 */
private void allnumber() {
    namsi = allname.size();
	   devsi = alldevice.size();
	   if(namsi>devsi){ Choiceshow();return;}else{total = namsi; loopsend(total);}
}

	/**
	 * Pads a one-character name to " A " and splits a two-character name to "A B". Three
	 * characters stay as they are. It then either starts MakeImage or calls get_image_data,
	 * connects, and waits 1800 ms.
	 */
	private void yonename(String xaddress, String xname) {
	     if(xname.length() == 1){
	    	 xname = " "+xname+" ";
	     }	
	     if(xname.length() == 2){
	    	 xname = xname.substring(0, 1)+" "+xname.substring(1, 2);
	     }	    
	     if(xname.length() == 3){
	     }
	     if(!have_image_style){make_style();} 
	       else {
	    	   get_image_data();
	      } 
	     autoconnect(xaddress);	
    		 try {
				Thread.sleep(1800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
 	
  	}


	/**
	 * Runs on the calling thread. It connects, waits 100 ms, then sends both planes in 18-byte
	 * chunks, setting r to 1 before the second plane. Only the second plane's result decides
	 * whether it disconnects and finishes with result 1 and the name.
	 */
	private void onename(String xaddress, String xname) {

			autoconnect(xaddress);

    		 try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
 		String k = LongSend_Bytes(blackWhiteData);
 		 try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
 		r = 1;
		 k = LongSend_Bytes(redWhiteData);
		 try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 

		if(k=="ok"){
			BluetoothController.endconnect();
			  Intent intent_gohome = new Intent();
 		    intent_gohome.putExtra("data_return", xname);
 		    setResult(1,intent_gohome);
 		    finish();
 		    onDestroy();
		}      


	}

	private void get_image_data( 	) {
		}

	/**
	 * Opens MakeImage with request code 1. onActivityResult then marks the style as available,
	 * whatever result comes back.
	 */
	private void make_style() {
		
	        Intent intent_image = new Intent();
	        intent_image.setClass(BleIntoStart.this, MakeImage.class);
	        intent_image.putExtra("group", group_set);
	        intent_image.putExtra("name", sendname);	      
	        startActivityForResult(intent_image,1);	
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			have_image_style = true;
	}


	/**
	 * Pads a number to three characters: "7" becomes " 7 " and "12" becomes " 12". It then
	 * connects and waits 1800 ms.
	 */
	private void onenumber(String xaddress, String xnumber) {
	     if(xnumber.length() == 1){
	    	 xnumber = " "+xnumber+" ";
	     }	
	     if(xnumber.length() == 2){
	    	 xnumber = " "+xnumber;
	     }	    
	     if(xnumber.length() == 3){
	     }

	     autoconnect(xaddress);	
    		 try {
				Thread.sleep(1800);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}  	   

  	}

	 public void ddstartscan(    ) {	  
        Toast.makeText(getApplicationContext(), "运行了开始扫描程序", Toast.LENGTH_SHORT).show();
	    	actionBar = getActionBar();
	    	actionBar.setTitle("运行了开始扫描程序");
    }

	 
	 /**
	  * Clears the old results and starts a scan, then enables row taps so that a found device can
	  * be chosen.
	  */
	 public void startscan(    ) {	  
		     do_search( );   

		     able_click_listview();
		}

	/**
	 * Sorts when there are two or more devices, refreshes the list, sends to the address at
	 * send_number, and shows that address in the action bar.
	 */
	private void continue_send_part() {

		if(list.size()>=2)compare();		
		adapter.notifyDataSetChanged();	
		connect_address = send_device_address_List .get(send_number);
    	actionBar = getActionBar();
    	actionBar.setTitle("连接地址："+connect_address);
		dowork();
		}

	/**
	 * Mode 2 sends to the tapped row. In mode 4, the first tap takes rows 0 to position inclusive;
	 * for example, tapping row 2 queues 3 addresses and sends to the first. Later serials only
	 * show a toast.
	 */
	private void able_click_listview() {
		//处理行点击监听，取所点行的地址去连接并发送
				      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    	  public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				    		 if(send_mode==2) {
						    		actionBar = getActionBar();
						    		connect_address = list.get(position).getAddress();
						    		actionBar.setTitle("连接地址："+connect_address);
						    		dowork();
				    		 }
				    		 if(send_mode==4) {
					    		if(send_serial==1 ){
					    			send_device_address_List.clear();//只有在第一次点击列表时清除旧地址
					    			for(int i = 0;i < (position+1); i++ ){					    			
					    				send_device_address_List.add(list.get(i).getAddress());					    				
					    			}
					    			connect_address = send_device_address_List .get(0);
					    			dowork();  
					    			
					    		}else{
					    			Toast toast = Toast.makeText(BleIntoStart.this, "不用点选了，自动发送数据", Toast.LENGTH_LONG);
								        toast.setGravity(Gravity.TOP, 0, 0);
								        toast.show();
					    		}
					    	}
				  	  }
				      });
}

	/**
	 * Returns every scanned address under devicelist with result code -1, which is the value of
	 * Activity.RESULT_OK.
	 */
	private void able_click_ok(){
		result_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent = new Intent ();
	
				Bundle b =new  Bundle ();
	
				b.putStringArrayList ("devicelist",BleDeviceList);
	
				intent.putExtras (b);
	
				setResult (-1,intent );
	
				finish ();
			}
		});
	}

	/**
	 * Builds a placeholder device that carries only the address and hands it to the shared
	 * controller. This method always returns true. Whether the link came up is known only from the
	 * connected broadcast, which sets ble_connect_ok.
	 */
	private boolean autoconnect(String xaddress) {
	
	 	BleEntityDevice tempdevice = new BleEntityDevice();	 	
    		tempdevice.setnum(0);
    		tempdevice.setName("DemoTag");
    		tempdevice.setAddress(xaddress);
    		
    		BluetoothController.getInstance().connect(tempdevice);

    		 try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 		
		return true;
	}

	private void toast(String txt){
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}
	
	private void initView(){

		// Created here so that do_search can clear it and the receiver can add to it.
		BleDeviceList =new ArrayList<String>();
		listview = (ListView) findViewById(R.id.list_devices);
		imageView = (LoadingImgView)findViewById(R.id.ld_imageview);
		imageView.setImageBitmap(bm);
		connectedDevice = (TextView)findViewById(R.id.connected_device);		
		receivedMessage = (TextView)findViewById(R.id.received_message);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv1.setTextSize(20);
		if(send_mode==2) tv1.setText("只单发一条.");
		// Mode 4 has two texts: one for the first run, when the user must choose how many to send,
		// and one for later runs, which show progress through the batch.
		if(send_mode==4&&send_serial==1) tv1.setText("现列表共有姓名"+send_total+"条，请依据现有示例电纸签数量选择发送数");
		if(send_mode==4&&send_serial>1) tv1.setText("总共发"+ send_total +"条，现在发送第"+ send_serial+"条.");
		tv2 = (TextView) findViewById(R.id.tv2);
		tv2.setTextSize(20);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv3.setTextSize(20);
		tv3.setText("请检查确认手机蓝牙和位置功能已打开、并且电纸签已启动!");
		connectedDevice.setTextSize(18);
		pb=(ProgressBar)findViewById(R.id.pb);
		tv2.setVisibility(View.INVISIBLE);
		pb.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Does the same as initService: starts BLEService and initializes BLE through the controller.
	 */
	private void ainitService(){
		//启动服务，并初始化蓝牙设备
		intentService = new Intent(this, BLEService.class);
		startService(intentService);
		BluetoothController.getInstance().initBLE();
	}
	 private void initService()
	 { 
	  intentService = new Intent(this, BLEService.class);
	  startService(intentService);
	  BluetoothController.getInstance().initBLE();
	 }
	/**
	 * The adapter wraps list itself, so additions and sorts become visible after
	 * notifyDataSetChanged.
	 */
	private void initData(){	
		adapter=new BleDeviceAdapter(this, list);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Row taps connect straight to the tapped device object. The search button rescans, and the
	 * send button's handler is empty.
	 */
	private void addListener(){
		//处理行点击监听，startConnect(获取当前行的地址，去链接);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	  public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3) {
    		  	BluetoothController.getInstance().connect(list.get(index));
    	  }
		 });
  
		//扫描按钮监听，开始扫描
		 search.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View arg0) {
				 do_search();
			 }
		});
		
		btnSend.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View arg0) {
			 }
		});
		
		
	}



	/**
	 * Skips n * 240 bytes by reading them into a throwaway array, then reads the next record into
	 * a 240-byte buffer.
	 */
	private byte[] ptmqs(InputStream is, int n) { 
		byte[] b = new byte[240];
		int i = n*240;
		try {
			is.read(new byte[i]);
			is.read(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return b;
	
}
	
	/**
	 * Copies 8 rows of 5 bytes from glyph n, where each glyph is 40 bytes, into m at row stride 30
	 * and column offset 12. For example, n = 1, j = 0 copies b[40..44] to m[12..16]. It returns b,
	 * not m.
	 */
	private byte[] djmqs(byte[] m,int n,byte[] b) { 
		for(int j = 0; j<8; j++){
			for(int k = 0; k<5; k++){
			m[j*30+k+12]= b[n*40+j*5+k];						
			}
			}
		
		return b;
	
}

	private String LongSend_Bytes(byte[] bytes) {
		String k = null;
			boolean sendResult=false;
			int total_len = bytes.length; 
			int number = 18;
			// Ceiling division: 100 bytes give t = 6, that is five 18-byte chunks and a final
			// chunk of 10.
			int t = (total_len + number -1) / number;
			int cur_pos = 0;
			for( ; cur_pos < total_len; )
			{
				for(int i=0; i<t; i++)
				{
					int lenSub;
					if(total_len - cur_pos > 18)
						lenSub = 18;
					else
						lenSub = total_len-cur_pos;
					byte[] bytes_sub = new byte[lenSub];
					for(int j=0; j<lenSub; j++)
					{
						bytes_sub[j] = bytes[cur_pos + j];
					}
					
					 // Each write overwrites sendResult, so only the last chunk's result decides
					 // the return value.
					 sendResult = controller.write(bytes_sub);
					 try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
					
				    
					cur_pos += lenSub;
					// cur_pos / total_len is integer division: it is 0 until the plane ends and 1
					// after. So this ends at 50 for r = 0 and at 100 for r = 1.
					send_progress = (cur_pos/total_len) * 50 + r*50;
					
				}
			}
			// Returns "ok" only when every byte was passed to write and the last write succeeded;
			// otherwise it returns null.
			if(!(cur_pos < total_len) && sendResult)
			{
				k = "ok";
			}
	
	
		return k;
	}
	
	/**
	 * Copies u and appends the low byte of t. For example, {1, 2} with t = 3 gives {1, 2, 3}.
	 */
	private byte[] turnj1(byte[] u,int t) { 
		
		int n = u.length; 
		byte[] b = new byte [n+1];
		
		for(int i1 = 0; i1<n ; i1++ ){
			b[i1] = u[i1];
		}
		b[n] = (byte)t;
		
		return b;
	
}
	/**
	 * Transposes 8x8 bit blocks across five 40-byte bands into a 200-byte result. Output byte
	 * b[40i + 8j + k] takes, as its bit l, bit 7-k of br[40i + j + 5l].
	 */
	private byte[] hzs(byte[] br) { 
		
		int a=40;
	
		int m= 1600/8;
		byte[] b = new byte [m];
		
		
for(int i=0;i<5;i++){
	for(int j=0;j<5;j++){	
        for(int k=0;k<8;k++) {
        	byte temp = 0;
            for(int l=0;l<8;l++){
            	
            	// The shift left and the mask keep only bit 7-k of the source byte, moved to bit
            	// 7. Shifting right by 7-l then places it at bit l.
            	temp = (byte)(((br[a*i+j+l*5]<<k)&0x80)>>(7-l)|temp);
            }
            
            b[a*i+j*8+k] = temp;
        }            
	}
}
	
		return b;
	
}
	/**
	 * Builds a rotated 200-byte bitmap. Output byte b[40i + 5k + j] takes, as its bit l, bit k of
	 * br[40j + 5(7-l) + (4-i)], and the whole byte is then inverted.
	 */
	private byte[] mhzs(byte[] br) { 
		
		int a=40;
	
		int m = 1600/8;
		byte[] b = new byte [m];
		
		
	for(int i=0;i<5;i++){
		for(int k=0;k<8;k++){	
			for(int j=0;j<5;j++){	
	        	byte temp = 0;
	            for(int l=0;l<8;l++){
	            	temp = (byte) (((br[a*j+(7-l)*5+(4-i)]>>k)&0x01)<<l | temp);            	
	            }
	            // XOR with all ones flips every bit, for example 0x0F becomes 0xF0.
	            temp = (byte) (temp^0xffffffff);
	            b[a*i+k*5+j] = temp;
	        } 
		
		}

	}
	
		return b;
	
}


	 /**
	  * Returns the GBK bytes of the single character at index a; most Chinese characters encode to
	  * 2 bytes in GBK. If GBK is unsupported, the one-byte zero array is returned instead.
	  */
	 private byte[] getByte(int a,String str) {
		 byte[] b_gbk = new byte[1];
			 String ss = str.substring(a,a+1);
			 Log.i("hzkTest--->>>",ss);
			 try {
					b_gbk = ss.getBytes("GBK");
					Log.i("hzkTest--->>>","Length="+b_gbk.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	return b_gbk;
}
	
	 /**
	  * Clears earlier results first so that each scan shows only fresh devices. The scan itself
	  * runs in GetDataTask, and its results arrive as broadcasts.
	  */
	 protected void do_search() {
		  //清掉旧历史  
		  list.clear();
		  BleDeviceList.clear();
		
		  connectedDevice.setText("");
			adapter.notifyDataSetChanged();
			if(!BluetoothController.getInstance().initBLE()){
				Toast.makeText(BleIntoStart.this, "您的手机不支持蓝牙", Toast.LENGTH_SHORT).show();
			}else if(!BluetoothController.getInstance().isBleOpen())			
	    	{
	    		actionBar = getActionBar();
	    		actionBar.setTitle("请打开手机蓝牙和位置功能");
	    		Toast toast = Toast.makeText(BleIntoStart.this, "请打开手机蓝牙和位置功能", Toast.LENGTH_LONG);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();	    			    			    		
	    	}else{
	    		new GetDataTask().execute();
	    	}	
	}
	



	//注册接收器
	 private void registerReceiver()
	 {
	  // The four actions match the branches in MsgReceiver.onReceive, so the lists and labels
	  // update from the service's broadcasts.
	  receiver = new MsgReceiver();
	  IntentFilter intentFilter = new IntentFilter();
	  intentFilter.addAction("action.update.device.list");
	  intentFilter.addAction("action.connected.one.device");
	  intentFilter.addAction("action.receive.message");
	  intentFilter.addAction("action.stop.connect");
	  registerReceiver(receiver, intentFilter);
	 }

	 @Override
	 protected void onDestroy()
	 {
	  super.onDestroy();
	  // unregisterReceiver throws IllegalArgumentException if the receiver is not registered at
	  // that moment.
	  stopService(intentService);
	  unregisterReceiver(receiver); //销毁广播接收器
	 }
		
		/**
		 * Set by MsgReceiver when a connected broadcast arrives. ydoInBackground retries
		 * connecting until it is set, then resets it.
		 */
		private boolean ble_connect_ok= false;
		
			
		 /**
		  * Scales the view to the full screen width while keeping the aspect ratio. For example, a
		  * 1080-pixel screen and a 296x128 bitmap give scale 3.65 and a height of 467.
		  */
		 public void setImageMatchScreenWidth(ImageView imageView){
		    	//获得imageView中的Drawable对象
		     BitmapDrawable mBitmapDrawable = (BitmapDrawable) imageView.getDrawable();
		     if (mBitmapDrawable == null)
		      return;

		     //获得Drawable中的Bitmap
		     Bitmap bitmap = mBitmapDrawable.getBitmap();
		     if (bitmap == null)
		      return;
		     
		     //获得默认显示屏幕的宽（像素为单位）
		     DisplayMetrics dm = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(dm);
		     int defaultWidth = dm.widthPixels;
		     
		     //按屏幕宽度等比例计算高度
		     float scale = (float) defaultWidth / (float) bitmap.getWidth();      
		     int defaultHeight = Math.round(bitmap.getHeight() * scale);
		     
		     /** 设置图像参数*/
		     ViewGroup.LayoutParams params = imageView.getLayoutParams();
		     params.width = defaultWidth;								
		     params.height = defaultHeight;					
		     imageView.setLayoutParams(params);		     
		    }
		    
			/**
			 * Bubble sort in ascending order over the first numdevice entries, making numdevice -
			 * 1 passes. Devices with equal numbers keep their order.
			 */
			private void compare() {
				// 按getnumdevice()值冒泡排序
				for (int m =1; m < numdevice; m++ ) {
					for (int n = 0; n < numdevice-1 ; n++ ) {
						BleEntityDevice dev3 =  list.get(n);
						BleEntityDevice dev4 =  list.get(n+1);
						if (dev3.getnumdevice()> dev4 .getnumdevice() ){
							list.set(n, dev4);
							list.set(n+1, dev3);							
						}
					}
				}
			}
	
		 /**
		  * doInBackground counts from 0 to 100 and sleeps params[0] ms per step. onProgressUpdate
		  * writes the count into tv2, and onPostExecute puts the returned text in the title.
		  */
		 private class SendDataTask extends AsyncTask<Integer, Integer, String> {
		      
			  @Override  
		    protected void onPreExecute() {     
		      super.onPreExecute();    
		    }   
		   
			  @Override  
		    protected String doInBackground(Integer... params) { 
			for (int i = 0; i <= 100; i++) { 			
			    pb.setProgress(i); 
			    publishProgress(i); 			
			    try {    
			      Thread.sleep(params[0]);   
			    } catch (InterruptedException e) {    
			      e.printStackTrace();   
			    }    
			   }    
		   return"执行完毕"; 
			  }
			  
			   /**
			    * Connects to the device at orderi, then writes the black plane in 18-byte chunks
			    * with 50 ms gaps. It returns a success text only if the last write succeeded.
			    */
			   protected  String yydoInBackground(Void... params) { 
				  Boolean sendResult=false; 
				  String send_state="未完成发送";
					 autoconnect(alldevice.get(orderi));					
		    		 try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
					int total_len = blackWhiteData.length; 			
					int number = 18;  			
					int t = (total_len + number -1) / number;
					int cur_pos = 0;
					for( ; cur_pos < total_len; )
					{
						for(int i=0; i<t; i++)   {
						  
						int lenSub;
						if(total_len - cur_pos > 18)
							lenSub = 18;
						else
							lenSub = total_len-cur_pos;
						byte[] bytes_sub = new byte[lenSub];
						for(int j=0; j<lenSub; j++)
						{
							bytes_sub[j] = blackWhiteData[cur_pos + j];
						}
						
						 sendResult = controller.write(bytes_sub);						
						 try {Thread.sleep(50);} catch (InterruptedException e) {e.printStackTrace();} 					    
						cur_pos += lenSub;
						// Integer division makes this 0 until the final chunk and 50 after it.
						publishProgress(cur_pos / total_len * 50);
																		
					}
				}				
				if(!(cur_pos < total_len) && sendResult)
				{
					send_state = "数据发送已成功";
				}
				
				return send_state;			
		} 
	 
			
			/**
			 * Starts the service and receiver, then retries connecting every 40 ms until the
			 * connected broadcast arrives. It then writes two buffers in 18-byte chunks, reporting
			 * progress as 0–50 and then 50–100.
			 */
			protected String ydoInBackground(Void... params) {
						
				 boolean sendResult=false; 
				 initService();
				 registerReceiver();
					
				 do{		
					 autoconnect(alldevice.get(orderi));					
		    		 try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}while(!ble_connect_ok);
					int total_len = blackWhiteData.length; 			
					int number = 18;  			
					int t = (total_len + number -1) / number;
					int cur_pos = 0;
					for( ; cur_pos < total_len; )
					{
						for(int i=0; i<t; i++)   {
						int lenSub;
						if(total_len - cur_pos > 18)
							lenSub = 18;
						else
							lenSub = total_len-cur_pos;
						byte[] bytes_sub = new byte[lenSub];
						for(int j=0; j<lenSub; j++)
						{
							bytes_sub[j] = blackWhiteData[cur_pos + j];
						}					
						 sendResult = controller.write(bytes_sub);						
						cur_pos += lenSub;

						publishProgress(i / t * 50);
					}
				}				
				if(!(cur_pos < total_len) && sendResult)
				{
					tv1.setText("黑白图片数据传送完毕"); 					
				}
				try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				total_len = redWhiteData.length; 			
				number = 18;  			
				t = (total_len + number -1) / number;
				cur_pos = 0;
				for( ; cur_pos < total_len; )
				{
					for(int i=0; i<t; i++)   {
	
					int lenSub;
					if(total_len - cur_pos > 18)
						lenSub = 18;
					else
						lenSub = total_len-cur_pos;
					byte[] bytes_sub = new byte[lenSub];
					for(int j=0; j<lenSub; j++)
					{
						bytes_sub[j] = blackWhiteData[cur_pos + j];
					}
					
					sendResult = controller.write(bytes_sub);				 				    
					cur_pos += lenSub;

					publishProgress(i / t * 50 +50);					
				}
			}				
			if(!(cur_pos < total_len) && sendResult)
			{
				tv2.setText("黑白图片数据传送完毕"); 
				
			}				
				ble_connect_ok = false;
				return"执行完毕"; 				  			
			} 
			
		    @Override  
		    protected void onProgressUpdate(Integer... progress) {  
		        tv2.setText("传送了……" +progress[0] + "%"); 								
		    	super.onProgressUpdate(progress);   
		    }   
		    @Override 
		    protected void onPostExecute(String result) {   
		      setTitle(result);   
		      super.onPostExecute(result); 
		    } 
		    
		    @Override  
		    protected void onCancelled() {   
		    } 


	 }

		 
		 
		 
		 /**
		  * Starts the controller's scan in the background when BLE is open. Found devices come
		  * back through the action.update.device.list broadcast, not through the task's result.
		  */
		 private class GetDataTask extends AsyncTask<Void, Void,String[] >{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String[] doInBackground(Void... params) {
			//判读蓝牙是否开启了。				
					if(BluetoothController.getInstance().isBleOpen()){
						BluetoothController.getInstance().startScanBLE();	
					}
				  return null;
			}
			
			    @Override  
			    protected void onPostExecute(String[] result) {   
			      super.onPostExecute(result); 
			    } 
		 }
		






	    /**
	     * Updates the device list and the connection labels from the service's broadcasts. Scan
	     * results are filtered by name and de-duplicated by address before they are added.
	     */
	    public class MsgReceiver extends BroadcastReceiver
	    {

	    	 @Override
	    	 public void onReceive(Context context, Intent intent)
	    	 {
	    	  if(intent.getAction().equalsIgnoreCase("action.update.device.list"))
	    	  {
	    				String name = intent.getStringExtra("name");
						String address = intent.getStringExtra("address");
						// Only advertised names containing this fixed marker are treated as target
						// devices.
						if(name.contains("HuiCh3155")){
			    	    boolean isExist=false;
						for(BleEntityDevice device:list){
							if(device.getAddress().equals(address)){
								isExist=true;
								break;
							}
						}
						if(!isExist){
							BleEntityDevice temp = new BleEntityDevice();
							numdevice++;
							// Characters 10–11 of the name are the device number; for example,
							// "07" gives num 7 and the label built from "07". Names shorter than
							// 12 characters throw StringIndexOutOfBoundsException here.
							temp.setnum(Integer.parseInt(name.substring(10, 12)));
							temp.setAddress(address);
							temp.setName("第"+name.substring(10, 12)+"号");
							list.add(temp);
							 BleDeviceList.add(address);
							 // The first device found reveals the hint text. Each later device
							 // triggers a re-sort by device number.
							 if(numdevice==1){
								 tv2.setVisibility(View.VISIBLE);
								tv2.setTextColor(Color.RED);
								if(send_mode==2||send_total==1){ 
									tv2.setText("请点选下列蓝牙单元传送数据");			 
								  }else{
									  tv2.setText("请点选发送数：会依次将数据发送到所点选条目之前的各蓝牙单元");						}
							    }else{
									  compare();
							 }
						tv3.setText("搜索到"+numdevice+"个示例电纸签单元");				 
						adapter.notifyDataSetChanged();
						}
						}
	    		     } 
	    	     else if(intent.getAction().equalsIgnoreCase("action.connected.one.device")){
	    	    	connectedDevice.setText("已联："+intent.getStringExtra("address"));	
	    	    	// This flag is what ydoInBackground's connect loop waits for.
	    	    	ble_connect_ok = true;
	    	    }else if(intent.getAction().equalsIgnoreCase("action.stop.connect")){
	    	    	connectedDevice.setText("");
	    	    	toast("连接已断开");
	    	    }else if(intent.getAction().equalsIgnoreCase("action.receive.message")){
	    	    	receivedMessage.append("\n\r"+intent.getStringExtra("message"));
	    	    }
	    	 }

	    }





	}
