/*
 * Runs the start screen: it makes the local folders, reads the setup data and the school list from
 * local storage, and lets the user download setup or voice files over FTP before moving on to the
 * main screen. Setup loading is a chain through mSplashHandler, which is given to FileControl and
 * handles messages 0, 1 and 2; each success starts the next load, from setup to car to route. The
 * close button opens the main screen only after message 2 reports success. Downloads run on a
 * worker thread that reports back only through mSplashHandler messages 10 to 13, and a finished
 * download reloads the setup and the school list. A second thread gets the market version and
 * hands it to versionHandler, which shows it on the version button.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.mimebex.licensetest.core.MyFTPClient;
import com.mimebex.licensetest.filecontrol.FileControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class SplashActivity extends Activity {
	/**
	 * Built in onCreate with mSplashHandler; LoadSetup, LoadCar and LoadPs each call one of its
	 * load methods.
	 */
	FileControl				fc;
	/**
	 * Single progress dialog that CreateProgress reuses while it is showing and DeleteProgress
	 * dismisses.
	 */
	ProgressDialog 		dialog = null;
	
	/**
	 * Download progress, reset by ServerFileRecv and written by the download thread; message 10
	 * reads these to build text such as "[ 3 / 8 ] name" for the third of eight files.
	 */
	private int mFtpLoadTotal = 0;
	private int mFtpLoadNo = 0;
	private String mFtpLoadName = "";
	
	/**
	 * Position in arSchoolList of the school whose code matches GlobalValues.sSchoolCode; if no
	 * line matches, it keeps its old value, which starts at 0, the first entry.
	 */
	private int mSelectSchoolIndex = 0;
	/**
	 * Becomes true only when message 2 reports success; ControlClose will not leave this screen
	 * until then.
	 */
	private boolean bReadSetup = false;
	private ArrayList<String> arSchoolList;  
	private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);
	
	/**
	 * Backed directly by arSchoolList, so changes to that list show only after
	 * notifyDataSetChanged.
	 */
	ArrayAdapter<String> adapterBasic;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The folders must exist before any file is read or downloaded into them.
		CreateFolder();

		findViewById(R.id.splashReadSetup).setOnClickListener(on_click);
		findViewById(R.id.splashSetup).setOnClickListener(on_click);
		findViewById(R.id.splashReadSound).setOnClickListener(on_click);
		findViewById(R.id.splashVer).setOnClickListener(on_click);
		findViewById(R.id.splashClose).setOnClickListener(on_click);
		
		AdapterView.OnItemSelectedListener on_item;  
		Spinner spinnerSchool = (Spinner) findViewById(R.id.spinnerSchoolcode);
		arSchoolList = new ArrayList<String>();
		adapterBasic = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arSchoolList);
		spinnerSchool.setAdapter(adapterBasic);
		on_item = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (parent.getId()) {
				case R.id.spinnerSchoolcode:
						// Selecting a name looks up its code in the school file; SetSchoolCode's
						// setSelection can also trigger this.
						SelectedSchoolSet(adapterBasic.getItem(position).toString());
					break;
				}
			}
		};
		spinnerSchool.setOnItemSelectedListener(on_item);

		// The handler must be ready before the first load, since it receives the results of the
		// setup chain.
		fc = new FileControl(mSplashHandler);
		LoadSetup();
		GetSchoolName();
		
		// The version result arrives later on versionHandler, so the version button keeps its
		// layout text until then.
		GetMarketVersionThread thread = new GetMarketVersionThread(versionHandler, getPackageName());
		thread.start();
	}
	
	private View.OnClickListener on_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.startAnimation(buttonClick);
			v.playSoundEffect(SoundEffectConstants.CLICK);            
			switch (v.getId()) {
				case R.id.splashReadSetup:
					WhatKindFile();
					break;
				case R.id.splashSetup:
					Intent intent = new Intent(SplashActivity.this, SetupTabActivity.class);
					startActivity(intent);
					break;
				case R.id.splashReadSound:
					WhatKindSound();
					break;
				case R.id.splashVer:
					//버전 업데이트 확인
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mimebex.licensetest"));
					startActivity(marketLaunch);
					break;
				case R.id.splashClose:
					// Stays on this screen with a toast unless the setup chain has finished.
					ControlClose();
					break;
			}
		}
	};
	
	private void SetSchoolCode() {
		Spinner spinnerSchool = (Spinner) findViewById(R.id.spinnerSchoolcode);
		spinnerSchool.setSelection(mSelectSchoolIndex);
	}
	/**
	 * Reads the school file in MS949 encoding, where each line is "name,code", lists the names and
	 * preselects the one whose code matches GlobalValues. For example, if the third listed line is
	 * "A,07" and sSchoolCode is "07", the index becomes 2 and SchoolName becomes "A". A missing
	 * file starts the default download, and its message 11 calls this method again.
	 */
	private void GetSchoolName() {
		String   strLine;
		String  strFileName = "/sdcard/licenseTest/school.jwm";
		String[] sArray = null;
		arSchoolList.clear();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(strFileName)), "MS949"))) {
			while ((strLine = br.readLine()) != null) {
				sArray = strLine.split(",");
				// A blank line, or one without a comma, has no code and is not listed.
				if (sArray.length < 2)
					continue;
				arSchoolList.add(sArray[0].toString());
				if (GlobalValues.getInstance().sSchoolCode.equals(sArray[1].toString())) {
					mSelectSchoolIndex = arSchoolList.size()-1;
					GlobalValues.getInstance().SchoolName = sArray[0].toString();
				}
			}
			adapterBasic.notifyDataSetChanged();
			
			SetSchoolCode();
		} catch (FileNotFoundException e) {
			LoadDefault();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a displayed name back to its code by reading the file again; the first line with that
	 * name wins. The stored code picks the server folder in DownLoadFile.
	 */
	private void SelectedSchoolSet(String _arg) {
		String   strLine;
		String  strFileName = "/sdcard/licenseTest/school.jwm";
		String[] sArray;
		
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(strFileName)), "MS949"))) {
			while ((strLine = br.readLine()) != null) {
				sArray = strLine.split(",");
				if (_arg.equals(sArray[0].toString())) {
					GlobalValues.getInstance().sSchoolCode = sArray[1].toString();
					break;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Item 0 downloads this school's setup files; item 1 reads the local setup again without
	 * downloading.
	 */
	private void WhatKindFile() {
		final CharSequence[] items = {"다운로드", "다시읽기"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(" 작업선택").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				switch (index) {
				case 0://다운로드 
					DownLoadFile();
					break;
				case 1://다시읽기
					LoadSetup();
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Each language downloads into its own wav folder, which CreateFolder made at start.
	 */
	private void WhatKindSound() {
		final CharSequence[] items = {"한국어", "중국어", "영어"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(" 작업선택").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				switch (index) {
				case 0://한국어 
					DownLoadKor();
					break;
				case 1://중국어 
					DownLoadChn();
					break;
				case 2://영어 
					DownLoadEng();
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private void DownLoadFile() {
		// The school code picks the server folder; for example, code "07" downloads
		// "_LicenseTest/set/07/" into the local root.
		ServerFileRecv("_LicenseTest/set/" + GlobalValues.getInstance().sSchoolCode + "/", "/sdcard/licenseTest/");
	}
	private void DownLoadKor() {
		ServerFileRecv("_LicenseTest/wav/kor", "/sdcard/licenseTest/wav/kor/");
	}
	private void DownLoadChn() {
		ServerFileRecv("_LicenseTest/wav/chn", "/sdcard/licenseTest/wav/chn/");
	}
	private void DownLoadEng() {
		ServerFileRecv("_LicenseTest/wav/eng", "/sdcard/licenseTest/wav/eng/");
	}
	/**
	 * Downloads every file of the remote folder into the local path on a background thread. It
	 * reports to the UI through mSplashHandler: 10 per file, 11 when the list is done, 12 when the
	 * connection fails or a file fails three tries, and 13 on a retry.
	 */
	private void ServerFileRecv(String _folder, String _path) {
		final String mFolder = _folder;
		final String mPath = _path;
		
		// The counters are reset before the thread starts, so the first progress message shows no
		// values from an earlier download.
		mFtpLoadTotal = 0;
		mFtpLoadName = "";
		mFtpLoadNo = 0;
		// Shown here on the UI thread before the worker starts; the worker only updates and
		// dismisses it.
		CreateProgress("");

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The FTP client is a shared singleton, so it is reset before each connection.
				MyFTPClient.getInstance().init();
				// Host and port come from system properties, with built-in defaults when they are
				// not set.
				if (MyFTPClient.getInstance().ConnectWav(System.getProperty("licensetest.ftp.host", "203.0.113.1"), Integer.getInteger("licensetest.ftp.port", 21))) {
					// A folder the server does not have gives no file list.
					FTPFile[] files = MyFTPClient.getInstance().SettingFtp("/"+mFolder) ? MyFTPClient.getInstance().GetFiles() : null;
					if (files != null) {
						mFtpLoadTotal = files.length;
						// nTry counts failures of the current file and is reset on success. For
						// example, if file 2 fails twice and then succeeds, index 1 is tried three
						// times with nTry at 1, then 2, then 0.
						int nTry = 0;
						for (int i=0; i<files.length; i++) {
							mFtpLoadNo = i+1;
							FTPFile file = files[i];
							mFtpLoadName = file.getName();
							// Message 10 makes the UI thread rewrite the dialog text from the
							// three progress fields.
							mSplashHandler.sendEmptyMessage(10);
							// a failed download is retried by repeating the same index, three tries a
							// file; a file that fails all three stops the download
							if (!MyFTPClient.getInstance().FileDownloadFtp(file.getName(), mPath)) {
								mSplashHandler.sendEmptyMessage(13);
								if (++nTry < 3)
									i--;
								else
									break;
							} else
								nTry = 0;
						}
						// This is sent only when a file list came back. Message 11 makes the
						// screen read the school list and setup again; a stopped download sends
						// 12 instead.
						mSplashHandler.sendEmptyMessage(nTry < 3 ? 11 : 12);
					}
					try {
						// The connection is closed whether or not a file list came back.
						MyFTPClient.getInstance().closedSocket();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					mSplashHandler.sendEmptyMessage(12);
				}
				// Runs on every path, including a failed connection, so the dialog never stays
				// open.
				DeleteProgress();
			}
		});
		thread.start();
	}
	/**
	 * Updates the message of a dialog that is already showing; otherwise it opens a new one with
	 * fixed title and text, and _str is not used. ServerFileRecv passes "" and so always gets the
	 * fixed text first.
	 */
	private void CreateProgress(String _str) {
		if (dialog != null && dialog.isShowing()) {
			dialog.setMessage(_str);
		} else {
			dialog = ProgressDialog.show(SplashActivity.this, "불러오는중", "잠시기다려주세요", true);
        }
	}
	private void DeleteProgress() {
		dialog.dismiss();
	}
	private void ControlClose() {
		if (bReadSetup == false) {
			Toast.makeText(SplashActivity.this, "설정파일을 로드하지 못했습니다.", Toast.LENGTH_SHORT).show();
		} else {
			// Opens the main screen by its action string and finishes this one, so Back does not
			// return here.
			Intent intent = new Intent("com.mimebex.licensetest.MainActivity");
			startActivity(intent);
			finish();
		}
	}
	public Handler mSplashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 0 to 2 form the setup chain; a "resultid" of "F" shows a failure and stops
			// it, and anything else starts the next load.
			if (msg.what == 0) {
				if (msg.getData().getString("resultid").equals("F")) {
					ShowSetupResult("setup 실패");
				} else {
					ShowSetupResult("차량불러오는중");
					LoadCar();
				}
			}
			if (msg.what == 1) {
				if (msg.getData().getString("resultid").equals("F")) {
					ShowSetupResult("차량 실패");
				} else {
					ShowSetupResult("경로불러오는중");
					LoadPs();
				}
			}
			if (msg.what == 2) {
				if (msg.getData().getString("resultid").equals("F")) {
					ShowSetupResult("경로 실패");
				} else {
					ShowSetupResult("파일로드성공");
					bReadSetup = true;
				}
			}
			if (msg.what == 10) {
				CreateProgress("[ "+mFtpLoadNo+" / "+mFtpLoadTotal+" ] "+mFtpLoadName+"불러오는중");
			}
			// The downloaded files replace those on disk, so the setup and school list are read
			// again, in that order, so that the school list preselects the setup's school.
			if (msg.what == 11) {
				Toast.makeText(SplashActivity.this, "성공", Toast.LENGTH_LONG).show();
				LoadSetup();
				GetSchoolName();
			}
			if (msg.what == 12) {
				Toast.makeText(SplashActivity.this, "서버접속실패", Toast.LENGTH_LONG).show();
			}
			if (msg.what == 13) {
				Toast.makeText(SplashActivity.this, "retry "+mFtpLoadName, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * mkdirs also creates missing parents, and existing folders are left alone.
	 */
	private void CreateFolder() {
		File path = new File("/sdcard/licenseTest/");
		if (!path.isDirectory()) {
			path.mkdirs();
		} 
		File path1 = new File("/sdcard/licenseTest/wav/kor");
		if (!path1.isDirectory()) {
			path1.mkdirs();
		} 
		File path2 = new File("/sdcard/licenseTest/wav/chn");
		if (!path2.isDirectory()) {
			path2.mkdirs();
		} 
		File path3 = new File("/sdcard/licenseTest/wav/eng");
		if (!path3.isDirectory()) {
			path3.mkdirs();
		} 
	}

	private void LoadDefault() {
		// Downloads the shared "00" setup folder, used when no school file is present.
		ServerFileRecv("_LicenseTest/set/00", "/sdcard/licenseTest/");
	}
	private void LoadSetup() {
		fc.LoadSetupData();
	}
	private void LoadCar() {
		fc.LoadCarData();
	}
	private void LoadPs() {
		fc.LoadPsData();
	}
	
	private void ShowSetupResult(String _str) {
		// Load progress and results are shown as the text of the read-setup button.
		Button tv = (Button) findViewById(R.id.splashReadSetup);
		tv.setText(_str);
	}
	
	public Handler	versionHandler		= new Handler() {
		@Override
		public void handleMessage(Message mesg) {
			String marketVersion = "";
			// Every message code takes mesg.obj as the market version string.
			switch (mesg.what) {
			case 0:
				marketVersion = (String) mesg.obj;
				break;
			case 1:
				marketVersion = (String) mesg.obj;
				break;
			default:
				marketVersion = (String) mesg.obj;
				break;
			}
			GetAppVersion(marketVersion);
		}
	};
	/**
	 * Combines the installed versionName with the market version into GlobalValues.Version and the
	 * version button. If the package is not found, the button is left unchanged and "" is
	 * returned.
	 */
	private String GetAppVersion(String _str) {
		PackageInfo pi;
		String version = "";
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			Button tvVer = (Button) findViewById(R.id.splashVer);
			version = pi.versionName;
			GlobalValues.getInstance().Version = "[현재]" + version + " [마켓]"+_str;
			tvVer.setText(GlobalValues.getInstance().Version);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
}
