/*
 * Robolectric test of CDropEditText, which is built in code with a two-entry ArrayAdapter and a
 * TextWatcher that records each text. Clicking the drop image toggles a popup list. Picking an
 * entry closes the list, puts the entry in the field, and reaches the watcher.
 */
package com.android.test.draglistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CDropEditTextTest {

    /** The pick list, while its popup window is on the screen. */
    private static ListView shownList() {
        // Idling first runs any posted show or dismiss before the windows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Each window's root view is searched, so the popup's list is found even though it is not
        // inside the activity's content view.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View list = root.findViewById(R.id.CD_pop);
            // The attachment check excludes a dismissed popup whose list view still exists.
            if (list != null && list.isAttachedToWindow()) {
                return (ListView) list;
            }
        }
        return null;
    }

    @Test
    public void dropButtonTogglesTheListAndAPickFillsTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CDropEditText field = new CDropEditText(activity, Robolectric.buildAttributeSet().build());
        // The view is built in code rather than inflated, so onFinishInflate is called by hand.
        field.onFinishInflate();
        field.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"环保协会", "论坛会"}));
        final List<String> seen = new ArrayList<String>();
        field.setEditChange(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { seen.add(s.toString()); }
        });
        activity.setContentView(field);
        shadowOf(Looper.getMainLooper()).idle();

        View drop = field.findViewById(R.id.CD_Iv_drop_image);
        drop.performClick();
        assertNotNull(shownList());
        drop.performClick();
        // A second click on the drop image closes the list.
        assertEquals(null, shownList());

        drop.performClick();
        ListView list = shownList();
        // Index 1 is "论坛会".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(null, shownList());
        assertEquals("论坛会", field.getText().toString());
        // The watcher's last text equals the pick, so the pick goes through the field's text
        // change path.
        assertEquals("论坛会", seen.get(seen.size() - 1));
    }
}
