package com.android.test.draglistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToDoContentProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private static final Uri ALL = ToDoContentProvider.CONTENT_URI;

    private String names(Uri u) {
        StringBuilder b = new StringBuilder();
        // try-with-resources closes the cursor; names come back in row order, each followed by a
        // comma.
        try (Cursor c = cr.query(u, null, null, null, null)) {
            while (c.moveToNext())
                b.append(c.getString(c.getColumnIndex("name"))).append(',');
        }
        return b.toString();
    }

    @Test
    public void idUriActsOnItsRowOnly_collectionUriOnAll() {
        ContentValues v = new ContentValues();
        v.put("name", "甲");
        Uri first = cr.insert(ALL, v);
        v.put("name", "乙");
        // Inserting through an id Uri still adds a new row, which gets id 2.
        Uri second = cr.insert(ContentUris.withAppendedId(ALL, 1), v); // an id Uri also adds a row
        assertEquals(ContentUris.withAppendedId(ALL, 2), second);
        // Index 1 is the second notification, sent for the new row's own Uri.
        assertEquals(second, shadowOf(cr).getNotifiedUris().get(1).uri);
        assertEquals("乙,", names(second));
        v.put("name", "丙");
        assertEquals(1, cr.update(first, v, null, null));
        assertEquals("丙,乙,", names(ALL));
        assertEquals(1, cr.delete(second, null, null));
        assertEquals("丙,", names(ALL));
        // With a selection, the collection Uri updates only the one row whose name matches.
        assertEquals(1, cr.update(ALL, v, "name = ?", new String[] {"丙"}));
        // With no selection, deleting through the collection Uri removes every row left, just one
        // here.
        assertEquals(1, cr.delete(ALL, null, null));
        assertEquals("", names(ALL));
    }
}
