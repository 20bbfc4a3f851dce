/*
 * Wraps one BLE link as a lazily created singleton: initBLE fetches the adapter, startScanBLE
 * reports named devices, connect opens a GATT link, and once services are discovered the
 * characteristic with the fff6 UUID is kept for writes and notifications. Most state sits in
 * static fields, and initBLE must run before any scan, connect or isBleOpen call because those use
 * bleAdapter unchecked. Events go to the registered Handler as Messages: 2 found device, 3
 * connected, 4 notified data as hex, 5 disconnected.
 */
package com.android.test.draglistview;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class BluetoothController {
	
	private static BluetoothController instance =null;
	static BluetoothGatt bleGatt;
	private static BluetoothAdapter bleAdapter;
	private Handler serviceHandler;
	private static String deviceAddress;
	static BluetoothGattCharacteristic bleGattCharacteristic;
	private static BluetoothManager bluetoothManager;
	private String deviceName;
	
	
	private BluetoothController(){
		
	}
	
	/**
	 * Not synchronized; whichever caller first finds the field null creates the instance.
	 */
	public static BluetoothController getInstance() {
		if(instance == null) {
			instance = new BluetoothController();
		}
		return instance;
	}
	
	public boolean initBLE() {
		bluetoothManager = (BluetoothManager) BleApp.app
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bleAdapter = bluetoothManager.getAdapter();
		// Returns false when the device has no Bluetooth adapter.
		return bleAdapter == null ? false : true;
	}
	
	/**
	 * Without a handler, scan results and connection events are not reported, and the scan is
	 * never stopped automatically.
	 */
	public void setServiceHandler(Handler handler) {
		this.serviceHandler = handler;
	}
	
	public void startScanBLE() {
		bleAdapter.startLeScan(bleScanCallback);
		if (serviceHandler != null) {
			// message 1 stops the scan after 5 seconds
			serviceHandler.sendEmptyMessageDelayed(1, 5000L);
		}
	}

	public void stopScanBLE() {
		bleAdapter.stopLeScan(bleScanCallback);
	}

	public boolean isBleOpen() {
		return bleAdapter.isEnabled();
	}

	/**
	 * Any earlier GATT link is disconnected and closed first and the old characteristic cleared,
	 * so write returns false until the new device's services are discovered. With autoConnect
	 * false this is a direct connection attempt.
	 */
	public void connect(BleEntityDevice device) {
		deviceAddress = device.getAddress();
		deviceName = device.getName();
		BluetoothDevice bluetoothDevice = bleAdapter
				.getRemoteDevice(device.getAddress());
		if (bleGatt != null) {
			bleGatt.disconnect();
			bleGatt.close();
			bleGatt = null;
		}
		bleGattCharacteristic = null;
		bleGatt = bluetoothDevice.connectGatt(BleApp.app, false,
				bleGattCallback);
	}

	/**
	 * Returns false until findService has stored a characteristic; otherwise returns what
	 * writeCharacteristic reports about starting the write.
	 */
	public boolean write(byte[] byteArray) {
		boolean result = false;
		if (bleGattCharacteristic != null && bleGatt != null) {
			bleGattCharacteristic.setValue(byteArray);
			result = bleGatt.writeCharacteristic(bleGattCharacteristic);
		}
		return result;
	}

	/**
	 * Same rules as the byte-array version, with the value set from a String.
	 */
	public boolean write(String str) {
		boolean result = false;
		if (bleGattCharacteristic != null && bleGatt != null) {
			bleGattCharacteristic.setValue(str);
			result = bleGatt.writeCharacteristic(bleGattCharacteristic);
		}
		return result;
	}
	
	/**
	 * Devices with a null or empty name are skipped; every other report is sent as message 2
	 * carrying the BluetoothDevice.
	 */
	BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(BluetoothDevice device,
				int rssi, byte[] scanRecord) {
			String name = device.getName();
			if (name == null || serviceHandler == null
					|| name.isEmpty()) {
				return;
			}
			Message msg = new Message();
			msg.what = 2;
			msg.obj = device;
			serviceHandler.sendMessage(msg);
		}

	};
	
	public BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {

		// The raw value is converted to hex twice, once for message 4 and once for the log, so it
		// is logged even when no handler is set.
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] btar = characteristic.getValue();
			if(serviceHandler != null){
				Message msg = new Message();
				msg.what = 4;
				msg.obj = BleConvert.getInstance().bytesToHexString(btar);
				serviceHandler.sendMessage(msg);
			}
			Log.i("TEST", BleConvert.getInstance().bytesToHexString(btar));
		}

		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status) {
		}

		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status) {
		}

		public void onConnectionStateChange(BluetoothGatt gatt,
				int status, int newState) {
			// The Bundle carries the address and name saved by connect; discovery then starts and
			// leads to onServicesDiscovered, where the characteristic is looked up.
			if(newState == BluetoothGatt.STATE_CONNECTED){
				Message msg = new Message();
				msg.what = 3;
				Bundle bundle = new Bundle();
				bundle.putString("address", deviceAddress);
				bundle.putString("name", deviceName);
				msg.obj = bundle;
				if(serviceHandler != null) serviceHandler.sendMessage(msg);
				gatt.discoverServices();
			}else if(newState == BluetoothGatt.STATE_DISCONNECTED) {
				if(serviceHandler != null) serviceHandler.sendEmptyMessage(5);
			}else {
				gatt.disconnect();
				gatt.close();
			}
		}

		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor,
				int status) {
		}

		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor,
				int status) {
		}

		public void onReadRemoteRssi(BluetoothGatt gatt,
				int rssi, int status) {
		}

		public void onReliableWriteCompleted(BluetoothGatt gatt,
				int status) {
		}

		public void onServicesDiscovered(BluetoothGatt gatt,
				int status) {
			findService(gatt.getServices());
		}
	};
	/**
	 * The break leaves only the inner loop, so later services are still searched and the last
	 * matching characteristic wins. Notification is then turned on locally for it; the discovery
	 * status is not checked.
	 */
	public void findService(List<BluetoothGattService> services)
	{
		if (services == null) {
			return;
		}

		for (BluetoothGattService service : services) {
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				if (characteristic.getUuid().toString().equals("0000fff6-0000-1000-8000-00805f9b34fb")) {
					bleGattCharacteristic = characteristic;
					break;
				}
			}
		}
		
		if (bleGattCharacteristic != null) {
			bleGatt.setCharacteristicNotification(bleGattCharacteristic,
					true);
		}
		
	}
	
	/**
	 * Returns 100 when there is no manager, no adapter, no stored address, or Bluetooth is off;
	 * otherwise it returns the system's GATT connection state for the address last passed to
	 * connect.
	 */
	public static int getConnectedState() {
		if(bluetoothManager == null || !(deviceAddress != null | deviceAddress == "") || bleAdapter == null || !bleAdapter.isEnabled()) {
			return 100;
		}
		BluetoothDevice bdevice =  bleAdapter.getRemoteDevice(deviceAddress);
		int state =  bluetoothManager.getConnectionState(bdevice, BluetoothGatt.GATT);
		
		return state;
	}

	/**
	 * Closes the link but keeps the stored address and characteristic.
	 */
	public static void endconnect() {
		if (bleGatt != null) {
			bleGatt.disconnect();
			bleGatt.close();
			bleGatt = null;
		}
	}

}
