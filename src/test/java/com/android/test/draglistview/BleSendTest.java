/*
 * Robolectric tests of the Bluetooth send path. MakeImage asks for a send with
 * startActivityForResult. The test then does the platform's work: it builds the sender activity
 * with that request, creates BLEService, answers the scan through FakeTag devices on the shadow
 * adapter, taps a row, waits for the sender to finish and hands its result back to MakeImage. The
 * checks cover the device list, the connected text, the progress display, toasts, and the exact
 * bytes each tag received.
 */
package com.android.test.draglistview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * ShadowTextToast replaces the toast shadow for every test here. Native graphics mode makes Bitmap
 * operations use real native graphics instead of stubs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextToast.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BleSendTest {
	private Application app;
	private BluetoothAdapter adapter;
	private MakeImage editor;
	private Intent request;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before any activity starts, so permission checks
		// in the code under test pass.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The shadow adapter starts disabled. The first test relies on that until it calls
		// setEnabled(true).
		adapter = app.getSystemService(BluetoothManager.class).getAdapter();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, failing after a minute (a send takes about 25 s). */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// The loop checks, idles the main looper and sleeps 10 ms each round. The sleep lets real
		// wall time pass for work done off the main looper.
		long deadline = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle();
			Thread.sleep(10);
		}
		// One last idle runs whatever was posted while the condition became true, before the
		// caller asserts.
		idle();
	}

	private void openEditor(String mode, String... names) {
		// names[0] is sent as the single name and the whole array as namelist, so at least one
		// name must be given. The number is fixed at "1".
		Intent i = new Intent(app, MakeImage.class).putExtra("mode", mode).putExtra("name", names[0])
				.putExtra("number", "1").putExtra("group", "论坛会").putExtra("orgnize", "环保协会")
				.putStringArrayListExtra("namelist", new ArrayList<String>(Arrays.asList(names)));
		// setup() drives the activity through create, start and resume.
		editor = Robolectric.buildActivity(MakeImage.class, i).setup().get();
	}

	/** Plays Android's part for MakeImage's request: starts BLEService and BleIntoStart. */
	private ActivityController<BleIntoStart> nextSend() {
		// The request is kept in a field so sendAndReturn can answer it with the same intent.
		request = shadowOf(editor).getNextStartedActivityForResult().intent;
		return start(BleIntoStart.class, request);
	}

	private <T extends Activity> ActivityController<T> start(Class<T> sender, Intent req) {
		ActivityController<T> c = Robolectric.buildActivity(sender, req).setup();
		// Robolectric only records startService calls, so the service the activity asked for is
		// created here. Its onCreate hands the controller the handler that turns events into
		// broadcasts.
		Robolectric.buildService(BLEService.class, shadowOf(app).getNextStartedService()).create();
		idle();
		return c;
	}

	/** A single-send request with MakeImage's extras, two 1010-byte planes and a 250-wide picture. */
	private Intent plainRequest(Class<?> sender) {
		// Each 1010-byte plane needs (1010 + 19) / 20 = 51 writes, 102 in total. The two different
		// byte patterns make swapped or merged planes detectable.
		byte[] bw = new byte[1010], rw = new byte[1010];
		for (int i = 0; i < bw.length; i++) {
			bw[i] = (byte) i;
			rw[i] = (byte) (i * 7);
		}
		Bundle b = new Bundle();
		b.putBinder("bitmap", new BitmapBinder(Bitmap.createBitmap(250, 122, Bitmap.Config.ARGB_8888)));
		return new Intent(app, sender).putExtra("list_total", "1").putExtra("mode", "2").putExtra("now_serial", "0")
				.putExtra("number", "0").putExtra("name", "张三").putExtra("balck_white_data", bw)
				.putExtra("red_white_data", rw).putExtras(b);
	}

	private ActivityController<BleIntoStart> confirm() {
		editor.findViewById(R.id.ok_styple).performClick();
		idle();
		return nextSend();
	}

	private void scan(FakeTag... tags) throws InterruptedException {
		// This waits until the sender has registered a scan callback, because tags that answered
		// earlier would not be seen.
		until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		for (FakeTag t : tags) {
			t.answerScan(adapter);
		}
		idle();
	}

	/** Idles until BleIntoStart finishes, then hands its result back to MakeImage. */
	private void sendAndReturn(ActivityController<BleIntoStart> c) throws InterruptedException {
		until(() -> c.get().isFinishing());
		// The result goes back to MakeImage as Android would deliver it. Mode 4 depends on this to
		// issue its next request.
		shadowOf(editor).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		// The sender is torn down before another starts, so only one sender is live at a time.
		c.pause().stop().destroy();
		idle();
	}

	/** Idles until the app shows a connected tag. */
	private String connected(Activity b) throws InterruptedException {
		// An empty connected_device text means no connection has been reported yet.
		until(() -> !text(b, R.id.connected_device).isEmpty());
		return text(b, R.id.connected_device);
	}

	private String text(Activity b, int id) {
		return ((TextView) b.findViewById(id)).getText().toString();
	}

	/** The tag received the request's first plane, then its second plane bit-inverted, 20 bytes a write. */
	private void assertPlanes(FakeTag tag, Intent req) throws Exception {
		byte[] bw = req.getByteArrayExtra("balck_white_data"), rw = req.getByteArrayExtra("red_white_data");
		ByteArrayOutputStream want = new ByteArrayOutputStream(), got = new ByteArrayOutputStream();
		want.write(bw);
		// ~b inverts every bit, and write(int) keeps the low 8 bits: 0x07 becomes 0xF8.
		for (byte b : rw) want.write(~b);
		for (byte[] w : tag.writes) {
			assertTrue(w.length <= 20);
			got.write(w);
		}
		// Rounding up per plane means each plane must start a fresh write rather than sharing one
		// across the boundary.
		assertEquals((bw.length + 19) / 20 + (rw.length + 19) / 20, tag.writes.size());
		assertArrayEquals(want.toByteArray(), got.toByteArray());
	}

	@Test
	public void modeTwoSendsToTheTappedTagAfterBluetoothIsOn() throws Exception {
		openEditor("2", "张三");
		ActivityController<BleIntoStart> off = confirm();
		// With Bluetooth off, the sender puts the prompt in both the action bar title and a toast.
		// The back press below ends it without a send.
		assertEquals("请打开手机蓝牙和位置功能", off.get().getActionBar().getTitle());
		assertEquals("请打开手机蓝牙和位置功能", ShadowToast.getTextOfLatestToast());
		off.get().onBackPressed();
		sendAndReturn(off);

		shadowOf(adapter).setEnabled(true);
		// Two of the three names share the HuiCh3155_ prefix, and the list asserted below holds
		// only those two. Tag _03 comes first although _07 answered first.
		FakeTag t7 = new FakeTag(adapter, "HuiCh3155_07", "00:11:22:33:44:07");
		FakeTag other = new FakeTag(adapter, "Speaker_01", "00:11:22:33:44:01");
		FakeTag t3 = new FakeTag(adapter, "HuiCh3155_03", "00:11:22:33:44:03");
		ActivityController<BleIntoStart> c = confirm();
		BleIntoStart b = c.get();
		scan(t7, other, t3);
		ListView lv = (ListView) b.findViewById(R.id.list_devices);
		assertEquals(2, lv.getCount());
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.device_name);
		assertEquals("第03号", row.getText().toString());
		assertEquals("第07号", ((BleEntityDevice) lv.getItemAtPosition(1)).getName());
		// Tapping position 0 picks tag _03, which the connected text then confirms.
		lv.performItemClick(null, 0, 0);
		assertEquals("已联：" + t3.address, connected(b));
		sendAndReturn(c);
		// After the send, the connected text is cleared and progress reads 100%.
		assertEquals("", text(b, R.id.connected_device));
		assertEquals("已传数据比例：100%", text(b, R.id.tv2));
		assertEquals(100, ((ProgressBar) b.findViewById(R.id.pb)).getProgress());
		assertPlanes(t3, request);
		// The tag that was not tapped received nothing.
		assertTrue(t7.writes.isEmpty());
		assertEquals("姓名：张三 已完成发送!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modeFourSendsEachNameToItsTagInTurn() throws Exception {
		shadowOf(adapter).setEnabled(true);
		FakeTag t2 = new FakeTag(adapter, "HuiCh3155_02", "00:11:22:33:44:02");
		FakeTag t1 = new FakeTag(adapter, "HuiCh3155_01", "00:11:22:33:44:01");
		openEditor("4", "张三", "李四");
		ActivityController<BleIntoStart> c = confirm();
		scan(t2, t1);
		ListView lv = (ListView) c.get().findViewById(R.id.list_devices);
		// Tapping position 1 starts the run, yet the assertions below expect the first request's
		// planes at tag 01 and the second's at tag 02.
		lv.performItemClick(null, 1, 1);
		sendAndReturn(c);
		Intent first = request;
		// No tap is made for the second name. nextSend picks up the request MakeImage issued after
		// receiving the first result.
		c = nextSend();
		assertEquals("共需发2条，现正发第2条", text(c.get(), R.id.tv1));
		sendAndReturn(c);
		assertPlanes(t1, first);
		assertPlanes(t2, request);
		// The two names must produce different red planes.
		assertTrue(!Arrays.equals(first.getByteArrayExtra("red_white_data"), request.getByteArrayExtra("red_white_data")));
		// After the last name, the editor finishes.
		assertTrue(editor.isFinishing());
	}

	@Test
	public void aNotifiedValueShowsAsHex() throws Exception {
		shadowOf(adapter).setEnabled(true);
		FakeTag tag = new FakeTag(adapter, "HuiCh3155_05", "00:11:22:33:44:05");
		openEditor("2", "张三");
		ActivityController<BleIntoStart> c = confirm();
		scan(tag);
		// Five seconds of looper time pass with no tap. Afterwards no scan callback remains, so
		// the scan has stopped on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		((ListView) c.get().findViewById(R.id.list_devices)).performItemClick(null, 0, 0);
		connected(c.get());
		tag.notifyValue(new byte[] {0x0a, (byte) 0xff, 0x31});
		idle();
		// Notified bytes show as "\n\r" followed by hex: 0x0a, 0xff, 0x31 give "0aff31".
		assertEquals("\n\r0aff31", text(c.get(), R.id.received_message));
		sendAndReturn(c);
	}

	@Test
	public void aTagThatIsGoneAfterTheScanIsNotReportedAsSent() throws Exception {
		shadowOf(adapter).setEnabled(true);
		// Both senders are run against a device that never connects, and neither may end with
		// result code 1.
		assertNotEquals(1, sendToAGoneTag(BleIntoStart.class, "HuiCh3155_09"));
		assertNotEquals(1, sendToAGoneTag(BBleIntoStart.class, "Amomcu"));
	}

	/** Taps a tag that answers the scan and then never connects; gives the sender's result code. */
	private int sendToAGoneTag(Class<? extends Activity> sender, String name) throws Exception {
		ActivityController<? extends Activity> c = start(sender, plainRequest(sender));
		// getRemoteDevice gives a device with no FakeTag behind it, so a connect attempt to it
		// cannot complete.
		BluetoothDevice gone = adapter.getRemoteDevice("00:11:22:33:44:09");
		shadowOf(gone).setName(name);
		until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// The scan callback is called directly with RSSI -60 and an empty scan record.
		shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(gone, -60, new byte[0]);
		idle();
		((ListView) c.get().findViewById(R.id.list_devices)).performItemClick(null, 0, 0);
		until(() -> c.get().isFinishing());
		c.pause().stop().destroy();
		return shadowOf(c.get()).getResultCode();
	}

	@Test
	public void aConnectionWithoutAServiceHandlerStillFindsTheTag() {
		shadowOf(adapter).setEnabled(true);
		FakeTag tag = new FakeTag(adapter, "HuiCh3155_04", "00:11:22:33:44:04");
		BluetoothController bc = BluetoothController.getInstance();
		// With no service handler set, connect and write must still work: write returns true and
		// the tag gets exactly one write.
		bc.setServiceHandler(null);
		// initBLE is called before connect.
		bc.initBLE();
		BleEntityDevice d = new BleEntityDevice();
		d.setAddress(tag.address);
		bc.connect(d);
		idle();
		assertTrue(bc.write(new byte[] {1}));
		assertEquals(1, tag.writes.size());
	}

	/** BBleIntoStart, the older sender that nothing starts, scans, sends and shows what the tag notifies. */
	@Test
	public void theOlderSenderSendsToTheTappedTag() throws Exception {
		shadowOf(adapter).setEnabled(true);
		FakeTag tag = new FakeTag(adapter, "Amomcu", "00:11:22:33:44:08");
		Intent req = plainRequest(BBleIntoStart.class);
		ActivityController<BBleIntoStart> c = start(BBleIntoStart.class, req);
		scan(tag);
		((ListView) c.get().findViewById(R.id.list_devices)).performItemClick(null, 0, 0);
		// The older sender shows its connected text with its own prefix.
		assertEquals("连接的蓝牙是：" + tag.address, connected(c.get()));
		tag.notifyValue(new byte[] {0x31});
		idle();
		assertEquals("\n\r31", text(c.get(), R.id.received_message));
		until(() -> c.get().isFinishing());
		assertEquals(100, ((ProgressBar) c.get().findViewById(R.id.pb)).getProgress());
		// The older sender returns the name under "data_return".
		assertEquals("张三", shadowOf(c.get()).getResultIntent().getStringExtra("data_return"));
		assertPlanes(tag, req);
	}
}
