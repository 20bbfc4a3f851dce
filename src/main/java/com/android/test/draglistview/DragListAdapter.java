package com.android.test.draglistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the activity's own list (arrayTitles is that same list), one drag_list_item row each.
 * GListView moves items inside arrayTitles and then calls OnPositionChangeListener.
 */
public class DragListAdapter extends BaseAdapter implements PositionChangeListener {

	public List<ToDoItem> arrayTitles;
	private LayoutInflater inflater;

	public DragListAdapter(Context context, ArrayList<ToDoItem> arrayTitles) {
		this.inflater = LayoutInflater.from(context);
		this.arrayTitles = arrayTitles;
	}

	@Override
	public int getCount() {
		return arrayTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row's tag is an ItemInfo holding its drag handle and item; GListView reads it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInfo info;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drag_list_item, parent, false);
			info = new ItemInfo();
			info.dragImgView = (ImageView) convertView.findViewById(R.id.drag_list_item_image);
			convertView.setTag(info);
		} else {
			info = (ItemInfo) convertView.getTag();
		}
		ToDoItem item = arrayTitles.get(position);
		info.obj = item;
		TextView text = (TextView) convertView.findViewById(R.id.drag_list_item_text);
		text.setText((position + 1) + "  " + item.getName() + "  " + item.getState() + "  "
				+ item.getRemark());
		return convertView;
	}

	@Override
	public void OnPositionChangeListener() {
		notifyDataSetChanged();
	}

	/** The names in the list's current order. */
	public ArrayList<String> SendBleNameList() {
		ArrayList<String> names = new ArrayList<String>();
		for (ToDoItem item : arrayTitles) {
			names.add(item.getName());
		}
		return names;
	}
}
