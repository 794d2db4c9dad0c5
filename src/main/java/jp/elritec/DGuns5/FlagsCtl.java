/*
 * Stores a fixed number of on/off flags packed eight per byte, so flag n sits in byte n/8 at bit
 * n%8; flag 10, for example, is bit 2 of byte 1.
 */
package jp.elritec.DGuns5;

class FlagsCtl{
	//--------------------フラグ管理----------------------
	byte   []m_FlagBuff;
	int m_FlagNum;

	FlagsCtl(int val){
		m_FlagNum=val;
		// Rounding up with (n+7)/8 means 9 flags need 2 bytes.
		m_FlagBuff=new byte[(m_FlagNum+7)/8];
		for(int i=0;i<m_FlagBuff.length;i++){
			m_FlagBuff[i]=0;
		}
	}

	void SetFlag(int no){
		int idx=no/8;
		byte set=(byte) (1<<(no%8));
		m_FlagBuff[idx]|=set;
	}
	void ClrFlag(int no){
		int idx=no/8;
		byte clr=(byte)(~(1<<(no%8)));
		m_FlagBuff[idx]&=clr;
	}
	Boolean ChkFlag(int no){
		int idx=no/8;
		byte set=(byte) (1<<(no%8));
		if((set&m_FlagBuff[idx]) !=0){
			return true;
		}else{
			return false;
		}
	}

}
