/*
 * Lazily created singleton that caches the system AudioManager, fetched from the application
 * context held by AppUtils, and offers read-only queries for stream volume limits, current volume
 * and wired-headset state.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * @作用 用于获取AudioManager的工具类
 */
public class AudioManagerUtils {

	private AudioManagerUtils(){}
	
	private static AudioManagerUtils instance;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized AudioManagerUtils getInstance(){
		if(instance == null) {
			instance = new AudioManagerUtils();
		}
		return instance; 
	}
	
	private AudioManager mAudioManager;
	
	public AudioManager getAudioManager() {
		if(mAudioManager == null) {
			// Fetched on first use instead of in the constructor, so AppUtils must already hold a
			// context when a query first runs.
			mAudioManager = (AudioManager)AppUtils.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager;
	}
	
	/**
	 * 返回最大的音量
	 * @param streamType 流
	 */
	public int getMaxVolume(int streamType) {
		return getAudioManager().getStreamMaxVolume(streamType);
	}
	
	/**
	 * 返回当前音量
	 * @param streamType 流
	 */
	public int getCurrentVolume(int streamType) {
		return getAudioManager().getStreamVolume(streamType);
	}
	
	/**
	 * 有线耳机是否插入
	 */
	public boolean isWiredHeadSetOn() {
		return getAudioManager().isWiredHeadsetOn();
	}
	
}
