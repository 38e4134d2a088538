/*
 * Plays the video named by the "url" extra on a SurfaceView. surfaceCreated calls playVideo, which
 * prepares a new MediaPlayer asynchronously. Playback starts only after both onPrepared and a
 * nonzero onVideoSizeChanged have arrived, tracked by two flags that doCleanUp resets. Skip, back,
 * completion and setup failure all go through onCompletion, which finishes the activity and, for
 * non-launch videos, calls native vedioFinished. onPause and onDestroy release the player.
 */
package com.ralrenor.enTCPanda;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class MediaPlayerActivity extends Activity
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	
	private static final String MEDIA = "media";
	private static final String TAG = MediaPlayerActivity.class.getSimpleName();
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private String path;
	private Bundle extras;
	private MediaPlayer mMediaPlayer;
	private ImageView btn_skip;
	private int mVideoWidth;
	private int mVideoHeight;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * The extra defaults to true, so an intent without it is treated as a launch video with a skip
	 * button.
	 */
	private boolean mIsLaunchVedio = true;
	private boolean mIsLocalVedio = false;
	
	// 通知native层视频播放结束
	private static native void vedioFinished();
	
	Toast toast=null;
	
	// toast不为空时，点击屏幕立刻退出当前的MediaPlayerActivity
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	   // toast is set only when the video is not found; other touches are swallowed and do not
	   // close the player.
	   if(toast !=null){
	      finish();
	   }
	   return true;
	}
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.player);
        mIsLaunchVedio = getIntent().getBooleanExtra("isLaunchVedio", true);
        mIsLocalVedio = getIntent().getBooleanExtra("isLocalVedio", false);
        mPreview = (SurfaceView) findViewById(R.id.surface);
        path = getIntent().getStringExtra("url");
        holder = mPreview.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        extras = getIntent().getExtras();
        btn_skip = (ImageView)findViewById(R.id.skip_skip);
        if (mIsLaunchVedio)
        {
        	btn_skip.setVisibility(View.VISIBLE);
        	btn_skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						// onCompletion ignores its argument, so null is passed after stopping.
						onCompletion(null);
					}
				}
			});
        }
        else {
        	btn_skip.setVisibility(View.GONE);
        }
    }

    private void playVideo(Integer Media) {
        // Clears the readiness flags so an earlier prepare or size event cannot start the new
        // player.
        doCleanUp();
        try {
        	Log.d(TAG, " ========== playVideo path = " + path);
            if ("".equals(path)){
            	// 未能通过Uri找到带播放的视频文件.
            	toast = Toast.makeText(this, "File Not found", Toast.LENGTH_LONG);
            	toast.show();
            	return;
            }
            // 创建一个MediaPlayer实例来播放资源
            mMediaPlayer = new MediaPlayer();
            // (从URI)内部资源中创建媒体播放器
            mMediaPlayer.setDataSource(this, Uri.parse(path));
            // 设置视频输出播放的丢面
            mMediaPlayer.setDisplay(holder);

            // 绑定回调方法. 当媒体流的缓冲状态改变的时候调用
            mMediaPlayer.setOnBufferingUpdateListener(this);
            // Called when media playback has completed.
            mMediaPlayer.setOnCompletionListener(this);
            // Called when the media file is ready for playback.
            mMediaPlayer.setOnPreparedListener(this);   
            // 视频的像素改变的时候调用
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // 设置媒体流的类型
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // asynchronously开始缓冲数据
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A video that cannot be played ends as a played one does, so the caller goes on.
            Log.e(TAG, "error: " + e.getMessage(), e);
            // A video that fails to set up exits the same way as one that finished.
            onCompletion(null);
        }
    }

    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    	Log.d(TAG, " ============ onBufferingUpdate percent:" + percent);
    }

    public void onCompletion(MediaPlayer arg0) {
    	Log.d(TAG, " ============ onCompletion called");
    	finish();
    	// A launch video instead reports through its caller's onActivityResult, which
    	// LaunchingActivity handles.
    	if(!mIsLaunchVedio) {
    		vedioFinished();
    	}
    }

    public void onPrepared(MediaPlayer mediaplayer) {
    	Log.d(TAG, " ============ onPrepared called");
        mIsVideoReadyToBePlayed = true;
        // Both checks are needed because prepare and size events can arrive in either order;
        // whichever comes second starts playback.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    	Log.v(TAG, " ============ onVideoSizeChanged called");
    	// A zero dimension leaves the size flag false, so playback does not start until a valid
    	// size arrives.
    	if (width == 0 || height == 0) {
    		Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
    		return;
    	}
    	mIsVideoSizeKnown = true;
    	mVideoWidth = width;
    	mVideoHeight = height;
    	if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
    		startVideoPlayback();
    	}
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.d(TAG, " ============ surfaceChanged called");
        // Reattaches output when the surface changes so frames go to the current surface.
        if (mMediaPlayer != null)
        	mMediaPlayer.setDisplay(surfaceholder);
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, " ============ surfaceDestroyed called");
    }

    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.d(TAG, " ============ surfaceCreated called");
        // Playback is started here because setDisplay needs a live surface. Because onPause
        // releases the player, a recreated surface starts the video again from the beginning.
        playVideo(extras.getInt(MEDIA));
    }

    @Override
    protected void onDestroy() {
    	Log.d(TAG, " ============ onDestroy called");
        super.onDestroy();
        releaseMediaPlayer();
        doCleanUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause means the player never outlives the foreground activity.
        releaseMediaPlayer();
        doCleanUp();
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void doCleanUp() {
    	mVideoWidth = 0;
    	mVideoHeight = 0;
    	mIsVideoReadyToBePlayed = false;
    	mIsVideoSizeKnown = false;
    }

    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        // Sizes the surface buffer to the video's pixel dimensions before starting.
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        mMediaPlayer.start();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// With no player, for example after "File Not found", back is consumed without closing the
		// activity. Touching the screen closes it instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				onCompletion(null);
			}
		} else {
			// Keys other than back get the default handling.
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
}
