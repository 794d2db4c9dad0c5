/*
 * Holds static flags shared across the app and answers environment queries: the offset from Tokyo
 * time, whether a package is installed and whether a network is up. The queries that need a
 * Context use the Activity stored by SetActivity, so it must be called first; until then they
 * return false.
 */
package jp.elritec.DGuns5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.TimeZone;

class AndroidUty {
	static boolean facebookClosed = true;
	static boolean facebookPosted;
	static boolean twitterLoggedin;
	static boolean facebookLoggedin;
	static boolean twitterPosted;
	static String mGameIDString;
	static int notificationCount;
	static boolean mGameIDClosed;
	static int mNoticeResult;
	static boolean twitterClosed = true;
	private static Activity m_Activity;
	public static int GetTimeDiff()
	{
		// Raw offsets ignore daylight saving and are turned from milliseconds into seconds; e.g. a
		// device on UTC gets 0 - 32400 = -32400, nine hours behind Tokyo.
		final int JST_OFFSET = TimeZone.getTimeZone("Asia/Tokyo").getRawOffset() / 1000;
		final TimeZone localTimeZone = TimeZone.getDefault();
		final int localSecondFromGMT = localTimeZone.getRawOffset() / 1000;
		return localSecondFromGMT - JST_OFFSET;
	}
	public static void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// Only an OK result with a non-null Intent and non-null extras reaches the lookup of the
		// "class" extra.
		if (resultCode == Activity.RESULT_OK) {
			if(data != null){
		    	Bundle extras = data.getExtras();
		    	if(extras != null){
		    		String reqString = extras.getString("class");
		    	}
			}
	    }
	}
	/**
	 * Reports whether the package is installed; false until SetActivity has supplied an Activity.
	 */
	public static boolean ExistsAppli(String packageName) {
		if( m_Activity == null ){
			return false;
		}
		try {
			// A missing package makes getPackageInfo throw NameNotFoundException, which becomes
			// false.
			m_Activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	public static void SetActivity(Activity activity){
		m_Activity = activity;
	}
	
	public static boolean IsNetworkConnection(){
		if( m_Activity == null ){
			return false;
		}
		ConnectivityManager mConnectivityManager = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, so both that case and a network that is not yet connected
		// return false.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if( mNetworkInfo != null && mNetworkInfo.isConnected()){
			return true;
		}	
		return false;
	}
}
