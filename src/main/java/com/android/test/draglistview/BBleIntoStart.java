/*
 * Scans for BLE units through the shared BluetoothController singleton, lists each unit named
 * Amomcu once by address, and on a row tap connects to it and streams two image byte arrays passed
 * in by the caller, then ends with a result for the caller. Scan results and connection events
 * arrive as broadcasts handled by MsgReceiver, which fills list and BleDeviceList in step, so a
 * row position is also an index into the address list. The image transfer runs on a worker thread
 * that raises pro and posts to bleHandler, whose UI-thread handler copies pro into the progress
 * bar. A second path renders each character of a short number or name as a 40 by 40 glyph read
 * from raw font tables, reorders its bits into column bytes and writes it in 18-byte chunks to one
 * device after another. onCreate must set up views, adapter, service, receiver and handler before
 * startscan, since scan broadcasts and row taps use all of them.
 */
package com.android.test.draglistview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BBleIntoStart extends Activity{
    private static final int MSG=1;

	/**
	 * Filled from the caller's intent extras in BonCreate. dowork reads both lengths and sends
	 * both arrays, so both extras must be present before a row is tapped.
	 */
	private static byte[] blackWhiteData = null;
	private static byte[] redWhiteData = null;
	private TextView result;
	private EditText editSend;
	private Button search, btnreturn, btnSend;
	private Button result_ok;//增加一个确定键按钮
	private Button send_cancle,send_out;
	private ListView listview;
	private TextView connectedDevice, receivedMessage;
	private TextView label,label_send;
	private BleDeviceAdapter adapter;
	private int flag = 0;
	private Intent intentService;
	private ActionBar actionBar;
	private ArrayList<String> BleDeviceList;

	private int send_progress = 0;
	private int passdata;
	private int r = 0;
	
	/**
	 * Progress count written by dowork's worker thread and read by bleHandler on the UI thread.
	 * dowork resets it to 0 and adds about 50 per array.
	 */
	private int pro;
	private int devsi;
	private int namsi;
	private int dk;
	private int total;
	private int a;
	private int b;
	/**
	 * Delay between chunk writes and wait after connecting, both in milliseconds, chosen in dowork
	 * from width_type.
	 */
	private int send_time;
	private int connect_time;
	private boolean have_image_style = false;
	private boolean ble_connect_ok = false;
    private Bitmap bm;
    private LoadingImgView imageView;
    private String Blemode;
    private AlertDialog Off_dialog;
    private Dialog pd_ble;
    private static Context context;

    /**
     * Only 400 and 416 change dowork's timings. Any other value keeps the 3000 ms connect wait and
     * the 45 ms chunk delay.
     */
    private int width_type;
    private String connect_address ;

    private Handler bleHandler;// 解决耗时较长操作更改UI问题

	/**
	 * Devices shown by adapter. MsgReceiver adds to it and to BleDeviceList together, and
	 * do_search clears both together, so index i in one matches index i in the other.
	 */
	private ArrayList<BleEntityDevice> list = new ArrayList<BleEntityDevice>();

	ArrayList<String> alldevice;
	ArrayList<String> allname;

    private int orderi;


	BluetoothController controller = BluetoothController.getInstance();
    private MsgReceiver receiver;

    /**
     * Next display number given to a newly found device, starting at 1. do_search does not reset
     * it, so a rescan keeps counting from where the last scan stopped.
     */
    private int numdevice=1;
    private boolean numflag=false;
    boolean nameflag=false;
    private String sendname;	
	private String group_set;

	/**
	 * Order matters: context is set before any dialog uses it, the layout before initView looks up
	 * views, and initView before initData binds the adapter to listview. The receiver and handler
	 * exist before startscan can trigger broadcasts and row taps. The mode, name and list extras
	 * are only read here and used later by the send paths.
	 */
	protected void BonCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 context=this;
		setContentView(R.layout.acitivity_main);		
		Intent intent=getIntent();
		Blemode=intent.getStringExtra("mode");
		String anumber=intent.getStringExtra("number");
		// Integer.parseInt throws NumberFormatException when the "number" extra is missing or is
		// not a decimal integer, so the caller must always supply it.
		orderi=Integer.parseInt(anumber);
		sendname=intent.getStringExtra("name");
		allname = intent.getStringArrayListExtra("namelist");
		alldevice=intent.getStringArrayListExtra("confirmdevicelist");
		blackWhiteData=intent.getByteArrayExtra("balck_white_data");
		redWhiteData=intent.getByteArrayExtra("red_white_data");
		
		BleDeviceList=new ArrayList<String>();
		initView();	
		initData();

		// 启动蓝牙-连接服务
		initService();	
		registerReceiver();
		// dowork's send thread counts pro up to about 100, pb's max.
		bleHandler=new Handler() {
			public void handleMessage(Message msg) {
				// The message body is ignored, and pro is read when the message is delivered, so
				// several queued messages just repeat the latest value. The Handler is built on
				// the UI thread, so this runs there.
				pb.setProgress(pro);
			}
		};
		startscan();
        }
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup lives in BonCreate; onCreate only forwards to it.
        BonCreate(savedInstanceState);
    }

	/**
	 * With more names than devices it asks the user through Choiceshow; otherwise it sends.
	 * Example: 5 names and 3 devices show the dialog, and confirming sends to 3 devices. In the
	 * other branch the argument t, not total, is what reaches loopsend.
	 */
	private void allnamedo(int t) {
		
		namsi=allname.size();
		devsi=alldevice.size();

		if(namsi>devsi)
		{	
						
			Choiceshow();
		}
		else
		{	
			total=namsi;	
			loopsend(t);
			
		}
	}


	/**
	 * Dismisses the dialog saved by Choiceshow, so Choiceshow must have run first. It then shows a
	 * progress dialog that a worker thread dismisses after about five seconds.
	 */
	private void bbloopsend() {
	
			Off_dialog.dismiss();
			pd_ble = ProgressDialog.show(this, "启动蓝牙发送信息", "加载处理中，请稍后……"); 
		
        new Thread()  
        {  
            public void run()  
			{  
				try {  
				     sleep(5000); 
				} 
				 catch (InterruptedException e) {  
				    e.printStackTrace();  
				}  
				 pd_ble.dismiss();
			}  
		}.start(); 
		
		
	}

	private void loopsend(int t) {
		
	// Device i gets number i+1 in mode "3" or name i in mode "4", so t must not exceed either
	// list's size. Afterwards result code 1 carries a summary in "data_return". The sends sleep,
	// so they run off the UI thread, as in dowork.
	new Thread(new Runnable() {
		@Override
		public void run() {
	for(int i=0;i<t;i++)
				{  
					// Mode "3" sends running numbers and mode "4" sends names. Any other mode
					// sends nothing, but still finishes with result code 1 and no data_return
					// extra.
					if(Blemode.equals("3"))  
				        {
					onenumber(alldevice.get(i),""+(i+1));
					}
					if(Blemode.equals("4"))
					{
						onename(alldevice.get(i),allname.get(i));
					}
				}  
				
			Intent intent=new Intent ();
            if(Blemode.equals("3")){	
			intent.putExtra("data_return","已群发序号");}
            if(Blemode.equals("4")){	
			intent.putExtra("data_return","已群发姓名");}
			BBleIntoStart.this.setResult(1,intent);
			BBleIntoStart.this.finish();	
		}
	}).start();
	}

	/**
	 * Shown when there are fewer devices than names. Confirm sends to only devsi devices, dropping
	 * the extra names; cancel returns result code 1 with a cancel message. The shown dialog is
	 * kept in Off_dialog so that bbloopsend can dismiss it.
	 */
	private void Choiceshow() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);  
	        builder.setIcon(R.drawable.ic_launcher);  
	        builder.setTitle("设备不足，还显示吗？");  
	        builder.setMessage("   单元设备数量("+devsi+")少于需发送的姓名列表数量("+namsi+")，如确定显示会有部分姓名无处投送！");  
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {    
	           public void onClick(DialogInterface dialog, int which) {   
	        	   Toast.makeText(context,"只能显示"+devsi +"个单元",Toast.LENGTH_SHORT).show();   
	        	   total=devsi;
	        	   loopsend(total);
	           }    
	        });    
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
	            public void onClick(DialogInterface dialog, int which) {       
	            	Intent intent=new Intent ();
	    			intent.putExtra("data_return","取消了姓名群发");
	    			
	    			BBleIntoStart.this.setResult(1,intent);
	    			BBleIntoStart.this.finish();	
	            }    
	        });   
	       Off_dialog= builder.show(); 
		
	}

	/**
	 * Shows the same progress dialog as bbloopsend but leaves dismissing it to whoever holds
	 * pd_ble.
	 */
	private void run_wait_ProgressDialog() {
		pd_ble = ProgressDialog.show(this, "启动蓝牙发送信息", "加载处理中，请稍后……"); 		
	}


	/**
	 * Same count check as allnamedo. With enough devices it sends to namsi devices, so the size of
	 * the name list also sets how many numbers go out in number mode.
	 */
	private void allnumber() {    	
    
		namsi=allname.size();
		devsi=alldevice.size();
		if(namsi>devsi)
		{				
			Choiceshow();
		}
		else
		{	
			total=namsi;							
			loopsend(total);
			
		}
	}

	/**
	 * Pads the name to three characters: one character becomes space, character, space; two
	 * characters get a space between them, so "AB" becomes "A B"; three are kept. Any other length
	 * leaves tempx null, and start_send then only shows its empty-input toast. The 1800 ms pause
	 * gives the connection requested by autoconnect time to come up before the first write.
	 */
	private void onename(String xaddress, String xname) {
		String tempx=null;
		
		if(xname.length()==1)
			{
			tempx=" "+xname+" ";
			}
		if(xname.length()==2)
			{
			tempx=xname.substring(0, 1)+" "+xname.substring(1, 2);
			}
		if(xname.length()==3)
			{
			tempx=xname;
			}		
		autoconnect(xaddress);	
			
					try {
						Thread.sleep(1800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}		
					
					start_send(tempx);
				}

	/**
	 * Right-aligns the number in three characters: "7" becomes " 7 ", "12" becomes " 12", and
	 * "123" stays. Longer numbers leave tempx null, as in onename. This runs on loopsend's worker
	 * thread, so its sleeps do not block the UI.
	 */
	private void onenumber(String xaddress, String xnumber) {
		String tempx=null;		
		if(xnumber.length()==1)
			{
			tempx=" "+xnumber+" ";
			}
		if(xnumber.length()==2)
			{
			tempx=" "+xnumber;
			}
		if(xnumber.length()==3)
			{
			tempx=xnumber;
			}		
			
		
		autoconnect(xaddress);			
					try {
						Thread.sleep(1800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}		
					
					start_send(tempx);
				}

	/**
	 * Only shows a toast and sets the action bar title; it starts no scan.
	 */
	public void ddstartscan()
	{
		Toast.makeText(getApplicationContext(), "运行了开始扫描程序", Toast.LENGTH_SHORT).show();
		actionBar=getActionBar();
		actionBar.setTitle("运行了开始扫描程序");		
		
	}
	
	/**
	 * Starts a scan, then lets row taps start a transfer through able_click_listview.
	 */
	public void startscan()
	{		
		do_search();
		able_click_listview();
	}

	/**
	 * Confirm starts a new scan; cancel just closes the dialog.
	 */
	private void re_do_search_dialog()
	{
		   AlertDialog.Builder builder = new AlertDialog.Builder(context);  
	        builder.setIcon(R.drawable.ic_launcher);  
	        builder.setTitle("没扫描到设备，需要重新扫描吗？");  
	        builder.setMessage("   你已启动蓝牙扫描，担没有扫描到蓝牙单元设备，请检查本手机蓝牙功能是否打开，蓝牙单元设备是否打开电源，再确定是否重新扫描。");  
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {    
	           public void onClick(DialogInterface dialog, int which) {     
	               do_search();		       
	           }    
	        });    
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
	            public void onClick(DialogInterface dialog, int which) {       
	            }    
	        });    
	        AlertDialog alertDialog = builder.show();    
	        Window window = alertDialog.getWindow();    
	        WindowManager.LayoutParams lp = window.getAttributes();    
	        //设置透明度为0.6    
	        lp.alpha = 0.6f;    

	        // The alpha change takes effect only once the attributes are set back on the window,
	        // which happens after the dialog is already showing.
	        window.setAttributes(lp);    
	        alertDialog.show();   
		
	}
	
	/**
	 * Puts the whole address list under the key "devicelist". Its order is the scan's discovery
	 * order, which is also the order of the list view's rows.
	 */
	private void able_click_ok()
	{
		result_ok.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {	
				Intent intent=new Intent ();
				Bundle b=new Bundle();//定义一个Bundle 存放返回参数
				b.putStringArrayList("devicelist", BleDeviceList);
				intent.putExtras(b);//返回参数
				// Returns the addresses gathered during the scan.
				BBleIntoStart.this.setResult(RESULT_OK,intent);
				BBleIntoStart.this.finish();				
			}
		});
	}

	/**
	 * Wraps the bare address in a device entity with number 0 and the fixed name Amomcu, because
	 * connect takes an entity, then waits 50 ms. It returns true whatever the outcome. Callers
	 * wait longer themselves before writing: 1800 ms in onename and onenumber, and connect_time in
	 * dowork.
	 */
	private boolean autoconnect(String xaddress)
	{
		BleEntityDevice tempdevice =new BleEntityDevice();
		tempdevice.setnum(0);
		tempdevice.setName("Amomcu");
		tempdevice.setAddress(xaddress);
		BluetoothController.getInstance().connect(tempdevice);
		//等待连接上后再用
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
		
	}

	private void toast(final String str) {
		// start_send calls this from loopsend's thread, and a toast must be shown on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BBleIntoStart.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * tv2 and the progress bar stay hidden until dowork shows them for a transfer.
	 */
	private void initView() {	
	
		BleDeviceList=new ArrayList<String>();
		listview = (ListView) findViewById(R.id.list_devices);
		connectedDevice = (TextView) findViewById(R.id.connected_device);
		receivedMessage = (TextView) findViewById(R.id.received_message);
		imageView = (LoadingImgView) this.findViewById(R.id.ld_imageview);
        imageView.setImageBitmap(bm);
        tv1=(TextView)findViewById(R.id.tv1);
        tv1.setTextSize(20);
        tv2=(TextView)findViewById(R.id.tv2);
        tv2.setTextSize(20);
        tv3=(TextView)findViewById(R.id.tv3);
        tv3.setTextSize(20);
        
        connectedDevice.setTextSize(18);
        
        pb=(ProgressBar)this.findViewById(R.id.pb);
        tv2.setVisibility(View.INVISIBLE);    
        pb.setVisibility(View.INVISIBLE);		
 	
	}

	/**
	 * Performs the same steps as initService.
	 */
	private void ainitService() {
		intentService = new Intent(this, BLEService.class);
		startService(intentService);


		// 启动蓝牙-连接服务
		BluetoothController.getInstance().initBLE();
	}

	/**
	 * Starts BLEService and initialises BLE in the controller. onDestroy stops the service through
	 * the same intentService.
	 */
	private void initService() {
		intentService = new Intent(this, BLEService.class);
		startService(intentService);


		// 启动蓝牙-连接服务
		BluetoothController.getInstance().initBLE();
	}

	/**
	 * The adapter reads list directly, so each change to list must be followed by
	 * notifyDataSetChanged, as do_search and MsgReceiver do.
	 */
	private void initData() {
		adapter = new BleDeviceAdapter(this, list);
		listview.setAdapter(adapter);
	}

	/**
	 * A row tap here only connects to the tapped entry; it sends nothing. A ListView holds one
	 * item click listener, so whichever of this method and able_click_listview runs last decides
	 * what a tap does.
	 */
	private void addListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				BluetoothController.getInstance().connect(list.get(index));
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				do_search();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {				
			}
		});
	}
	/**
	 * For each character, getByte gives its GBK bytes, getHex loads its 200-byte 40 by 40 glyph,
	 * hzs reorders the glyph into column bytes, turnj1 appends the 1-based position, and
	 * LongSend_Bytes writes the resulting 201 bytes. k keeps only the last character's result, so
	 * success means that last write went through.
	 */
	protected void start_send(final String send_data) {
													
		String k=null;
	
			if(null!=send_data&&send_data.length()>0){
				for(int a=0;a<send_data.length();a++){
        			byte[] b = getByte(a,send_data);
        			try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
							
        			byte[] br=getHex(b);		        			
        			try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	        			
			
        			byte[] brz=hzs(br);				        		
        			try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			
		
        			byte[] buff=turnj1(brz,a+1);
        			k=LongSend_Bytes(buff);        			
        			try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		
				}
				
			}else{
				toast("请填上要发送的内容");
			}
			// On success the link is closed. Modes "1" and "2" finish with the sent text; modes
			// "3" and "4" stay open so loopsend can go on to the next device.
			if(k=="ok")
			{
				BluetoothController.endconnect();
				if(Blemode.equals("1")||Blemode.equals("2")){
				Intent intent=new Intent ();
				intent.putExtra("data_return",send_data);
				BBleIntoStart.this.setResult(1,intent);
				BBleIntoStart.this.finish();	
				}
			}
	}

	
	/**
	 * Writes bytes in 18-byte chunks with 50 ms between writes. For 201 bytes t is 11, so the for
	 * loop makes 12 writes: 11 of 18 bytes (198 in all) and one of 3. It returns "ok" only when
	 * the final write reports success, otherwise null.
	 */
	private String LongSend_Bytes(byte[] bytes) {
		String k = null;
		boolean sendResult = false;
		int total_len = bytes.length;
		int pl=total_len;
		int number=18;
		int t=pl/number;
		int i,j;
		int lenSub;
		int cur_pos=0;
		while (cur_pos < total_len) {
            for(i=0;i<=t;i++){
            	if (total_len - cur_pos > number) {
					lenSub = number;
				} else {
					lenSub = total_len - cur_pos;
				}
                byte[] bytes_sub = new byte[lenSub];
				for (j = 0; j < lenSub; j++) {
					bytes_sub[j] = bytes[cur_pos+j];
				}
				sendResult = controller.write(bytes_sub);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				cur_pos+=lenSub;
            }
	}
		    if(cur_pos>=total_len){
		    	if(sendResult){
		    		
		    	k="ok";
		   }
		    }
		
		return k;
	}
	
	/**
	 * Appends the 1-based character position t as one trailing byte, so a 200-byte glyph becomes
	 * 201 bytes.
	 */
	private byte[] turnj1(byte[] u,int t) {
		int i;
		int n=u.length;		
		byte[] b = new byte[n+1];
		for(i=0;i<n;i++){
		b[i]=u[i];
		}
		b[n]=(byte)t;

		return b;
	}
	
	/**
	 * Converts a row-major glyph, 40 rows of 5 bytes with the leftmost pixel in the top bit, into
	 * 5 bands of 8 rows. Each band is stored as 40 column bytes with the band's top row in bit 0.
	 * Example: the pixel at row 9, column 10 is bit 0x20 of source byte 46 (i=1, l=1, j=1, k=2)
	 * and lands in bit 0x02 of output byte 40+8+2=50.
	 */
	private byte[] hzs(byte[] br) {
		int i, j,k,l;
		int pt=1;
		int pl=200*8*pt;
		int m=pl/8;
		byte h;
		byte[] b = new byte[m];
		for( i=0;i<5;i++){      		
    		for( j=0;j<40/8;j++){
    			for(k=0;k<8;k++){
    				h=0;      		        				
    				for( l=0;l<8;l++){      		        					
    					// Shifting left by k brings bit 7-k to the top, the 0x80 mask drops the
    					// sign-extended bits, and shifting right by 7-l puts the pixel at bit l.
    					h=(byte) (((br[i*40+j+l*5] << k)&0x80)>>(7-l)|h);      		        			    		      		        					
    				}
    				b[i*40+j*8+k]=h;
    			}
    		}
    	}
		return b;
	}
	
	/**
	 * Reads a 200-byte glyph by skipping IOffset bytes in a raw font table and reading the next
	 * 200. One GBK byte indexes hzk40t directly; two bytes index hzk40s by row and cell. If no
	 * branch reads, the glyph stays all zero.
	 */
	private byte[] getHex(byte[] data) {
		int IOffset;
		int pt=1;
		int pl=200*8*pt;
		int m=pl/8;
		byte[] iBuff=new byte[m];
		int py=0;
		byte iHigh, iLow;
		int zkpc=15;
		if(data.length==1){
			iLow = data[0];
			// Example: 'A' (65) gives (65+155)*200 = 44000, which is glyph 220 of hzk40t. A
			// newline (10) is sent to offset 0 instead.
			IOffset=(iLow+155)*200;
			if(iLow==10) IOffset=0;
			InputStream is = getResources().openRawResource(R.raw.hzk40t);
	        try {
	        	byte[] a=new byte[IOffset];
				is.read(a);
				is.read(iBuff);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// data[0] is the GBK lead byte and data[1] the trail byte. Both are signed, so adding
			// 256 turns a byte such as 0xA1 back into its unsigned value before 161 is subtracted.
			iHigh = data[1];
			iLow = data[0];
			// Example: lead 0xB0 (-80) and trail 0xA1 (-95) give ((-95+95)+((-80+95)-15)*94)*200 =
			// 0, the first glyph of hzk40s. Lead bytes below 0xB0 give negative offsets.
			IOffset=((iHigh+256-161)+((iLow+256-161)-zkpc)*94)*200;
			// The offsets listed here are negative and are redirected to a fixed glyph index py in
			// hzk40t. Every other non-negative two-byte offset reads from hzk40s; any other negative
			// one leaves the glyph blank.
			if(IOffset==-281800) py=1;
			if(IOffset==-281600) py=2;
			
			if(IOffset==-242200) py=199;
			if(IOffset==-238400) py=218;
			if(IOffset==-244400) py=188;			
			if(IOffset==-239400) py=213;
			
			if(IOffset==-280200) py=9;
			if(IOffset==-279000) py=15;
			if(IOffset==-278800) py=16;
			if(IOffset==-276200) py=29;
			if(IOffset==-276000) py=30;
			
			if(py!=0) {
				IOffset=py*200;
				InputStream is = getResources().openRawResource(R.raw.hzk40t);
		        try {
		        	byte[] a=new byte[IOffset];
					is.read(a);
					is.read(iBuff);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(IOffset>=0){
				InputStream is = getResources().openRawResource(R.raw.hzk40s);
		        try {
		        	byte[] a=new byte[IOffset];
					is.read(a);
					is.read(iBuff);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		return iBuff;
	}
	
	/**
	 * Returns the GBK bytes of the character at index a: one byte for an ASCII character, two for
	 * a Chinese character. substring takes a single UTF-16 unit.
	 */
	private byte[] getByte(int a, String str) {
		String ss=str.substring(a,a+1);
		byte[] b_gbk = new byte[1];
		final String TAG = "hzkTest--->>>";
		Log.i(TAG,ss);
		try {
			b_gbk=ss.getBytes("GBK");
			Log.i(TAG,"Length="+b_gbk.length);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return b_gbk;
	}

	/**
	 * Clears both device lists together and refreshes the view before scanning, which keeps their
	 * indexes matched. It stops with a toast when BLE is unsupported or switched off. Otherwise
	 * the scan runs in GetDataTask and devices arrive later as broadcasts.
	 */
	protected void do_search() {
		list.clear();
		BleDeviceList.clear();
		connectedDevice.setText("");
		adapter.notifyDataSetChanged();
		if (!BluetoothController.getInstance().initBLE()) {
			Toast.makeText(this, "您的手机不支持蓝牙", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (!BluetoothController.getInstance().isBleOpen()) {
				Toast.makeText(this, "请打开蓝牙", Toast.LENGTH_LONG).show();
				return;
			} else {
				new GetDataTask().execute();
			}
		}
	}

	/**
	 * Starts the scan off the UI thread. The String[] result is always null, and onPostExecute
	 * adds nothing.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			if (BluetoothController.getInstance().isBleOpen()) {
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
	 * The four actions match the ones MsgReceiver handles, and onDestroy unregisters the receiver.
	 */
	private void registerReceiver() {
		receiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.update.device.list");
		intentFilter.addAction("action.connected.one.device");
		intentFilter.addAction("action.receive.message");
		intentFilter.addAction("action.stop.connect");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Stops the service started in initService and drops the receiver, so no broadcast reaches
		// a destroyed activity.
		super.onDestroy();
		if (intentService != null) {
			stopService(intentService);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only devices named Amomcu are kept, and an address already in list is skipped, so a
			// device reported many times during a scan appears once. The name extra must be
			// present, because equals is called on it.
			if (intent.getAction().equalsIgnoreCase("action.update.device.list")) {
				String name = intent.getStringExtra("name");
				String address = intent.getStringExtra("address");		
				
				if(name.equals("Amomcu"))
				{
				boolean flag = false;
				for (BleEntityDevice device : list) {
					if (device.getAddress().equals(address)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					BleEntityDevice temp = new BleEntityDevice();
					temp.setnum(numdevice);
					numdevice++;
					temp.setName(name);
					temp.setAddress(address);
					list.add(temp);
					BleDeviceList.add(address);
				
					adapter.notifyDataSetChanged();
				}
        }
				} else if (intent.getAction().equalsIgnoreCase("action.connected.one.device")) {
				       connectedDevice.setText("连接的蓝牙是：" + intent.getStringExtra("address"));
								
			} else if (intent.getAction().equalsIgnoreCase("action.stop.connect")) {
				connectedDevice.setText("");
				toast("连接已断开");
			} else if (intent.getAction().equalsIgnoreCase("action.receive.message")) {
				receivedMessage.append("\n\r" + intent.getStringExtra("message"));
			}
		}
	}
	
    /**
     * The tapped position indexes BleDeviceList, which is valid because that list grows and clears
     * in step with list.
     */
    private void able_click_listview() {
	   listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				actionBar=getActionBar();
				 connect_address=BleDeviceList.get(position);
				actionBar.setTitle("连接地址："+connect_address);
				dowork();	
							
			}
		});
	}
  
   /**
    * tv2 shows transfer status and pb shows its progress. Both are looked up in initView and made
    * visible by dowork.
    */
   TextView tv1;
   TextView tv2;
   TextView tv3;
   ProgressBar pb;
   
   
   /**
    * Connects to connect_address on a worker thread and waits connect_time. It then sends
    * blackWhiteData as it is and redWhiteData inverted, each in 20-byte chunks with send_time ms
    * between writes.
    */
   protected void dowork() {
	pro=0;
	// One send at a time: row taps are no longer taken once a send runs.
	listview.setOnItemClickListener(null);

	tv2.setVisibility(View.VISIBLE);    
	tv2.setTextColor(Color.RED);//设置颜色
	tv2.setText("按下了'发送图片'按键,黑白图片数据字长："+blackWhiteData.length+"  红白数据字长："+redWhiteData.length);
	tv3.setText("正在传送数据，请稍候...");	
	pb.setVisibility(View.VISIBLE);  
	pb.setProgress(0);
	pb.setMax(100);
	new Thread(new Runnable() {
		@Override
		public void run() {
	
	// The status text must change on the UI thread, and this code runs on the worker thread.
	runOnUiThread(new Runnable() { public void run() { tv2.setText("正在联接蓝牙，请稍等..."); } });
	autoconnect(connect_address);

	connect_time=3000;
	send_time=45;
	if(width_type==400){
		connect_time=4000;
		send_time=40;
	}
	if(width_type==416) {
		connect_time=2000;
		send_time=46;
	}
	try {
		Thread.sleep(connect_time);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	Boolean done1 = true;
	int total_len = blackWhiteData.length;
	int pl=total_len;
	int number=20;
	int t=pl/number;
	int i,j;
	int lenSub;
	int cur_pos=0;
	// step spaces the progress ticks so that each array adds about 50. Example: 15010 bytes give t
	// = 750 and step = 15, so pro rises at i = 15, 30, ..., 750, which is 50 times. The loop makes
	// 751 writes: 750 of 20 bytes and one of 10. The red pass reuses this step.
	int step=t/50;
	
	while (cur_pos < total_len) {
        for(i=0;i<=t;i++){
        if (i!=0&i%step==0){
        pro++;
        Message message=new Message();
        message.what=MSG;
        bleHandler.sendMessage(message);
        }
        
        	if (total_len - cur_pos > number) {
				lenSub = number;
			} else {
				lenSub = total_len - cur_pos;
			}
            byte[] bytes_sub = new byte[lenSub];
			for (j = 0; j < lenSub; j++) {
				bytes_sub[j] = blackWhiteData[cur_pos+j];
			}
			// done1 stays true only if every black-and-white chunk was written.
			done1 &= controller.write(bytes_sub);
			try {
				Thread.sleep(send_time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			cur_pos+=lenSub;
        }
}
	Boolean done2 = true;
	total_len = redWhiteData.length;
	pl=total_len;
	number=20;
	t=pl/number;
	cur_pos=0;
	
	while (cur_pos < total_len) {
        for(i=0;i<=t;i++){
            if (i!=0&i%step==0){
            pro++;
            Message message=new Message();
            message.what=MSG;
            bleHandler.sendMessage(message);            
            }   
 
        	if (total_len - cur_pos > number) {
				lenSub = number;
			} else {
				lenSub = total_len - cur_pos;
			}
            byte[] bytes_sub = new byte[lenSub];
			// Every byte goes out inverted, so 0x0F is sent as 0xF0.
			for (j = 0; j < lenSub; j++) {
				bytes_sub[j] = (byte) ~redWhiteData[cur_pos+j];//反色处理
			}
			done2 &= controller.write(bytes_sub);
			try {
				Thread.sleep(send_time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			cur_pos+=lenSub;
        }
}
	// Disconnects only after both passes, then returns sendname with result code 1. When a write
	// failed it finishes with no result, so the caller sees it cancelled, not sent.
	BluetoothController.endconnect();
	if(done1&&done2) dobackmain();//直接跳回主画面
	else finish();
		}
	}).start();
	
}

   /**
    * Hands sendname back as data_return with result code 1; this is the success path of dowork.
    */
   protected void dobackmain() {
	   
	   Intent intent_gohome=new Intent ();
		intent_gohome.putExtra("data_return",sendname);
		BBleIntoStart.this.setResult(1,intent_gohome);
		BBleIntoStart.this.finish();	

	}
}
