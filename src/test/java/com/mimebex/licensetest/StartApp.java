package com.mimebex.licensetest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): Robolectric launches SplashActivity with the FTP stand-in
 * serving stubs/ on 127.0.0.1, waits for the first-start download and the load chain, clicks the
 * close button and prints what each screen shows. Surefire leaves it out of the test run.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		MarketPage("1.0");
		ActivityController<SplashActivity> splash = StartSplash();
		WaitFor(() -> Text(splash.get(), R.id.splashVer).startsWith("[현재]"));
		System.out.println("[splash] " + Text(splash.get(), R.id.splashReadSetup) + " | " + Text(splash.get(), R.id.splashVer));
		ActivityController<MainActivity> main = StartMain(splash);
		System.out.println("[main] " + Text(main.get(), R.id.TextDetail).replace("\n", " ").trim());
		System.out.println("[main] " + Text(main.get(), R.id.ButtonBluetooth).trim());
	}
}
