/*
 * Robolectric tests for the introduce activity on a 360x640dp screen: each test starts a fresh
 * instance as the launcher would, ticks or unticks the agreement box, scrolls the text and checks
 * which of the hint, code image and enter button are shown. The enter button is checked both one
 * pixel short of and exactly at the bottom, and the tests check what tapping it and picking from
 * the code's long-press menu start. The helpers hold no state and act only on the instance passed
 * in, so visibility is asserted only after each tick or scroll-and-move pair has been applied.
 */
package com.android.test.draglistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class IntroduceTest {

    /** introduce as the launcher starts it. */
    private static introduce start() {
        // An explicit class name plus ACTION_MAIN and CATEGORY_LAUNCHER makes the intent match
        // what a home screen sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.android.test.draglistview", "com.android.test.draglistview.introduce");
        // setup() runs create, start and resume; visible() attaches the window so views are laid
        // out and measured, which bottom() depends on.
        return Robolectric.buildActivity(introduce.class, launch).setup().visible().get();
    }

    private static void tick(introduce activity, boolean checked) {
        ((CheckBox) activity.findViewById(R.id.agree_show_check)).setChecked(checked);
    }

    /** Scrolls to scrollY and moves a finger there, as a drag over the text does. */
    private static void scrollTo(introduce activity, int scrollY) {
        // The ScrollView is looked up on each call, so the helper works on whatever instance is
        // passed in.
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scrollV);
        scroll.scrollTo(0, scrollY);
        long now = SystemClock.uptimeMillis();
        // The move is dispatched after the scroll, so anything reacting to the touch already sees
        // the new scroll position; both event times are the current uptime.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
    }

    private static int bottom(introduce activity) {
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scrollV);
        // The largest reachable scrollY is the child's height minus the viewport's, e.g. a 1500 px
        // child in a 1200 px view gives 300; zero or less means nothing to scroll.
        return scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight();
    }

    @Test
    public void tickingTheBoxShowsTheHintAndCodeAndUntickingHidesThem() {
        introduce activity = start();
        tick(activity, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.go_into).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tb_qrcode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv3).getVisibility());
        // Ticked but not yet at the bottom, the hint asks the user to scroll down.
        assertEquals("滑动到底部即可进入程序", ((TextView) activity.findViewById(R.id.go_into)).getText().toString());

        // Scrolling to the bottom first means unticking is checked where the enter button would
        // otherwise show.
        scrollTo(activity, bottom(activity));
        tick(activity, false);
        for (int id : new int[] {R.id.go_into, R.id.tb_qrcode, R.id.tv3, R.id.btn_into}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void enterShowsOnlyAtTheVeryBottomWithTheBoxTickedAndOpensTheList() {
        introduce activity = start();
        View enter = activity.findViewById(R.id.btn_into);
        // Without scrollable content, bottom() would be zero or less and the one-pixel-short step
        // below would prove nothing.
        assertTrue("content taller than the screen", bottom(activity) > 0);

        scrollTo(activity, bottom(activity));
        // Being at the bottom alone is not enough; the box must also be ticked.
        assertEquals("unticked", View.INVISIBLE, enter.getVisibility());

        tick(activity, true);
        // One pixel above the bottom still hides the button, so only the exact bottom counts.
        scrollTo(activity, bottom(activity) - 1);
        assertEquals(View.INVISIBLE, enter.getVisibility());
        scrollTo(activity, bottom(activity));
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals("请点击底部按键：进入程序", ((TextView) activity.findViewById(R.id.go_into)).getText().toString());

        // Tapping enter must start DragListActivity and finish this screen.
        enter.performClick();
        assertEquals(DragListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Long-presses the code image, finds the dialog item whose label equals the given text and
     * clicks it.
     */
    private static void pickFromCodeMenu(introduce activity, String label) {
        activity.findViewById(R.id.tb_qrcode).performLongClick();
        // Idling lets the dialog appear before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView items = menu.getListView();
        // Every matching item is clicked; if none matches, nothing is clicked and the caller's
        // assertions fail.
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        // A second idle runs the click handler before the caller checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressOnTheCodeOffersTheShop() {
        introduce activity = start();
        tick(activity, true);

        // The first label starts nothing and leaves the activity running, so the second pick is
        // checked from a clean state.
        pickFromCodeMenu(activity, "取消");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        pickFromCodeMenu(activity, "确定");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The second label opens the shop address with ACTION_VIEW and finishes the activity.
        assertEquals("http://shop.example/r/store", view.getDataString());
        assertTrue(activity.isFinishing());
    }
}
