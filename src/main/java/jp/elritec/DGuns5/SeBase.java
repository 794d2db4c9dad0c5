/*
 * Holds one static SoundPool shared by every subclass instance. CreateSoundPool builds it only
 * when absent, with SOUNDPOOL_MAX streams, using the old constructor below API 21 and the builder
 * with media/music attributes otherwise. ReleaseSoundPool releases it and nulls the field, so a
 * later create builds a new pool.
 */
package jp.elritec.DGuns5;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

class SeBase {
	static SoundPool m_SoundPool;

	int GetSOUNDPOOL_MAX(){
		return gInfo.SOUNDPOOL_MAX;
	}

	static void ReleaseSoundPool(){
		if(m_SoundPool!=null){
			m_SoundPool.release();
			m_SoundPool=null;
		}
	}

	//5.0以降用
	@SuppressWarnings("deprecation")	//ソースのコンパイル時の警告無視(警告だすと警告邪魔なんで)
	@SuppressLint("NewApi")
	private static SoundPool buildSoundPool(int maxStreams){
		SoundPool sndpool;
		if ( Build.VERSION.SDK_INT < 21 ) {
			sndpool =new SoundPool(maxStreams, AudioManager.STREAM_MUSIC,0);
		}else {
			// SDK API level 21 以上
			AudioAttributes att = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
			sndpool=new SoundPool.Builder()
				.setAudioAttributes(att)
				.setMaxStreams(maxStreams)
				.build();
		}
		return sndpool;
	}


	static void CreateSoundPool(){
		if(m_SoundPool==null){
			m_SoundPool = buildSoundPool(gInfo.SOUNDPOOL_MAX);
		}
	}

}
