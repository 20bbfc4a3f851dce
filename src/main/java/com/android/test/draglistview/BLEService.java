/*
 * Relays BluetoothController events to the rest of the app as broadcasts. onCreate gives the
 * controller singleton this service's handler. The handler switches on msg.what and reacts to five
 * codes: 1 stops the scan, 2 sends a found device's name and address, 3 sends the connected
 * address, 4 sends received text, and 5 reports a disconnect.
 */
package com.android.test.draglistview;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Started by BleIntoStart. It gives BluetoothController a handler that turns the controller's
 * messages into the broadcasts BleIntoStart's MsgReceiver listens for.
 */
public class BLEService extends Service {

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, which is
	 * the main thread, so every broadcast below is sent from there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			case 1: // 扫描时间到，停止扫描
				BluetoothController.getInstance().stopScanBLE();
				break;
			case 2: // 扫描到设备
				// For code 2, msg.obj must be a BluetoothDevice, or this cast throws.
				BluetoothDevice device = (BluetoothDevice) msg.obj;
				intent = new Intent("action.update.device.list");
				intent.putExtra("name", device.getName());
				intent.putExtra("address", device.getAddress());
				sendBroadcast(intent);
				break;
			case 3: // 已连接
				intent = new Intent("action.connected.one.device");
				// For code 3, msg.obj must be a Bundle, and its "address" entry is passed on as it
				// is.
				intent.putExtra("address", ((Bundle) msg.obj).getString("address"));
				sendBroadcast(intent);
				break;
			case 4: // 收到数据
				intent = new Intent("action.receive.message");
				intent.putExtra("message", (String) msg.obj);
				sendBroadcast(intent);
				break;
			case 5: // 连接断开
				sendBroadcast(new Intent("action.stop.connect"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The controller can only post these codes after this call, so the service must be created
		// before a scan or connect is reported.
		BluetoothController.getInstance().setServiceHandler(handler);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means bindService can never connect, so the service only works as a
		// started service.
		return null;
	}
}
