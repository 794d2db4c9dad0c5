/*
 * Queues integer commands in a 64-int buffer whose slot 0 counts the ints in use. Each command is
 * stored as its length followed by its values. Both methods are synchronized, so one thread can
 * add while another drains.
 */
package jp.elritec.DGuns5;

class JavaToCCmdStock {

	static final int JCCMD_dummy                =9;
	
	static final int JCCMD_onRewarded    =1;
	static final int JCCMD_onRewardAdLeft     =2;
	static final int JCCMD_onRewardAdClosed   =3;
	static final int JCCMD_onRewardAdLoadFail =4;
	static final int JCCMD_onRewardAdLoaded   =5;
	static final int JCCMD_onRewardAdOpened   =6;
	static final int JCCMD_onRewardStarted    =7;
	static final int JCCMD_onRewardCompleted  =8;
	
	
	private int JavaToCCmdList[];

	public JavaToCCmdStock(){
		JavaToCCmdList=new int [64];
		JavaToCCmdList[0]=0;
	}
	//データのセット
	public synchronized void set_toC_cmd(int p[]){

		//データ長
		int len=p.length;
		int size=JavaToCCmdList[0];
		int ofs=size+1;
		int end=size+(len+1);

		// With 0 used and a 3-value command, end is 4 and it fits; a command that would reach slot
		// 63 is dropped without notice.
		if( (end+1) <(64)){
			int set_idx=0;

			JavaToCCmdList[ofs+set_idx++]=len;

			for(int i=0;i<len;i++){
				JavaToCCmdList[ofs+set_idx++]=p[i];
			}
			JavaToCCmdList[0]=size+(1+len);
		}
	}

	//とりだし
	public synchronized int get_toC_cmd(int buff[]){
		//そっくり渡す
		if(JavaToCCmdList[0]==0){
			return 0;
		}else{
			// Copies the count slot plus every used int, returns count+1 and empties the queue, so
			// buff must hold that many.
			int len=JavaToCCmdList[0];
			len+=1;
			for(int i=0;i<len;i++){
				buff[i]=JavaToCCmdList[i];
			}
			JavaToCCmdList[0]=0;
			return len;
		}
	}

}
