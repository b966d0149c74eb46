/*
 * Wraps one Apache Commons Net FTPClient behind a lazily created shared instance. Call init before
 * anything else, because every other method uses the ftp field. Then connect with one of two
 * accounts, set the directory and modes with SettingFtp, and list, upload or download files before
 * closedSocket logs out. Most failures come back as false or null rather than as exceptions.
 */
package com.mimebex.licensetest.core;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MyFTPClient 
{
	private static MyFTPClient ftp_instance = null;
	
	private FTPClient ftp = null;
	private FileInputStream fis = null;
	private FileOutputStream fos = null;
	
	public static MyFTPClient getInstance() 
	{
		if(ftp_instance == null)
			ftp_instance = new MyFTPClient();
		
		return ftp_instance;
	}
	
	/**
	 * Replaces the client without disconnecting the previous one.
	 */
	public void init()
	{
		ftp = new FTPClient();
	}
	
	public boolean Connect(String IP, int Port)
	{
		boolean bResult = false;
		// Timeouts are set before connect so they apply to this connection.
		ftp.setDefaultTimeout(2000);
		ftp.setConnectTimeout(2000);
		ftp.setDataTimeout(2000);
		try {
			ftp.connect(IP, Port);
			
			// A rejected login returns false but leaves the socket connected.
			bResult = ftp.login("FTP_USER", "FTP_PASSWORD");
			
		} catch (SocketException e) {
			bResult = false;
		} catch (IOException e) {
			bResult = false;
		}

		return bResult;
	}
	
	public boolean ConnectWav(String IP, int Port)
	{
		boolean bResult = false;
		ftp.setDefaultTimeout(2000);
		ftp.setConnectTimeout(2000);
		ftp.setDataTimeout(2000);
		try {
			ftp.connect(IP, Port);
			
			// Same as Connect but uses a second account.
			bResult = ftp.login("WAV_FTP_USER", "WAV_FTP_PASSWORD");
			
		} catch (SocketException e) {
			bResult = false;
		} catch (IOException e) {
			bResult = false;
		}

		return bResult;
	}
	
	public boolean SettingFtp(String dir)
	{
		boolean bResult = false;
		try {
			// Errors are only printed. The result tells whether the directory change took effect,
			// not the mode settings.
			ftp.setSoTimeout(3000);
			ftp.setControlEncoding("UTF-8");
			// Passive mode and binary type are set after the directory change, so they apply even
			// when the change fails.
			bResult = ftp.changeWorkingDirectory(dir);
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.setBufferSize(1024 * 1024);
			ftp.enterLocalPassiveMode();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult;
	}
	
	public FTPFile[] GetFiles()
	{
		// Returns null on an I/O error, so callers must check for it.
		FTPFile[] ftpfiles = null;
		
		try {
			ftpfiles = ftp.listFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ftpfiles;
	}

	public boolean FileUploadFtp(String uploadFileUri) throws IOException 
	{
		File uploadFile = new File(uploadFileUri);
		
		// The stream is kept in fis and closed by the next upload or by closedSocket().
		if(fis != null)fis.close();
		// A missing local file throws FileNotFoundException to the caller, and the file is stored
		// under its bare name in the current remote directory.
		fis = new FileInputStream(uploadFile);
		
		boolean isSuccess = ftp.storeFile(uploadFile.getName(), fis);
		
		return isSuccess;
	}
	
	public boolean FileDownloadFtp(String downloadFileUri,String _path)
	{
		boolean isSuccess = false;
		File downloadFile = new File(downloadFileUri);
		try {
			// No separator is added; for example, "/sdcard/" and "a.wav" give "/sdcard/a.wav".
			fos = new FileOutputStream(_path+downloadFile);
		} catch (FileNotFoundException e) 
		{
			Log.d("jwm", ""+e);
			return false;
		}
		
		try {
			isSuccess = ftp.retrieveFile(downloadFileUri, fos);
		} catch (IOException e) 
		{
			Log.d("jwm", ""+e);
		}
		try {
			fos.close();
		} catch (IOException e) 
		{
			Log.d("jwm", ""+e);
			// A close failure reports false even if the transfer succeeded.
			isSuccess = false;
		}
		
		return isSuccess;
    }
	
	public void closedSocket() throws IOException {
		if(fis != null)fis.close();
	      try {
	        ftp.logout();
	      } finally {
	        if(ftp != null && ftp.isConnected()){
	          ftp.disconnect();
	        }
	      }
	}
}
