/*
 * Keeps a list of timestamped entries in a tab: SetGamjeomList adds a row with the current time, a
 * text and a minus value, and Init empties the list. mContext holds the last created instance of
 * this activity.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.mimebex.licensetest.adapter.GamjeomList;
import com.mimebex.licensetest.adapter.GamjeomListAdapter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TabGamjeomActivity extends Activity {
	public static Context mContext;
	
	ArrayList<GamjeomList> arList;
	GamjeomListAdapter gamjeomListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_gamjeom);
		mContext = this;
		
		arList = new ArrayList<GamjeomList>();
		gamjeomListAdapter = new GamjeomListAdapter(this, arList);
		ListView lv = (ListView) findViewById(R.id.gamjeomList);
		lv.setAdapter(gamjeomListAdapter);
	}
	/**
	 * Needs onCreate to have run, because arList and the adapter are made there.
	 */
	public void Init() {
		arList.clear();
		gamjeomListAdapter.notifyDataSetChanged();
	}
	public void SetGamjeomList(String _str, String _minus) {
		// Formats the current time as hours, minutes and seconds, for example "14:05:09".
		SimpleDateFormat sdfNow = new SimpleDateFormat ("HH:mm:ss"); 
		String strNow = sdfNow.format(new Date(System.currentTimeMillis()));
		
		arList.add(new GamjeomList(strNow, _str, _minus));
		gamjeomListAdapter.notifyDataSetChanged();
	}
}
