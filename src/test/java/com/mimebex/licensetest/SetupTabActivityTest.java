/*
 * Drives the setup screen's tabs through Robolectric, reaching SetupTabActivity the way the app
 * does. A button on the splash or main screen starts the screen, and OpenTab builds it from that
 * started intent, picks a tab and returns the tab's embedded activity by its tag. The tests then
 * edit fields, click buttons and check the saved setup file, the shared GlobalValues instance and
 * the tab texts. The controller of the last opened screen is kept in a field so that a test can
 * close the screen at its end.
 */
package com.mimebex.licensetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;


import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class SetupTabActivityTest extends AppTestBase {

	/** Opens the setup screen from the splash's setup button, on tab n. */
	private Activity OpenTab(int n, String tag) {
		Activity splash = StartSplash().get();
		((Button) splash.findViewById(R.id.splashSetup)).performClick();
		return OpenTab(splash, n, tag);
	}

	/**
	 * Set by every OpenTab call; the sensor test destroys this controller to stop the tab's
	 * refresh loop.
	 */
	private ActivityController<SetupTabActivity> setup;

	private Activity OpenTab(Activity from, int n, String tag) {
		// Must follow the button click, because the intent used is the one the previous activity
		// started last.
		setup = Track(Robolectric.buildActivity(SetupTabActivity.class,
				shadowOf(from).getNextStartedActivity()).setup());
		setup.get().getTabHost().setCurrentTab(n);
		// Runs the posted main-looper work so that the chosen tab's activity exists before it is
		// looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return setup.get().getLocalActivityManager().getActivity(tag);
	}

	@Test
	public void setupTabShowsAndSavesSettings() throws Exception {
		Activity tab = OpenTab(0, "tagSetup");
		assertEquals("00", Text(tab, R.id.etSchoolCode));
		assertEquals("300", Text(tab, R.id.etSearchMagLen));
		((EditText) tab.findViewById(R.id.etServerIP)).setText("127.0.0.1");
		((EditText) tab.findViewById(R.id.etServerPort)).setText("9000");
		((EditText) tab.findViewById(R.id.etRfNo)).setText("7");
		// Moves the car file out of the way, so the reload after saving finds no car data; that is
		// why the car list checked below ends up empty.
		new File(DATA, "carinfo.jwm").renameTo(new File(DATA, "old.jwm"));
		((Button) tab.findViewById(R.id.buttonSetupSave)).performClick();
		// The saved line has eleven comma fields. The edited IP, port and RF number land in fields
		// five, six and eleven, and the untouched fields keep the values the form showed, such as
		// 00 and 300.
		assertEquals("1,00,10000,KOR,127.0.0.1,9000,,,100,300,7",
				new String(Files.readAllBytes(new File(DATA, "setup.jwm").toPath())));
		assertEquals("9000", GlobalValues.getInstance().server_port);
		// the car data was read again
		assertEquals(0, GlobalValues.getInstance().sAllCarNo.size());
	}

	@Test
	public void carTabShowsSelectedCar() {
		Activity tab = OpenTab(1, "tagCar");
		assertEquals("1종보통", Text(tab, R.id.etCarType));
		assertEquals("DEFAULT", Text(tab, R.id.etBackTramsmission));
	}

	@Test
	public void psTabPagesRouteRows() {
		// two rows, the last one ending in empty fields
		((FileEntry) ftp.files.getEntry("/_LicenseTest/set/00/ps.jwm")).setContents(
				"시동,0,2,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0\r\n기어변속,0,2,2,0,0,0,0,0,0,0,0,0,0,0,0,0,,".getBytes(Charset.forName("MS949")));
		// The server's ps.jwm was replaced before the splash download, so the tab pages through
		// exactly these two rows.
		Activity tab = OpenTab(2, "tagPs");
		assertEquals("시동", Text(tab, R.id.txtContent));
		((Button) tab.findViewById(R.id.btnPsNext)).performClick();
		assertEquals("기어변속", Text(tab, R.id.txtContent));
		assertEquals("2", Text(tab, R.id.txtCsNo));
		// Next stops at the last row, so one Prev goes back to the first
		((Button) tab.findViewById(R.id.btnPsNext)).performClick();
		((Button) tab.findViewById(R.id.btnPsPrev)).performClick();
		assertEquals("시동", Text(tab, R.id.txtContent));
		((Button) tab.findViewById(R.id.btnPsPrev)).performClick();
		// Prev on the first row stays on that row.
		assertEquals("시동", Text(tab, R.id.txtContent));
	}

	@Test
	@Config(shadows = FtdiConnectionShadow.class)
	public void msTabShowsSensorsClearsEncoderAndCorrects() {
		FtdiConnectionShadow.Reset();
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The device is registered before the main screen starts; main then opens setup through
		// its ButtonVer click.
		shadowOf(usb).addOrUpdateUsbDevice(FtdiConnectionShadow.Device(0x0403), true);
		Activity main = StartMain().get();
		((Button) main.findViewById(R.id.ButtonVer)).performClick();
		Activity tab = OpenTab(main, 3, "tagMs");
		GlobalValues.getInstance().nSensorEncoder = 150;
		GlobalValues.getInstance().nSensorRPM = 1500;
		// 200 ms of looper time lets the tab's refresh loop copy the sensor values set just above
		// into its texts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("Encoder sensor : 150", Text(tab, R.id.textEncoderSensor));
		assertEquals("Rpm sensor : 1500", Text(tab, R.id.textRPMSensor));

		((Button) tab.findViewById(R.id.buttonEncoderStart)).performClick();
		// The clear-encoder click writes one four-byte board frame. 85 is 0x55, and the last byte
		// 15 (0x0F) is the complement of -16 (0xF0), the same shape BoardSent checks in
		// TestActivityTest.
		assertEquals("[85, -1, -16, 15]", java.util.Arrays.toString(FtdiConnectionShadow.Written()));
		((Button) tab.findViewById(R.id.buttonEncoder)).performClick();
		assertEquals("300.0", Text(tab, R.id.textEncoderBojeong));

		((EditText) tab.findViewById(R.id.editRPM)).setText("3000");
		((Button) tab.findViewById(R.id.buttonRPM)).performClick();
		// 2.0 equals the entered 3000 divided by the sensor's 1500.
		assertEquals("2.0", Text(tab, R.id.textRPMBojeong));
		((EditText) tab.findViewById(R.id.editRPM)).setText("abc");
		((Button) tab.findViewById(R.id.buttonRPM)).performClick();
		// Text that is not a number leaves the last shown correction in place.
		assertEquals("2.0", Text(tab, R.id.textRPMBojeong));

		// closing the setup screen ends the tab's refresh loop
		setup.pause().stop().destroy();
		// After destroy no message 0 is queued on the tab's handler, so its loop does not schedule
		// itself again.
		assertFalse(((TabMsActivity) tab).msHandler.hasMessages(0));
	}
}
