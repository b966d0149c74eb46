package com.mimebex.licensetest;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.mimebex.licensetest.comm.UsbReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * One shared object both opens the connection and acts as the listening thread. A Thread can be
 * started only once, so a new instance must be made before each reconnect.
 */
public class SocketControl extends Thread{
	Socket clientSocket;
	volatile InputStream is;
	volatile OutputStream os;
	private static SocketControl instance;
	
	public SocketControl()
    {
        clientSocket = new Socket();
    }
	
	public static SocketControl getInstance() {
		if (instance == null) {
			instance = new SocketControl();
		}
		return instance;
	}
	
	public boolean IsConnect(){
		return clientSocket.isConnected();
	}
	
	public void onStop() { 
	    if(clientSocket != null){
	    	try
			{
	    		// The streams are still null while the connection is being made.
	    		if (is != null) is.close();
	    		if (os != null) os.close();
				clientSocket.close();
			} catch (Exception e)
			{
			  e.printStackTrace();
			}
	    }
	    clientSocket = null;
	    instance = null;
	}
	
	public void connect(){
		(new Thread()
	    {

	        @Override
	        public void run()
	        {
	            super.run();
	            try
	            {
	            	// server_port must hold a decimal number for parseInt.
	            	InetSocketAddress socketAddress = new InetSocketAddress(GlobalValues.getInstance().server_ip, Integer.parseInt(GlobalValues.getInstance().server_port));	        	
					// Connecting waits at most 1000 ms.
					clientSocket.connect(socketAddress, 1000);
		            is = clientSocket.getInputStream();
		            os = clientSocket.getOutputStream();
		            SendMsg("와이파이가 연결 되었습니다.");
		            
				} catch (UnknownHostException e)
				{
					e.printStackTrace();
					SendMsg("wifi disconnected!! [UnknownHostException]");
					// Clearing the instance makes the next getInstance build a fresh Socket.
					instance = null;
				} catch (IOException e)
				{
					e.printStackTrace();
					SendMsg("wifi disconnected!! [IOException]");
					instance = null;
				}
	        }
	    }).start();
		
		 // Starts the listening thread while the connection is being made
		 if (instance != null) {
	            try {
	                this.start();
	            } catch (Exception e) {
	                Log.d("jwm", "socket Exception");
	            }
	        }
	}

	public void send(byte[] data) {
        // Before the connection completes and its output stream is set, data passed in is
        // dropped without any error.
        if (clientSocket.isConnected() == true && os != null) {  
        	 try {	        		 
				 os.write(data);
				 os.flush();	        		 
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
        }	  
    }
	
	public void listen() {
		byte[] readMessage = new byte[1024];        
	    try {
	    	// Until the connection completes and its input stream is set, each pass only sleeps
	    	// 100 ms. The loop ends when read returns -1 or throws.
	    	while (true) {
		    	if(clientSocket.isConnected() == true && is != null){
		    		int nReadBuf = is.read(readMessage);
		    		
		    		// The server closed the connection
		    		if(nReadBuf < 0){
		    			break;
		    		}
		    		
		    		if(nReadBuf > 0){
		    			
		    			// Received bytes are handed to the USB receiver buffer
		        		byte[] rbuf = new byte[nReadBuf];
		        		
		        		for (int i = 0; i < nReadBuf; i++) {
		        			rbuf[i] = readMessage[i];	    			
		        		}        		
		        		UsbReceiver.getInstance().PutBuffer(rbuf);
		    		}
		    	}
		    	
		    	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
	    } catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    
	    SendMsg("와이파이 연결이 해제되었습니다.");
	    instance = null;    
	}
	
	@Override
	public void run() {
		super.run();
		listen();
	}
	
	/**
	 * MainActivity.mContext must be a MainActivity. The text goes to socketHandler as message 0,
	 * under the key "msg".
	 */
	private void SendMsg(String _msg){
		Message msg = ((MainActivity) MainActivity.mContext).socketHandler.obtainMessage(0);        		
		Bundle bundle = new Bundle();
		bundle.putString("msg", _msg);
		msg.setData(bundle);
		((MainActivity) MainActivity.mContext).socketHandler.sendMessage(msg);
	}
	
}
