package jp.elritec.DGuns5;

/**
 * One slot: effect number, pool sound ID, and state 1 loaded or 0 free.
 */
class LoadSeInf{
	int m_SeNo;
	int m_soundID;
	int m_State;
}
