/*
 * Describes a packed archive whose header comes from an app asset or a private data file and is
 * turned into per-file offset and size lookups. ReadAsset or ReadData records the source, reads up
 * to 4096 bytes and hands them to IniInfo. IniInfo decodes the header words and the label table,
 * which ChkFidx, GetOfs and GetSize then use with 1-based file indexes.
 */
package jp.elritec.DGuns5;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

class ArcInf {
	final static int DATA = 1;
	final static int ASSET = 2;
	Activity m_Activity = null;
	int m_Type = 0;
	String m_File_path = null;
	int m_FileNum = 0;
	int m_Sect_Alin;
	int m_Size_Alin;
	int m_Size_Bits;
	int m_Size_Mask;
	int m_FTBL2_HEADID;
	int m_FTBL2_DATETIME;
	int m_FTBL2_FNAMSZ;
	int m_FTBL2_FLAG;
	int[] m_Flabel;
	void term(){	
	}
	/**
	 * Nine 32-bit header words fill bytes 0-35, and one label per file follows from byte 36;
	 * labels sit at indexes 1..m_FileNum, so slot 0 stays unused.
	 */
	protected void IniInfo(Activity activity,String file_path,byte[] head){	
		m_FileNum = Revers.Rev32(head,0);
		m_Sect_Alin = Revers.Rev32(head,4);
		m_Size_Alin = Revers.Rev32(head,8);
		m_Size_Bits = Revers.Rev32(head,12);
		m_Size_Mask = Revers.Rev32(head,16);
		int i,j;
		m_FTBL2_HEADID = Revers.Rev32(head,20);
		m_FTBL2_DATETIME = Revers.Rev32(head,24);
		m_FTBL2_FNAMSZ = Revers.Rev32(head,28);
		m_FTBL2_FLAG = Revers.Rev32(head,32);
		m_Flabel = new int[m_FileNum+1];
		i = 36;
		for(j=1;j<m_FileNum+1;j++){
			m_Flabel[j] = Revers.Rev32(head,i);
			i += 4;
		}
	}

	int ChkFidx(int fidx)
	{
		// Valid indexes run from 1 to m_FileNum; GetOfs and GetSize do no range check, so callers
		// check here first.
		if ( 0 >= fidx ) return 0;
		if ( fidx >= (m_FileNum + 1) ) return 0;
		return 1;
	}
	long GetOfs(int fidx)
	{
		long ofs;
		// The label is read as unsigned and its bits above m_Size_Bits give the offset in sectors;
		// e.g. label 0x00030002 with m_Size_Bits 16 and m_Sect_Alin 2048 gives 3 * 2048 = 6144.
		ofs = m_Flabel[fidx] & 0xffffffffL;
		ofs = ofs >> m_Size_Bits;
		ofs = ofs * m_Sect_Alin;
		return ofs;
	}
	long GetSize(int fidx)
	{
		long siz;
		siz = m_Flabel[fidx] & 0xffffffffL;
		// With the same label, m_Size_Mask 0xFFFF and m_Size_Alin 2048 give 2 * 2048 = 4096.
		siz = siz & m_Size_Mask;
		siz = siz * m_Size_Alin;
		return siz;
	}

	void ReadAsset(Activity activity,String file_path){
		m_Type = ASSET;
		m_Activity = activity;
		m_File_path = file_path;
		byte[] buffer = new byte[4096];
		try {
			AssetManager am = activity.getResources().getAssets();   
			InputStream in0 = am.open(file_path);
			in0.read(buffer);   
			in0.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 	
		IniInfo(activity,file_path,buffer);
	}
	void ReadData(Activity activity,String file_path){
		m_Type = DATA;
		m_Activity = activity;
		m_File_path = file_path;
		byte[] buffer = new byte[4096];
		try {
			InputStream in0 = activity.openFileInput(file_path);
			in0.read(buffer);
			in0.close(); 
		}catch (IOException e){
			e.printStackTrace();
		}
		IniInfo(activity,file_path,buffer);
	}
}
