package com.android.test.draglistview;

/**
 * Takes no arguments, so implementers must read the new order themselves.
 */
public interface PositionChangeListener {
	
	/** notifies that the position of an item has been changed */
	public void OnPositionChangeListener();

}
