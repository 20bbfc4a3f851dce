// Stand-in for an e-paper name tag device, played on Robolectric's Bluetooth shadows: it answers
// the app's LE scan with its name and address, takes the GATT connection, offers a service with
// the writable characteristic 0000fff6, keeps every value written to it and can notify a value.
package com.android.test.draglistview;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class FakeTag {
	public final String address;
	/** Every value the app wrote, in order. */
	public final List<byte[]> writes = new Vector<byte[]>();
	public volatile BluetoothGatt gatt;
	private final BluetoothDevice device;
	private final Fff6 fff6 = new Fff6();

	private class Fff6 extends BluetoothGattCharacteristic {
		Fff6() {
			super(UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"),
					PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_WRITE);
		}

		@Override
		public boolean setValue(byte[] value) {
			writes.add(value.clone());
			return super.setValue(value);
		}

		void notifyValue(byte[] value) {
			super.setValue(value);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, this);
		}
	}

	public FakeTag(BluetoothAdapter adapter, String name, String address) {
		this.address = address;
		// the adapter hands out one device object per address, the app's connectGatt lands here
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		final BluetoothGattService service = new BluetoothGattService(
				UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(fff6);
		final Handler main = new Handler(Looper.getMainLooper());
		shadowOf(device).setGattConnectionInterceptor(g -> {
			shadowOf(g).addDiscoverableService(service);
			gatt = g;
			// the link comes up a moment later, as on a phone
			main.post(() -> shadowOf(g).notifyConnection(FakeTag.this.address));
		});
	}

	/** Answers each running LE scan once. */
	public void answerScan(BluetoothAdapter adapter) {
		for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
			cb.onLeScan(device, -60, new byte[0]);
		}
	}

	/** The tag sends value to the connected app. */
	public void notifyValue(byte[] value) {
		fff6.notifyValue(value);
	}
}
