/*
 * Shows a yes/no power-saving confirmation over a transparent activity and reports the answer.
 * onCreate reads the traveler flag, blocks status bar expansion and shows the dialog. The positive
 * button starts the screen service. A negative button or cancel stops it and broadcasts the
 * matching MODE_OFF action. Each of these also sends the confirmation result. onPause restores the
 * status bar and unregisters the charger receiver that onResume registered. onDismiss may show a
 * restart toast afterwards.
 */
package com.almero.app.skysettings.eco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.almero.providers.skysettings.SKYEco;

/**
 * Transparent activity that asks the user to confirm power saving; it broadcasts
 * "almero.eco.CONFIRMED" with a boolean "result" extra and starts or stops the screen service to
 * match.
 */
public class EcoConfirmDialog extends Activity implements
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener {
	/**
	 * Every path through onClick and onCancel sends this once, with result true only for the
	 * positive button.
	 */
	private static final String ACTION_CONFIRMED_ECO_MODE = "almero.eco.CONFIRMED";
	public static final String TAG = "EcoConfirmDialog";
	private StatusBarManager mStatusBarManager;

	/**
	 * Service component that the positive button starts and every decline stops.
	 */
	private String swControlPackageName = "com.almero.powersaver";
	private String swControlServiceName = "com.almero.powersaver.service.ScreenService";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent_bg);

		// Read once at creation. It selects the dialog message, which MODE_OFF action a decline
		// sends, and whether onDismiss may show its toast.
		isTravelerMode = SKYEco.getBoolean(getContentResolver(),
	    	        "traveler_mode_enable");
		mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
		/**
		 * Disable panel expansion while the power saving dialog is shown
		 */
		mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
		setDialog();
	}

	private void setDialog() {

		boolean bCpuOptionON = false;

		int messageId = R.string.confirm_msg;
		if (bCpuOptionON)
			messageId = R.string.confirm_msg_cpu;

		// Both buttons go to onClick, back or an outside tap goes to onCancel, and onDismiss runs
		// once the dialog closes.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(android.R.string.dialog_alert_title))
				.setMessage(!isTravelerMode? getResources().getString(messageId): decorateCautionText())
				.setPositiveButton(android.R.string.yes, this)
				.setNegativeButton(android.R.string.no, this)
				.setOnDismissListener(this)
				.setOnCancelListener(this)
				.show();
	}

	private boolean isPositiveResult = false;
	private boolean isTravelerMode = false;

	// Highlights the caution part of the traveler message in red
    private SpannableString decorateCautionText() {

	String travelerMsg = getResources().getString(R.string.traveler_confirm_msg);
	String travelerMsg1 = getResources().getString(R.string.traveler_confirm_msg_1);
	String travelerMsg2 = getResources().getString(R.string.traveler_confirm_msg_2);

	SpannableString ss = new SpannableString(travelerMsg);
	// Assumes the full message begins with travelerMsg1 followed by travelerMsg2. With lengths 20
	// and 15, characters 20 to 35 turn red. A full message shorter than the sum makes setSpan
	// throw.
	ss.setSpan(
		new ForegroundColorSpan(Color.RED),
		travelerMsg1.length(),
		travelerMsg1.length()+ travelerMsg2.length(),
		 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	return ss;
}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		Intent intent = null;

		if (button == DialogInterface.BUTTON_POSITIVE) {
			intent = new Intent(ACTION_CONFIRMED_ECO_MODE);
			intent.putExtra("result", true);

			Intent i = new Intent();
			i.setClassName(swControlPackageName, swControlServiceName);
			startService(i);
			// onDismiss reads this flag to skip the restart toast after a confirmation.
			isPositiveResult = true;

		} else {
			// Negative button: the same teardown as onCancel, followed by the false result sent
			// below.
			Intent i = new Intent();
			i.setClassName(swControlPackageName, swControlServiceName);
			stopService(i);
			
			if (!isTravelerMode)
			sendBroadcast(new Intent("almero.eco.MODE_OFF"));
			else
			sendBroadcast(new Intent("almero.traveler.MODE_OFF"));
			
			intent = new Intent(ACTION_CONFIRMED_ECO_MODE);
			intent.putExtra("result", false);
			isPositiveResult = false;

		}
		Log.d(TAG, "Intent = " + intent);
		sendBroadcast(intent);
		finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		// Registered on each resume and removed on each pause, so plugging in a charger closes the
		// activity only while it is in the foreground.
		registerReceiver(mConnected, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * re-enable all panels
		 */
		mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
		// Pairs with the registration in onResume.
		if (mConnected != null)
			unregisterReceiver(mConnected);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissing with back or an outside tap counts as declining, and like the negative
		// button it stops the screen service.
		Intent i = new Intent();
		i.setClassName(swControlPackageName, swControlServiceName);
		stopService(i);
		if (!isTravelerMode)
		sendBroadcast(new Intent("almero.eco.MODE_OFF"));
		else
		sendBroadcast(new Intent("almero.traveler.MODE_OFF"));
		
		Intent intent = new Intent(ACTION_CONFIRMED_ECO_MODE);
		intent.putExtra("result", false);
		sendBroadcast(intent);
		Log.d(TAG,"onCancel isTravelerMode = "+ isTravelerMode);
		finish();

	}

	/**
	 * Plugging in a charger finishes the activity without sending any result broadcast or stopping
	 * the service.
	 */
	BroadcastReceiver mConnected = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.intent.action.ACTION_POWER_CONNECTED"))
				finish();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d(TAG,"onDismiss , isPositiveResult = " + isPositiveResult);
		/** [Power Reset Feature] Eco 모드일 경우 다이얼로그 처리 */
	if ( !isTravelerMode  && !isPositiveResult ) {
		try {
			// Reached only in eco mode after a decline or cancel. If the setting is missing, the
			// exception is logged and no toast is shown.
			int progress = SKYEco.getInt(getContentResolver(), "eco_batt_level");
			if ( progress == -1) { //파워 세이빙 진입후 부팅을 경우만 토스트 팝업
				Toast.makeText(this, getResources().getString(R.string.need_to_restart), Toast.LENGTH_SHORT).show();
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		}
	}
}
