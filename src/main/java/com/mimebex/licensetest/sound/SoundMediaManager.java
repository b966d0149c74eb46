/*
 * Plays queued sound files one after another through one shared MediaPlayer. Play appends a file
 * name and starts playback only when the queue was empty. When a file finishes, the completion
 * listener resets the player, drops the queue head and plays the next entry. When the queue is
 * empty, the handler given to Init gets message 12.
 */
package com.mimebex.licensetest.sound;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;

import com.mimebex.licensetest.GlobalValues;

import java.io.IOException;
import java.util.ArrayList;

public class SoundMediaManager 
{
	private static SoundMediaManager s_instance;
	private Handler mHandler;
	private ArrayList<String> arSoundList = null;
	private MediaPlayer m_player = null;

	static public SoundMediaManager getInstance() 
	{
		if ( s_instance == null)
		{
			s_instance = new SoundMediaManager();
		}
		return s_instance;
	}
	
	public SoundMediaManager()
	{
		arSoundList = new ArrayList<String>();
		InitMediaPlayer();
	}
	
	public void Init(Handler _handler)
	{
		mHandler = _handler;
	}
	
    /**
     * Also clears the queue, so any failure in PlayNext drops every pending file, not just the
     * failing one.
     */
    private void InitMediaPlayer()
    {
    	if (m_player != null) m_player.release();
    	m_player = new MediaPlayer();
    	m_player.setOnCompletionListener(onListener);
    	m_player.setVolume(1, 1);
		m_player.setLooping(false);			
		arSoundList.clear();
    }
    
    
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls InitMediaPlayer.
     */
    public MediaPlayer.OnCompletionListener onListener = new MediaPlayer.OnCompletionListener()
	{   			
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			m_player.reset();
			try{
				// An empty queue throws here; it is ignored and PlayNext then reports completion.
				arSoundList.remove(0);
			}catch(Exception e){
				
			}		
			PlayNext();
		}
	};
	
	private void PlayNext()
	{	
		if( arSoundList.isEmpty() ){
			// notify the handler that the queue has finished playing
			if( mHandler != null )
			mHandler.sendEmptyMessage( 12 );
		}else{
			String Path = Environment.getExternalStorageDirectory().getPath();
			
			// "ENG" selects the eng folder, "CHN" the chn folder, and any other value falls back
			// to kor.
			if( GlobalValues.getInstance().sKindSound.equals( "ENG") )
				Path += "/licenseTest/wav/eng/";
			else if( GlobalValues.getInstance().sKindSound.equals("CHN") )
				Path += "/licenseTest/wav/chn/";
			else
				Path += "/licenseTest/wav/kor/";
			
	    	try {
				m_player.setDataSource( Path + arSoundList.get(0) );
				m_player.prepare();    	
				m_player.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				InitMediaPlayer();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				InitMediaPlayer();
			} catch (IOException e) {
				e.printStackTrace();
				InitMediaPlayer();
			}
		}
    }
	
	public void Play(String Path)
	{		
		// A non-empty queue means a file is already playing, so appending is enough.
		if( !arSoundList.isEmpty()){
			arSoundList.add( Path );
		}else{			
			arSoundList.add( Path );
			PlayNext();
		}
	}

}
