package com.mimebex.licensetest.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Plays short clips through a SoundPool keyed by caller indexes, and longer resources through a
 * MediaPlayer.
 */
public class SoundManager 
{
	private static SoundManager s_instance;
	private SoundPool m_SoundPool;
	private HashMap m_SoundPoolMap;
	private HashMap m_SoundDelayMap;
	private AudioManager  m_AudioManager;
	private Context m_Activity;
	private MediaPlayer m_player;
	
	/**
	 * Built on first call; Init must run before any method that touches the pool, player or audio
	 * manager.
	 */
	static public SoundManager getInstance() 
	{
		if ( s_instance == null)
		{
			s_instance = new SoundManager();
		}
		return s_instance;
	}
	
	public void Init(Context theContext) 
	{

		/// For small audio file, ...
/*		// SoundPool(int maxStreams, int streamType, int srcQuality) 
		//		maxStreams : the maximum number of simultaneous streams for this SoundPool object
		//		streamType : the audio stream type as described in AudioManager For example, game applications will normally use
					AudioManager.STREAM_MUSIC.
 		//		srcQuality : the sample-rate converter quality. Currently has no effect. Use 0 for the default.
*/
		m_SoundPool = new SoundPool( 4, AudioManager.STREAM_MUSIC, 0);
						
		//AudioManager.STREAM_MUSIC = Used to identify the volume of audio streams for music playback
		//AudioManager.STREAM_NOTIFICATION = Used to identify the volume of audio streams for notifications
		
		m_SoundPoolMap = new HashMap();
		m_SoundDelayMap = new HashMap();
		m_AudioManager = (AudioManager) theContext.getSystemService( Context.AUDIO_SERVICE);	
		m_Activity = theContext;
		
		/// For large audio files
		m_player = new MediaPlayer();
	}
	
	public void AddSound( int Index, int SoundID)
	{		
		// load returns a pool sample ID, so the map translates the caller's Index into that ID for
		// Play.
		int ret = m_SoundPool.load( m_Activity, SoundID, 1);
		
		// (context : the application context, 
		//	resId : the resource ID , priority : 1 )
		
		m_SoundPoolMap.put( Index, ret);
	}
	
	/// For large audio file, ...
	public void MediaPlay(int Index)
	{	
		try
		{
			// Each call releases m_player and replaces it with a new player created from the
			// resource.
			if (m_player != null) m_player.release();
			m_player = MediaPlayer.create(m_Activity, Index);
			m_player.setVolume(1, 1);
			m_player.setLooping(false);
			m_player.start();
		}
		catch (IllegalStateException e)
		{e.printStackTrace();}
	}
	
	public void MediaStop()
	{
		try
		{
			m_player.stop();
		}
		
		catch (IllegalStateException e)
		{e.printStackTrace();}
	}
	
	//m_AudioManager := retrieve the current volume of a stream
	//public final int getStreamVolume( int streamType) : streamType - one of STREAM_VOICE_CALL, STREAM_SYSTEM, STREAM_RING, STREAM_MUSIC, STREAM_ALARM, STREAM_NOTIFICATION
	//public final int getStreamMaxVolume( int streamType)
	
	//public final int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
	//soundID : a soundID returned by the load() function
	//leftVolume  : left volume value (range = 0.0 to 1.0)
	//rightVolume : right volume value (range = 0.0 to 1.0)
	//priority    : stream priority (0 = lowest priority)
	//loop        : loop mode (0 = no loop, -1 = loop forever)
	//rate        : playback rate (1.0 = normal playback, range 0.5 to 2.0)
	
	public void Play( int SoundIndex)
	{
		float leftVolume, rightVolume, rate;
		
		// Assigning the int stream volume to a float first makes the next division fractional. For
		// example, 7 of a maximum of 15 gives about 0.47.
		leftVolume = m_AudioManager.getStreamVolume( AudioManager.STREAM_MUSIC);
		leftVolume = leftVolume / m_AudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
		rightVolume = leftVolume;
		rate  = 1.0f;
		
		// SoundIndex must have been registered with AddSound first. A loop value of 0 plays the
		// clip once.
		m_SoundPool.play( (Integer) m_SoundPoolMap.get( SoundIndex), leftVolume, rightVolume, 1, 0, rate);
	}
	
	public void PlayLooped( int SoundIndex)
	{
		float leftVolume, rightVolume, rate;
		
		leftVolume = m_AudioManager.getStreamVolume( AudioManager.STREAM_MUSIC);
		leftVolume = leftVolume / m_AudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
		rightVolume = leftVolume;
		rate  = 1.0f;
		
		m_SoundPool.play( (Integer) m_SoundPoolMap.get( SoundIndex), leftVolume, rightVolume, 1, -1, rate);				// -1 : loop forever
	}
	
	
	public int AddDelay( int SoundID)
	{		
		InputStream in = m_Activity.getResources().openRawResource(SoundID);
		int nDataLen = 0;
		try {
			nDataLen = in.available();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		// Integer division happens before the multiply. For example, 48,000 bytes gives 3 * 100 =
		// 300, and anything under 16,000 bytes gives 0.
		int nMS = (nDataLen / 16000) * 100;
		// GetDelay reads it back under the same resource id.
		m_SoundDelayMap.put(SoundID, nMS);
		return nMS;
	}
	
	public int GetDelay( int dwKey )
	{
		return (Integer) m_SoundDelayMap.get( dwKey );
	}
	
}
