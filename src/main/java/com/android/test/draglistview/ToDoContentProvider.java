/*
 * A ContentProvider over one SQLite table whose rows hold name, state, remark and task, opened
 * through the private MySQLiteOpenHelper. A UriMatcher splits the whole-table Uri from the Uri for
 * one row. query, update and delete pass both through rowSelection and rowArgs, which add an "_id
 * = ?" test and its id argument for the single-row form. Each write notifies the content resolver,
 * so cursors registered by query see the change.
 */
package com.android.test.draglistview;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Keeps the attendees (name, state, remark) with their meeting (task) in SQLite. CONTENT_URI
 * is the whole table, CONTENT_URI/<_id> one row.
 */
public class ToDoContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.android.test.draglistview.todoprovider/todoitems");

	private static final String DATABASE_NAME = "todoDatabase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "todoItemTable";

	private static final int ALLROWS = 1;
	private static final int SINGLE_ROW = 2;

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.android.test.draglistview.todoprovider", "todoitems", ALLROWS);
		uriMatcher.addURI("com.android.test.draglistview.todoprovider", "todoitems/#", SINGLE_ROW);
	}

	private MySQLiteOpenHelper myOpenHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here. SQLiteOpenHelper opens or creates the file on the first
		// getReadableDatabase or getWritableDatabase call, and that is when
		// MySQLiteOpenHelper.onCreate runs.
		myOpenHelper = new MySQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = myOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(DATABASE_TABLE, projection, rowSelection(uri, selection),
				rowArgs(uri, selectionArgs), null, null,
				TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
		// The cursor watches this Uri and its descendants, so notifyChange on CONTENT_URI/<id>
		// from insert also reaches a cursor opened on CONTENT_URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case ALLROWS:
			return "vnd.android.cursor.dir/vnd.draglistview.todos";
		case SINGLE_ROW:
			return "vnd.android.cursor.item/vnd.draglistview.todos";
		default:
			// Any Uri outside the two patterns fails here instead of returning a MIME type.
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * Adds a new row on either Uri (an id in the Uri is not used) and returns CONTENT_URI/<new _id>.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		SQLiteDatabase db = myOpenHelper.getWritableDatabase();
		long id = db.insert(DATABASE_TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure. In that case no change is notified and null
		// is returned.
		if (id > -1) {
			Uri insertedId = ContentUris.withAppendedId(CONTENT_URI, id);
			getContext().getContentResolver().notifyChange(insertedId, null);
			return insertedId;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = myOpenHelper.getWritableDatabase();
		int deleteCount = db.delete(DATABASE_TABLE, rowSelection(uri, selection),
				rowArgs(uri, selectionArgs));
		// The notification is sent even when no row matched and deleteCount is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = myOpenHelper.getWritableDatabase();
		int updateCount = db.update(DATABASE_TABLE, values, rowSelection(uri, selection),
				rowArgs(uri, selectionArgs));
		// As with delete, observers are notified whatever updateCount is.
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

	// On CONTENT_URI/<id> the row's _id is ANDed to the caller's selection.
	private String rowSelection(Uri uri, String selection) {
		switch (uriMatcher.match(uri)) {
		case ALLROWS:
			return selection;
		case SINGLE_ROW:
			return "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	private String[] rowArgs(Uri uri, String[] selectionArgs) {
		if (uriMatcher.match(uri) != SINGLE_ROW)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getPathSegments().get(1);
		for (int i = 0; i < n; i++)
			args[i + 1] = selectionArgs[i];
		return args;
	}

	private static class MySQLiteOpenHelper extends SQLiteOpenHelper {

		/**
		 * SQLite AUTOINCREMENT never reuses the _id of a deleted row, so new rows always sort
		 * after existing ones.
		 */
		private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE
				+ " (_id integer primary key autoincrement, name text, state text, remark text, task text);";

		public MySQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops every stored row and starts from an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
