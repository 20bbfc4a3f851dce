package com.android.test.draglistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * The name list. A press on a row's drag handle (ItemInfo.dragImgView) starts a drag and the
 * release over another row moves that item there in the adapter's list; other touches are
 * left to ListView, so a tap still clicks the row.
 */
public class GListView extends ListView {

	private int dragPosition = INVALID_POSITION;

	public GListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragPosition = handlePosition((int) ev.getX(), (int) ev.getY());
			if (dragPosition != INVALID_POSITION) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dropPosition != INVALID_POSITION && dropPosition != dragPosition) {
				DragListAdapter adapter = (DragListAdapter) getAdapter();
				List<ToDoItem> items = adapter.arrayTitles;
				items.add(dropPosition, items.remove(dragPosition));
				adapter.OnPositionChangeListener();
			}
			dragPosition = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}

	// The row under (x, y) when the point is on that row's drag handle, else INVALID_POSITION.
	private int handlePosition(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return INVALID_POSITION;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (!(row.getTag() instanceof ItemInfo)) {
			return INVALID_POSITION;
		}
		View handle = ((ItemInfo) row.getTag()).dragImgView;
		Rect frame = new Rect();
		handle.getDrawingRect(frame);
		offsetDescendantRectToMyCoords(handle, frame);
		return frame.contains(x, y) ? position : INVALID_POSITION;
	}
}
