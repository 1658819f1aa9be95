/*
 * Streams 16-bit mono PCM at 22050 Hz on its own thread: each loop pass has the native mixer fill
 * the buffer and writes it to a streaming AudioTrack, until requestExitAndWait ends the loop and
 * waits for the track to be stopped and released.
 */
package com.velteno.fastfood;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class BlitzAudio extends Thread
{
	int m_buffer_size;
	AudioTrack mAudioTrack;
	byte[] m_buffer;
	volatile boolean m_done;
	
	BlitzAudio(int priority)
	{
		setPriority(priority);
		
	    int min_size  = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    int remainder = min_size % 112;
	
	    // Round the buffer size up to a multiple of 112 bytes
	    m_buffer_size = 112 - remainder + min_size;
	    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_buffer_size, AudioTrack.MODE_STREAM);         
	    mAudioTrack.play();
	    m_buffer = new byte[m_buffer_size];
	    m_done = false;
	}
	
	@Override
	public void run()
	{
		while(!m_done)
		{
			BlitzJNILib.mix(m_buffer, m_buffer_size);
			mAudioTrack.write(m_buffer, 0, m_buffer_size);
		}
		mAudioTrack.stop();
		mAudioTrack.release();
	}
	
	public void requestExitAndWait()
	{
		synchronized(this)
		{
            m_done = true;
            notify();
        }

        try
        {
        	join();
        }
        catch(InterruptedException ex)
        {
        	Thread.currentThread().interrupt();
        }
	}
}
