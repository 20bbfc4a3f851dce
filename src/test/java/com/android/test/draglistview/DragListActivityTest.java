/*
 * Robolectric tests of DragListActivity covering several paths. Attendees are added through the
 * name, state and remark fields. Rows are checked both in the provider table and in the list text.
 * Further tests cover editing and deleting through the row menu, drag reordering with save or
 * cancel, meeting filtering and renaming, the organizer pick list, saved preferences, and the
 * intents that start MakeImage. Helpers drive the real views with clicks, key and touch events.
 * Each step idles one second of looper time, so delayed work such as long-press detection runs.
 */
package com.android.test.draglistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DragListActivityTest {
    private ActivityController<DragListActivity> ctl;
    private DragListActivity a;
    private GListView list;

    @Before
    public void open() {
        // The executor is replaced before the activity is built, so even the first load finishes
        // during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // CursorLoader loads inline
        ctl = Robolectric.buildActivity(DragListActivity.class).setup();
        a = ctl.get();
        list = (GListView) a.findViewById(R.id.g_drag_list);
        // Idling binds the loaded rows to the list before a test reads it.
        idle();
    }

    private void reopen() {
        // A full teardown means the new instance must reload everything from the database and
        // preferences.
        ctl.pause().stop().destroy();
        open();
    }

    private static void idle() {
        // One second runs past the long-press timeout, so a down, idle, up sequence counts as a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static View dialog() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private void add(String name, String state, String remark) {
        View f = a.getWindow().getDecorView();
        type(f, R.id.bn, name);
        type(f, R.id.cn, state);
        type(f, R.id.dn, remark);
        // Only a key-down of Enter is sent from the remark field, and that alone adds the row.
        f.findViewById(R.id.dn).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** DB rows in _id order as name|state|remark|task. */
    private List<String> rows() {
        List<String> r = new ArrayList<>();
        // A null sort order makes the provider sort by _id, which is insertion order.
        try (Cursor c = a.getContentResolver().query(ToDoContentProvider.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext())
                r.add(c.getString(c.getColumnIndex("name")) + "|" + c.getString(c.getColumnIndex("state")) + "|"
                        + c.getString(c.getColumnIndex("remark")) + "|" + c.getString(c.getColumnIndex("task")));
        }
        return r;
    }

    /** The rows' texts as the list shows them. */
    private List<String> shown() {
        List<String> r = new ArrayList<>();
        // Only attached children are read, so this shows the visible rows.
        for (int i = 0; i < list.getChildCount(); i++)
            r.add(((TextView) list.getChildAt(i).findViewById(R.id.drag_list_item_text)).getText().toString());
        return r;
    }

    private void touch(int action, float x, int row) {
        long t = SystemClock.uptimeMillis();
        View v = list.getChildAt(row);
        // Touches land at the row's vertical middle with no meta state.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, (v.getTop() + v.getBottom()) / 2f, 0));
    }

    private void tapRow(int row) {
        // x = 10 is at the left edge, away from the drag handle, so GListView leaves the touch to
        // ListView as a tap.
        touch(MotionEvent.ACTION_DOWN, 10, row);
        touch(MotionEvent.ACTION_UP, 10, row);
        idle();
    }

    private void drag(int from, int to) {
        float x = list.getWidth() - 10; // on the handle
        touch(MotionEvent.ACTION_DOWN, x, from);
        idle(); // held past the long-press time
        // GListView acts only on UP and CANCEL, so the drop row comes from the UP position and
        // this MOVE just mirrors a real gesture.
        touch(MotionEvent.ACTION_MOVE, x, to);
        touch(MotionEvent.ACTION_UP, x, to);
        idle();
    }

    /** Picks an entry of the shown context menu by its title. */
    private void pick(String title) {
        // The row menu shows up as the latest alert dialog's list.
        ListView l = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (l.getAdapter().getItem(i).toString().equals(title))
                l.performItemClick(null, i, i);
        idle();
    }

    private void menu(int id) {
        // The options item is run by id without opening the menu.
        a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        idle();
    }

    private void meeting(String group, String rename, String orgnize) {
        menu(R.id.action_group);
        View d = dialog();
        // A null argument leaves that field as the dialog filled it.
        if (group != null) type(d, R.id.groupEdit, group);
        if (rename != null) type(d, R.id.Edit_old_group, rename);
        type(d, R.id.orgnizeEdit, orgnize);
        click(d, R.id.group_comfirm);
    }

    /** Opens the organizer pick list by its arrow and returns its entries. */
    private List<String> organizers() {
        menu(R.id.action_group);
        EditText e = (EditText) dialog().findViewById(R.id.orgnizeEdit);
        long t = SystemClock.uptimeMillis();
        // An UP event 2 px inside the right edge opens the organizer pick list as a
        // ListPopupWindow.
        e.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, e.getWidth() - 2, 5, 0));
        idle();
        ListAdapter ad = ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++)
            r.add((String) ad.getItem(i));
        // Cancelling leaves the meeting settings unchanged.
        click(dialog(), R.id.group_cancel);
        return r;
    }

    @Test
    public void enterInRemarkStoresRowUnderMeetingAndShowsIt() {
        add("张三", "在", "备注");
        // The two-character name is stored with two spaces inserted, "赵六七" below stays as typed,
        // and the task defaults to "全".
        assertEquals(Arrays.asList("张  三|在|备注|全"), rows());
        // Row text is number, name, state and remark joined by two spaces.
        assertEquals(Arrays.asList("1  张  三  在  备注"), shown());
    }

    @Test
    public void emptyNameAddsNothing_longLineAddsEachPart() {
        // Typing a space-separated line adds each part without Enter, with empty state and remark.
        type(a.getWindow().getDecorView(), R.id.bn, "王五 赵六七");
        idle();
        assertEquals(Arrays.asList("王  五|||全", "赵六七|||全"), rows());
        // An empty name adds no row.
        add("", "在", "备注");
        assertEquals(2, rows().size());
    }

    @Test
    public void pastedLineWithBreakAddsEachPartOnce() {
        // A trailing line break must not add the parts a second time.
        type(a.getWindow().getDecorView(), R.id.bn, "王五 赵六七\n");
        idle();
        assertEquals(Arrays.asList("王  五|||全", "赵六七|||全"), rows());
    }

    @Test
    public void editShowsRowAndStoresChanges() {
        add("甲", "在", "一");
        add("乙", "在", "二");
        // A plain tap opens the row menu.
        tapRow(1);
        pick("修改");
        View d = dialog();
        assertEquals("乙", ((EditText) d.findViewById(R.id.EditText01)).getText().toString());
        type(d, R.id.EditText01, "丙");
        type(d, R.id.EditText03, "三");
        click(d, R.id.btn_comfirm);
        assertEquals(Arrays.asList("甲|在|一|全", "丙|在|三|全"), rows());
        // Only the tapped row changes, and its number stays 2.
        assertEquals("2  丙  在  三", shown().get(1));
    }

    @Test
    public void deleteShowsRowAndRemovesIt() {
        add("甲", "在", "一");
        add("乙", "在", "二");
        tapRow(0);
        pick("删除");
        View d = dialog();
        assertEquals("甲", ((TextView) d.findViewById(R.id.da)).getText().toString());
        click(d, R.id.btn_yes);
        assertEquals(Arrays.asList("乙|在|二|全"), rows());
        assertEquals(Arrays.asList("1  乙  在  二"), shown());
    }

    @Test
    public void longPressBeforeAnyTapActsOnPressedRow() {
        add("甲", "在", "一");
        add("乙", "在", "二");
        // No tap came first, so the menu must act on the long-pressed row 乙.
        touch(MotionEvent.ACTION_DOWN, 10, 1);
        idle(); // held past the long-press time
        touch(MotionEvent.ACTION_UP, 10, 1);
        idle();
        pick("删除");
        assertEquals("乙", ((TextView) dialog().findViewById(R.id.da)).getText().toString());
    }

    @Test
    public void dragSaveKeepsNewOrderAfterReload() {
        add("甲", "", "");
        add("乙", "", "");
        add("丙", "", "");
        // Moving 0 to 2: remove(0) leaves [乙, 丙], then add(2, 甲) gives [乙, 丙, 甲].
        drag(0, 2);
        // The handle press is intercepted by GListView, so a one-second hold opens no menu.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no context menu from holding the handle
        assertEquals(Arrays.asList("1  乙    ", "2  丙    ", "3  甲    "), shown());
        click(a.getWindow().getDecorView(), R.id.btn_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After a confirmed save, _id order matches the new order, so the rows were rewritten.
        assertEquals(Arrays.asList("乙|||全", "丙|||全", "甲|||全"), rows());
        reopen();
        assertEquals(Arrays.asList("1  乙    ", "2  丙    ", "3  甲    "), shown());
    }

    @Test
    public void cancelAfterDragReloadsStoredOrder() {
        add("甲", "", "");
        add("乙", "", "");
        // Moving 1 to 0: remove(1) takes 乙, and add(0, 乙) gives [乙, 甲].
        drag(1, 0);
        assertEquals(Arrays.asList("1  乙    ", "2  甲    "), shown());
        click(a.getWindow().getDecorView(), R.id.btn_save);
        // Declining the save reloads the stored order 甲, 乙.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("1  甲    ", "2  乙    "), shown());
    }

    @Test
    public void meetingFiltersListAndRenames() {
        add("甲", "", "");
        meeting("春会", null, "办公室");
        assertEquals("当前会名：春会", a.getActionBar().getTitle());
        // Meeting 春会 shows only its own rows. 甲 belongs to "全", so the list is empty.
        assertEquals(0, shown().size());
        add("乙", "", "");
        assertEquals(Arrays.asList("1  乙    "), shown());
        meeting(null, "秋会", "办公室");
        // The rename retags only the current meeting's rows, so 甲 keeps "全".
        assertEquals(Arrays.asList("甲|||全", "乙|||秋会"), rows());
        meeting("全", null, "办公室");
        // Choosing "全" shows rows of every meeting.
        assertEquals(2, shown().size());
    }

    @Test
    public void organizerAddedOnce_markerTrimsFirstHalf() {
        for (String o : new String[] {"A", "A", "B", "C", "D"})
            meeting("会", null, o);
        // "A" entered twice is listed once, and the marker entry comes first.
        assertEquals(Arrays.asList("组方列表清前半", "A", "B", "C", "D"), organizers());
        meeting("会", null, "组方列表清前半");
        // Choosing the marker removes the first half of the four real entries, so A and B go and C
        // and D remain.
        assertEquals(Arrays.asList("组方列表清前半", "C", "D"), organizers());
    }

    @Test
    public void meetingAndOrganizersBackAfterRecreate() {
        meeting("春会", null, "办公室");
        reopen();
        assertEquals("当前会名：春会", a.getActionBar().getTitle());
        // The meeting title and organizer list survive a full recreate.
        assertEquals(Arrays.asList("组方列表清前半", "办公室"), organizers());
    }

    @Test
    public void firstStopSavesOnlySmsMarker() {
        ctl.pause().stop();
        // A stop with no other change writes "1" under up_sms_list_total in
        // survey_DragListActivity.
        assertEquals("1", a.getSharedPreferences("survey_DragListActivity", 0).getString("up_sms_list_total", null));
    }

    @Test
    public void instructionsShown() {
        menu(R.id.action_instructions);
        assertEquals("使用要点", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void sendNameAndWholeList() {
        add("甲", "", "");
        add("乙", "", "");
        meeting("春会", null, "办公室");
        add("丙", "", "");
        add("丁", "", "");
        // Under 春会 the list shows 丙 and 丁, so row 1 is 丁. The number "2" is its position plus one,
        // and namelist holds only this meeting's names.
        tapRow(1);
        pick("发名");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MakeImage.class.getName(), i.getComponent().getClassName());
        assertEquals(Arrays.asList("2", "丁", "2", "春会", "办公室"), Arrays.asList(i.getStringExtra("mode"),
                i.getStringExtra("name"), i.getStringExtra("number"), i.getStringExtra("group"), i.getStringExtra("orgnize")));
        assertEquals(Arrays.asList("丙", "丁"), i.getStringArrayListExtra("namelist"));
        menu(R.id.action_allnamesend);
        i = shadowOf(a).getNextStartedActivity();
        // Sending the whole list uses mode "4" with the same namelist.
        assertEquals("4", i.getStringExtra("mode"));
        assertEquals(Arrays.asList("丙", "丁"), i.getStringArrayListExtra("namelist"));
    }

    @Test
    public void emptyListOnlyToasts() {
        // With an empty list, the send only shows a toast and starts no activity.
        menu(R.id.action_allnamesend);
        assertEquals("名单为空，请先录入姓名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
