package com.mimebex.licensetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void firstStartDownloadsDefaultSetAndLoadsChain() {
		ActivityController<SplashActivity> splash = StartSplash();
		for (String f : new String[] {"school.jwm", "setup.jwm", "carinfo.jwm", "ps.jwm"})
			assertTrue(f, new File(DATA, f).exists());
		assertEquals("1", GlobalValues.getInstance().sCarNo);
		assertEquals(8, GlobalValues.getInstance().sPSdata.size());
		assertEquals("1종보통", GlobalValues.getInstance().car_type);
	}

	@Test
	public void closeOpensMainOnlyAfterChainLoaded() throws Exception {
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
}
