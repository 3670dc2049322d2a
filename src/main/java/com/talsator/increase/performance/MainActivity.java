/*
 * Shows a screen whose start button switches between two timed progress runs driven by a Handler,
 * with ads, analytics and rating prompts around them. Clicking start captures the running process
 * list, then showProgressDialog resets the shared tick counter and posts the first message.
 * handleMessage advances one tick every 10 ms and updates the dialog; on the forward run it calls
 * killBackgroundProcesses for each captured process except this app's own. When the counter passes
 * the process count plus 180, the run ends, flips mIsStart, swaps the button image, toggles the
 * diagram view and hands off to AppRater. Both runs share the process list and the counter, so the
 * reverse run relies on an earlier forward run having filled the list.
 */
package com.talsator.increase.performance;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.GDzxczN.RtqVeee111898.Airpush;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainActivity extends SherlockActivity implements View.OnClickListener,
		AdListener {
	private static final String TAG = "MainActivity";

	private static final int DIALOG_ACCLERATE = 1;
	private static final int DIALOG_DEACCLERATE = 2;
	private static String MORE_MY_APP = "More my Apps";

	private DiagramView mWifiRSSIView;
	private Button mBtnStart,mBtnTopApps,mBtnRate;

	private ProgressDialog mProgressDialog;
	private ActivityManager mActivityManager;
	/**
	 * Filled only when a forward run starts; the reverse run reads its size to set its length, so
	 * it must be non-null before a reverse run begins.
	 */
	List<ActivityManager.RunningAppProcessInfo> mAppProcessInfos;
	private static final int UPDATE_PROGRESS = 0;
	private static final int REVERT = 1;
	/**
	 * Set true when a forward run finishes and false when a reverse run finishes; it decides which
	 * run the start button triggers. A cancelled run leaves it unchanged.
	 */
	private boolean mIsStart = false;

	private AdView mAdView;
	/**
	 * Tick counter shared by both runs; showProgressDialog resets it to 0 and each handled message
	 * advances it by one.
	 */
	private int mIndex = 0;
	/**
	 * Fixed tick count added to the process count to get each run's length and the dialog maximum.
	 */
	private static final int MAXVALUE = 180;
	Airpush mAirpush;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_test);

		AppRater.app_launched(this);
		mWifiRSSIView = (DiagramView) findViewById(R.id.wifiSingnalTestView);
		mWifiRSSIView.setActivity(this);
		mBtnStart = (Button) findViewById(R.id.btn_start);
		// Rated users get only the larger top-apps button; others get a smaller one plus a rate
		// button, each added to the container with weight 1.
		if(AppRater.isRated(this)){
			mBtnTopApps = new Button(this);
			mBtnTopApps.setBackgroundResource(R.drawable.btn_topapps_big);
			((LinearLayout) findViewById(R.id.right_container)).addView(mBtnTopApps, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}else{
			mBtnTopApps = new Button(this);
			mBtnTopApps.setBackgroundResource(R.drawable.btn_topapps);
			
			mBtnRate = new Button(this);
			mBtnRate.setBackgroundResource(R.drawable.btn_rate);
			
			((LinearLayout) findViewById(R.id.right_container)).addView(mBtnTopApps, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			((LinearLayout) findViewById(R.id.right_container)).addView(mBtnRate, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			
			mBtnRate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppRater.startRate(MainActivity.this);
				}
			});
		}
		
		
		mBtnStart.setOnClickListener(this);
		mBtnTopApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored count under this key and writes it back increased by 2 before
				// showing the wall ad.
				SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
			    int showtime = prefs.getInt(AppRater.DONT_SHOW_APPWALL, 0); 
			    AppRater.setPreferenceInt(MainActivity.this, AppRater.DONT_SHOW_APPWALL, showtime + 2);
				mAirpush.startSmartWallAd();
			}
		});

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setIndeterminate(false);
		// Cancelling stops the ticking but keeps mIndex and mIsStart as they were; the next start
		// resets the counter to 0.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHanlder.removeMessages(UPDATE_PROGRESS);
				mHanlder.removeMessages(REVERT);
			}
		});

		mAdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.adcontainer);
		layout.addView(mAdView);
		AdRequest request = new AdRequest();
		mAdView.setAdListener(this);
		mAdView.loadAd(request);

		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		mAirpush = new Airpush(getApplicationContext());
		mAirpush.startPushNotification(false);
		
	}

	// Steps the progress dialog one tick per message; the accelerate pass
	// kills background processes while showing status labels.
	Handler mHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				int processIndex = 0;
				int timeout = 10;
				String label = "";
				int appNum = mAppProcessInfos.size();
				// Phases are bands of the counter shifted by appNum. With 5 processes: ticks 0–44
				// analyze, 45–49 visit processes 0–4, 50–84 reclaim, 85–99 cache, 100–114 DHCP,
				// 115–134 antenna, 135–154 CPU, 155–184 saving; at tick 185 no band matches and
				// the label stays empty.
				if (mIndex < 45) {
					label = "Analyzing processor usage...";
					timeout = 10;
				} else if (mIndex < (appNum + 45)) {
					// processIndex runs from 0 to appNum-1, so each captured process is visited
					// exactly once.
					processIndex = mIndex - 45;
					String currPName = getApplicationInfo().processName;
					ActivityManager.RunningAppProcessInfo info = mAppProcessInfos
							.get(processIndex);
					String appProcessName = info.processName;
					// Comparing against this app's own process name keeps the loop from targeting
					// itself.
					if (!appProcessName.equals(currPName)) {
						mActivityManager
								.killBackgroundProcesses(appProcessName);
					}
					label = "killing backgound process... \r\nCleanning up garbage from app: "
							+ appProcessName;
					timeout = 10;
				} else if (mIndex < (80 + appNum)) {
					label = "Reclaiming memory...";
				} else if (mIndex < (95 + appNum)) {
					label = "Cleaning cache...";
				} else if (mIndex < (110 + appNum)) {
					label = "Improving DHCP...";
				} else if (mIndex < (130 + appNum)) {
					label = "Increasing antenna strength...";
				} else if (mIndex < (150 + appNum)) {
					label = "Setting the best CPU frequency...";
				} else if (mIndex < (180 + appNum)) {
					label = "Saving device's properties...";
				}
				mProgressDialog.setMessage(label);
				mProgressDialog.setProgress(mIndex);
				mIndex++;
				// The run ends after the tick where mIndex equals appNum+180, which is the
				// dialog's max; with 5 processes that takes 186 messages.
				if (mIndex > (appNum + MAXVALUE)) {
					removeMessages(UPDATE_PROGRESS);
					mProgressDialog.dismiss();
					mBtnStart.setBackgroundResource(R.drawable.stop);
					mWifiRSSIView.enable(true);
					mIsStart = true;
					
					// The rating dialog takes precedence; the app wall is tried only when no
					// rating dialog was shown.
					if(!AppRater.showRateDialogIfNecessary(MainActivity.this)){
						AppRater.showAppWallIfNecessary(MainActivity.this,mAirpush);
					}
				} else {
					sendMessageDelayed(
							mHanlder.obtainMessage(UPDATE_PROGRESS), timeout);
				}
				break;
			case REVERT:
				// The reverse run only advances the bar; it keeps the initial message and always
				// waits 10 ms between ticks.
				mProgressDialog.setProgress(mIndex);
				mIndex++;
				// The length comes from the list captured by the last forward run, so both runs
				// take the same number of ticks.
				if (mIndex > (mAppProcessInfos.size() + MAXVALUE)) {
					removeMessages(REVERT);
					mProgressDialog.dismiss();
					mBtnStart.setBackgroundResource(R.drawable.open);
					mWifiRSSIView.enable(false);
					mIsStart = false;
					
					if(!AppRater.showRateDialogIfNecessary(MainActivity.this)){
						AppRater.showAppWallIfNecessary(MainActivity.this,mAirpush);
					}
				} else {
					sendMessageDelayed(mHanlder.obtainMessage(REVERT), 10);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu subMenu1 = menu.addSubMenu("More");
		subMenu1.add(MORE_MY_APP);
		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.menu_moreoverflow);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matches by title text rather than item id, so MORE_MY_APP must equal the label added in
		// onCreateOptionsMenu.
		if (((String) item.getTitle()).equals(MORE_MY_APP)) {
			AppRater.showAllMyApp(this, AppRater.FOR_GOOGLE);
			MobclickAgent.onEvent(this, "openmore");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			// The process list is fetched again on every forward run, so its length can differ
			// between runs.
			if (!mIsStart) {
				mAppProcessInfos = mActivityManager
						.getRunningAppProcesses();
				showProgressDialog(DIALOG_ACCLERATE);
			} else {
				showProgressDialog(DIALOG_DEACCLERATE);
			}
			break;
		default:
			break;
		}
	}

	// Go to the home screen instead of finishing the activity.
	@Override
	public void onBackPressed() {
	    Intent startMain = new Intent(Intent.ACTION_MAIN);
	    startMain.addCategory(Intent.CATEGORY_HOME);
	    startActivity(startMain);
	}

	@Override
	public void onResume() {
		super.onResume();
		mWifiRSSIView.onResume(this);
		MobclickAgent.onResume(this);
	}

	public void showProgressDialog(int id) {
		// Clearing both message types first keeps two runs from advancing the same counter at
		// once.
		mHanlder.removeMessages(UPDATE_PROGRESS);
		mHanlder.removeMessages(REVERT);
		switch (id) {
		case DIALOG_ACCLERATE:
			mIndex = 0;
			mProgressDialog.setMax(mAppProcessInfos.size() + MAXVALUE);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMessage("Initializing...");
			// The first tick is posted with no delay; later ticks are posted through
			// sendMessageDelayed.
			mHanlder.sendMessage(mHanlder
					.obtainMessage(UPDATE_PROGRESS));
			mProgressDialog.show();
			break;
		case DIALOG_DEACCLERATE:
			mIndex = 0;
			mProgressDialog.setMax(mAppProcessInfos.size() + MAXVALUE);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMessage("Reverting Changes...");
			mHanlder.sendMessage(mHanlder.obtainMessage(REVERT));
			mProgressDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		mWifiRSSIView.onPause(this);
		MobclickAgent.onPause(this);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops a run still ticking and releases its dialog and the banner created in onCreate
		// before the activity is torn down.
		mHanlder.removeCallbacksAndMessages(null);
		mProgressDialog.dismiss();
		mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// A failure is only logged; the banner stays in its container and no retry is made.
		Log.d(TAG, "failed to receive ad (" + errorCode + ")");
	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {

	}
	AlertDialog mDialog = null;

}
