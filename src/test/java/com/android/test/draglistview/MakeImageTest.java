/*
 * Robolectric tests for the MakeImage activity, which lays name, group and organization labels
 * over a base picture sized and coloured per panel type and sends the result as a preview bitmap
 * plus two bit planes. open() builds the activity from intent extras and stores it and its
 * controller in the two fields, replacing any earlier instance, so a test that reopens must first
 * pause and stop the old one through the controller. After every spinner pick and click the
 * helpers idle the main looper so posted work has run before assertions. ShadowTextToast gives
 * text toasts a view to inspect, and native graphics make bitmaps hold real pixels for getPixel
 * checks.
 */
package com.android.test.draglistview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextToast.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeImageTest {
	/**
	 * The activity under test; replaced by each call to open().
	 */
	MakeImage a;
	/**
	 * Controller of the current instance, kept so lifecycle steps such as pause and stop can be
	 * driven later.
	 */
	ActivityController<MakeImage> c;

	// Started as DragListActivity.GoBle starts it: string extras, number is the 1-based row.
	void open(String mode, String number, String group, String orgnize) {
		Intent i = new Intent().putExtra("mode", mode).putExtra("name", "李四").putExtra("number", number)
				.putExtra("group", group).putExtra("orgnize", orgnize)
				.putStringArrayListExtra("namelist", new ArrayList<>(Arrays.asList("张三", "李四", "王五")));
		// setup() runs the activity through create, start and resume with the given extras.
		c = Robolectric.buildActivity(MakeImage.class, i).setup();
		a = c.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends View> T v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	void pick(int id, int pos) {
		((Spinner) v(id)).setSelection(pos, true);
		idle();
	}

	void click(int id) {
		v(id).performClick();
		idle();
	}

	static void touch(View v, int action, float x, float y) {
		// Both event times are 0; x and y are in the view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// Drags a label up and to the left, far past the picture's corner.
	static void drag(View label) {
		// Ten moves of 40 px each take the pointer from (500,500) to (100,100), a 400 px drag up
		// and left on both axes.
		touch(label, MotionEvent.ACTION_DOWN, 500, 500);
		for (int k = 1; k <= 10; k++)
			touch(label, MotionEvent.ACTION_MOVE, 500 - 40 * k, 500 - 40 * k);
		touch(label, MotionEvent.ACTION_UP, 100, 100);
	}

	Bitmap base() {
		// Reads the bitmap currently shown in writeText_img, which the activity redraws as panel
		// and colour change.
		return ((BitmapDrawable) ((ImageView) v(R.id.writeText_img)).getDrawable()).getBitmap();
	}

	@Test
	public void modeTwoFillsFieldsAndLabels() {
		// Mode 2 puts the name extra into the edit field and the picture label, and the group and
		// organization extras into their labels.
		open("2", "2", "年会", "协会");
		assertEquals("李四", text(R.id.writeText_et));
		assertEquals("李四", text(R.id.writeText_image_tv));
		assertEquals("年会", text(R.id.write_title_tv));
		assertEquals("协会", text(R.id.write_end_tv));
		// A group of "全" or the literal text "null", with organization "null", leaves both fields
		// and both labels empty.
		for (String g : new String[] { "全", "null" }) {
			open("2", "2", g, "null");
			assertEquals("", text(R.id.writegroup_et));
			assertEquals("", text(R.id.writeEnd_et));
			assertEquals("", text(R.id.write_title_tv));
			assertEquals("", text(R.id.write_end_tv));
		}
	}

	@Test
	public void baseAndPanelRedrawAtPanelSize() {
		open("2", "1", "年会", "协会");
		// The default panel gives a base 296 px wide.
		assertEquals(296, base().getWidth());
		// Position 3 selects the 416x240 panel, as the width and height checks below confirm.
		pick(R.id.list_unit_type, 3); // 中屏
		// top, middle, bottom of 白 红 上 下 双
		String[] sig = { "WWW", "RRR", "RWW", "WWR", "RWR" };
		for (int pos = 0; pos < 5; pos++) {
			// Position 0 is the default selection, so it is checked without picking.
			if (pos > 0)
				pick(R.id.floor_color_type, pos);
			Bitmap b = base();
			assertEquals(416, b.getWidth());
			assertEquals(240, b.getHeight());
			for (int k = 0; k < 3; k++)
				assertEquals(sig[pos].charAt(k) == 'R' ? Color.RED : Color.WHITE, b.getPixel(200, new int[] { 5, 120, 235 }[k]));
		}
	}

	@Test
	public void stylingTheLabels() {
		open("2", "1", "年会", "协会");
		TextView name = v(R.id.writeText_image_tv), group = v(R.id.write_title_tv), end = v(R.id.write_end_tv);
		// The typeface object is kept so the pick below can be shown to replace it.
		Object face = name.getTypeface();
		pick(R.id.name_string_type, 1);
		assertNotSame(face, name.getTypeface());
		pick(R.id.group_string_color, 1);
		assertEquals(Color.BLACK, group.getCurrentTextColor());
		pick(R.id.end_string_color, 2);
		assertEquals(Color.WHITE, end.getCurrentTextColor());

		SeekBar bar = v(R.id.seekgroup);
		// Progress 40 gives the group label a 44 px text size, and the toast reports the same
		// number.
		bar.setProgress(40);
		assertEquals(44f, group.getTextSize(), 0.01);
		assertEquals("会字大小：:44", ShadowToast.getTextOfLatestToast());
		// The toast view is the LinearLayout that ShadowTextToast adds; its first child is the
		// message TextView, which the activity colours red.
		TextView tv = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals(Color.RED, tv.getCurrentTextColor());
		((EditText) v(R.id.writegroup_et)).setText("");
		// Emptying the group field hides the group label.
		assertEquals(View.INVISIBLE, group.getVisibility());
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 5);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2, 5);
		// With the group field empty, touching the bar resets it to 0 and a prompt appears instead
		// of changing the size.
		assertEquals(0, bar.getProgress());
		assertEquals("请先录会名（单位）", text(R.id.textView2));

		// The organization box starts ticked, so the first click hides its label and the second
		// shows it again.
		click(R.id.orgnize_show_check);
		assertEquals(View.INVISIBLE, end.getVisibility());
		click(R.id.orgnize_show_check);
		assertEquals(View.VISIBLE, end.getVisibility());
		click(R.id.group_show_check);
		assertEquals(View.INVISIBLE, group.getVisibility());

		// The name label starts 74 px from the left.
		assertEquals(74f, name.getX(), 0);
		drag(name);
		ImageView img = v(R.id.writeText_img);
		// Dragging far past the top-left corner leaves the label exactly at the picture's
		// top-left, so moves are clamped to the picture.
		assertEquals(img.getX(), name.getX(), 0);
		assertEquals(img.getY(), name.getY(), 0);
	}

	@Test
	public void pickedImageBecomesTheBase() {
		open("2", "1", "年会", "协会");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The cursor gives column index 0 for any column and a successful moveToFirst, so looking
		// up the picked image's row succeeds.
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}
		});
		// Before the pick, the default base is white at (5,5).
		assertEquals(Color.WHITE, base().getPixel(5, 5));
		// Feeds the pick result straight in with RESULT_OK; request code 0 is what this path is
		// driven with.
		a.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(uri));
		// Robolectric's MediaStore decodes any picked image as a blank (transparent) bitmap.
		assertEquals(296, base().getWidth());
		assertEquals(Color.TRANSPARENT, base().getPixel(5, 5));
	}

	@Test
	public void modeFourWalksTheList() {
		// Mode 4 opens on the first name of the list even though the row extra is 3.
		open("4", "3", "年会", "协会");
		assertEquals("张三", text(R.id.writeText_et));
		// Stepping up from the first row only toasts and keeps that row.
		click(R.id.up_one_button);
		assertEquals("已到头，现在是序号1的姓名", ShadowToast.getTextOfLatestToast());
		click(R.id.next_one_button);
		click(R.id.next_one_button);
		assertEquals("王五", text(R.id.writeText_et));
		click(R.id.next_one_button);
		assertEquals("已到尾，现在是序号3的姓名", ShadowToast.getTextOfLatestToast());
		click(R.id.up_one_button);
		assertEquals("李四", text(R.id.writeText_et));
	}

	@Test
	public void modeTwoStepsFromTheRowItWasOpenedOn() {
		// In mode 2, stepping starts from the row given by the number extra, here the last, so
		// "next" toasts and "up" goes to the middle name.
		open("2", "3", "年会", "协会"); // 王五, the last row
		click(R.id.next_one_button);
		assertEquals("已到尾，现在是序号3的姓名", ShadowToast.getTextOfLatestToast());
		click(R.id.up_one_button);
		assertEquals("李四", text(R.id.writeText_et));
	}

	@Test
	public void styleIsBackAfterReopening() {
		open("2", "1", "年会", "协会");
		// Each setting below moves away from its default, so the checks after reopening show it
		// was restored and not just left at its start value.
		pick(R.id.floor_color_type, 4);
		pick(R.id.list_unit_type, 4); // 中方
		pick(R.id.name_string_type, 2);
		pick(R.id.name_string_color, 1);
		pick(R.id.group_string_type, 3);
		pick(R.id.end_string_color, 2);
		((SeekBar) v(R.id.seekname)).setProgress(30);
		click(R.id.group_show_check);
		drag(v(R.id.write_end_tv));
		float ex = v(R.id.write_end_tv).getX(), ey = v(R.id.write_end_tv).getY();
		// Pausing and stopping the first instance comes before a second instance is opened, which
		// then must show every setting restored.
		c.pause().stop();
		open("2", "1", "年会", "协会");
		int[][] want = { { R.id.floor_color_type, 4 }, { R.id.list_unit_type, 4 }, { R.id.name_string_type, 2 },
				{ R.id.name_string_color, 1 }, { R.id.group_string_type, 3 }, { R.id.end_string_color, 2 } };
		for (int[] w : want)
			assertEquals(w[1], ((Spinner) v(w[0])).getSelectedItemPosition());
		// Panel position 4 gives a 400 px wide base.
		assertEquals(400, base().getWidth());
		assertEquals(Color.BLACK, ((TextView) v(R.id.writeText_image_tv)).getCurrentTextColor());
		// The name text size set through the seek bar comes back on reopening.
		assertEquals(84f, ((TextView) v(R.id.writeText_image_tv)).getTextSize(), 0.01);
		assertFalse(((CheckBox) v(R.id.group_show_check)).isChecked());
		assertEquals(View.INVISIBLE, v(R.id.write_title_tv).getVisibility());
		assertTrue(((CheckBox) v(R.id.orgnize_show_check)).isChecked());
		assertEquals(ex, v(R.id.write_end_tv).getX(), 0);
		assertEquals(ey, v(R.id.write_end_tv).getY(), 0);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void confirmSendsPreviewAndPlanes() {
		open("2", "2", "年会", "协会");
		pick(R.id.floor_color_type, 2); // red band on top
		pick(R.id.name_string_color, 1); // black name
		// With the permission granted, confirming starts BleIntoStart at once without a dialog.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		click(R.id.ok_styple);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(BleIntoStart.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("list_total"));
		assertEquals("2", i.getStringExtra("mode"));
		assertEquals("0", i.getStringExtra("now_serial"));
		// The preview bitmap travels in the extras as a BitmapBinder, not as a parcelled bitmap.
		Bitmap bm = ((BitmapBinder) i.getExtras().getBinder("bitmap")).getBitmap();
		byte[] bw = i.getByteArrayExtra("balck_white_data"), rw = i.getByteArrayExtra("red_white_data");
		// 296 x 128 pixels at one bit each is 296 * 128 / 8 = 4736 bytes per plane.
		assertEquals(4736, bw.length);
		assertEquals(4736, rw.length);
		assertEquals(Color.RED, bm.getPixel(5, 5));
		assertEquals(Color.WHITE, bm.getPixel(5, 120));
		int black = 0, red = 0;
		for (int y = 0; y < 128; y++)
			for (int x = 0; x < 296; x++) {
				// Each column holds 16 bytes (128 rows / 8), with columns from the right edge: x =
				// 0, y = 0 gives byte 295 * 16 + 15 = 4735, bit 1; a cleared bit marks the pixel's
				// colour in that plane.
				int p = bm.getPixel(x, y), at = (295 - x) * 16 + (127 - y) / 8, bit = 1 << (y % 8);
				assertEquals(p == Color.BLACK, (bw[at] & bit) == 0);
				assertEquals(p == Color.RED, (rw[at] & bit) == 0);
				black += p == Color.BLACK ? 1 : 0;
				red += p == Color.RED ? 1 : 0;
			}
		// Both colours must appear, so the per-pixel checks above cannot pass on a blank image.
		assertTrue(black > 0 && red > 0);
	}

	@Test
	public void deniedPermissionToasts() {
		open("2", "2", "年会", "协会");
		// Without the permission, confirming shows a dialog; button -1 is the positive button,
		// which leads to the permission request.
		click(R.id.ok_styple);
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		idle();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// Request code 123 with a denied result is what makes the activity show the refusal toast.
		a.onRequestPermissionsResult(123, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("你没有授权蓝牙和位置权限，程序无法继续运行，请退出!", ShadowToast.getTextOfLatestToast());
		// The permission request was the only thing started; the second read is null, so
		// BleIntoStart never started.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void modeFourSendsTheListWithPlanesSizedPerPanel() {
		open("4", "1", "年会", "协会");
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Pairs of panel position and expected plane size: position 2 gives 4000 bytes, 416 * 240
		// / 8 = 12480 and 400 * 300 / 8 = 15000.
		int[][] panels = { { 2, 4000 }, { 3, 416 * 240 / 8 }, { 4, 400 * 300 / 8 } }; // 微二 中屏 中方
		for (int[] p : panels) {
			pick(R.id.list_unit_type, p[0]);
			click(R.id.ok_styple);
			Intent i = shadowOf(a).getNextStartedActivity();
			// In mode 4 the total is the size of the name list, three here.
			assertEquals("3", i.getStringExtra("list_total"));
			assertEquals("4", i.getStringExtra("mode"));
			assertEquals(p[1], i.getByteArrayExtra("balck_white_data").length);
			assertEquals(p[1], i.getByteArrayExtra("red_white_data").length);
		}
	}
}
