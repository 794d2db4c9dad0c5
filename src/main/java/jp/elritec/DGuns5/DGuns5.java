/*
 * Runs a game whose logic lives in a native library, hosting an OpenGL surface view and renderer
 * with banner and rewarded video ads, in-app billing, and cloud save through Google sign-in and
 * Firebase Storage. Startup has two stages: onCreate builds the views and ads and checks the
 * storage permission, and once that is granted a Create2 message runs create2, which prepares
 * paths and sound, unpacks the bundled zip on a background task on a cold start, and starts
 * billing. Requests from native code and from background callbacks arrive as messages on the
 * shared handler, which runs dialogs, ads, billing and cloud steps on the main thread. Cloud save
 * and load share static state: the save bytes, the two halves of the sign-in code and the progress
 * enum.
 */
package jp.elritec.DGuns5;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.elritec.DGuns5.util.IabHelper;
import jp.elritec.DGuns5.util.IabResult;
import jp.elritec.DGuns5.util.Inventory;
import jp.elritec.DGuns5.util.Purchase;

 public class DGuns5 extends Activity implements RewardedVideoAdListener {

	/**
	 * Last Java-side error text. The unzip task and init_billing set it, and the SysErrorJava
	 * dialog shows it; onPostExecute raises that dialog whenever it is non-null.
	 */
	static String 	java_err_string;
	/**
	 * Banner view, hidden (GONE) until an AdMobOn message arrives after its first successful load.
	 */
	static AdView			m_AdView;

	/**
	 * Save bytes to upload, copied in by SetupSaveToCloud, or the bytes just fetched by
	 * nvLoadFromCloud.
	 */
	public static byte[]	mSavedataBin;
	/**
	 * Length of mSavedataBin. SetupLoadFromCloud stores an expected length first, and a successful
	 * download overwrites it with the real length.
	 */
	public static int		mNumOfSavedata;

	/**
	 * Parent steps are set before sign-in and decide which Step2 message firebaseAuthWithGoogle
	 * posts; child steps record how the flow ended. Only a sign-out with a signed-in user returns
	 * the state to Nop.
	 */
	public enum FirebaseProgress{
		Nop,            	// disabled
		SignIn_Upload,    	// Upload to Firebase(after Sign-In),Paarent Step
		SignIn_Download,   	// Download From Firebase(after SingIn),Parent Step
		SignIn_Failed,      // Failed Sign-In, Child Step
		Upload_Exec,		// Uploading,Child Step
		Upload_Done,		// Upload Success, Child Step
		Upload_Failed,      // Upload Failed, Child Step
		Download_Exec,      // Download Executted, Child Step
		Download_Done,      // Download Success, Child Step
		Download_Failed,    // Download Failed, Child Step
	}

	/**
	 * Written only on the main thread, by handler cases and by the Play services and Firebase
	 * listeners.
	 */
	public  static FirebaseProgress mFirebaseProgress = FirebaseProgress.Nop;
	public  static int		mSupCode_H;			// SupCode HiWord, Sign-In ID
	public  static int		mSupCode_L;			// SupCode LoWord, Sign-In ID

   	/**
   	 * Static paths kept across activity instances in the same process; on a hot start init2 does
   	 * not reassign them.
   	 */
   	public static String	sdcard_path;
   	public static String	sdsave_path;
   	public static String	dir_path;
   	/**
   	 * Read as a switch by the SleepSw and SeStting handler cases, where zero and any non-zero
   	 * value pick different settings.
   	 */
   	public int 		score_val1 = 0;        
	public int 		score_val2 = 0;

	/**
	 * Static and kept while the process lives; any non-zero hot_start skips the first-run work in
	 * init1, init2 and create2, and app_finish and the quit dialogs reset it to zero.
	 */
	public static	int 	app_ver_code = 0;
	public static	int 	dev_tab = 0;
	public static	int 	hot_start = 0;
	public static	String 	app_ver_name;
	/**
	 * The alert the handler currently shows; its button callbacks dismiss it through this field
	 * and then null it.
	 */
	private 		AlertDialog	m_dlg;

	shdSndMng 		m_Snd = null;
	/**
	 * Set true once the write permission is known to be granted, just before Create2 is posted.
	 */
	private boolean	m_sd_approved = false;
	shdGLSurfaceView 	m_View;
	shdGLRenderer 	m_Renderer;
	/**
	 * Sound resumes only when the window has focus and the activity is not paused. onResume checks
	 * focus_f and onWindowFocusChanged checks pause_f, so whichever of the two events comes last
	 * restarts it.
	 */
	private int 	focus_f = 0;
	private int 	pause_f = 0;
	/**
	 * Becomes 1 after the banner's first successful load; AdMobOn shows the banner only after
	 * that.
	 */
	private int		m_admobInitialLoadOk = 0;
	private RewardedVideoAd mRewardedVideoAd = null;
	private IabHelper mHelper = null;


    RelativeLayout mainLayout =  null;

	public static long sn_val = 0;
	/**
	 * Bit mask of the mapped keys held down: MENU is 1, CAMERA is 2, BACK is 4.
	 */
	private int keyD = 0;

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	static final int REQUEST_WRITE_PERMISSION = 12401;

	static {
		// Loads the native library before any native method, nv07 included, can be called. A debug
		// flag of 0 turns billing debug logging off in init_billing.
		System.loadLibrary("app_lib");

		gInfo.m_DEBUG = 0;
	}

	/**
	 * Request code for the purchase flow; its result reaches onActivityResult, where the billing
	 * helper handles it.
	 */
	static final int RC_REQUEST = 10001;

	private static final int RC_SIGN_IN = 9001;           /// SignInoptions' ID
    private static final int ACTIVITY_REQUEST_SELACC = 10401;
	private FirebaseAuth mAuth;
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * One field shared by the unzip dialog and the cloud spinner. Each new dialog replaces the
	 * reference, so only the latest one can be dismissed through it.
	 */
	ProgressDialog progressDialog;    // for Uni Dialog and FirebaseProgressDialog

	/** Called when the activity is first created. 
	onCreate */
	@SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Publishes this activity through gInfo so the static methods and dialog fragments can
		// reach its handler. UnZipExec stays 1 until the unzip finishes or create2 skips it.
		gInfo.m_DGuns5 	 = this;
		gInfo.UnZipExec 	= 1;
		
		gInfo.cprintf("-- onCreate --\n");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// From API 28 on, the window dims behind it and content is never laid out into a display
		// cutout.
		if (Build.VERSION.SDK_INT >= 28){
			// API level28(AndroidP)Call
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			getWindow().setAttributes(params);
		}
		setNavigationbarHide( this, true ) ;

        // The title is native string 9, so the native library must already be loaded.
        setTitle(nv07(9));
      	
		/***
		init1()
		***/
		init1() ;
    	
		AndroidUty.SetActivity( this );
		// The surface view creates its renderer, and the renderer gets this activity before any
		// lifecycle call reaches it.
		m_View = new shdGLSurfaceView(this);
		m_Renderer = m_View.mRenderer;
		m_Renderer.setActivity(this);

        // The GL view goes in first so that the banner added later draws on top of it.
        mainLayout = new RelativeLayout(this);
        mainLayout.addView(m_View);

        setContentView(mainLayout, params);

		// The ads SDK is initialized before the banner and rewarded video objects are created.
		MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
		m_AdView = new AdView(this);
		// The ad unit id is native string 0.
		m_AdView.setAdUnitId(nv07(0));
		m_AdView.setAdSize(AdSize.BANNER);
		// Sends the screen density and the banner's pixel width and height to native code.
		nv09(getResources().getDisplayMetrics().density, AdSize.BANNER.getWidthInPixels(this), AdSize.BANNER.getHeightInPixels(this));
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Anchors the banner to the bottom-right corner of the layout.
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(m_AdView, adParams);

		// Sets the content again so the layout includes the banner added after the first call.
		setContentView(mainLayout, params);

        m_AdView.requestLayout();
		// The banner loads while hidden; the AdMobOn case shows it only after the load has
		// succeeded.
		m_AdView.setVisibility(View.GONE);
		m_admobInitialLoadOk = 0;
		// One-shot listener that records the first successful load and then removes itself, so
		// later reloads never touch the flag again.
		m_AdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				m_admobInitialLoadOk = 1;
				m_AdView.setAdListener(null);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
	    m_AdView.loadAd(adRequest);

		// This activity is the rewarded video listener; each callback forwards one command to the
		// renderer's command stock.
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(this);
		loadRewardedVideoAd();

		// *** externalStorage
		checkPermission_WRITE_EXTERNAL_STORAGE();


		// From API 28 on, records in gInfo.cutout_width the larger of the left and right safe
		// insets. The value only grows: for example, a left inset of 0 and a right inset of 80
		// raise it to 80, and a later 40 leaves it at 80.
		if (Build.VERSION.SDK_INT >= 28) {
			getWindow().getDecorView().findViewById(android.R.id.content).getRootView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					final DisplayCutout cutout = insets.getDisplayCutout();
					// A null cutout means the display has no notch, and the width stays unchanged.
					if (cutout == null) {
						gInfo.cprintf("cutout is null");
					}else{
						List<Rect> rects = cutout.getBoundingRects();
						if (rects == null || rects.size() == 0) {
							gInfo.cprintf("rects==null || rects.size()==0, is not notch screen");
						} else {
							gInfo.cprintf("rect size:" + rects.size());
							// The safe insets are read once for each rect; since they are the same
							// every time, repeating them does not change the maximum.
							for (final Rect rect : rects) {
								final int top      = cutout.getSafeInsetTop();
								final int bottom   = cutout.getSafeInsetBottom();
								final int left     = cutout.getSafeInsetLeft();
								final int right    = cutout.getSafeInsetRight();
								// keep the widest side inset as the cutout width
								if(left > gInfo.cutout_width){
									gInfo.cutout_width = left;
								}
								if(right > gInfo.cutout_width){
									gInfo.cutout_width = right;
								}
								gInfo.cprintf("cutout.getSafeInsetTop():" + top + ", cutout.getSafeInsetBottom():" + bottom + ", cutout.getSafeInsetLeft():" + left + ", cutout.getSafeInsetRight():" + right + ", cutout.rects:" + rect);
							}
						}
					}
					return insets;
				}
			});
		}

		// Configure Google Sign In
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.default_web_client_id))
				.requestEmail()
				.build();
		// Sets up the sign-in client and Firebase auth, which signIn, onStart and the cloud steps
		// rely on.
		if (gso != null) {
			// Build a GoogleSignInClient with the options specified by gso.
			mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
			// Initialize Firebase Auth
			mAuth = FirebaseAuth.getInstance();
			if (mGoogleSignInClient != null && mAuth != null) {
				gInfo.cprintf("*** GoogleSignInOptions: Success: " + getString(R.string.default_web_client_id) + "\n");
			}
		} else {
			gInfo.cprintf("*** GoogleSignInOptions: Failed\n");
		}
	}


	/**
	 * Shows a non-cancelable spinner and launches the Google sign-in activity, whose result
	 * returns to onActivityResult under RC_SIGN_IN. The spinner is dismissed by whatever ends the
	 * flow: a sign-in failure, an auth failure, or the upload or download listeners.
	 */
	private void signIn(){

		gInfo.cprintf("*** GoogleSign: called signIn\n");

		// Propgress Dialog Setup
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// SignIn_Download shows the download text; any other state shows the upload text.
		if(mFirebaseProgress == FirebaseProgress.SignIn_Download){
			progressDialog.setMessage(getString(R.string.download_from_cloud));
		}else{
			progressDialog.setMessage(getString(R.string.upload_to_cloud));
		}
		progressDialog.setCancelable(false);
		// Show dialog
		progressDialog.show();

		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}


	/**
	 * Checks the external storage write permission.
	 */
	private void checkPermission_WRITE_EXTERNAL_STORAGE() {
		// When permission is granted, Create2 is posted rather than called, so create2 runs after
		// onCreate returns. Otherwise a dialog asks first, and its OK button requests the
		// permission; the answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			gInfo.cprintf("-- open Permission dialog --\n");
			m_sd_approved = false;
			DialogFragment newFragment = new AlertDialogFragment01();
			newFragment.show(getFragmentManager(), "AlertDialogFragment01");
		} else {
			gInfo.cprintf("-- to Create2 --\n");
			m_sd_approved = true;
			handler.sendEmptyMessage(HandleMsg.Create2);
		}
	}

	/**
	 * @see android.app.Activity#onRequestPermissionsResult(int,
	 *      java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Handles only the storage request. An empty grantResults, as after a cancelled request,
		// counts as denied and opens dialog 03, which offers to retry or quit.
		if(requestCode == REQUEST_WRITE_PERMISSION){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				m_sd_approved = true;
				handler.sendEmptyMessage(HandleMsg.Create2);
			} else {
				DialogFragment newFragment = new AlertDialogFragment03();
				newFragment.show(getFragmentManager(), "AlertDialogFragment03");
			}
		}
	}

	/** 
	 * create2. 
	 */
	private void create2() {
		// Second stage, run from the Create2 message once storage access is granted.
		gInfo.cprintf("-- Create2 --");
		/***
		 * init2() 
		 ***/	
		init2() ;
		gInfo.DrawDisable 	= 1;
		
		/***
		unzip file 
		***/	
		if (hot_start == 0) {
			// Cold start: keeps the screen on during the unpack and shows a spinner. ProgressDispf
			// 1 marks the dialog as shown, so ProgresEnd and onDestroy know to dismiss it. The
			// background task posts UnzipFinish when it is done.
			gInfo.UnZipExec = 1;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// *** Progress Dialog
			progressDialog = new ProgressDialog(this); 
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.unziping));
			progressDialog.setCancelable(false);
			progressDialog.show(); 
			gInfo.ProgressDispf = 1;
			new AsyncAppTask(this).execute();
		} else {
			// Hot start: nothing is unpacked and no dialog is shown, so no UnzipFinish message
			// follows.
			gInfo.UnZipExec = 0;
			gInfo.ProgressDispf = 0;
		}

		// Billing starts right away on both paths and does not wait for the unpack to finish.
		init_billing() ;
	}

	
	/** 
	 * Unzip Finish. 
	 */
	private void UnzipFinish() {
		// Changes the spinner text instead of closing it. ProgressDispf is still 1, so a later
		// ProgresEnd message dismisses it.
		progressDialog.setMessage(getString(R.string.initialize));
		gInfo.UnZipExec 	= 0;
		setNavigationbarHide( this, true ) ;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	}
	
	
	/**
	 * Logs any user already signed in to Firebase, then tells native code the activity has
	 * started.
	 */
	@Override
	public void onStart(){
		super.onStart();

        // Log whether a user is already signed in.
        FirebaseUser currentUser = mAuth.getCurrentUser();
		if(currentUser != null) {
			gInfo.cprintf(String.format("*** Exist FirebaseUser Uid: %s Email: %s\n",
					currentUser.getUid(), currentUser.getEmail()));
		}else{
			gInfo.cprintf("*** Not Exist FirebaseUser\n");
		}

		nv04() ;
	}
	
	/**
	 * Sets the renderer focus flag and clears pause_f. Sound resumes here only if the window
	 * already has focus; otherwise onWindowFocusChanged resumes it. m_Snd stays null until init2
	 * runs.
	 */
	@Override
	protected void onResume() {
		mRewardedVideoAd.resume(this);
		super.onResume();
		m_View.onResume();
		m_AdView.resume();
		m_Renderer.focus_f 	= 1;
		pause_f 			= 0;
        if(focus_f != 0 && m_Snd != null) m_Snd.onWindowFocusChanged(true);
  		setNavigationbarHide( this, true ) ;	
  		
	}
		
	
	/**
	 * Mirrors onResume in reverse: sound and renderer focus stop first, then the banner and the GL
	 * view.
	 */
	@Override
	protected void onPause() {
		mRewardedVideoAd.pause(this);
		if(m_Snd != null) m_Snd.onWindowFocusChanged(false);
		m_Renderer.focus_f 	= 0;
		m_AdView.pause();
		m_View.onPause();
    	super.onPause();
    	pause_f = 1;
	}
	
	
	@Override
	public void onStop(){
        // The renderer is stopped before the native stop hook nv05 runs.
        m_Renderer.ostop();
       	super.onStop();
       	nv05() ;

	}
		
	@Override
	public void onRestart(){
		super.onRestart();
        m_Renderer.orestart();
	}
	
	
	/**
	 * Dismisses the unzip dialog if it is still showing, then releases sound, banner and billing.
	 * The renderer is destroyed last, after it has been detached from the sound manager.
	 */
	@Override
	public void onDestroy(){
		mRewardedVideoAd.destroy(this);
		if (gInfo.ProgressDispf != 0) {
			gInfo.ProgressDispf = 0;
			progressDialog.dismiss();
		}
		if(m_Snd != null) m_Snd.onDestroy();
		m_Renderer.setSndMng( null ) ;
		m_AdView.destroy();
		super.onDestroy();

		if(mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;

		m_Renderer.destroy();
	}


	/**
	 * Gaining focus while not paused resumes sound; losing focus only clears the flag, because
	 * onPause already stops the sound.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus ) {
        	focus_f 	 		= 1 ;
    		if(pause_f == 0 && m_Snd != null)  m_Snd.onWindowFocusChanged(true) ;
		}
		else {
			focus_f 			= 0 ;
    	}
	}
	
	
    /**
     * A sign-in task may already be complete when it arrives here; otherwise the handling waits
     * for its completion. Every result, sign-in included, is then offered to the billing helper
     * first, and only results it does not handle go to the account chooser case or to AndroidUty.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		gInfo.cprintf("onActivityResult("+requestCode+","+resultCode+","+data);
        super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			if(task.isComplete()){
				handleSignInResult(task);
			}else{
				task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
						handleSignInResult(task);
					}
				});
			}
		}
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper, so handle it ourselves
   			if (requestCode == ACTIVITY_REQUEST_SELACC) {
                // Only an OK result shows the chosen account name; a cancelled chooser is ignored.
                if(resultCode == RESULT_OK) {
					Toast.makeText(this, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), Toast.LENGTH_SHORT).show();
				}
            }else {
				AndroidUty.onActivityResult(requestCode, resultCode, data);
			}
		}else{
			gInfo.cprintf("onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * getResult throws ApiException when sign-in failed. The state then becomes SignIn_Failed and
	 * the spinner closes without any Step2 being posted.
	 */
	private void handleSignInResult(@NonNull Task<GoogleSignInAccount> task) {
		try {
			firebaseAuthWithGoogle(task.getResult(ApiException.class));
		} catch (ApiException e) {
			gInfo.cprintf("Google sign in failed: " + e);
			mFirebaseProgress = FirebaseProgress.SignIn_Failed;
			// FirebaseProgressDialog Dispose
			progressDialog.dismiss();
		}
	}

	/**
	 * Exchanges the Google ID token for a Firebase credential. On success it posts the Step2
	 * message that matches the parent state stored before sign-in; any other state posts nothing.
	 */
	private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
		gInfo.cprintf(String.format("firebaseAuthWithGoogle Id: %s\n", account.getId()));
		// Only the ID token is used; the access-token argument is null.
		AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
		mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				if (task.isSuccessful()) {
					FirebaseUser user = mAuth.getCurrentUser();
					gInfo.cprintf(String.format("signInWithCredential:success E-mail: %s Uid: %s",
							user.getEmail(), user.getUid()));
					// continue with the step prepared before sign-in
					if (mFirebaseProgress == FirebaseProgress.SignIn_Upload) {
						handler.sendEmptyMessage(HandleMsg.SaveToCloud_Step2);
					} else if (mFirebaseProgress == FirebaseProgress.SignIn_Download) {
						handler.sendEmptyMessage(HandleMsg.LoadFromCloud_Step2);
					}
				} else {
					gInfo.cprintf("signInWithCredential:failure");
					mFirebaseProgress = FirebaseProgress.SignIn_Failed;
					// FirebaseProgressDialog Dispose
					progressDialog.dismiss();
				}
			}
		});
	}
    
	
	
    	
	/**
	 *  init1() 
	 */
    private void init1() {

    	// Runs only on a cold start. It flags xlarge screens as tablets, builds sn_val, reads the
    	// package version and passes all of it to the native init nv00. If the package is not
    	// found, the version code stays 0 and the name stays unset.
    	if (hot_start == 0) {
	        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	        	dev_tab = 1; 
	        }
			sn_val = (android.os.Build.MODEL + android.os.Build.DEVICE + android.os.Build.MANUFACTURER).hashCode();
	        // Masks to an unsigned 32-bit value: a hashCode of -1 gives 4294967295.
	        sn_val = sn_val & 0xffffffffL ;
	        try {
				String pkgName = this.getPackageName();
				PackageInfo pkgInfo = this.getPackageManager().getPackageInfo( pkgName, PackageManager.GET_META_DATA );
				
				app_ver_code 	= pkgInfo.versionCode;
				app_ver_name = pkgInfo.versionName;  
	       	} catch (PackageManager.NameNotFoundException e2) {}
	        
        	nv00(getString(R.string.lang_flag), dev_tab, app_ver_code, app_ver_name, sn_val, android.os.Build.VERSION.SDK_INT);
    	}
		
    }

    
    /**
     * Second stage of the activity initialization.
	**/
	private void init2() {
		
		// Sound status and mode are set up on every run. Paths and the save folder are set up only
		// on a cold start. A new sound manager is always created and handed to the renderer.
		SndNvIf.StsInit();
		SndNvIf.SendMesNv(SndNvIf.NvMes_MODE, SndNvIf.MODE_SHADE);

		if (hot_start == 0) {
	       	/////////////////////////////////
	       	// default DataPath
	        dir_path 	= getFilesDir().getPath()+"/" ;
	        
	        /////////////////////////////////////////////////////////
	        // savedata preparation
			sdcard_path = Environment.getExternalStorageDirectory().getPath();            
			// Native string 7 is appended directly, and later "bin_spf.tm" is appended to the
			// result, so any separators must come from that string.
			sdsave_path = sdcard_path + nv07(7)  ;

			File f = new File(sdsave_path);
	        // Creates the folder along with any missing parent folders.
	        if( !f.exists() ) f.mkdirs(); 
		} 

		
		/////////////////////////////////////
		m_Snd = new shdSndMng() ;
		m_Renderer.setSndMng( m_Snd ) ;
    	
    }


    /**
     * Runs the native finish before resetting hot_start, so the next launch goes through cold
     * initialization.
     */
    private void app_finish() {
		nv03() ;
    	hot_start = 0;
    	super.finish(); 
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		// Maps three keys to bits: a press sets the bit and a release clears it, while other
		// actions leave the mask as it is. For example, MENU down then CAMERA down gives 3, and
		// MENU up then leaves 2. The whole mask goes to the renderer, and returning true means the
		// system never handles these keys, BACK included.
		int k = 0;
		int p = 0;
		int action = e.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			p = 1;
		} else if (action == KeyEvent.ACTION_UP) {
			p = 2;
		}
		switch(e.getKeyCode()){
		case KeyEvent.KEYCODE_BACK://SIGN
			k = 4;
			break;
		case KeyEvent.KEYCODE_MENU://Key_Y
			k = 1;
			break;
		case KeyEvent.KEYCODE_CAMERA://Key_X
			k = 2;
			break;
		default:
			return super.dispatchKeyEvent(e);
		}
		if (p == 1) {
			keyD |= k;
		} else if (p == 2) {
			keyD &= ~k;
		}

		m_Renderer.set_key_data(keyD) ;
		return true;
	}

	// Full-screen mode
	public static void setNavigationbarHide( Activity  activity, boolean flag ) {
        
		View view = activity.getWindow().getDecorView();
        
		// Uses the richest flags the API level allows. If flag is false, or the API is 13 or
		// lower, the bars are shown.
		if ( flag && Build.VERSION.SDK_INT > 18 )
        {// sticky immersive: hide status and navigation bars
        	view.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
        }
        else if ( flag && Build.VERSION.SDK_INT > 15 )
        {// hide status and navigation bars
        	view.setSystemUiVisibility( View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
        }
        else if ( flag && Build.VERSION.SDK_INT > 13 )
        {// hide the navigation bar
        	view.setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
        }
        else
        {// show the bars
        	view.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
        }
	}


	/**********************
     *  Uploads the save data to the cloud (after Google sign-in).
     */
    private void nvSaveToCloud(){
        // Uploads mSavedataBin to a file named by the resource prefix and the sign-in code halves.
        // The listeners set Upload_Done or Upload_Failed and close the spinner that signIn opened.
        mFirebaseProgress = FirebaseProgress.Upload_Exec;

		/**
		 * get FirebaseStorage
		 */
		FirebaseStorage storage = FirebaseStorage.getInstance();
		if(storage != null) {
			/**
			 * get Storage reference
			 */
			String reference_url = this.getString(R.string.reference_url);

			StorageReference storageRef = storage.getReferenceFromUrl(reference_url);

			if (storageRef != null) {
				/**
				 * get unique Filname
				 */
				String filestr = String.format("%s_%d%05d.user",this.getString(R.string.cloud_fname),mSupCode_H,mSupCode_L);
				StorageReference savdataRef = storageRef.child(filestr);
                if(savdataRef != null) {
                    gInfo.cprintf("* FirebaseStorageReference: Success <"+filestr+">\n");
                    UploadTask task = savdataRef.putBytes(mSavedataBin);
					task.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception exception) {
							// Handle unsuccessful uploads
							gInfo.cprintf("* FirebaseStorageReference: Failed Upload: "+exception+"\n");
							mFirebaseProgress = FirebaseProgress.Upload_Failed;
							// FirebaseProgressDialog Dispose
							progressDialog.dismiss();
						}
					}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
						@Override
						public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
							gInfo.cprintf("* FirebaseStorageReference: Success Upload: "+
									taskSnapshot.getUploadSessionUri().toString()+"\n");
							mFirebaseProgress = FirebaseProgress.Upload_Done;
							// FirebaseProgressDialog Dispose
							progressDialog.dismiss();
						}
					});
    			}
			}else{
				gInfo.cprintf("* FirebaseStorageReference: Failed getReference()\n");
			}
		}else{
            gInfo.cprintf("* FirebaseStorage: Failed getInstance()\n");
		}
	}
    /////////////////////////////////
    // SupCode setup
    //
	public static void SetSupCode(int low, int high){
		// Stores the two halves that nvSaveToCloud and nvLoadFromCloud use to build the cloud file
		// name.
		mSupCode_L	= low;
		mSupCode_H	= high;
	}

	/**
	 *  Copies the save data and starts the sign-in for the upload.
	 */

	public static void SetupSaveToCloud(byte[] bin, int len) {
		// Copies the first len bytes, so the caller may reuse its buffer afterwards; a len larger
		// than bin throws. The work is then posted to the handler, which runs signIn on the main
		// thread.
		mSavedataBin = new byte[len];
		mNumOfSavedata = len;
		System.arraycopy(bin,0,mSavedataBin,0,len);

		mFirebaseProgress = FirebaseProgress.SignIn_Upload;   // Prepare for after Sign-IN
		gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SaveToCloud_Step1);
	}

	private void firebaseAuth_signOut(){

		/**
		 * Firebase sign-out
		 */
		if(mAuth != null) {
			// Signs out and returns to Nop only if a user is signed in; the spinner is dismissed
			// in either case.
			FirebaseUser user = mAuth.getCurrentUser();
			if(user != null) {
				gInfo.cprintf(String.format("*** SignOut FirebaseUser Uid: %s Email: %s\n",
						user.getUid(), user.getEmail()));
				mAuth.signOut();
				mFirebaseProgress = FirebaseProgress.Nop;
			}
			// FirebaseProgressDialog Dispose
			progressDialog.dismiss();
		}
	}

	/**
	 * download savedata from firebase
	 */

	private void nvLoadFromCloud(){

		// Downloads the file named from the same prefix and code halves as the upload. On success
		// the save buffer and its length are replaced, and the final state is Download_Done or
		// Download_Failed.
		mFirebaseProgress = FirebaseProgress.Download_Exec;
		gInfo.cprintf("* nvLoadFromCloud: Start Download");

     	/**
		 * get FirebaseStorage
		 */
		FirebaseStorage storage = FirebaseStorage.getInstance();
		if(storage != null) {
			/**
			 * get Storage reference
			 */
			String reference_url = this.getString(R.string.reference_url);

			StorageReference storageRef = storage.getReferenceFromUrl(reference_url);
			if (storageRef != null) {
				/**
				 * get unique Filname
				 */
				String filestr = String.format("%s_%d%05d.user",this.getString(R.string.cloud_fname),mSupCode_H,mSupCode_L);
				StorageReference savdataRef = storageRef.child(filestr);
				if(savdataRef != null){
					gInfo.cprintf(String.format("* Download Start: %s",filestr));
					// Caps the download at 5*1024*1024 = 5242880 bytes; a larger file goes to the
					// failure listener.
					Task<byte[]> task = savdataRef.getBytes(5*1024*1024);
					task.addOnSuccessListener(new OnSuccessListener<byte[]>(){
						@Override
						public void onSuccess(byte[] bytes){
							gInfo.cprintf(String.format("* FirebaseStorageReference: Download Success %d(%d)Bytes",bytes.length,mNumOfSavedata));
							// store the downloaded bytes as the save data
							mNumOfSavedata = bytes.length;
							mSavedataBin = new byte[mNumOfSavedata];
							System.arraycopy(bytes,0,mSavedataBin,0,bytes.length);
							mFirebaseProgress = FirebaseProgress.Download_Done;
							// FirebaseProgressDialog Dispose
							progressDialog.dismiss();
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception exception) {
							gInfo.cprintf("* FirebaseStorageReference: Failed Download: "+exception+"\n");
							mFirebaseProgress = FirebaseProgress.Download_Failed;
							// FirebaseProgressDialog Dispose
							progressDialog.dismiss();
						}
					});
				}
			}
		}
    }


	/**
	 * Stores the code halves and the expected length, marks a pending download, and posts Step1 so
	 * that sign-in runs on the main thread.
	 */
	public static void SetupLoadFromCloud(int low, int high, int len){
		mSupCode_L 		= low;
		mSupCode_H 		= high;
		mNumOfSavedata	= len;

		mFirebaseProgress = FirebaseProgress.SignIn_Download;   // Prepare for after Sign-In
		gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.LoadFromCloud_Step1);
	}
	
	/* go to market. */
	private void open_market(String url){

		// Opens the given URL in a viewer; it is called with native strings 3 and 4.
		Intent mt = new Intent(Intent.ACTION_VIEW);
		mt.setData(Uri.parse(url));
		startActivity(mt);
	}

	private void chooseAccount(){

		// Lists only Google-type accounts; the choice returns to onActivityResult under
		// ACTIVITY_REQUEST_SELACC.
		Intent intent = AccountManager.newChooseAccountIntent(null, null,
				new String[]{"com.google"}, false,
				null, null, null, null);
		startActivityForResult(intent, ACTIVITY_REQUEST_SELACC);
	}


	
	/**
	 * Created while the activity is constructed, so it runs on that thread's looper. It matches
	 * each message against HandleMsg codes in a single if-chain, and codes it does not know are
	 * ignored.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Overwrites the unpack stamp with four zero bytes, which chk_zip_new compares with
			// the bundled stamp on the next cold start. It then pauses the view and banner and
			// shows native error 0; both the exit button and a cancel finish the app.
			if( msg.what == HandleMsg.SysError )
			{
				//for error dialog
				///////////////////////////////////////////////////
				DGuns5.this.bin_tm_clr() ;
				m_View.onPause();
				m_AdView.pause();
				AlertDialog.Builder builder = new AlertDialog.Builder(DGuns5.this);
				builder.setTitle("sys error");
				builder.setMessage(nv08(0));
				builder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				     m_dlg.dismiss();
				     m_dlg = null;
				     handler.sendEmptyMessage(HandleMsg.FinishNow);
				   }
				 });
				 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				   @Override
				   public void onCancel(DialogInterface dialog) {
				     m_dlg.dismiss();
				     m_dlg = null;
				     handler.sendEmptyMessage(HandleMsg.FinishNow);
				   }
				 });

				m_dlg = builder.show();
				
				
			} else if( msg.what == HandleMsg.ErrorFinishNow ) { 
				// app_finish() . 
				DGuns5.this.bin_tm_clr() ;
				// Clears the stamp first, then finishes just like FinishNow.
				DGuns5.this.app_finish() ;	
				
			} else if( msg.what == HandleMsg.FinishNow ) {
				// app_finish() . 
				DGuns5.this.app_finish() ;	
											
			} else if( msg.what == HandleMsg.UnzipFinish ) {
				// UnzipFinish() . 
				DGuns5.this.UnzipFinish() ;
				
			} else if( msg.what == HandleMsg.ProgresEnd ) {
				// close the progress dialog
				if (gInfo.ProgressDispf != 0) {
					// Dismisses only while the flag is set, so repeated ProgresEnd messages do
					// nothing.
					gInfo.ProgressDispf = 0;
					progressDialog.dismiss();
				}
				
			} else if( msg.what == HandleMsg.EndDialog ) {
				//for quit dialog 
				///////////////////////////////////////////////////
				m_View.onPause();
				m_AdView.pause();

				AlertDialog.Builder builder = new AlertDialog.Builder(DGuns5.this);
				builder.setIcon( R.drawable.icon );
				builder.setTitle(DGuns5.this.getString(R.string.quit_dlg_ttl));
				builder.setMessage(DGuns5.this.getString(R.string.quit_dlg_msg));
				builder.setPositiveButton(DGuns5.this.getString(R.string.quit_dlg_y), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				     m_dlg.dismiss();
				     m_dlg = null;
				     handler.sendEmptyMessage(HandleMsg.FinishNow);
				   }


				 });
				 builder.setNegativeButton(DGuns5.this.getString(R.string.quit_dlg_n), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				     m_dlg.dismiss();
				     m_dlg = null;
				     m_View.onResume();
				     m_AdView.resume();
					 }
				 });
				 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				   @Override
				   public void onCancel(DialogInterface dialog) {
				     m_dlg.dismiss();
				     m_dlg = null;
				     m_View.onResume();
				     m_AdView.resume();
				   }
				 });

				m_dlg = builder.show();				
			} else if( msg.what == HandleMsg.SysErrorJava ) {
				//for error dialog
				///////////////////////////////////////////////////
				DGuns5.this.bin_tm_clr() ;
				m_View.onPause();
				m_AdView.pause();
				AlertDialog.Builder builder = new AlertDialog.Builder(DGuns5.this);
				builder.setTitle("sys error");
				builder.setMessage(java_err_string);
				builder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				     m_dlg.dismiss();
				     m_dlg = null;
				     handler.sendEmptyMessage(HandleMsg.FinishNow);
				   }
				 });
				 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				   @Override
				   public void onCancel(DialogInterface dialog) {
				     m_dlg.dismiss();
				     m_dlg = null;
				     handler.sendEmptyMessage(HandleMsg.FinishNow);
				   }
				 });

				m_dlg = builder.show();
								
			} else if( msg.what == HandleMsg.MarketBuy ) {
				// billing purchase request
				BuyReqest( msg.arg1, msg.arg2 ) ;
				
			} else if( msg.what == HandleMsg.MarketDel ) {
				// The inventory result consumes purchases according to consumeItemID.
				ConsumeMission() ;
				
			} else if( msg.what == HandleMsg.SelectAccount ) {
				// account selection
                chooseAccount() ;
			} else if( msg.what == HandleMsg.DGSPlink ) {
				// Both links are native strings.
				open_market( nv07(3) );
			} else if( msg.what == HandleMsg.DGSP2link ) {
				open_market( nv07(4) );
			}else if( msg.what == HandleMsg.SHADElink ) {
				// no action
			}else if( msg.what == HandleMsg.AdMobOff ) {
				// hide the AdMob banner
				m_AdView.setVisibility(View.GONE);

			}else if( msg.what == HandleMsg.AdMobOn ) {
				// show the AdMob banner once it has loaded
				if (m_admobInitialLoadOk == 1) m_AdView.setVisibility(View.VISIBLE);
			}else if( msg.what == HandleMsg.InterstiLoad ) {
				// no action
			}else if( msg.what == HandleMsg.RewardAdLoad ) {
				// prepare the rewarded video
				if(!mRewardedVideoAd.isLoaded()) {
					// Requests a load only if no video is loaded yet, so repeated messages do not
					// start extra loads.
					loadRewardedVideoAd();
				}
			}else if( msg.what == HandleMsg.RewardAdStart ) {
				// show the rewarded video
				if(mRewardedVideoAd.isLoaded()) {
					// With no video loaded, a load starts instead, and onRewardedVideoAdLoaded
					// reports it through the command stock.
					mRewardedVideoAd.show();
				}else{
					// prepare for after call
					loadRewardedVideoAd();
				}
			}else if( msg.what == HandleMsg.InterstiDisp) {
				// no action
			} else if( msg.what == HandleMsg.SleepSw ) {
				// A zero score_val1 lets the screen sleep; any other value keeps it on.
				if(score_val1 == 0) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ;					
				} else {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ;
				}
			} else if( msg.what == HandleMsg.PrivacyPolicy ) {
				// Opens the privacy policy page in a viewer.
				Uri uri = Uri.parse("https://www.studio.example/privacypolicy/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if( msg.what == HandleMsg.SeStting ) {
				if(score_val1 == 0) {
					// Chooses the SE generation limit from gInfo based on score_val1.
					gInfo.SE_GEN_MAX =  gInfo.SE_WORK_MAX ;					
				} else {
					gInfo.SE_GEN_MAX =  gInfo.SE_WORK_MAX_GS2 ;
				}
			} else if( msg.what == HandleMsg.Create2 ) {
				create2();
			} else if( msg.what == HandleMsg.SaveToCloud_Step1 || msg.what == HandleMsg.LoadFromCloud_Step1 ) {
				// Sign-In Before Processing
				signIn();
			} else if( msg.what == HandleMsg.SaveToCloud_Step2 ) {
				// upload after sign-in
				nvSaveToCloud() ;
			} else if( msg.what == HandleMsg.LoadFromCloud_Step2) {
				// download after sign-in
				nvLoadFromCloud() ;
			}else if( msg.what == HandleMsg.SignOutCloud) {
				// sign out
				firebaseAuth_signOut();
			}
		}
	};
		

	
	/**
	 *  Clears the stored bin_spf.tm stamp.
	 */
    int bin_tm_clr() {
		// Writes the first 4 bytes of a zeroed buffer over bin_spf.tm. IO errors are ignored, and
		// the method returns 0 in every case.
		byte b_buf[]	= new byte[18];
		b_buf[0] 		= 0;
		
		FileOutputStream output;
	    File file;
	    try {
	    	file = new File(sdsave_path + "bin_spf.tm" ) ;
	    	output = new FileOutputStream(file);
	    
	    	output.write(b_buf, 0, 4);
			output.close();
			
	    } catch (IOException e) {
	    	return 0 ;
	    }
	    return 0;	
	}


    /**
	 *  AsyncAppTask, unpacks the bundled data
	 *  
    * AsyncTask <Params, Progress, Result>
	 **/
	class AsyncAppTask extends AsyncTask<Void, Void, String> {

		/**
		 * Bundled stamp bytes; chk_zip_new reads them and bin_tm_save writes them after a
		 * successful unpack.
		 */
		private byte bin_tm_buf[];
		private int  bin_tm_sz = 0;
		private DGuns5 m_DGuns5;

		AsyncAppTask(DGuns5 obj) {
			m_DGuns5 = obj;
		}
	
	    @Override
	    protected void onPreExecute() {

	    }
	    
	    @Override
	    protected String doInBackground(Void... params) {
    	    
    		///////////////////////////////////////////////////
			if ( chk_zip_new() == 0 ) {
	    		// Unpacks only when the check returns 0. A 1 (match) skips the unpack, and a 2
	    		// (error) skips it with java_err_string set. The stamp is saved only when
	    		// extraction does not return 1, so a failed unpack runs again next time.
	    		// onPostExecute reads the static error field itself rather than this result.
	    		if ( extractZipFiles("bin.zip") != 1) {
	    			bin_tm_save() ;
	    		}
			}
			
			return java_err_string ;
	    }
	 

	    
	    /**
	     *  Returns 1 if the unpacked data matches the bundled stamp, 0 if it must be unpacked, 2 on error.
	     */
	    private int chk_zip_new() {
	    	
	    	// Returns 0 when se.bin or the saved stamp is missing, or when the saved stamp differs
	    	// from the bundled one in size or text. Returns 1 when they match, and 2 on a read
	    	// error. For example, a 12-byte bundled stamp against the 4 zero bytes written by
	    	// bin_tm_clr differs in size and gives 0.
	    	InputStream is;
	    	String 		s_asset ;
	    	
	        try {
        		is = m_DGuns5.getResources().getAssets().open("zip/bin.tm");
    			// Sizes the buffer from available() and reads the whole asset with one read call.
    			bin_tm_buf = new byte[is.available()];

    			bin_tm_sz = is.read(bin_tm_buf) ;
    			s_asset = new String(bin_tm_buf) ;
    			
    			is.close() ;
    			
    		} catch (IOException e) {
    			java_err_string = "File copy error! (1) " + e.getMessage() ;  
    			return 2;
    		}	    	

	        byte bin_tm2[]	= new byte[16];
	        String 		s_internal ;
	        try {
	    		FileInputStream fis = m_DGuns5.openFileInput("se.bin");
	    		// se.bin only has to exist and be readable; its content is never compared.
	    		fis.read(bin_tm2) ;
	    		fis.close() ;
	    		
	    	} 
	        catch ( FileNotFoundException e )
	        {
	        	return 0 ;
	    	}
	        catch (IOException e) {
	    		java_err_string = "File copy error! (40) " + e.getMessage();  
	    		return 2;
	    	}
	        int sz ;
	        try {
	    		File file = new File(sdsave_path + "bin_spf.tm");
	    		InputStream input = new FileInputStream(file);

	    		byte[] bin_tm = new byte[input.available()]; 
	    		
	    		sz = input.read(bin_tm) ;
	    		s_internal = new String(bin_tm) ;

	    		input.close(); 

	    	} 
	    	catch ( FileNotFoundException e )
	    	{
	    		return 0 ;
	    	}
	    	catch (IOException e) {
	    		java_err_string = "File copy error! (41) " + e.getMessage();  
	    		return 2;
	    	}
	        
    		// Compares sizes first, then the text decoded from each stamp.
    		if( bin_tm_sz != sz || s_asset.equals(s_internal) == false ) return 0;
    		return 1 ;
	    }
	    
	    
	    /**
	     * Saves the bundled stamp so the next cold start can skip the unpack; errors are ignored,
	     * and the return value is always 0.
	     */
	    private int bin_tm_save() {
	    	
		    FileOutputStream 		output;
		    
		    try {
		    	File file = new File( sdsave_path + "bin_spf.tm" ) ;
		    	output = new FileOutputStream(file);
		    
		    	output.write(bin_tm_buf, 0, bin_tm_sz);
				output.close();
			
		    } catch (IOException e) {
		    	return 0 ;
		    }
		    
		    return 0 ;
			 
	    }
	    
	    
	    /**
	     * zip unpack
	     */
	    private int extractZipFiles(String zipfile) {
	    	// Writes each zip entry to a private internal file named after the entry.
	    	// openFileOutput rejects names with a path separator, and that exception, like any
	    	// other, is caught: the error text is set, the streams are closed, and 1 is returned.
	    	ZipInputStream zin = null;
	    	FileOutputStream fos = null;

	    	try {
	        	InputStream is = m_DGuns5.getResources().getAssets().open("zip/bin.zip",AssetManager.ACCESS_STREAMING);
	        	zin = new ZipInputStream(is);

	    		ZipEntry ze = null;
	    		while ((ze = zin.getNextEntry()) != null) {
	    			
	                String name = ze.getName();
	    			fos = m_DGuns5.openFileOutput(name, MODE_PRIVATE);
	    			// read the current entry's contents through a buffered stream
	    			BufferedInputStream is1 = new BufferedInputStream(zin);

	                // The buffer is 513 KiB, but each read asks for at most 512 KiB; a read
	                // returns -1 at the end of the current entry, which ends that entry's loop.
	                byte buffer[] = new byte[1024 * 513];
	              
	                while (true) {
	                
	                    int numBytesRead = is1.read(buffer, 0, 1024 * 512);
	                   
	                    if (numBytesRead > -1) {
	                       fos.write(buffer, 0, numBytesRead);
	                    } 
	                    else {
	                        break;
	                    }
	                }
	    			
	    			fos.close();
	    			zin.closeEntry();
	    		}
	    		zin.close();
			} 
	    	catch (Exception e) {
	    		java_err_string = "File unzip error! " + e.getMessage(); 
	    		try {
	    			if (fos != null) fos.close();
	    			if (zin != null) zin.close();
	    		} catch (IOException e1) {}
	    		return 1 ;
			}
	    	
	    	return 0 ;
	    }

	    
	    
		@Override 
		protected void onPostExecute(String result) {
			// Runs on the main thread. UnzipFinish is always posted, and SysErrorJava is posted
			// for any error text already present, whether from this task or from an earlier step.
			m_DGuns5.handler.sendEmptyMessage(HandleMsg.UnzipFinish);
			
			if(java_err_string != null ) {
				gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SysErrorJava);
			}

		}

		
	}
	

	/**
	 * Asks for the external storage permission.
	 */
	public static class AlertDialogFragment01 extends DialogFragment {
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				// Not cancelable, so the only way out is OK, which requests the permission; the
				// answer goes to onRequestPermissionsResult.
				AlertDialog.Builder builder = new AlertDialog.Builder(gInfo.m_DGuns5);
				// Title
				builder.setTitle(getString(R.string.ext_acc_dlg1));
				// Message
				builder.setMessage(getString(R.string.ext_acc_dlg2));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] permissions = new String[1];
						permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
						//request
						ActivityCompat.requestPermissions(gInfo.m_DGuns5, permissions,
								REQUEST_WRITE_PERMISSION);
					}
				});
				setCancelable(false);	// Canceloff
				return builder.create();
			}
		}


		public static class AlertDialogFragment02 extends DialogFragment {
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				// Its OK button resets hot_start and finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(gInfo.m_DGuns5);
				// Title
				builder.setTitle(getString(R.string.ext_acc_dlg6));
				// Message
				builder.setMessage(getString(R.string.ext_acc_dlg7));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// end the game with a cold start next time
						hot_start = 0;
						gInfo.m_DGuns5.finish();
					}
				});
				setCancelable(false);	// Canceloff
				return builder.create();
			}
		}



	/**
	 * Shown when the external storage permission was denied.
	 */
	public static class AlertDialogFragment03 extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// OK quits with a cold start next time; the second button runs the check again, which
			// either asks again or posts Create2 if permission was granted in the meantime.
			AlertDialog.Builder builder = new AlertDialog.Builder(gInfo.m_DGuns5);
			// Title
			builder.setTitle(getString(R.string.ext_acc_dlg3));
			builder.setMessage(getString(R.string.ext_acc_dlg4));
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// end the game with a cold start next time
					hot_start = 0;
					gInfo.m_DGuns5.finish();
				}
			});

			builder.setNegativeButton(getString(R.string.ext_acc_dlg5), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ask for the permission again
					gInfo.m_DGuns5.checkPermission_WRITE_EXTERNAL_STORAGE();
				}
			});

			setCancelable(false);	// Canceloff
			return builder.create();
		}
	}

	
	/**
	 * Returns the device hash built in init1; it stays 0 until a cold init has run.
	 */
	public static long vn09() {
    	return sn_val ;
    } ;

	
	/**
	 *   Billing initialization
	 */
    private void init_billing() {
    	
    	String 	s_key, s_pt ;
    	String 	ref_str ;
    	
    	// BillingInit is 0 while setup is pending, -1 on any failure and 1 once an inventory query
    	// succeeds. The key must contain native string 5, and the package name must start with
    	// native string 6; otherwise an error dialog shows and no helper is created.
    	gInfo.BillingInit = 0 ;
    	
    	/////////////////////////////////////////////////////
    	// the key must contain the check part
		s_key 		= nv07( 12 ) ;
		s_pt		= nv07( 5 ) ;
    	if( s_key.contains(s_pt) == false ) {
            java_err_string = nv07( 10 ) ;
            gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SysErrorJava);
    		gInfo.BillingInit = -1 ;
    		return ;
    	}
 		
    	
    	/////////////////////////////////////////////////////
    	// the package name must have the expected prefix
 		s_pt  	= nv07( 6 ) ;
	 	ref_str = getPackageName() ;
	 	if( ref_str.startsWith(s_pt) == false ) {
 	        java_err_string = nv07( 11 ) ;
            gInfo.m_DGuns5.handler.sendEmptyMessage(HandleMsg.SysErrorJava);
	    	gInfo.BillingInit = -1 ;
	  		return ;
	    	
        }

        // The helper takes the checked key; setup then runs asynchronously and queries the
        // inventory once it finishes.
        mHelper = new IabHelper(this, s_key);

        // Turn on debug logging (for development only)
        if( gInfo.m_DEBUG == 0 ) mHelper.enableDebugLogging(false);
        else 					 mHelper.enableDebugLogging(true);

        // set up billing, then query the user's current purchases
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           @Override
           public void onIabSetupFinished(IabResult result) {

              // if setup had an error, then the app can't use in-app billing
              if (!result.isSuccess()) { 
            	   	gInfo.BillingInit = -1 ;
            	   	return ;
            	   	
              }
              
              mHelper.queryInventoryAsync( mGotInventoryListener );	
            }
          });
        
        
    }
    

	/**
	 * 0 means consume nothing. 1100 means consume every owned item one at a time. Any other value
	 * N consumes item N-100; for example, 103 selects item 3, which is SKU_2000.
	 */
	int consumeItemID = 0;
	
    /**
	 *  Inventory listener: records an owned purchase and consumes as requested.
	 */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    	
	// A failed query marks billing as failed and leaves the consume state untouched.
	if (result.isFailure()){
		
	    gInfo.BillingInit = -1 ;
		
	    return;
	}
	
    gItemId.Buy_Wait = 0 ;

	int i = 0 ;
	Purchase pch = null ;
	// Reports the first owned item among the six as a pending result. Its payload is parsed as an
	// int, and a non-numeric payload throws NumberFormatException.
	for( i = 0 ; i < 6 ; i++ ) {
		 pch = inventory.getPurchase(itemIdtoSKU(i)) ;
		 if( pch != null ) break ;
	}
	if( pch != null ){
		gItemId.Buy_Result 			= 1 ;
		gItemId.Buy_Result_itemId	= i ;
		
		gItemId.Buy_Result_payload = Integer.parseInt(pch.getDeveloperPayload());
		gItemId.Buy_OrderID = pch.getOrderId() ;

	}
	
	// 1100: consume all owned items one after another
	if( consumeItemID == 1100 ) {
		// Consumes the first owned item and keeps 1100 set, so the consume listener queries again.
		// The cycle ends when a query finds nothing owned and the value stays 0.
		consumeItemID = 0 ;
		
		int j = 0 ;
		for( j = 0 ; j < 6 ; j++ ) {
			pch = inventory.getPurchase(itemIdtoSKU(j)) ;
			if( pch != null ) break ;
		}
		if( pch != null ) {
			
			consumeItemID = 1100 ;
			mHelper.consumeAsync(pch, mConsumeFinishedListener);		
		}



	} else if( consumeItemID != 0 ) {

		// consume the single item (id + 100)
		int sel_id = consumeItemID - 100 ;
		// An index outside 0..5 maps to the "dum" SKU.
		pch = inventory.getPurchase(itemIdtoSKU(sel_id)) ;
		if( pch != null ) {
			
			mHelper.consumeAsync(pch, mConsumeFinishedListener);		
			
		}
		
		consumeItemID = 0 ;
		
	}
    	    
    // Set on every successful query, including the queries made during a consume cycle.
    gInfo.BillingInit = 1 ;
    } 
};
	
    
  	 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
 	      @Override
 	      public void onIabPurchaseFinished(IabResult result, Purchase info) {
 	    	  
 	      // Resets every result field first, so a failure leaves Buy_Result at -1. A success whose
 	      // SKU is not in the table sets Buy_Result to 1 but leaves the item id at -1.
 	      gItemId.Buy_Wait = 0 ;
 	      gItemId.Buy_Result = -1 ;
 	      gItemId.Buy_Result_payload = 0 ;
 	      gItemId.Buy_Result_itemId = -1 ;
 	      gItemId.Buy_OrderID = "" ;
 	      
 	      if ( result.isFailure()) return;
 	      
 	      gItemId.Buy_Result = 1 ;
 	      for( int i = 0 ; i < 6 ; i++ ) {
 	    	  if(info.getSku().equals(itemIdtoSKU(i))) {
 	    		  gItemId.Buy_Result_itemId = i ;
 	    		
 	    		  gItemId.Buy_Result_payload = Integer.parseInt(info.getDeveloperPayload());
 	    		  gItemId.Buy_OrderID = info.getOrderId() ;
 	    		  break ;
 	    	  }
 	      }
 	      

 	    };
 	 };
 	
 	// starts the purchase flow
 	public void BuyReqest( int id, int payload ){

 		// Buy_Wait stays 1 until the purchase listener or an inventory query clears it. The
 		// payload travels as a decimal string and is parsed back into an int by the listeners.
 		gItemId.Buy_Wait = 1 ;
 		gItemId.Buy_Result = 0 ;

 		gItemId.Buy_SKU = itemIdtoSKU(id) ;

 		mHelper.launchPurchaseFlow(this, gItemId.Buy_SKU, RC_REQUEST,
 		mPurchaseFinishedListener, String.valueOf(payload));


 	};
 	// To SKU change 
 	String itemIdtoSKU( int item_id ) {
 		
		// Maps ids 0..5 to the six SKUs in ascending pack order; any other id gives "dum".
		String sk = "dum" ;
		
		if( item_id == 0 ) 			sk = gItemId.SKU_100 ;
		else if( item_id == 1 ) 	sk = gItemId.SKU_500 ;
		else if( item_id == 2 ) 	sk = gItemId.SKU_1000 ;
		else if( item_id == 3 ) 	sk = gItemId.SKU_2000 ;
		else if( item_id == 4 ) 	sk = gItemId.SKU_5000 ;
		else if( item_id == 5 ) 	sk = gItemId.SKU_10000 ;
		
		return sk ;
 		
 	}

	int SKUtoItemId( String sku_str ) {

		// Inverse of itemIdtoSKU; returns -1 for an unknown SKU.
		int pack_id = -1 ;

		if(sku_str.equals(gItemId.SKU_100)	) 	pack_id = 0 ;
		else if(sku_str.equals(gItemId.SKU_500)	) 	pack_id = 1 ;
		else if(sku_str.equals(gItemId.SKU_1000)) 	pack_id = 2 ;
		else if(sku_str.equals(gItemId.SKU_2000)	)	pack_id = 3 ;
		else if(sku_str.equals(gItemId.SKU_5000)	)	pack_id = 4 ;
		else if(sku_str.equals(gItemId.SKU_10000)	) 	pack_id = 5 ;

		return pack_id ;
	}
	
	
	// listener that's called when a consumption finishes
	 IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		  // Ignores the consume result. In 1100 mode it queries the inventory again, and that
		  // query consumes the next owned item.
		  @Override
		  public void onConsumeFinished(Purchase purchase, IabResult result) {

		    	// keep consuming the remaining items
		    	if( consumeItemID == 1100 ) {

					mHelper.queryInventoryAsync(mGotInventoryListener);
			    	
				}		       
		       
		  }
		  
		 };
	

	 // called from onStart
	 public  static native void nv04() ;
	 	 
	 // called from onStop
	 public  static native void nv05() ;
	 
	 public  static native int nv01( String dir_path, String sdcard_path, String sdsave_path ) ;
	 
	 public  static native void nv02() ;
	 
	 
	 // native initialization
	 public  static native void nv00( String lang_flag, int dev_tab, int ver_code, String ver_name, long sn_val, int android_level ) ;

	 // native finish
	 public  static native void nv03() ;

	 // string from native code
	 public  static native String nv07(int id);

	 // error message from native code
	 public  static native String nv08(int id);

	// passes the banner's density and pixel size to native code
	public static native void nv09(float density, int widthpx, int heightpx);


	 /**
	  *  Queries the inventory to consume purchases.
	  */
		public int ConsumeMission() {
			// Always returns 0; the outcome arrives later through the inventory listener.
			mHelper.queryInventoryAsync(mGotInventoryListener);
	
		return 0 ;
	 } ;


	 //////////////////////////////////////////////// 
	 //for adMob 
	private void  loadRewardedVideoAd() {
		// The rewarded unit id is native string 1.
		mRewardedVideoAd.loadAd(nv07(1), new AdRequest.Builder().build());
	}
	@Override
	public void onRewarded(RewardItem reward) {

		// Each rewarded video callback queues a one-element command for the renderer's command
		// stock.
		int toC_cmd[] = {JavaToCCmdStock.JCCMD_onRewarded};

		m_Renderer.m_JavaToCCmdStock.set_toC_cmd(toC_cmd);
	}
	@Override
	public void onRewardedVideoAdLeftApplication() {
		int toC_cmd[] = {JavaToCCmdStock.JCCMD_onRewardAdLeft};
		m_Renderer.m_JavaToCCmdStock.set_toC_cmd(toC_cmd);

	}
	@Override
	public void onRewardedVideoAdClosed() {
		int toC_cmd[] = {JavaToCCmdStock.JCCMD_onRewardAdClosed};
		m_Renderer.m_JavaToCCmdStock.set_toC_cmd(toC_cmd);
	}
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		int toC_cmd[] = {JavaToCCmdStock.JCCMD_onRewardAdLoadFail};
		m_Renderer.m_JavaToCCmdStock.set_toC_cmd(toC_cmd);
	}
	@Override
	public void onRewardedVideoAdLoaded() {
		int toC_cmd[] = {JavaToCCmdStock.JCCMD_onRewardAdLoaded};
		m_Renderer.m_JavaToCCmdStock.set_toC_cmd(toC_cmd);
	}
	@Override
	public void onRewardedVideoAdOpened() {
		int toC_cmd[] = {JavaToCCmdStock.JCCMD_onRewardAdOpened};
		m_Renderer.m_JavaToCCmdStock.set_toC_cmd(toC_cmd);
	}
	@Override
	public void onRewardedVideoStarted() {
		int toC_cmd[] = {JavaToCCmdStock.JCCMD_onRewardStarted};
		m_Renderer.m_JavaToCCmdStock.set_toC_cmd(toC_cmd);
	}
	@Override
	public void onRewardedVideoCompleted() {
		int toC_cmd[] = {JavaToCCmdStock.JCCMD_onRewardCompleted};
		m_Renderer.m_JavaToCCmdStock.set_toC_cmd(toC_cmd);
	}
	///////////////////////////////////////////////////////
}
