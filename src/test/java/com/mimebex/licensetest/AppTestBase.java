package com.mimebex.licensetest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.mimebex.licensetest.comm.BoardControl;
import com.mimebex.licensetest.comm.RfDataControl;
import com.mimebex.licensetest.comm.UsbReceiver;
import com.mimebex.licensetest.core.JwmCommonCore;
import com.mimebex.licensetest.core.MagCore;
import com.mimebex.licensetest.core.MyFTPClient;
import com.mimebex.licensetest.sound.SoundManager;
import com.mimebex.licensetest.sound.SoundMediaManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as a user would: the splash with the FTP stand-in serving stubs/, then the main
 * screen it opens. Each test begins with an empty /sdcard/licenseTest and fresh singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final File DATA = new File("/sdcard/licenseTest");
	protected FtpStandIn ftp;
	private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<ActivityController<?>>();

	/** Started screens are destroyed after the test, which stops their threads. */
	protected <T extends android.app.Activity> ActivityController<T> Track(ActivityController<T> c) {
		started.add(0, c);
		return c;
	}

	@Before
	public void setUpApp() throws Exception {
		Delete(DATA);
		for (Class<?> c : new Class<?>[] {GlobalValues.class, MyFTPClient.class, UsbReceiver.class,
				BoardControl.class, RfDataControl.class, SocketControl.class, MagCore.class,
				JwmCommonCore.class, SoundMediaManager.class, SoundManager.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ftp = new FtpStandIn(new File("stubs"));
	}

	@After
	public void tearDownApp() {
		for (ActivityController<?> c : started) {
			if (c.get().isDestroyed())
				continue;
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				System.out.println("TEARDOWN " + c.get().getClass().getSimpleName() + " " + e);
			}
		}
		ftp.stop();
		SocketControl.getInstance().onStop();
	}

	/** Stand-in for the market details page: a local page that names the version, set as the app's market setting. */
	static com.sun.net.httpserver.HttpServer MarketPage(String version) throws IOException {
		com.sun.net.httpserver.HttpServer page = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] body = ("<div class=\"content\" itemprop=\"softwareVersion\"> " + version + " </div>").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		System.setProperty("licensetest.market.url", "http://127.0.0.1:" + page.getAddress().getPort() + "/details?id=");
		return page;
	}

	static void Delete(File f) throws IOException {
		if (!f.exists())
			return;
		try (Stream<java.nio.file.Path> s = Files.walk(f.toPath())) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void WaitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	static android.hardware.usb.UsbManager Usb() {
		return (android.hardware.usb.UsbManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.USB_SERVICE);
	}

	public static String Text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** First start: the splash downloads the default set and loads the chain. */
	protected ActivityController<SplashActivity> StartSplash() {
		ActivityController<SplashActivity> splash = Track(Robolectric.buildActivity(SplashActivity.class).setup());
		WaitFor(() -> Text(splash.get(), R.id.splashReadSetup).equals("파일로드성공"));
		return splash;
	}

	/** Clicks the splash's close button and starts the main screen it asks for. */
	protected ActivityController<MainActivity> StartMain() {
		return StartMain(StartSplash());
	}

	protected ActivityController<MainActivity> StartMain(ActivityController<SplashActivity> splash) {
		((Button) splash.get().findViewById(R.id.splashClose)).performClick();
		Intent intent = shadowOf(splash.get()).getNextStartedActivity();
		return Track(Robolectric.buildActivity(MainActivity.class, intent).setup());
	}
}
