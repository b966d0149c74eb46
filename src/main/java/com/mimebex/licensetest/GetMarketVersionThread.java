package com.mimebex.licensetest;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's market details page and sends the handler the version text found there (what
 * 0), or an empty text when the page can't be read or has none (what 1). The page address is the
 * setting licensetest.market.url followed by the package name.
 */
public class GetMarketVersionThread extends Thread {
	public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";

	private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s]+)");

	private final Handler mHandler;
	private final String mPackageName;

	public GetMarketVersionThread(Handler handler, String packageName) {
		mHandler = handler;
		mPackageName = packageName;
	}

	@Override
	public void run() {
		String version = "";
		try {
			URL url = new URL(System.getProperty("licensetest.market.url", MARKET_URL) + mPackageName);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
				page.append(line).append('\n');
			br.close();
			Matcher m = VERSION.matcher(page);
			if (m.find())
				version = m.group(1);
		} catch (Exception e) {
		}
		Message msg = mHandler.obtainMessage(version.equals("") ? 1 : 0, version);
		mHandler.sendMessage(msg);
	}
}
