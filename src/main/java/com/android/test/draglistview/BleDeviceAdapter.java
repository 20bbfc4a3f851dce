/*
 * Adapter for the scan result list, backed by the caller's ArrayList of BleEntityDevice. Rows are
 * numbered from 1 in list order and show each device's name and address.
 */
package com.android.test.draglistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of item_device for the tags found, in the order of the list it is given.
 */
public class BleDeviceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter holds the caller's list by reference, so the owner's later changes show up once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<BleEntityDevice> list;

	public BleDeviceAdapter(Context context, ArrayList<BleEntityDevice> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids follow the list order, not the devices.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and all three texts are set on every call, so no text is left
		// over from the row's earlier device.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
		}
		BleEntityDevice device = list.get(position);
		((TextView) convertView.findViewById(R.id.device_number)).setText("" + (position + 1));
		((TextView) convertView.findViewById(R.id.device_name)).setText(device.getName());
		((TextView) convertView.findViewById(R.id.device_address)).setText(device.getAddress());
		return convertView;
	}
}
