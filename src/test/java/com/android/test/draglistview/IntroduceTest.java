package com.android.test.draglistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroduceTest {

    @Test
    public void tickingTheBoxShowsTheHint() {
        introduce activity = Robolectric.buildActivity(introduce.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.agree_show_check)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.go_into).getVisibility());
    }
}
