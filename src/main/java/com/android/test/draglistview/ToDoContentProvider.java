package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class ToDoContentProvider extends android.content.ContentProvider {
	public static final android.net.Uri CONTENT_URI = android.net.Uri.parse("content://com.android.test.draglistview.todoprovider/todoitems");
	public boolean onCreate() { return true; }
	public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
	public String getType(android.net.Uri u) { return null; }
	public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
	public int delete(android.net.Uri u, String s, String[] a) { return 0; }
	public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
}
