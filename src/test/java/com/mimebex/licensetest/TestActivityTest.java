/*
 * Runs whole driving-test tasks on TestActivity, opened from MainActivity's test button after a
 * board device is registered with FtdiConnectionShadow. Car and Rf push sensor and RF frames in
 * and wait until the app has taken them, while RunUntil and Run advance the main looper in 100 ms
 * steps so the screen's timers fire. Rows reads the notes logged in detaildb, Deductions reads the
 * deduction tab, and Written, BoardSent and Reply split and check the bytes the app wrote back.
 * Each test first calls OpenTest, which resets the shadow and builds a new screen; that is why a
 * test can open a fresh screen twice. Tests then start a route row with StartAt and assert on the
 * score text, rows and deductions.
 */
package com.mimebex.licensetest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The test screen as MainActivity's test button opens it, with the sensor board on the FTDI chip:
 * sensor and RF frames go in through the chip, board and RF replies come out of it, and sound
 * completes through Robolectric's MediaPlayer shadow.
 */
@Config(shadows = FtdiConnectionShadow.class)
public class TestActivityTest extends AppTestBase {
	/**
	 * Bits of the sensor frame's byte 12 as Car passes them; HAZARD is LEFT and RIGHT together
	 * (0x01 | 0x02).
	 */
	static final int KEY = 0x10, LOW = 0x04, HIGH = 0x08, LEFT = 0x01, RIGHT = 0x02, HAZARD = 0x03;
	/**
	 * Not a bit: Car reads -1 as a running wiper and sends 0 instead of adding the wiper-off bit.
	 */
	static final int WIPER_ON = -1;
	/**
	 * Gear bits for Car's gear argument.
	 */
	static final int GEAR1 = 0x04, GEAR2 = 0x08, REVERSE = 0x02;

	/**
	 * Set by OpenTest; the helpers below read the current screen through it.
	 */
	TestActivity test;
	org.robolectric.android.controller.ActivityController<TestActivity> screen;

	private TestActivity OpenTest() {
		FtdiConnectionShadow.Reset();
		// The board device is registered before the main screen starts, as in the setup tab test.
		shadowOf(Usb()).addOrUpdateUsbDevice(FtdiConnectionShadow.Device(0x0403), true);
		MainActivity main = StartMain().get();
		// A neutral frame with the key off goes in before the test screen opens, so the sensors
		// start from zero.
		Car(0, 0, 0);
		((Button) main.findViewById(R.id.ButtonTest)).performClick();
		// Built from the intent that main started on the click, and passed to Track like the other
		// screens.
		screen = Track(Robolectric.buildActivity(TestActivity.class, shadowOf(main).getNextStartedActivity())).setup();
		test = screen.get();
		return test;
	}

	/** Sends a sensor frame through the chip and waits until the app has handled it: encoder, gear bits, byte 12 (WIPER_ON adds a running wiper). */
	static void Car(long encoder, int gear, int b12) {
		// Example: Car(0, 0, KEY) sends 0x10 | WIPER_OFF, so the wiper reads off; Car(0, 0,
		// WIPER_ON) sends 0 with the off bit clear.
		int lights = b12 == WIPER_ON ? 0 : (b12 | Frames.WIPER_OFF);
		FtdiConnectionShadow.SendAndWait(Frames.Sensor(encoder, 0, gear, 0, lights));
	}

	static void Rf(int command, byte... data) {
		// Every frame built here is addressed to car 1 with flags 0; tests that need another car
		// or flag build the frame themselves.
		FtdiConnectionShadow.SendAndWait(Frames.Rf(1, command, 0, data));
	}

	static void Sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Lets the screen's clock run in 100 ms steps until the condition holds, for at most max ms. */
	static void RunUntil(BooleanSupplier cond, long max) {
		// The condition is checked before each step, so one that already holds costs no time. With
		// max 2000 it is checked at 0, 100, ..., 2000 ms, and the error follows the last step.
		for (long t = 0; t <= max; t += 100) {
			if (cond.getAsBoolean())
				return;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The 1 ms of real sleep gives threads outside the looper time to run between steps.
			Sleep(1);
		}
		throw new AssertionError("not reached in " + max + " ms");
	}

	static void Run(long ms) {
		// Runs in whole 100 ms steps, so Run(1100) is eleven steps and Run(50) is still one.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Sleep(1);
		}
	}

	String Content() {
		return Text(test, R.id.txtContent);
	}

	boolean ContentHas(String s) {
		return Content().contains(s);
	}

	static List<String> Rows() {
		List<String> rows = new ArrayList<String>();
		// Each row's bigo column is a note the test screen logs, such as a task's start or end or
		// the name of a deduction.
		Cursor c = MainActivity.clsDatabase.SqlSelectDB("SELECT bigo FROM detaildb");
		for (int i = 0; i < c.getCount(); i++, c.moveToNext())
			rows.add(c.getString(0));
		return rows;
	}

	/** The texts of the deduction tab's rows. */
	static List<String> Deductions() {
		// Reads through the deduction tab's static mContext, so the open test screen must already
		// have created that tab.
		ListView list = ((TabGamjeomActivity) TabGamjeomActivity.mContext).findViewById(R.id.gamjeomList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built by the adapter itself, giving the texts the list would show.
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((android.widget.TextView) row.findViewById(R.id.textViewContent)).getText().toString());
		}
		return rows;
	}

	/** Starts the test at route row n, as the next-task button chooses it while idle. */
	private void StartAt(int row) {
		// While no test runs, each next-task click moves the choice one route row on. The
		// now-content click then starts the chosen row, and waiting for isContentStart confirms
		// that it did.
		for (int i = 0; i < row; i++)
			((Button) test.findViewById(R.id.ButtonNextContent)).performClick();
		((Button) test.findViewById(R.id.ButtonNowContent)).performClick();
		RunUntil(() -> GlobalValues.getInstance().isContentStart, 2000);
	}

	/** The frames written to the chip, split: board frames (4 bytes) and RF replies. */
	static List<byte[]> Written() {
		byte[] out = FtdiConnectionShadow.Written();
		List<byte[]> frames = new ArrayList<byte[]>();
		int i = 0;
		while (i < out.length) {
			// Board frames start with 0x55 and are four bytes. Any other frame is an RF reply with
			// an eight-byte header whose byte 5 is the data length, followed by the data and a
			// two-byte data sum when that length is positive; for example, length 1 gives 8 + 1 +
			// 2 = 11 bytes.
			int len = out[i] == 0x55 ? 4 : 8 + (out[i + 5] > 0 ? out[i + 5] + 2 : 0);
			frames.add(Arrays.copyOfRange(out, i, i + len));
			i += len;
		}
		return frames;
	}

	/**
	 * A board frame carries the command in byte 2 and its complement in byte 3, for example 0x09
	 * with 0xF6.
	 */
	static boolean BoardSent(int command) {
		for (byte[] f : Written())
			if (f[0] == 0x55 && f[2] == (byte) command && f[3] == (byte) ~command)
				return true;
		return false;
	}

	/** The data of the last RF reply to a command, after checking both of its checksums. */
	static byte[] Reply(int command) {
		// The last matching reply wins, so a repeated command is checked on its newest answer.
		byte[] last = null;
		for (byte[] f : Written())
			if (f[0] == (byte) 0xAA && f[4] == (byte) command)
				last = f;
		// The header sum is stored low byte first in bytes 6 and 7, the same way the data sum
		// follows the data.
		int sum = Frames.Sum(last, 2, 6);
		assertEquals(sum & 0xFF, last[6] & 0xFF);
		assertEquals(sum >> 8, last[7] & 0xFF);
		byte[] data = Arrays.copyOfRange(last, 8, 8 + last[5]);
		// A reply with no data carries no data sum.
		if (data.length > 0) {
			int dsum = Frames.Sum(data, 0, data.length);
			assertEquals(dsum & 0xFF, last[8 + data.length] & 0xFF);
			assertEquals(dsum >> 8, last[9 + data.length] & 0xFF);
		}
		return data;
	}

	@Test
	public void manualStartPreviewSoundToggleIndicatorsAndSensors() {
		OpenTest();
		// Before any start, the buttons show the current route row and the next one.
		assertEquals("현재구간\r\n시동", Text(test, R.id.ButtonNowContent));
		assertEquals("다음구간\r\n기어변속", Text(test, R.id.ButtonNextContent));

		Button sound = test.findViewById(R.id.ButtonTestSound);
		int[] images = {R.drawable.testeng, R.drawable.testchn, R.drawable.testkor};
		String[] kinds = {"ENG", "CHN", "KOR"};
		// Each click moves the sound language on (ENG, CHN, KOR) and swaps the button image to
		// match.
		for (int i = 0; i < 3; i++) {
			sound.performClick();
			assertEquals(kinds[i], GlobalValues.getInstance().sKindSound);
			assertEquals(images[i], shadowOf(sound.getBackground()).getCreatedFromResId());
		}
		((android.widget.TabHost) test.findViewById(R.id.tabHost)).setCurrentTab(1);
		Button bt = test.findViewById(R.id.ButtonTestBluetooth);
		// Looper time lets the Bluetooth button's refresh pick up bConnectBluetooth, first false
		// and then true.
		Run(200);
		assertEquals(R.drawable.testdis, shadowOf(bt.getBackground()).getCreatedFromResId());
		GlobalValues.getInstance().bConnectBluetooth = true;
		Run(200);
		assertEquals(R.drawable.testcon, shadowOf(bt.getBackground()).getCreatedFromResId());
		// Cleared again before the sensor checks.
		GlobalValues.getInstance().bConnectBluetooth = false;

		// Key on with the wiper off gives the sensor tab an on image for the key and an off image
		// for the wiper.
		Car(0, 0, KEY);
		Run(200);
		TabSensorActivity sensors = (TabSensorActivity) test.getLocalActivityManager().getActivity("tagSensor");
		assertEquals(R.drawable.custom_sensor_on,
				shadowOf(sensors.findViewById(R.id.SensorKey).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.custom_sensor_off,
				shadowOf(sensors.findViewById(R.id.SensorWiper).getBackground()).getCreatedFromResId());

		// Starting row 0 sets the score to 100, shows the preparation title and sends board
		// command 0x09. It also logs one start note, which appears as the single deduction-tab
		// row.
		StartAt(0);
		assertEquals("100", Text(test, R.id.Jumsu));
		assertEquals("시험준비", Text(test, R.id.txtTitle));
		assertTrue(BoardSent(0x09));
		assertEquals(Arrays.asList("시동과제 시작"), Rows());
		ListView list = ((TabGamjeomActivity) TabGamjeomActivity.mContext).findViewById(R.id.gamjeomList);
		assertEquals(1, list.getAdapter().getCount());

		// closing the screen ends its tick and the sensor tab's refresh loop
		screen.pause().stop().destroy();
		// Destroying the screen leaves no message 0 queued on either handler, so neither loop
		// schedules itself again.
		assertFalse(test.mTestHandler.hasMessages(0));
		assertFalse(sensors.msHandler.hasMessages(0));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void largeScreenEnlargesTexts() {
		OpenTest();
		// On this mdpi 1280x800 landscape screen, the student number and title text sizes become
		// 35 and 40 pixels.
		assertEquals(35f, ((android.widget.TextView) test.findViewById(R.id.txtStudentNo)).getTextSize(), 0.01);
		assertEquals(40f, ((android.widget.TextView) test.findViewById(R.id.txtTitle)).getTextSize(), 0.01);
	}

	@Test
	public void sidongPassesWithEngineRunning() {
		OpenTest();
		// The key bit is on before the task starts, so the engine counts as running.
		Car(0, 0, KEY);
		StartAt(0);
		// The task gets up to 30 s of screen time to end, and then the title moves to the next
		// row.
		RunUntil(() -> Rows().contains("시동과제 종료"), 30000);
		RunUntil(() -> Text(test, R.id.txtTitle).equals("기어변속"), 2000);
		assertEquals("100", Text(test, R.id.Jumsu));
	}

	@Test
	public void sidongThreeMissedWindowsDisqualify() {
		OpenTest();
		// The key bit is never set, so each of the task's windows passes without a running engine;
		// the test name counts three such windows before disqualification.
		StartAt(0);
		RunUntil(() -> Content().equals("실격입니다."), 60000);
		assertTrue(Deductions().contains("엔진미시동실격"));
		assertEquals("0", Text(test, R.id.Jumsu));
		// Disqualification sends board command 0x0A and ends the test.
		assertTrue(BoardSent(0x0A));
		assertFalse(GlobalValues.getInstance().bIsTesting);
	}

	/** Waits for the gear prompt and returns the gear bits it asks for. */
	private int GearAsked() {
		// The prompt names either 2nd gear or reverse, and its text decides which gear bits the
		// test shifts into.
		RunUntil(() -> ContentHas("[2단]") || ContentHas("[후진]"), 10000);
		int gear = ContentHas("[2단]") ? GEAR2 : REVERSE;
		// 1.1 s of screen time passes after the prompt before the shift, as every task test waits
		// after its order appears.
		Run(1100);
		return gear;
	}

	@Test
	public void gearShiftPassesAndIgnoresFlickUnder700ms() {
		OpenTest();
		StartAt(1);
		int gear = GearAsked();
		// First gear held for 300 ms stays under the 700 ms the test name allows, so it is not
		// taken as a wrong gear.
		Car(0, GEAR1, 0);
		Run(300);
		Car(0, gear, 0);
		Run(1000);
		// Going back to neutral after holding the asked gear for a second ends the task without a
		// deduction.
		Car(0, 0, 0);
		RunUntil(() -> Rows().contains("기어변속과제 종료"), 10000);
		assertEquals("100", Text(test, R.id.Jumsu));
	}

	@Test
	public void gearNotBackInNeutralDeductsFiveAndEnds() {
		OpenTest();
		StartAt(1);
		// Staying in gear until the task ends costs the neutral deduction: 100 - 5 = 95.
		Car(0, GearAsked(), 0);
		RunUntil(() -> Rows().contains("기어변속과제 종료"), 20000);
		assertTrue(Rows().contains("기어중립위반"));
		assertEquals("95", Text(test, R.id.Jumsu));
	}

	@Test
	public void wrongGearDeductsFiveAndEnds() {
		OpenTest();
		StartAt(1);
		GearAsked();
		// Holding first gear instead of the asked one costs five.
		Car(0, GEAR1, 0);
		RunUntil(() -> Rows().contains("기어변속과제 종료"), 10000);
		assertTrue(Rows().contains("기어변속틀림"));
		assertEquals("95", Text(test, R.id.Jumsu));
	}

	@Test
	public void headlampOnHighLowOffPasses() {
		OpenTest();
		StartAt(2);
		// Each order is waited for, then 1.1 s passes before the lamp change; low, high, low and
		// then off passes with no deduction.
		RunUntil(() -> ContentHas("전조등을 켜세요"), 10000);
		Run(1100);
		Car(0, 0, LOW);
		RunUntil(() -> ContentHas("상향등으로 전환하세요"), 3000);
		Run(1100);
		Car(0, 0, HIGH);
		RunUntil(() -> ContentHas("하향등으로 전환후"), 3000);
		Run(1100);
		Car(0, 0, LOW);
		Run(300);
		Car(0, 0, 0);
		RunUntil(() -> Rows().contains("전조등과제 종료"), 10000);
		assertEquals("100", Text(test, R.id.Jumsu));
	}

	/** Starts the winker (row 3) or wiper (row 4) task, switches on when ordered and waits for the off order; returns the bits switched on. */
	private int SwitchOnWhenOrdered(int row) {
		OpenTest();
		StartAt(row);
		// Row 3 is the winker task and row 4 the wiper task; each waits for its own order text.
		RunUntil(() -> ContentHas(row == 3 ? "방향지시등을 켜세요" : "와이퍼를 작동하세요"), 10000);
		// The winker side comes from the order text: 우측 means the right side, and anything else
		// means left.
		int on = row == 4 ? WIPER_ON : ContentHas("우측") ? RIGHT : LEFT;
		Run(1100);
		Car(0, 0, on);
		// Returns once the off order shows, with the switch still on.
		RunUntil(() -> ContentHas(row == 3 ? "방향지시등을 끄세요" : "와이퍼를 끄세요"), 3000);
		return on;
	}

	@Test
	public void winkerOnAndOffPasses() {
		SwitchOnWhenOrdered(3);
		// the signal stays on until the order has been spoken (beep and order)
		Run(2100);
		Sleep(600);
		Car(0, 0, 0);
		RunUntil(() -> Rows().contains("방향지시등과제 종료"), 10000);
		// The score assertion carries the logged rows as its failure message.
		assertEquals(Rows().toString(), "100", Text(test, R.id.Jumsu));
	}

	@Test
	public void winkerOffBeforeOrderDeductsOnce() {
		int side = SwitchOnWhenOrdered(3);
		// Switching off while the off order is still being given, with no looper time run since it
		// appeared, counts as early.
		Sleep(600);
		Car(0, 0, 0);
		RunUntil(() -> Rows().contains("지시등미리끔"), 5000);
		// on again during the end wait: no second deduction
		Car(0, 0, side);
		RunUntil(() -> Rows().contains("방향지시등과제 종료"), 10000);
		Run(1000);
		// 95 is a single five-point deduction; switching back on did not add another.
		assertEquals(Rows().toString(), "95", Text(test, R.id.Jumsu));
	}

	@Test
	public void lateWinkerDeductsFive() {
		OpenTest();
		StartAt(3);
		RunUntil(() -> ContentHas("방향지시등을 켜세요"), 10000);
		// Never switching on lets the 8 s window pass, which costs five.
		RunUntil(() -> Rows().contains("지시등켜지못함"), 8000);
		assertEquals("95", Text(test, R.id.Jumsu));
	}

	@Test
	public void wiperOnAndOffPasses() {
		SwitchOnWhenOrdered(4);
		Run(2100);
		// As with the winker, wall time also passes before the wiper goes off, here 2.1 s.
		Sleep(2100);
		Car(0, 0, 0);
		RunUntil(() -> Rows().contains("와이퍼과제 종료"), 15000);
		assertEquals(Rows().toString(), "100", Text(test, R.id.Jumsu));
	}

	@Test
	public void wiperBeforeOrderDeductsFive() {
		OpenTest();
		// The wiper is already running before the task starts, which costs five and skips the on
		// order.
		Car(0, 0, WIPER_ON);
		StartAt(4);
		RunUntil(() -> Rows().contains("와이퍼미리켬"), 10000);
		assertEquals("95", Text(test, R.id.Jumsu));
		assertFalse(ContentHas("와이퍼를 작동하세요"));
	}

	@Test
	public void wiperOffBeforeOrderDeductsOnce() {
		SwitchOnWhenOrdered(4);
		Sleep(2100);
		// Switching off after 2.1 s of real time but no looper time still counts as early.
		Car(0, 0, 0);
		RunUntil(() -> Rows().contains("와이퍼미리끔"), 5000);
		// on again during the end wait: no second deduction
		Car(0, 0, WIPER_ON);
		RunUntil(() -> Rows().contains("와이퍼과제 종료"), 15000);
		assertEquals(Rows().toString(), "95", Text(test, R.id.Jumsu));
	}

	@Test
	public void carStartPassesWhenMovingAfterOrder() {
		OpenTest();
		StartAt(5);
		RunUntil(() -> ContentHas("10초 내에 주차브레이크를 풀고 출발하세요."), 10000);
		Run(1100);
		// An encoder count of 3 after the order is the car moving; the task ends and sends board
		// command 0x0C.
		Car(3, 0, 0);
		RunUntil(() -> Rows().contains("차량출발과제 종료"), 3000);
		assertTrue(BoardSent(0x0C));
		assertEquals("100", Text(test, R.id.Jumsu));
	}

	@Test
	public void carStartMovingBeforeOrderOrNeverDisqualifies() {
		OpenTest();
		StartAt(5);
		// Moving before any order disqualifies within 5 s.
		Car(3, 0, 0);
		RunUntil(() -> Content().equals("실격입니다."), 5000);
		assertTrue(Deductions().contains("지시전출발실격"));

		// A second screen is opened so that the never-moving case starts fresh; no movement within
		// 40 s disqualifies.
		OpenTest();
		StartAt(5);
		RunUntil(() -> Content().equals("실격입니다."), 40000);
		assertTrue(Deductions().contains("출발못함실격"));
		assertEquals("0", Text(test, R.id.Jumsu));
	}

	@Test
	public void charoDerailDeductsAndDangerCallChecksStopAndHazard() {
		OpenTest();
		Car(10, 0, 0);
		StartAt(6);
		// An RF 110 frame with flags 0 leaves the derail bit clear.
		Rf(110, (byte) 0);
		assertEquals(0, GlobalValues.getInstance().nDerailBit);
		// The same command with flags 0x01 is a derail and costs 15 (100 to 85). Send returns at
		// once, so RunUntil waits for the note.
		FtdiConnectionShadow.Send(Frames.Rf(1, 110, 0x01, (byte) 0));
		RunUntil(() -> Rows().contains("차로이탈"), 3000);
		assertEquals("85", Text(test, R.id.Jumsu));

		// Encoder 45 brings the danger call together with board command 0x0E.
		Car(45, 0, 0);
		RunUntil(() -> Text(test, R.id.txtTitle).equals("돌발"), 1000);
		assertTrue(BoardSent(0x0E));
		Car(45, 0, 0);
		RunUntil(() -> ContentHas("3초내에 비상점멸등을 켜세요."), 1000);
		// The hazard lamps go on after the call; with no deduction over the next 3.5 s, the score
		// stays at 85.
		Car(45, 0, HAZARD);
		RunUntil(() -> ContentHas("비상점멸등을 소등하고 출발하세요."), 1000);
		Run(3500);
		assertEquals("85", Text(test, R.id.Jumsu));

		// Encoder 61 ends the task and then the whole test.
		Car(61, 0, 0);
		RunUntil(() -> Rows().contains("차로준수과제 종료"), 2000);
		RunUntil(() -> Text(test, R.id.txtTitle).equals("시험종료"), 2000);
	}

	@Test
	public void endPassesWithCongratulations() {
		OpenTest();
		// Row 7 passes at full score, ends the test and sets the buttons back to the first row.
		StartAt(7);
		RunUntil(() -> Content().equals("축하합니다.\r\n합격입니다."), 10000);
		assertTrue(Rows().contains("종료과제 종료"));
		assertFalse(GlobalValues.getInstance().bIsTesting);
		assertEquals("현재구간\r\n시동", Text(test, R.id.ButtonNowContent));
	}

	@Test
	public void scoreUnderPassMarkFails() {
		OpenTest();
		// pass mark 80 from the control room
		Rf(100, (byte) 0, (byte) 7, (byte) 0, (byte) 0, (byte) 0x10);
		Car(10, 0, 0);
		StartAt(6);
		FtdiConnectionShadow.Send(Frames.Rf(1, 110, 0x01, (byte) 0));
		RunUntil(() -> Rows().contains("차로이탈"), 3000);
		// not stopping within 2 s of the danger call costs 15 more: 70 is under 80
		Car(45, 0, 0);
		RunUntil(() -> Text(test, R.id.txtTitle).equals("돌발"), 1000);
		// Still moving at encoder 50 after the danger call costs another 15: 100 - 15 - 15 = 70,
		// below the pass mark of 80, so the test fails and sends 0x0A.
		Car(50, 0, 0);
		RunUntil(() -> Content().equals("점수미달 불합격입니다."), 3000);
		assertEquals("70", Text(test, R.id.Jumsu));
		assertTrue(Rows().contains("2초내정지못함"));
		assertTrue(BoardSent(0x0A));
	}

	@Test
	public void rfCommandsActAndAnswer() {
		OpenTest();
		// The student number is read low byte first from 0x34 and 0x12, giving 0x1234 = 4660; the
		// reply carries one data byte, 0.
		Rf(100, (byte) 0, (byte) 0x34, (byte) 0x12, (byte) 0, (byte) 0x80);
		Run(100);
		assertEquals("4660", Text(test, R.id.StudentNo));
		assertArrayEquals(new byte[] {0}, Reply(100));

		// a frame with no data is acted on as it ends
		Rf(101);
		Run(100);
		assertTrue(GlobalValues.getInstance().bIsTesting);
		assertEquals(0, Reply(101).length);
		// Starting the test logs its first note row.
		RunUntil(() -> Rows().size() == 1, 2000);

		Rf(103, (byte) 0);
		Run(100);
		byte[] summary = Reply(103);
		assertEquals((byte) 0x81, summary[0]);
		assertEquals(100, summary[2]);
		assertEquals(1, summary[8]);

		Rf(104, (byte) 1);
		Run(100);
		byte[] record = Reply(104);
		// hakmok 0 in bits 3 and up, course 1 in the low bits
		assertEquals(1, record[0]);
		assertEquals(1, record[1]);
		assertEquals(1, record[5]);

		Rf(108, (byte) 0);
		Run(100);
		byte[] live = Reply(108);
		assertEquals(100, live[10]);
		assertEquals(1, live[12]);

		// Command 105 disqualifies the test at once and answers with no data.
		Rf(105, (byte) 0);
		Run(100);
		assertEquals("실격입니다.", Content());
		assertEquals(0, Reply(105).length);

		// Command 109 is answered with an empty reply.
		Rf(109, (byte) 0);
		Run(100);
		assertEquals(0, Reply(109).length);

		// a frame for another car is ignored
		FtdiConnectionShadow.SendAndWait(Frames.Rf(2, 101, 0, (byte) 0));
		Run(100);
		// The other car's frame leaves bIsMyCommand false and gets no reply, so only the first
		// start has an answer.
		assertFalse(GlobalValues.getInstance().bIsMyCommand);
		assertEquals(1, Written().stream().filter(f -> f[0] == (byte) 0xAA && f[4] == 101).count());
	}

	@Test
	public void recordRequestsWithoutRowsSendNoReply() {
		OpenTest();
		// With no logged rows, requests 103 and 104 get no RF reply at all.
		Rf(103, (byte) 0);
		Rf(104, (byte) 1);
		Run(100);
		assertEquals(0, Written().stream().filter(f -> f[0] == (byte) 0xAA).count());
	}

	@Test
	public void hazardStartsTestOnlyWithoutRfStart() {
		OpenTest();
		// After this RF 100 frame, turning on the hazard lamps does not start the test; on the
		// fresh screen below, without the frame, it does.
		Rf(100, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0);
		Car(0, 0, HAZARD);
		Run(400);
		assertFalse(GlobalValues.getInstance().bIsTesting);

		OpenTest();
		Car(0, 0, HAZARD);
		Run(400);
		assertTrue(GlobalValues.getInstance().bIsTesting);
	}

	/** Two magnet readings 200 apart, counted as one group of two. */
	static void Magnets(long encoder) {
		// Each frame has 0x01 as its second argument and the wiper off, and the two readings are
		// at encoder and encoder + 2.
		for (long e : new long[] {encoder, encoder + 2})
			FtdiConnectionShadow.SendAndWait(Frames.Sensor(e, 0x01, 0, 0, Frames.WIPER_OFF));
	}

	@Test
	public void magnetCountEntersTaskOrDerails() {
		OpenTest();
		// The task fields are set directly in GlobalValues instead of starting a route row.
		GlobalValues.getInstance().psTitle = "차로준수";
		GlobalValues.getInstance().psInMgNo = "2";
		// Two magnets match psInMgNo 2, so the task is entered.
		Magnets(10);
		WaitFor(() -> Text(test, R.id.txtBigo).equals("자석진입 2"));

		GlobalValues.getInstance().psInMgNo = "3";
		// Two magnets against an expected 3 is a wrong count, which disqualifies.
		Magnets(20);
		WaitFor(() -> Content().equals("실격입니다."));
		assertEquals("자석갯수이탈", Text(test, R.id.txtBigo));

		// leaving a 교차 task by a wrong magnet count is a derail too
		test.SetBigoText("");
		// The note was cleared just before, so the wait below only passes once the note is set
		// again.
		GlobalValues.getInstance().psTitle = "교차";
		GlobalValues.getInstance().psOutMgNo = "3";
		GlobalValues.getInstance().isContentStart = true;
		Magnets(30);
		WaitFor(() -> Text(test, R.id.txtBigo).equals("자석갯수이탈"));
	}
}
