package com.mimebex.licensetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void firstStartDownloadsDefaultSetAndLoadsChain() {
		// the default set's setup names the school of the list's second line
		((FileEntry) ftp.files.getEntry("/_LicenseTest/set/00/setup.jwm")).setContents("1,12,10000,KOR,,,,,100,300,1".getBytes());
		ActivityController<SplashActivity> splash = StartSplash();
		for (String f : new String[] {"school.jwm", "setup.jwm", "carinfo.jwm", "ps.jwm"})
			assertTrue(f, new File(DATA, f).exists());
		// The load chain already ran during setup: the car number, the eight route rows and the
		// car type are set before the looper is idled.
		assertEquals("1", GlobalValues.getInstance().sCarNo);
		assertEquals(8, GlobalValues.getInstance().sPSdata.size());
		assertEquals("1종보통", GlobalValues.getInstance().car_type);
		shadowOf(Looper.getMainLooper()).idle();
		// The school code and spinner position follow only after idling, when the setup's code 12
		// selects the list's second entry.
		assertEquals("12", GlobalValues.getInstance().sSchoolCode);
		assertEquals(1, ((Spinner) splash.get().findViewById(R.id.spinnerSchoolcode)).getSelectedItemPosition());
		assertEquals("한빛자동차운전학원", GlobalValues.getInstance().SchoolName);
	}

	@Test
	public void closeOpensMainOnlyAfterChainLoaded() throws Exception {
		// With the server stopped nothing is downloaded, so closing must refuse with a toast and
		// start no activity.
		ftp.stop();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Button close = splash.get().findViewById(R.id.splashClose);
		close.performClick();
		assertEquals("설정파일을 로드하지 못했습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		ftp = new FtpStandIn(new File("stubs"));
		splash = StartSplash();
		((Button) splash.get().findViewById(R.id.splashClose)).performClick();
		Intent intent = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals("com.mimebex.licensetest.MainActivity", intent.getAction());
		assertTrue(splash.get().isFinishing());
	}

	/**
	 * Needs an AlertDialog to be the latest dialog after the click; the item index picks the task.
	 */
	static void ChooseTask(Activity a, int button, int item) {
		((Button) a.findViewById(button)).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
	}

	@Test
	public void reloadStopsChainAtMissingFile() throws Exception {
		Activity a = StartSplash().get();
		// an empty last field (no RF number) is read as an empty value
		Files.write(new File(DATA, "setup.jwm").toPath(), "1,00,10000,KOR,,,,,100,300,".getBytes());
		// Item 1 reloads the local files without downloading.
		ChooseTask(a, R.id.splashReadSetup, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("파일로드성공", Text(a, R.id.splashReadSetup));
		assertEquals("", GlobalValues.getInstance().rfNo);
		// Files are deleted from the end of the load chain back to its start. Each reload still
		// reads the earlier files and stops at the one just removed, showing that file's own
		// failure text.
		String[][] steps = {{"ps.jwm", "경로 실패"}, {"carinfo.jwm", "차량 실패"}, {"setup.jwm", "setup 실패"}};
		for (String[] step : steps) {
			new File(DATA, step[0]).delete();
			ChooseTask(a, R.id.splashReadSetup, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(step[1], Text(a, R.id.splashReadSetup));
		}
		// A setup line needs eleven fields.
		Files.write(new File(DATA, "setup.jwm").toPath(), "1,00,10000,KOR".getBytes());
		// A four-field line makes the reload throw ArrayIndexOutOfBoundsException out of the
		// click; reaching the next line means the line was read, and that fails the test.
		try {
			ChooseTask(a, R.id.splashReadSetup, 1);
			throw new AssertionError("short setup line was read");
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Test
	public void schoolChoiceSetsCodeThatDownloadFetches() throws Exception {
		StartSplash();
		// second start: the setup's school is preselected; a trailing empty line is not a school
		Files.write(new File(DATA, "setup.jwm").toPath(), "1,12,10000,KOR,,,,,100,300,1".getBytes());
		// The two appended blank lines must not add spinner entries, so the count stays at the two
		// real schools.
		Files.write(new File(DATA, "school.jwm").toPath(), "\r\n\r\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Spinner spinner = a.findViewById(R.id.spinnerSchoolcode);
		assertEquals(2, spinner.getCount());
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals("한빛자동차운전학원", GlobalValues.getInstance().SchoolName);

		// Each selection sets sSchoolCode only after the looper runs the spinner's selection
		// listener.
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00", GlobalValues.getInstance().sSchoolCode);
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12", GlobalValues.getInstance().sSchoolCode);

		// ps.jwm is served under the folder of code 12, so a download for that school gets these
		// two rows.
		FileEntry ps = new FileEntry("/_LicenseTest/set/12/ps.jwm");
		ps.setContents("시동,0,2,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0\r\n종료,0,2,2,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0".getBytes(Charset.forName("MS949")));
		ftp.files.add(ps);
		ChooseTask(a, R.id.splashReadSetup, 0);
		// The download runs on another thread; this waits until both rows are loaded and the
		// button shows success.
		WaitFor(() -> GlobalValues.getInstance().sPSdata.size() == 2 && Text(a, R.id.splashReadSetup).equals("파일로드성공"));
		assertEquals("[ 1 / 1 ] ps.jwm불러오는중", shadowOf((android.app.ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage());
		assertEquals("성공", ShadowToast.getTextOfLatestToast());

		// With the server gone, the same download ends in the connection-failure toast.
		ftp.stop();
		ChooseTask(a, R.id.splashReadSetup, 0);
		WaitFor(() -> "서버접속실패".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadStopsAfterThreeFailedTriesOfAFile() {
		Activity a = StartSplash().get();
		// a folder in the place of ps.jwm: that file can never be written
		new File(DATA, "ps.jwm").delete();
		// A directory named ps.jwm makes every write of that file fail, so every try fails.
		new File(DATA, "ps.jwm").mkdir();
		// Toasts are counted from here: three retry toasts plus the final failure give four more.
		int toasts = ShadowToast.shownToastCount();
		ChooseTask(a, R.id.splashReadSetup, 0);
		// the failure instead of 성공, and the progress dialog closed (the thread closes it after
		// sending the failure, so both are waited for)
		WaitFor(() -> "서버접속실패".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowProgressDialog.getLatestDialog().isShowing());
		// three tries, each with its retry toast, then the failure
		assertEquals(toasts + 4, ShadowToast.shownToastCount());
	}

	@Test
	public void soundDownloadFetchesEachLanguage() {
		Activity a = StartSplash().get();
		String[] folders = {"kor", "chn", "eng"};
		// Item i picks the language whose folder is folders[i].
		for (int i = 0; i < 3; i++) {
			File wav = new File(DATA, "wav/" + folders[i] + "/Beep.wav");
			ChooseTask(a, R.id.splashReadSound, i);
			// the next download starts once this one has closed its session
			WaitFor(() -> wav.length() > 0 && !ShadowProgressDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void versionShowsMarketVersionAndOpensMarket() throws Exception {
		// The market URL system property is saved here and put back in the finally block, so
		// whatever MarketPage changes in it stays within this test.
		String old = System.getProperty("licensetest.market.url");
		HttpServer page = MarketPage("1.4");
		try {
			Activity a = StartSplash().get();
			// The splash text joins the app's own version with the one the local page served.
			WaitFor(() -> Text(a, R.id.splashVer).equals("[현재]1.0 [마켓]1.4"));
			((Button) a.findViewById(R.id.splashVer)).performClick();
			Intent market = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals(Uri.parse("market://details?id=com.mimebex.licensetest"), market.getData());
		} finally {
			System.setProperty("licensetest.market.url", old);
			page.stop(0);
		}
	}
}
