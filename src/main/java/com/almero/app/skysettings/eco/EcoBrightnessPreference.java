/*
 * Lets the user pick the brightness used in eco mode through a seek bar dialog. While the dialog
 * is open, each slider position is previewed on the display, and the previous state comes back
 * when it closes. onBindDialogView reads the saved eco_option_br_level and converts it to slider
 * units. If automatic brightness was on, it also switches to manual mode. Every later slider move
 * goes through setBrightness as a temporary display brightness. onDialogClosed saves the level
 * only on a positive result, then re-applies the stored system brightness or switches automatic
 * mode back on.
 */
package com.almero.app.skysettings.eco;

import android.content.Context;
import android.hardware.display.IDisplayManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.SeekBar;

import com.android.internal.display.BrightnessSynchronizer;
import com.almero.app.SkySettingFramework.SeekBarDialogPreference;
import com.almero.providers.skysettings.SKYEco;

public class EcoBrightnessPreference extends SeekBarDialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "EcoModeSettings";

	private final int mScreenBrightnessMinimum;
	/**
	 * Upper end of the slider scale: half of the power manager's maximum brightness setting. The
	 * full slider therefore spans from the minimum setting up to that half.
	 */
	private final int mScreenBrightnessMaximum;
	private int mOldBrightness;
	private int mOldAutomatic;
	private boolean mAutomaticAvailable;
	private boolean mAutomaticMode;
	/**
	 * Slider resolution: progress 0..10000 is mapped linearly onto the minimum..maximum brightness
	 * range.
	 */
	private static final int SEEK_BAR_RANGE = 10000;

	private SeekBar mSeekBar;
	int ecoBrightnessValue;

	private Context mContext;
	/**
	 * The broadcast action to notice screen brightness changing by Preference dialog
	 */
	static final String ACT_CHANGE_BRIGHTNESS = "com.almero.intent.action.BRIGHTNESS_CHANGE";

	public EcoBrightnessPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mScreenBrightnessMinimum = pm.getMinimumScreenBrightnessSetting();
		mScreenBrightnessMaximum = pm.getMaximumScreenBrightnessSetting()/2;

		setDialogLayoutResource(R.layout.preference_dialog_brightness);
		setSeekBarID(R.id.seekbar);

		Log.i(TAG, "EcoBrightnessPreference() eco_seekbar = " + R.id.seekbar);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		Log.i(TAG, "+onBindDialogView() : view = " + view);

		// framework flag telling whether automatic brightness is available
		mAutomaticAvailable = mContext.getResources().getBoolean(17891354);
		if (mAutomaticAvailable) {
			// Falls back to manual when the mode setting is missing. mAutomaticMode is refreshed
			// only when automatic brightness is available; otherwise it keeps its earlier value.
			mOldAutomatic = getBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			mAutomaticMode = (mOldAutomatic == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}

		setDialogLayoutResource(R.layout.preference_dialog_brightness);
		setSeekBarID(R.id.seekbar);
		mSeekBar = getSeekBar(view);

		if (mSeekBar == null)
			Log.e(TAG, "mSeekBar = getSeekBar(view) = null");

		mSeekBar.setMax(SEEK_BAR_RANGE);

		// Automatic mode is turned off while the dialog is open so the previews take effect;
		// onDialogClosed turns it back on.
		if (mAutomaticMode)
			setAutomatic(false);

		// A missing eco level falls back to the minimum, which is slider position 0.
		try {
			mOldBrightness = SKYEco.getInt(getContext().getContentResolver(), "eco_option_br_level");
		} catch (Settings.SettingNotFoundException e) {
			mOldBrightness = mScreenBrightnessMinimum;
		}
		// Inverse of the mapping in setBrightness. With minimum 10 and maximum 127, a stored level
		// of 68 gives (68-10)/117 ≈ 0.4957, which is progress 4957.
		float brightness = (float) (mOldBrightness - mScreenBrightnessMinimum)
				/ (mScreenBrightnessMaximum - mScreenBrightnessMinimum);
		mOldBrightness = (int) (brightness * SEEK_BAR_RANGE);
		mSeekBar.setProgress(mOldBrightness);
		mSeekBar.setOnSeekBarChangeListener(this);

		ecoBrightnessValue = mOldBrightness;

		// The first preview is applied after a 100 ms delay on a background thread rather than
		// straight away during binding, and only if the dialog is still open by then.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(100);
				if (getDialog() != null) {
					setBrightness(mOldBrightness);
				}

			}
		}).start();

		Log.i(TAG, "-onBindDialogView()");
	}

	/**
	 * Only changes after the listener is attached arrive here, so the initial setProgress does not
	 * trigger a preview. Nothing is saved until a positive close.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		setBrightness(progress);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

        // Uses the same integer mapping as setBrightness. With minimum 10 and maximum 127,
        // progress 5000 gives 5000*117/10000 = 58, plus 10 = 68.
        if (positiveResult) {
            int range = mScreenBrightnessMaximum - mScreenBrightnessMinimum;
            int brightness = (mSeekBar.getProgress() * range
                    / SEEK_BAR_RANGE) + mScreenBrightnessMinimum;
            SKYEco.putInt(getContext().getContentResolver(), "eco_option_br_level", brightness);
        }

		// On every close the preview is undone. In manual mode, the stored system
		// SCREEN_BRIGHTNESS is converted to slider units and pushed back through setBrightness,
		// falling back to the minimum if the setting is missing.
		if (!mAutomaticMode) {
			int currentBrightness;
			try {
				currentBrightness = Settings.System.getInt(getContext()
						.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException e) {
				currentBrightness = mScreenBrightnessMinimum;
				e.printStackTrace();
			}
			float brightness = (float) (currentBrightness - mScreenBrightnessMinimum)
					/ (mScreenBrightnessMaximum - mScreenBrightnessMinimum);
			setBrightness((int) (brightness * SEEK_BAR_RANGE));
		} else {
			setAutomatic(true);
		}
	}

	private void setAutomatic(boolean autoOn) {
		Log.d("SSF", "setAutomatic + : " + Boolean.toString(autoOn));
		try {
                Settings.System.putInt(getContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        autoOn ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC :
                                 Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (Exception e) {
            e.printStackTrace();
		}
		Log.d("SSF", "setAutomatic -");
	}

	/**
	 * Converts slider progress to an integer brightness, turns that into the display manager's
	 * float scale and applies it to the default display as a temporary brightness. If the display
	 * service is absent or the remote call fails, nothing changes.
	 */
	private void setBrightness(int brightness) {
		int range = mScreenBrightnessMaximum - mScreenBrightnessMinimum;
		int tempBrightness = (brightness * range / SEEK_BAR_RANGE) + mScreenBrightnessMinimum;
		try {
            IDisplayManager display = IDisplayManager.Stub.asInterface(ServiceManager.getService("display"));
            if (display != null) {
                display.setTemporaryBrightness(Display.DEFAULT_DISPLAY, BrightnessSynchronizer.brightnessIntToFloat(tempBrightness));
            }
		} catch (RemoteException e) {
		}
	}
    
	/**
	 * Returns defaultMode when the setting has never been written.
	 */
	private int getBrightnessMode(int defaultMode) {
        int brightnessMode = defaultMode;
        try {
            brightnessMode = Settings.System.getInt(getContext().getContentResolver(),
            		Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException snfe) {
		    snfe.printStackTrace();
        }
      return brightnessMode;
    }

}
