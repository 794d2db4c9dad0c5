/*
 * Keeps one static table, shared by every instance, that maps sound-effect numbers to sound IDs in
 * SeBase's shared SoundPool. Each load fills a table slot and raises the entry count, GetSoundId
 * scans for a loaded slot with the number, and UnLoadAll unloads every loaded slot. The pool must
 * exist before any load or unload.
 */
package jp.elritec.DGuns5;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;

class LoadSeCtl extends SeBase{

	static int m_Entry_num;
	static LoadSeInf []m_LoadSeInf;

	static{
		init();
	}

	static void init(){
		m_Entry_num=0;
		m_LoadSeInf=new LoadSeInf[gInfo.SOUNDPOOL_MAX];
		for(int i=0;i<gInfo.SOUNDPOOL_MAX;i++){
			m_LoadSeInf[i]=new LoadSeInf();
			m_LoadSeInf[i].m_State=0;
		}
	}

	void term(){
		UnLoadAll();
		m_Entry_num=0;
	}


	/**
	 * Returns the first free slot, or -1 once the entry count reaches SOUNDPOOL_MAX.
	 */
	protected int GetBlankIdx(){
		int idx=-1;

		if(m_Entry_num<gInfo.SOUNDPOOL_MAX){
			for(int i=0;i<gInfo.SOUNDPOOL_MAX;i++){
				if(m_LoadSeInf[i].m_State==0){
					idx=i;
					break;
				}
			}
		}
		return idx;
	}

	int LoadAsset(int se_no,AssetFileDescriptor afd,long offset,long size){
		int soundID=0;
		if(GetBlankIdx()>=0){
			soundID=m_SoundPool.load(afd.getFileDescriptor(),afd.getStartOffset()+offset,size,1);
			if(soundID!=0){
				int idx=m_Entry_num;
				m_LoadSeInf[idx].m_State=1;
				m_LoadSeInf[idx].m_SeNo=se_no;
				m_LoadSeInf[idx].m_soundID=soundID;
				m_Entry_num++;
			}
		}
		// A zero ID means either no free slot or a failed load; it is logged and returned to the
		// caller.
		if(soundID==0){
			Log.d("TEST :", "Se load err");
		}
		return soundID;
	}

	int LoadData(int se_no,FileDescriptor fd,long offset,long size){
		int soundID=0;
		if(GetBlankIdx()>=0){
			soundID=m_SoundPool.load(fd,offset,size,1);
			if(soundID!=0){
				int idx=m_Entry_num;
				m_LoadSeInf[idx].m_State=1;
				m_LoadSeInf[idx].m_SeNo=se_no;
				m_LoadSeInf[idx].m_soundID=soundID;
				m_Entry_num++;
			}
		}
		if(soundID==0){
			Log.d("TEST :", "Se load err");
		}
		return soundID;
	}

	void UnLoadAll(){
		// The null check guards the table before any loop reads it.
		if(m_LoadSeInf==null)
			return;

		for(int i=0;i<gInfo.SOUNDPOOL_MAX;i++){
			if(m_LoadSeInf[i].m_State==1){
				m_LoadSeInf[i].m_State=0;
				m_SoundPool.unload(m_LoadSeInf[i].m_soundID);
			}
		}
	}


	int GetSoundId(int se_no){
		// Gives -1 when no loaded slot has se_no; if the same number is loaded twice, the lowest
		// slot wins.
		int soundID=-1;

		for(int i=0;i<gInfo.SOUNDPOOL_MAX;i++){
			if( (m_LoadSeInf[i].m_State==1) &&( m_LoadSeInf[i].m_SeNo==se_no ) ){
				soundID=m_LoadSeInf[i].m_soundID;
				break;
			}
		}
		return soundID;
	}
}
