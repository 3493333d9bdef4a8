/*
 * Shows a single full-screen overlay panel of quick-setting tiles (Wi-Fi, mobile data, brightness,
 * ringtone, vibrate, GPS, Bluetooth, flight mode, rotation, screen timeout, sync and a shortcut to
 * the system settings screen). get() creates the one instance and initializes it with the
 * application context, which builds the window and wires every tile to one shared click listener.
 * Each show() first rereads every setting through SettingUtils and redraws the icons, then
 * displays the panel and reports SHOW to the action listener. A tap on a tile runs a toggle method
 * that reads the live setting, writes the next value and redraws that tile. A tap anywhere outside
 * the tiles hides the panel.
 */
package com.nordaria.powermaster.floatview;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.nordaria.lib.component.XImageView;
import com.nordaria.lib.utils.SettingUtils;
import com.nordaria.lib.utils.SettingUtils.BluetoothState;
import com.nordaria.lib.utils.SettingUtils.FlightState;
import com.nordaria.lib.utils.SettingUtils.GpsState;
import com.nordaria.lib.utils.SettingUtils.MobileDataState;
import com.nordaria.lib.utils.SettingUtils.RingToneState;
import com.nordaria.lib.utils.SettingUtils.RotationState;
import com.nordaria.lib.utils.SettingUtils.SyncState;
import com.nordaria.lib.utils.SettingUtils.VibrateState;
import com.nordaria.lib.utils.SettingUtils.WifiState;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;

public class SettingsFloatView extends BaseFloatView {
	/**
	 * The action listener receives these values as ordinals (NONE 0, SHOW 1, HIDE 2), so
	 * reordering the constants changes the numbers that receivers see.
	 */
	public static enum ActionType{
		NONE, SHOW, HIDE
	}
	
	private static SettingsFloatView _instance;
	
	/**
	 * Synchronized so that two threads cannot both create an instance; init with the application
	 * context runs only on first creation, so the view is built once and reused by every later
	 * get().
	 */
	public static synchronized SettingsFloatView get(){
		if(_instance == null){
			_instance = new SettingsFloatView();
			_instance.init(XjjApp.self());
		}
		return _instance;
	}
	
	@Override
	protected void initView() {
		// Without a context the method returns before any view is created, and every icon field
		// stays null; that is why each init method checks its icon for null before drawing.
		if(getApplicationContext() == null){
			return;
		}
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A system alert window is drawn above other apps; the platform allows this window type
		// only when the app holds the overlay permission.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		// Not-focusable keeps key input with the window underneath; not-touch-modal passes touches
		// outside the window's bounds to windows behind it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.CENTER;
		// The window fills the screen, so a tap around the inner panel lands on the wrapper view
		// and reaches mHideListener.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		mWrapperView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.floating_settings, null);
		setContentView(mWrapperView, params);
		// Taps on the tiles are consumed by their own listeners, so only taps on the wrapper's
		// empty area hide the panel.
		mWrapperView.setOnClickListener(mHideListener);

		mInnerView = mWrapperView.findViewById(R.id.rl_settings_content);
		
		// Every tile shares mSingleClickListener, which picks the action by view id; a new tile
		// also needs a matching case there.
		mWifiIv = (XImageView) findViewById(R.id.iv_settings_wifi);
		mWifiIv.setOnClickListener(mSingleClickListener);
		
		mMobileDataIv = (XImageView) findViewById(R.id.iv_settings_mobile_data);
		mMobileDataIv.setOnClickListener(mSingleClickListener);
		
		mScreenBrightnessIv = (XImageView) findViewById(R.id.iv_settings_screen_brightness);
		mScreenBrightnessIv.setOnClickListener(mSingleClickListener);
		
		mRingToneIv = (XImageView) findViewById(R.id.iv_settings_ringtone);
		mRingToneIv.setOnClickListener(mSingleClickListener);
		
		mVibrateIv = (XImageView) findViewById(R.id.iv_settings_vibrate);
		mVibrateIv.setOnClickListener(mSingleClickListener);
		
		mGpsIv = (XImageView) findViewById(R.id.iv_settings_gps);
		mGpsIv.setOnClickListener(mSingleClickListener);
		
		mBluetoothIv = (XImageView) findViewById(R.id.iv_settings_bluetooth);
		mBluetoothIv.setOnClickListener(mSingleClickListener);
		
		mFlightModeIv = (XImageView) findViewById(R.id.iv_settings_flight_mode);
		mFlightModeIv.setOnClickListener(mSingleClickListener);
		
		mScreenRotateIv = (XImageView) findViewById(R.id.iv_settings_screen_rotate);
		mScreenRotateIv.setOnClickListener(mSingleClickListener);
		
		mScreenTimeoutIv = (XImageView) findViewById(R.id.iv_settings_screen_timeout);
		mScreenTimeoutIv.setOnClickListener(mSingleClickListener);
		
		mSyncDataIv = (XImageView) findViewById(R.id.iv_settings_sync_data);
		mSyncDataIv.setOnClickListener(mSingleClickListener);
		
		mMoreIv = (XImageView) findViewById(R.id.iv_settings_more);
		mMoreIv.setOnClickListener(mSingleClickListener);
	}

	@Override
	protected void initData() {
	}
	
	@Override
	public void show() {
		// States are refreshed before super.show(), so the icons already match the current
		// settings when the panel appears, even if the settings changed while it was hidden.
		initStates();
		super.show();
		// The listener receives the wrapper view and the SHOW ordinal only when one has been set.
		if(mOnActionListener != null){
			mOnActionListener.onAction(mWrapperView, ActionType.SHOW.ordinal());
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		if(mOnActionListener != null){
			mOnActionListener.onAction(mWrapperView, ActionType.HIDE.ordinal());
		}
	}
	
	/**
	 * Every setting is read fresh from the system each time; brightness takes no argument because
	 * initScreenBrightnessState reads its own values.
	 */
	private void initStates(){
		initWifiState(SettingUtils.getWifiState(getApplicationContext()));
		initMobileDataState(SettingUtils.getMobileDataState(getApplicationContext()));
		initScreenBrightnessState();
		initRingToneState(SettingUtils.getRingToneState(getApplicationContext()));
		initVibrateState(SettingUtils.getVibrateState(getApplicationContext()));
		initGpsState(SettingUtils.getGpsState(getApplicationContext()));
		initBluetoothState(SettingUtils.getBluetoothState(getApplicationContext()));
		initFlightState(SettingUtils.getFlightState(getApplicationContext()));
		initScreenTimeoutState(SettingUtils.getScreenTimeout(getApplicationContext()));
		initRotationState(SettingUtils.getRotationState(getApplicationContext()));
		initSyncState(SettingUtils.getSyncState());
	}
	
	/**
	 * Records the state in mStates, then picks the icon; a state not listed in the switch leaves
	 * the current icon unchanged.
	 */
	private void initWifiState(WifiState state){
		if(mStates != null){
			mStates.wifi = state;
		}
		if(mWifiIv != null){
			switch(state){
			case OFF:
				mWifiIv.setImageResource(R.drawable.settings_wifi_off);
				break;
			case AVAILABLE:
				mWifiIv.setImageResource(R.drawable.settings_wifi_available);
				break;
			case CONNECTED:
				mWifiIv.setImageResource(R.drawable.settings_wifi_connected);
				break;
			default:
				break;
			}
		}
	}
	
	private void initMobileDataState(MobileDataState state){
		if(mStates != null){
			mStates.mobileData = state;
		}
		if(mMobileDataIv != null){
			switch(state){
			case OFF:
				mMobileDataIv.setImageResource(R.drawable.settings_mobile_data_off);
				break;
			case ON:
				mMobileDataIv.setImageResource(R.drawable.settings_mobile_data_on);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Auto brightness shows the auto icon; in manual mode a value below 128 shows the mid icon and
	 * anything else the high icon, e.g. 100 gives mid and 128 gives high.
	 */
	private void initScreenBrightnessState(){
		if(mScreenBrightnessIv != null){
			if(SettingUtils.isAutoBrightness(getApplicationContext())){
				mScreenBrightnessIv.setImageResource(R.drawable.settings_screen_brightness_auto);
			}else{
				if(SettingUtils.getScreenBrightness(getApplicationContext()) < 128){
					mScreenBrightnessIv.setImageResource(R.drawable.settings_screen_brightness_mid);
				}else{
					mScreenBrightnessIv.setImageResource(R.drawable.settings_screen_brightness_high);
				}
			}
		}
	}
	
	/**
	 * Only SLIENT and NORMAL change the icon; any other ringer state keeps the previous image.
	 */
	private void initRingToneState(RingToneState state){
		if(mStates != null){
			mStates.ringtone = state;
		}
		if(mRingToneIv != null){
			switch(state){
			case SLIENT:
				mRingToneIv.setImageResource(R.drawable.settings_ringtone_off);
				break;
			case NORMAL:
				mRingToneIv.setImageResource(R.drawable.settings_ringtone_on);
				break;
			default:
				break;
			}
		}
	}
	
	private void initVibrateState(VibrateState state){
		if(mStates != null){
			mStates.vibrate = state;
		}
		if(mVibrateIv != null){
			switch(state){
			// Any vibrating mode, including SLIENT, shows the vibrate-on icon; only OFF shows it
			// off.
			case ALWAYS: case CALL: case SLIENT:
				mVibrateIv.setImageResource(R.drawable.settings_vibrate_on);
				break;
			case OFF:
				mVibrateIv.setImageResource(R.drawable.settings_vibrate_off);
				break;
			default:
				break;
			}
		}
	}
	
	private void initGpsState(GpsState state){
		if(mStates != null){
			mStates.gps = state;
		}
		if(mGpsIv != null){
			switch(state){
			case ON:
				mGpsIv.setImageResource(R.drawable.settings_gps_on);
				break;
			case OFF:
				mGpsIv.setImageResource(R.drawable.settings_gps_off);
				break;
			default:
				break;
			}
		}
	}
	
	private void initBluetoothState(BluetoothState state){
		if(mStates != null){
			mStates.bluetooth = state;
		}
		if(mBluetoothIv != null){
			switch(state){
			case ON:
				mBluetoothIv.setImageResource(R.drawable.settings_bluetooth_on);
				break;
			// NONE is drawn with the same off icon as OFF.
			case OFF: case NONE:
				mBluetoothIv.setImageResource(R.drawable.settings_bluetooth_off);
				break;
			default:
				break;
			}
		}
	}
	
	private void initFlightState(FlightState state){
		if(mStates != null){
			mStates.flight = state;
		}
		if(mFlightModeIv != null){
			switch(state){
			case ON:
				mFlightModeIv.setImageResource(R.drawable.settings_airplan_on);
				break;
			case OFF:
				mFlightModeIv.setImageResource(R.drawable.settings_airplan_off);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only exact millisecond matches get their own icon; any other value, e.g. 30000, shows the
	 * default icon. This method does not write mStates.
	 */
	private void initScreenTimeoutState(int value){
		if(mScreenTimeoutIv != null){
			if(value == 15000){
				mScreenTimeoutIv.setImageResource(R.drawable.settings_screentimeout_15s);
			}else if(value == 60000){
				mScreenTimeoutIv.setImageResource(R.drawable.settings_screentimeout_1min);
			}else if(value == 1800000){
				mScreenTimeoutIv.setImageResource(R.drawable.settings_screentimeout_30min);
			}else{
				mScreenTimeoutIv.setImageResource(R.drawable.settings_screentimeout_default);
			}
		}
	}
	
	private void initRotationState(RotationState state){
		if(mStates != null){
			mStates.rotate = state;
		}
		if(mScreenRotateIv != null){
			switch(state){
			case ON:
				mScreenRotateIv.setImageResource(R.drawable.settings_rotation_on);
				break;
			case OFF:
				mScreenRotateIv.setImageResource(R.drawable.settings_rotation_off);
				break;
			default:
				break;
			}
		}
	}
	
	private void initSyncState(SyncState state){
		if(mStates != null){
			mStates.sync = state;
		}
		if(mSyncDataIv != null){
			switch(state){
			case ON:
				mSyncDataIv.setImageResource(R.drawable.settings_sync_on);
				break;
			case OFF:
				mSyncDataIv.setImageResource(R.drawable.settings_sync_off);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Each toggle reads the live setting rather than mStates, so a change made outside the panel
	 * is taken into account. Turning Wi-Fi on shows the available icon right away, without waiting
	 * for a connection.
	 */
	private void toggleWifiState(){
		WifiState state = SettingUtils.getWifiState(getApplicationContext());
		switch(state){
		case OFF:
			SettingUtils.setWifiState(getApplicationContext(), true);
			initWifiState(WifiState.AVAILABLE);
			break;
		case AVAILABLE: case CONNECTED:
			SettingUtils.setWifiState(getApplicationContext(), false);
			initWifiState(WifiState.OFF);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any state other than OFF or ON falls to the default case and changes nothing.
	 */
	private void toggleMobileDataState(){
		MobileDataState state = SettingUtils.getMobileDataState(getApplicationContext());
		switch(state){
		case OFF:
			SettingUtils.setMobileDataState(getApplicationContext(), MobileDataState.ON);
			initMobileDataState(MobileDataState.ON);
			break;
		case ON:
			SettingUtils.setMobileDataState(getApplicationContext(), MobileDataState.OFF);
			initMobileDataState(MobileDataState.OFF);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cycles auto, then manual 127, then manual 200, then back to auto. The icon is recomputed
	 * from the settings afterward: 127 is below 128 and shows mid, 200 shows high.
	 */
	private void toggleScreenBrightnessState(){
		if(SettingUtils.isAutoBrightness(getApplicationContext())){
			SettingUtils.setGlobalBrightness(getApplicationContext(), 127);
		}else{
			if(SettingUtils.getScreenBrightness(getApplicationContext()) < 128){
				SettingUtils.setGlobalBrightness(getApplicationContext(), 200);
			}else{
				SettingUtils.startAutoBrightness(getApplicationContext());
			}
		}
		initScreenBrightnessState();
	}
	
	/**
	 * Swaps between SLIENT and NORMAL; the icon is set from the value written, not reread.
	 */
	private void toggleRingToneState(){
		RingToneState state = SettingUtils.getRingToneState(getApplicationContext());
		switch(state){
		case SLIENT:
			SettingUtils.setRingToneState(getApplicationContext(), RingToneState.NORMAL);
			initRingToneState(RingToneState.NORMAL);
			break;
		case NORMAL:
			SettingUtils.setRingToneState(getApplicationContext(), RingToneState.SLIENT);
			initRingToneState(RingToneState.SLIENT);
			break;
		default:
			break;
		}
	}
	
	private void toggleVibrateState(){
		VibrateState state = SettingUtils.getVibrateState(getApplicationContext());
		switch(state){
		// Both vibrating modes go to SLIENT, and SLIENT or OFF go to ALWAYS. The icon is drawn from
		// the state read back, so it matches what the overlay shows when reopened.
		case ALWAYS: case CALL:
			SettingUtils.setVibrateState(getApplicationContext(), VibrateState.SLIENT);
			initVibrateState(SettingUtils.getVibrateState(getApplicationContext()));
			break;
		case SLIENT: case OFF:
			SettingUtils.setVibrateState(getApplicationContext(), VibrateState.ALWAYS);
			initVibrateState(SettingUtils.getVibrateState(getApplicationContext()));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the setting is written here; the GPS icon is redrawn by initStates on the next show().
	 */
	private void toggleGpsState(){
		GpsState state = SettingUtils.getGpsState(getApplicationContext());
		switch(state){
		case ON:
			SettingUtils.setGpsState(getApplicationContext(), GpsState.OFF);
			break;
		case OFF:
			SettingUtils.setGpsState(getApplicationContext(), GpsState.ON);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A NONE state hits the default case, so nothing is written and the icon stays as it is.
	 */
	private void toggleBluetoothState(){
		BluetoothState state = SettingUtils.getBluetoothState(getApplicationContext());
		switch(state){
		case ON:
			SettingUtils.setBluetoothState(getApplicationContext(), BluetoothState.OFF);
			initBluetoothState(BluetoothState.OFF);
			break;
		case OFF:
			SettingUtils.setBluetoothState(getApplicationContext(), BluetoothState.ON);
			initBluetoothState(BluetoothState.ON);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the opposite flight state and draws the icon for the value written.
	 */
	private void toggleFlightState(){
		FlightState state = SettingUtils.getFlightState(getApplicationContext());
		switch(state){
		case ON:
			SettingUtils.setFlightState(getApplicationContext(), FlightState.OFF);
			initFlightState(FlightState.OFF);
			break;
		case OFF:
			SettingUtils.setFlightState(getApplicationContext(), FlightState.ON);
			initFlightState(FlightState.ON);
			break;
		default:
			break;
		}
	}
	
	// Cycles the timeout (in ms): 15s -> 1min -> 30min -> 15s; anything else goes to 15s
	private void toggleScreenTimeoutState(){
		// The final branch catches every value outside the cycle, e.g. 30000 goes to 15000, so a
		// tap always lands on a known value.
		int value = SettingUtils.getScreenTimeout(getApplicationContext());
		if(value == 15000){
			SettingUtils.setScreenTimeout(getApplicationContext(), 60000);
			initScreenTimeoutState(60000);
		}else if(value == 60000){
			SettingUtils.setScreenTimeout(getApplicationContext(), 1800000);
			initScreenTimeoutState(1800000);
		}else if(value == 1800000){
			SettingUtils.setScreenTimeout(getApplicationContext(), 15000);
			initScreenTimeoutState(15000);
		}else{
			SettingUtils.setScreenTimeout(getApplicationContext(), 15000);
			initScreenTimeoutState(15000);
		}
	}
	
	/**
	 * Same pattern as the other toggles: read live, write the opposite, draw the written value.
	 */
	private void toggleRotationState(){
		RotationState state = SettingUtils.getRotationState(getApplicationContext());
		switch(state){
		case ON:
			SettingUtils.setRotationState(getApplicationContext(), RotationState.OFF);
			initRotationState(RotationState.OFF);
			break;
		case OFF:
			SettingUtils.setRotationState(getApplicationContext(), RotationState.ON);
			initRotationState(RotationState.ON);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sync state is read and written without a context.
	 */
	private void toggleSyncState(){
		SyncState state = SettingUtils.getSyncState();
		switch(state){
		case ON:
			SettingUtils.setSyncState(SyncState.OFF);
			initSyncState(SyncState.OFF);
			break;
		case OFF:
			SettingUtils.setSyncState(SyncState.ON);
			initSyncState(SyncState.ON);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Assigned in initView; they stay null if it returned early.
	 */
	private XImageView mWifiIv;
	private XImageView mMobileDataIv;
	private XImageView mScreenBrightnessIv;
	private XImageView mRingToneIv;
	private XImageView mVibrateIv;
	private XImageView mGpsIv;
	private XImageView mBluetoothIv;
	private XImageView mFlightModeIv;
	private XImageView mScreenRotateIv;
	private XImageView mScreenTimeoutIv;
	private XImageView mSyncDataIv;
	private XImageView mMoreIv;
	
	/**
	 * Root of the inflated layout; it is the view passed to setContentView and to the action
	 * listener.
	 */
	private View mWrapperView;
	private View mInnerView;
	
	/**
	 * Dispatches on the tapped view's id; ids without a case do nothing.
	 */
	private OnClickListener mSingleClickListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			switch(viewId){
			case R.id.iv_settings_wifi:
				toggleWifiState();
				break;
			case R.id.iv_settings_mobile_data:
				toggleMobileDataState();
				break;
			case R.id.iv_settings_screen_brightness:
				toggleScreenBrightnessState();
				break;
			case R.id.iv_settings_ringtone:
				toggleRingToneState();
				break;
			case R.id.iv_settings_vibrate:
				toggleVibrateState();
				break;
			case R.id.iv_settings_gps:
				toggleGpsState();
				break;
			case R.id.iv_settings_bluetooth:
				toggleBluetoothState();
				break;
			case R.id.iv_settings_flight_mode:
				toggleFlightState();
				break;
			case R.id.iv_settings_screen_timeout:
				toggleScreenTimeoutState();
				break;
			case R.id.iv_settings_screen_rotate:
				toggleRotationState();
				break;
			case R.id.iv_settings_sync_data:
				toggleSyncState();
				break;
			case R.id.iv_settings_more:
				// If starting the settings screen throws, the exception is ignored; hide() runs
				// either way so the panel is removed.
				try{
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}catch (Exception e) {
				}
				hide();
				break;
			}
		}
	};
	
	/**
	 * Set on the wrapper view, so a tap outside the tiles dismisses the panel.
	 */
	private OnClickListener mHideListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
			hide();
		}
	};
	
	/**
	 * Created with the instance and never reassigned in this class, so the null checks in the init
	 * methods always pass here.
	 */
	SettingStates mStates = new SettingStates();
	
	/**
	 * Holds the last state each init method passed in, one field per setting.
	 */
	private class SettingStates {
		WifiState wifi;
		MobileDataState mobileData;
		int brightness;
		RingToneState ringtone;
		VibrateState vibrate;
		GpsState gps;
		BluetoothState bluetooth;
		int timeout;
		FlightState flight;
		RotationState rotate;
		SyncState sync;
	}
}
