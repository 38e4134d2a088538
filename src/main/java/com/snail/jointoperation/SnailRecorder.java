package com.snail.jointoperation;

import android.os.RecoverySystem;

import com.android.gl2jni.GL2JNIActivity;
import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexRecorder;
import com.gauss.writer.speex.SpeexWriterStop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records and plays Speex voice clips through a fixed temporary file for each direction, and
 * passes the audio bytes or the playback end to native code. All state is static, so there is one
 * recorder and one player per process.
 */
public class SnailRecorder 
{
	private static SpeexRecorder  recorderInstance = null ;
	private static String recordfilename = null; 
	private static String playfilename = null;
	private static SpeexPlayer splayer = null;
	/** A start asked for while a stopped recorder was still handing on its clip. */
	private static boolean restartRecording = false;
	/** Counts the clips played, so that only the clip now playing clears the player. */
	private static int playCount = 0;
	  
	private static void deleteFile(String absoluteFilePath)
	{
		File file = new File(absoluteFilePath);
		if (file.exists()) 
		{
			file.delete();
		}
	}
	
	public static synchronized void startRecording(){
	    if(recordfilename == null)
	    {
	    		// The path is worked out once and then reused; a later change to the setup path is
	    		// not picked up.
	    		recordfilename =  GL2JNIActivity.getSetUpPath() + "record.spx";
	    }
	    // A stopped recorder still handing on its clip starts the next one when it is done, so
	    // that its file is not cleared under it.
	    if(recorderInstance != null && !recorderInstance.isRecording()){
	    	restartRecording = true;
	    	return;
	    }
	  
		// Clears the last clip so the new recording does not start from stale data.
		SnailRecorder.deleteFile(recordfilename);
		 
	    // A recorder that is still running is reused; a new thread starts only after the stop
	    // callback has set recorderInstance to null.
	    if(recorderInstance == null){
	      recorderInstance = new SpeexRecorder(recordfilename,new SpeexWriterStop() { 
	        @Override
	        public void stop() 
	        { 
	            	try
	            	{      		      		                   	
	            	         FileInputStream fin = new FileInputStream(recordfilename);
		        	       // available() is taken as the full file size; the read assumes one call
		        	       // fills the whole buffer.
		        	       int size = fin.available();
		        	       byte[] dataByte  = new byte[size];
		        		fin.read(dataByte);
		        		fin.close();
		        		//script回调
		            		onUpdateRecorder(dataByte,size); 
	            	}
	            	catch (IOException e)
	            	{
	                    e.printStackTrace();
	                }
	            	// Runs even if reading failed, so the clip is never left on disk.
	            	SnailRecorder.deleteFile(recordfilename);
	            	// Cleared once the clip is handed on, so the next startRecording creates a fresh
	            	// recorder.
	            	synchronized (SnailRecorder.class)
	            	{
	            		recorderInstance = null;
	            		if (!restartRecording) return;
	            		restartRecording = false;
	            	}
	            	startRecording();
	        }
	      });
	      
	      (new Thread(recorderInstance)).start();
	    }
	  
	    recorderInstance.setRecording(true);
	  }
	  
	public static synchronized void stopRecording()
	{
	    restartRecording = false;
	    if(recorderInstance != null){
	    	recorderInstance.setRecording(false);
	    }
	}
	  
	/**
	 * Length is not used; the whole byte array is written. Id is only handed back in
	 * onPlayRecordOver.
	 */
	public static synchronized void playRecord(byte[] bytes, int length,final String Id)
	{
	      final int clip = ++playCount;
	      if(playfilename == null)
	      {
	    	  playfilename = GL2JNIActivity.getSetUpPath() + "play.spx";
	      }
	      FileOutputStream fos;
	      try
	      	{
	    	  	 SnailRecorder.deleteFile(playfilename);
	            fos = new FileOutputStream(playfilename);
	            fos.write(bytes);
	            fos.close();
	            // The progress listener is used as the end-of-play signal: any progress call
	            // deletes the file and reports that playback is over.
	            splayer = new SpeexPlayer(playfilename,new RecoverySystem.ProgressListener() 
	            {
					@Override
					public void onProgress(int progress)
					{
						// A new playRecord reuses the same file and the player field, so an
						// earlier clip that ends after it leaves both to the new clip.
						synchronized (SnailRecorder.class)
						{
							if (clip == playCount)
							{
								SnailRecorder.deleteFile(playfilename);
								splayer = null;
							}
						}
						SnailRecorder.onPlayRecordOver(Id);
					}
				});
	            splayer.startPlay();
	      	} 
	      catch (FileNotFoundException e) 
	      	{
	            e.printStackTrace();
	        } 
	      catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
	}
	    
	public static void pausePlayRecord()
	{
		if(splayer!=null)
		{
			splayer.pausePlay();
		}
	}
	 
	public static void resumePlayRecord()
	{
		if(splayer!=null)
		{
			splayer.resumePlay();
		}
	}
	
	public static void stopPlayRecord()
	{
		if(splayer!=null)
		{
			splayer.stopPlay();
		}
	}
	
	/// 录音更新回调
    public static native void onUpdateRecorder(byte[] dt,int size); 
	
	//播放录音结束回调
	public static native void onPlayRecordOver(String Id); 
}
