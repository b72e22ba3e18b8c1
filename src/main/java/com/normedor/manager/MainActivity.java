/*
 * Main screen of a volume controller that shows and sets four Android audio streams (ring, music,
 * alarm and voice call) through seek bars, switches the audio mode through three radio buttons,
 * and mutes all four streams with an undo. onCreate reads the saved preferences and applies theme
 * and locale before inflating the layout. It then starts or stops LockerServer and
 * EqualizerServer, posts their ongoing notifications, and loads each stream's level into its bar
 * before attaching the listeners. A volume change from a bar, a hardware key, the mute button or a
 * headset plug event ends by pulling the four current levels from AudioManager back into the bars.
 * A theme change is saved to preferences and then applied by finishing and restarting the
 * activity.
 */
package com.normedor.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
{
	// Instance Variable
	private SharedPreferences settings;
	/**
	 * One editor serves both the version check in onCreate and updateTheme. Each caller commits
	 * right after its put, so no change waits in the editor between calls.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Only tv2, tv4, tv6 and tv8 are written here, showing ring, music, alarm and call in that
	 * order. tv1 and tv2 are also given click listeners in onCreate.
	 */
	private AppCompatTextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;
	/**
	 * Bar n drives one stream: 1 ring, 2 music, 3 alarm, 4 voice call. Each bar's max is that
	 * stream's max index, so its progress is the raw volume index and not a percent.
	 */
	private AppCompatSeekBar seekBar1, seekBar2, seekBar3, seekBar4;
	private Toolbar toolbar;
	private AppCompatRadioButton radioButton1, radioButton2, radioButton3;
	private AudioManager audioManager;
	/**
	 * Scratch values for the percent math. Every use rebuilds them from the new progress, so a
	 * value left over from an earlier call never affects a result.
	 */
	private BigDecimal volumeRatio1, volumeRatio2, volumeRatio3, volumeRatio4;
	private NotificationManager notificationManager;
	/**
	 * builder1 feeds notification id 0 and builder2 feeds id 1. Both are rebuilt each time their
	 * notification is posted.
	 */
	private NotificationCompat.Builder builder1, builder2;
	/**
	 * Created in onCreate on the main thread. Its only job is to reset exit after the delay that
	 * onBackPressed posts.
	 */
	private Handler handler;

	/**
	 * Only exit starts with a value. The others stay null until onCreate or setupData assigns
	 * them, and testing a null Boolean in an if throws NullPointerException. So setupData must run
	 * before any code that tests lock, show or the l_ flags.
	 */
	private Boolean l_ring, l_music, l_alarm, l_call, show, notification, percentage, equalizer, n_lock, n_equalizer,
	lock, exit = new Boolean(false);
	/**
	 * volume1 to volume4 are read once in onCreate and never refreshed, and a locked bar is pushed
	 * back to exactly these values. percentLevel holds the last percent a listener showed, and
	 * startPercent the one shown at startup. version is the versionCode last saved to preferences,
	 * or 0 if none was saved.
	 */
	private int volume1, volume2, volume3, volume4, maxVolume1, maxVolume2, maxVolume3, maxVolume4, percentLevel1, percentLevel2, percentLevel3, percentLevel4, playMode, startPercent1, startPercent2, startPercent3, startPercent4, version;	
	/**
	 * Every theme switch in this class compares appTheme against the same eight names. Any other
	 * value, including the default read from preferences, falls through to the blue branch.
	 */
	private String appTheme, language;
	/** The headset receiver that onCreate registers and onDestroy unregisters. */
	private HeadsetReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 讀取設定
		settings = getSharedPreferences("", MODE_PRIVATE);
		editor = settings.edit();

		// Get Values
		appTheme = settings.getString("appTheme", "");
		language = settings.getString("language", "");
		// Defaults when a key was never saved: equalizer is off, while percentage, notification
		// and both per-notification flags are on.
		equalizer = new Boolean(settings.getBoolean("equalizer", false));
		percentage = new Boolean(settings.getBoolean("percentage", true));
		notification = new Boolean(settings.getBoolean("notification", true));
		n_lock = new Boolean(settings.getBoolean("n_lock", true));
		n_equalizer = new Boolean(settings.getBoolean("n_equalizer", true));
		// A missing key reads as 0, so on the first launch the stored version differs from any
		// nonzero versionCode and the changelog dialog appears.
		version = settings.getInt("version", 0);

		// setupData must come before the service and listener code below, which unboxes lock and
		// show. setupTheme and setupLanguage must run before setContentView, because setTheme and
		// the resource locale only affect views inflated afterwards.
		setupData();
		setupTheme();
		setupLanguage();

		setContentView(R.layout.activity_main);

		setupLayout();

		// toolbar is only assigned in setupLayout, so this call must come after it.
		setSupportActionBar(toolbar);

		// 設定Toolbar 陰影
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			// View.setElevation takes pixels, so this is 5 px and not 5 dp. Older API levels skip
			// the shadow.
			toolbar.setElevation(5);
		}

		// 無實體按鍵顯示溢出按鈕
		try {
			// Clears the framework's cached hardware-menu-key flag through reflection, so the
			// toolbar shows its overflow button even on devices with a menu key. Any exception,
			// such as the field not existing on a given platform version, is swallowed and the
			// default behaviour stays.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
		}

		// The same service is fetched again at the start of notificationLock. Both notification
		// methods below post and cancel through this field.
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		// 取得版本號並檢查 簽章 (軟體修改偵測)
		try {
			PackageManager manager = getApplicationContext().getPackageManager();
			// GET_SIGNATURES is needed for info.signatures to be filled. The same lookup also
			// supplies versionCode for the changelog check.
			PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);

			// Shows the changelog once per new versionCode and then stores that code. Example:
			// stored 0 and installed 12 gives one dialog, after which 12 is saved and later
			// launches skip it.
			if(version != info.versionCode) {
				
				alertDialog(R.string.menu_changelog, R.string.dialog_changelog, R.string.button_ok);

				editor.putInt("version", info.versionCode);
				// commit writes synchronously, so the new version is on disk before a theme
				// restart runs onCreate again and repeats this check.
				editor.commit();
			}

			// Compares the hashCode of the first signing certificate with a fixed value, and
			// closes the screen on any mismatch.
			if(info.signatures[0].hashCode() != 2000264228) 
			{
				// finish only asks for the activity to close; the rest of onCreate still runs to
				// its end.
				finish();
			}
		}

		catch(PackageManager.NameNotFoundException ex) {
		}

		// The receiver is registered before audioManager and the bars are assigned. Its onReceive
		// reads both, so a broadcast handled before onCreate returns would find them unset.
		handler = new ExitFlagHandler();
		// Runs once per onCreate. A recreated activity, for example after a theme change,
		// registers its own receiver, and onDestroy unregisters the old one.
		headsetRegisterReceiver();

		// Explicit intents for this app's two services, started or stopped to match the saved lock
		// and equalizer flags. Starting an already running service or stopping a stopped one is
		// harmless to the framework.
		Intent intentLocker = new Intent(MainActivity.this, LockerServer.class);
		Intent intentEqualizer = new Intent(MainActivity.this, EqualizerServer.class);

		// 音量鎖定
		if(lock) {
			startService(intentLocker);
		}

		else {
			stopService(intentLocker);
		}

		// 音效增益
		if(equalizer)
		{
			startService(intentEqualizer);
		}

		else
		{
			stopService(intentEqualizer);
		}

		// Each method posts or cancels its own notification id from the flags just loaded. When
		// notification is false, both call cancelAll.
		notificationLock();
		notificationEqualizer();

		// Instance
		// 來電鈴聲
		audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		volume1 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		maxVolume1 = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		volumeRatio1 = new BigDecimal(volume1);
		// The percent is truncated, never rounded. Example: volume 5 of max 7 gives 5/7 cut at two
		// decimals to 0.71, times 100 is 71.00, and intValue yields 71. A max of 0 would make
		// divide throw ArithmeticException.
		volumeRatio1 = volumeRatio1.divide(new BigDecimal(maxVolume1), 2, BigDecimal.ROUND_DOWN);
		volumeRatio1 = volumeRatio1.multiply(new BigDecimal(100));
		startPercent1 = volumeRatio1.intValue();

		// 多媒體音樂
		volume2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume2 = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeRatio2 = new BigDecimal(volume2);
		volumeRatio2 = volumeRatio2.divide(new BigDecimal(maxVolume2), 2, BigDecimal.ROUND_DOWN);
		volumeRatio2 = volumeRatio2.multiply(new BigDecimal(100));
		startPercent2 = volumeRatio2.intValue();

		// 鬧鈴
		volume3 = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		maxVolume3 = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		volumeRatio3 = new BigDecimal(volume3);
		// This stream divides at scale 3 rather than 2, but the extra digit lands after the point
		// and intValue drops it. Example: 5/7 gives 0.714, times 100 is 71.400, which becomes 71,
		// the same as the two-decimal case.
		volumeRatio3 = volumeRatio3.divide(new BigDecimal(maxVolume3), 3, BigDecimal.ROUND_DOWN);
		volumeRatio3 = volumeRatio3.multiply(new BigDecimal(100));
		startPercent3 = volumeRatio3.intValue();

		// 通話
		volume4 = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		maxVolume4 = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		volumeRatio4 = new BigDecimal(volume4);
		// Scale 4 here. Example: 5/7 gives 0.7142, times 100 is 71.4200, which becomes 71, so the
		// shown integer matches the other streams.
		volumeRatio4 = volumeRatio4.divide(new BigDecimal(maxVolume4), 4, BigDecimal.ROUND_DOWN);
		volumeRatio4 = volumeRatio4.multiply(new BigDecimal(100));
		startPercent4 = volumeRatio4.intValue();

		// TextView
		if(percentage) {
			tv2.setText(startPercent1 + "%");
			tv4.setText(startPercent2 + "%");
			tv6.setText(startPercent3 + "%");
			tv8.setText(startPercent4 + "%");
		}

		else {
			tv2.setText(volume1 + "/" + maxVolume1);
			tv4.setText(volume2 + "/" + maxVolume2);
			tv6.setText(volume3 + "/" + maxVolume3);
			tv8.setText(volume4 + "/" + maxVolume4);
		}

		// 依目前音訊模式勾選選項
		playMode = audioManager.getMode();

		// Only these three modes map to a button. Any other mode the system reports, such as a
		// ringtone mode, leaves all three unchecked.
		if(playMode == audioManager.MODE_NORMAL) {
			// These setChecked calls run before the mode listeners are attached below, so they
			// only mirror the current mode and never call setMode.
			radioButton1.setChecked(true);
		}

		else if (playMode == audioManager.MODE_IN_COMMUNICATION) {
			radioButton2.setChecked(true);
		}

		else if (playMode == audioManager.MODE_IN_CALL) {
			radioButton3.setChecked(true);
		}

		// SeekBar
		tv1.setOnClickListener(new Label1ClickListener());
		tv2.setOnClickListener(new Label2ClickListener());
		// Progress is set before max, and ProgressBar clamps progress to its current max. This
		// works as long as each volume fits the bar's initial max.
		seekBar1.setProgress(volume1);
		seekBar1.setMax(maxVolume1);
		seekBar2.setProgress(volume2);
		seekBar2.setMax(maxVolume2);
		seekBar3.setProgress(volume3);
		seekBar3.setMax(maxVolume3);
		seekBar4.setProgress(volume4);
		seekBar4.setMax(maxVolume4);
		// The listeners are attached only after the initial values are set, so loading the bars
		// does not write any volume back to AudioManager.
		seekBar1.setOnSeekBarChangeListener(new RingVolumeListener());
		seekBar2.setOnSeekBarChangeListener(new MusicVolumeListener());
		seekBar3.setOnSeekBarChangeListener(new AlarmVolumeListener());
		seekBar4.setOnSeekBarChangeListener(new CallVolumeListener());

		// RadioButton
		radioButton1.setOnCheckedChangeListener(new NormalModeListener());
		radioButton2.setOnCheckedChangeListener(new InCommunicationModeListener());
		radioButton3.setOnCheckedChangeListener(new InCallModeListener());
	}

	/**
	 * 按鍵事件實作
	 * 在Activity裡實作按鍵調整音量效果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume keys are handled here instead of by the system. adjustVolume changes whichever
		// stream the system treats as active, one step at a time.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				if(show) {
					// FLAG_SHOW_UI shows the system volume panel, and flag 0 changes the level
					// silently. updateVolume then moves the bars to the new levels.
					audioManager.adjustVolume(audioManager.ADJUST_RAISE, audioManager.FLAG_SHOW_UI);
					updateVolume();
				}

				else {
					audioManager.adjustVolume(audioManager.ADJUST_RAISE, 0);
					updateVolume();
				}

				// Returning true consumes the key, so the default handling does not change the
				// volume a second time.
				return true;
			}

			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				if(show) {
					audioManager.adjustVolume(audioManager.ADJUST_LOWER, audioManager.FLAG_SHOW_UI);
					updateVolume();
				}

				else {
					audioManager.adjustVolume(audioManager.ADJUST_LOWER, 0);
					updateVolume();
				}

				return true;
			}

			// Every key other than volume up and down goes to the default handling.
			default: return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Activity重啟事件實作
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Re-reads the lock and show flags when the activity returns to the foreground, and
		// equalizer, which the equalizer screen may have changed, for the service below.
		setupData();
		// Only the equalizer flag is re-read here. Percentage, notification and theme keep the
		// values onCreate loaded until the activity is recreated.
		equalizer = new Boolean(settings.getBoolean("equalizer", false));

		// Only the equalizer service is synced here. LockerServer and both notifications keep the
		// state onCreate gave them, even though lock has just been re-read.
		Intent intent = new Intent(MainActivity.this, EqualizerServer.class);

		if(equalizer)
		{
			startService(intent);
		}

		else
		{
			stopService(intent);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with headsetRegisterReceiver in onCreate. Each activity instance unregisters the
		// receiver it registered itself.
		unregisterReceiver(receiver);
	}

	/**
	 * 建立選單
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Both toolbar items use custom action views, so their clicks come from the image buttons
		// found inside them and not from onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// Menu Mute Button
		MenuItem item1 = menu.findItem(R.id.menu_mute);
		View actionView1 = item1.getActionView();
		AppCompatImageButton menumuteImageButton = actionView1.findViewById(R.id.menumuteImageButton);
		menumuteImageButton.setOnClickListener(new MuteClickListener());
		// A plain tap mutes. The long-click handler only consumes the press.
		menumuteImageButton.setOnLongClickListener(new MuteLongClickListener());

		// Menu Theme Button
		MenuItem item2 = menu.findItem(R.id.menu_theme);
		View actionView2 = item2.getActionView();
		AppCompatImageButton menucolorImageButton = actionView2.findViewById(R.id.menucolorImageButton);
		menucolorImageButton.setOnClickListener(new ThemeClickListener());
		menucolorImageButton.setOnLongClickListener(new ThemeLongClickListener());

		return true;
	}

	/**
	 * 選單項目事件實作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Mute and theme are handled by their action views, so only equalizer, settings and about
		// arrive here.
		switch (item.getItemId())
		{
			case R.id.menu_equalizer:
			{
				Intent intent = new Intent(MainActivity.this, EqualizerActivity.class);

				startActivity(intent);

				break;
			}

			case R.id.menu_settings:
			{
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);

				startActivity(intent);

				break;
			}

			case R.id.menu_about:
			{
				// Layout
				View viewTitle = getLayoutInflater().inflate(R.layout.dialog_title, null);
				AppCompatTextView dialogtitleTextView = viewTitle.findViewById(R.id.dialogtitleTextView);
				dialogtitleTextView.setText(R.string.menu_about);

				View viewAbout = getLayoutInflater().inflate(R.layout.dialog_about, null);
				AppCompatTextView dialogaboutTextView = viewAbout.findViewById(R.id.dialogaboutTextView);

				// 取得應用程式版本號
				PackageManager manager = getApplicationContext().getPackageManager();

				try
				{
					PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
					// Builds the about text from the summary string and versionName. If the
					// package lookup fails, the text view keeps its layout default.
					dialogaboutTextView.setText(getResources().getString(R.string.app_summary) + "\nv" + info.versionName + "\nCopyright " + "\u00a9 2017-2018 Example Studio.\nAll rights reserved.");
				}

				catch(PackageManager.NameNotFoundException e) {
				}

				// Dialog
				AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setCustomTitle(viewTitle).setView(viewAbout).setPositiveButton(R.string.button_ok, null).setNegativeButton("", null).setNeutralButton("", null).create();
				// Only the OK button closes the dialog, because touches outside it are ignored.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				break;
			}
		}

		// Returns false in every case, including after a handled item.
		return false;
	}

	/**
	 * 返回鍵事件實作
	 */
	@Override
	public void onBackPressed()
	{
		// Two-step exit. The first press arms exit and shows a snackbar with an exit action, and a
		// second press before the reset finishes the activity.
		if(!exit)
		{
			exit = new Boolean(true);

			// Exit Prompt
			Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), R.string.snack_message_exit, Snackbar.LENGTH_LONG);
			snackbar.setAction(R.string.snack_button_exit, new ExitSnackbarListener()).show();
			snackbar.setActionTextColor(Color.WHITE);

			View view = snackbar.getView();

			if(view != null)
			{
				if(appTheme.toString().equals("green")) {
					view.setBackgroundColor(getResources().getColor(R.color.color_green));
				}

				else if(appTheme.toString().equals("pink")) {
					view.setBackgroundColor(getResources().getColor(R.color.color_pink));
				}

				else if(appTheme.toString().equals("red")) {
					view.setBackgroundColor(getResources().getColor(R.color.color_red));
				}

				else if(appTheme.toString().equals("cyan")) {
					view.setBackgroundColor(getResources().getColor(R.color.color_cyan));
				}

				else if(appTheme.toString().equals("orange")) {
					view.setBackgroundColor(getResources().getColor(R.color.color_orange));
				}

				else if(appTheme.toString().equals("brown")) {
					view.setBackgroundColor(getResources().getColor(R.color.color_brown));
				}

				else if(appTheme.toString().equals("gray")) {
					view.setBackgroundColor(getResources().getColor(R.color.color_gray));
				}

				else if(appTheme.toString().equals("night")) {
					view.setBackgroundColor(getResources().getColor(R.color.color_night));
				}

				else {
					view.setBackgroundColor(getResources().getColor(R.color.color_blue));
				}

				// snackbar_text is the support library's message view inside the snackbar, made
				// white to match the action text.
				TextView textView = view.findViewById(R.id.snackbar_text);
				textView.setTextColor(Color.WHITE);
			}

			// After 2750 ms ExitFlagHandler sets exit back to false. A back press later than that
			// starts the two-step exit over.
			handler.sendEmptyMessageDelayed(0, 2750);
		}

		else
		{
			// Reached only while exit is still true, which means within 2750 ms of the previous
			// press.
			finish();
		}
	}

	/**
	 * 註冊耳機插拔監聽
	 */
	private void headsetRegisterReceiver()
	{
		// Each call replaces receiver with a new instance. This is why it runs once per onCreate,
		// matched by the single unregister in onDestroy.
		receiver = new HeadsetReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The filter has this one action, so onReceive's action test always passes. This broadcast
		// is sticky, so registering can deliver the current headset state straight away.
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 設置主題色
	 */
	public void setupTheme()
	{
		// Setup Theme Color
		if(appTheme.toString().equals("green"))
		{
			// Each branch pairs a style with its bar color. An empty or unknown appTheme takes the
			// final branch with the base AppTheme and blue.
			setTheme(R.style.AppTheme_green);
			setupWindow(R.color.color_green);
		}

		else if(appTheme.toString().equals("pink"))
		{
			setTheme(R.style.AppTheme_pink);
			setupWindow(R.color.color_pink);
		}

		else if(appTheme.toString().equals("red"))
		{
			setTheme(R.style.AppTheme_red);
			setupWindow(R.color.color_red);
		}

		else if(appTheme.toString().equals("cyan"))
		{
			setTheme(R.style.AppTheme_cyan);
			setupWindow(R.color.color_cyan);
		}

		else if(appTheme.toString().equals("orange"))
		{
			setTheme(R.style.AppTheme_orange);
			setupWindow(R.color.color_orange);
		}

		else if(appTheme.toString().equals("brown"))
		{
			setTheme(R.style.AppTheme_brown);
			setupWindow(R.color.color_brown);
		}

		else if(appTheme.toString().equals("gray"))
		{
			setTheme(R.style.AppTheme_gray);
			setupWindow(R.color.color_gray);
		}

		else if(appTheme.toString().equals("night"))
		{
			setTheme(R.style.AppTheme_night);
			setupWindow(R.color.color_night);
		}

		else
		{
			setTheme(R.style.AppTheme);
			setupWindow(R.color.color_blue);
		}
	}

	/**
	 * 設置狀態欄跟底部
	 * @param color 顏色
	 */
	public void setupWindow(int color)
	{
		// Status and navigation bar colors exist only from Lollipop on. On older versions this
		// method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			getWindow().setStatusBarColor(getResources().getColor(color));
			getWindow().setNavigationBarColor(getResources().getColor(color));
		}
	}

	/**
	 * 讀取音量鎖定設定
	 */
	public void setupData()
	{
		// Get Lock Values
		lock = new Boolean(settings.getBoolean("lock", false));
		// lock defaults to off, while each per-stream flag and show default to on. Once lock is
		// enabled, every stream is held unless its own flag was turned off.
		l_ring = new Boolean(settings.getBoolean("l_ring", true));
		l_music = new Boolean(settings.getBoolean("l_music", true));
		l_alarm = new Boolean(settings.getBoolean("l_alarm", true));
		l_call = new Boolean(settings.getBoolean("l_call", true));
		show = new Boolean(settings.getBoolean("show", true));
	}

	/**
	 * 設置語系
	 */
	public void setupLanguage()
	{
		DisplayMetrics dm;
		// The locale is written into the application context's Resources, then pushed to them with
		// updateConfiguration together with the current display metrics.
		Resources resources = getApplicationContext().getResources();

		dm = resources.getDisplayMetrics();

		Configuration configuration = resources.getConfiguration();

		if(language.toString().equals("en"))
		{
			// en, zh-s and zh-t pick fixed locales. Any other value, including an unset language,
			// uses Locale.getDefault().
			configuration.locale = new Locale("en");
			resources.updateConfiguration(configuration, dm);
		}

		else if (language.toString().equals("zh-s"))
		{
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(configuration, dm);
		}

		else if (language.toString().equals("zh-t"))
		{
			configuration.locale = Locale.TRADITIONAL_CHINESE;
			resources.updateConfiguration(configuration, dm);
		}

		else
		{
			configuration.locale = Locale.getDefault();
			resources.updateConfiguration(configuration, dm);
		}
	}

	/**
	 * 設置UI
	 */
	public void setupLayout()
	{
		// findViewById searches the inflated content, so this must follow setContentView, or every
		// field would be null.
		toolbar = findViewById(R.id.activitymainToolbar);
		tv1 = findViewById(R.id.activitymainTextView1);
		tv2 = findViewById(R.id.activitymainTextView2);
		tv3 = findViewById(R.id.activitymainTextView3);
		tv4 = findViewById(R.id.activitymainTextView4);
		tv5 = findViewById(R.id.activitymainTextView5);
		tv6 = findViewById(R.id.activitymainTextView6);
		tv7 = findViewById(R.id.activitymainTextView7);
		tv8 = findViewById(R.id.activitymainTextView8);
		tv9 = findViewById(R.id.activitymainTextView9);
		seekBar1 = findViewById(R.id.activitymainSeekBar1);
		seekBar2 = findViewById(R.id.activitymainSeekBar2);
		seekBar3 = findViewById(R.id.activitymainSeekBar3);
		seekBar4 = findViewById(R.id.activitymainSeekBar4);
		radioButton1 = findViewById(R.id.activitymainRadioButton1);
		radioButton2 = findViewById(R.id.activitymainRadioButton2);
		radioButton3 = findViewById(R.id.activitymainRadioButton3);
	}

	/**
	 * 設置音量鎖定通知
	 */
	public void notificationLock()
	{
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		if(notification)
		{
			// The lock notification shows only if notifications in general, the lock notification
			// flag and the lock itself are all on. Otherwise only id 0 is cancelled.
			if(n_lock && lock)
			{
				Intent intent = new Intent();
				intent.setClassName("com.normedor.manager","com.normedor.manager.MainActivity");
				// The tap target opens this activity. Request code 0, different from the equalizer
				// notification's 1, keeps the two PendingIntents apart.
				PendingIntent pending = PendingIntent.getActivity(MainActivity.this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder1 = new NotificationCompat.Builder(MainActivity.this);
				builder1.setContentTitle(getResources().getString(R.string.app_name));
				builder1.setSmallIcon(R.drawable.ic_lock);
				builder1.setContentText(getResources().getString(R.string.notification_lock));
				// Ongoing, so the user cannot swipe it away. It stays until cancel or cancelAll
				// removes it.
				builder1.setOngoing(true);
				builder1.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				builder1.setContentIntent(pending);
				// Id 0 belongs to this notification; notificationEqualizer uses id 1.
				notificationManager.notify(0, builder1.build());
			}
			
			else
			{
				notificationManager.cancel(0);
			}
		}
		
		else
		{
			// cancelAll also removes the equalizer notification, which notificationEqualizer then
			// does again when notification is false.
			notificationManager.cancelAll();
		}
	}
	
	/**
	 * 設置音效增益通知
	 */
	public void notificationEqualizer()
	{
		if(notification)
		{
			// Needs notification, n_equalizer and equalizer all true. Otherwise only id 1 is
			// removed and the lock notification is left alone.
			if(n_equalizer && equalizer)
			{
				Intent intent = new Intent();
				intent.setClassName("com.normedor.manager", "com.normedor.manager.EqualizerActivity");
				// The tap target opens the equalizer screen, with request code 1.
				PendingIntent pending = PendingIntent.getActivity(MainActivity.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder2 = new NotificationCompat.Builder(MainActivity.this);
				builder2.setContentTitle(getResources().getString(R.string.app_name));
				builder2.setSmallIcon(R.drawable.ic_equalizer);
				builder2.setContentText(getResources().getString(R.string.notification_equalizer));
				builder2.setOngoing(true);
				builder2.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				builder2.setContentIntent(pending);
				// notificationManager was already set by onCreate and by notificationLock, which
				// runs first.
				notificationManager.notify(1, builder2.build());
			}
			
			else
			{
				notificationManager.cancel(1);
			}
		}
		
		else
		{
			notificationManager.cancelAll();
		}
	}

	/**
	 * 更新音量
	 */
	public void updateVolume()
	{
		// Reads all four streams afresh, so the bars follow changes from keys, mute, undo and mode
		// switches.
		int currentVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int currentVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int currentVolume3 = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		int currentVolume4 = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

		// A bar whose value changes fires its listener, which writes that level back to the stream
		// and calls updateVolume again. The second pass finds every bar already at its level, and
		// ProgressBar fires no callback when the value is unchanged, so the chain stops there.
		seekBar1.setProgress(currentVolume1);
		seekBar2.setProgress(currentVolume2);
		seekBar3.setProgress(currentVolume3);
		seekBar4.setProgress(currentVolume4);
	}

	/**
	 * 更新主題色
	 * @param text 主題名稱
	 */
	public void updateTheme(String text)
	{
		// Saved synchronously so that the onCreate of the restarted activity reads the new name.
		editor.putString("appTheme", text);
		editor.commit();

		// Activity Refresh
		Intent intent = getIntent();
		finish();
		startActivity(intent);
		// Replaces the default transition with a fade between the old and new instances.
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}

	/**
	 * 自定義對話框
	 * @param resTitle 標題字串
	 * @param resMessage 內容字串
	 * @param resButton 按鈕字串
	 */
	public void alertDialog(int resTitle, int resMessage, int resButton)
	{
		// 標題
		View viewTitle = getLayoutInflater().inflate(R.layout.dialog_title, null);
		AppCompatTextView dialogtitleTextView = viewTitle.findViewById(R.id.dialogtitleTextView);
		dialogtitleTextView.setText(resTitle);

		// 對話框內容
		View viewMessage = getLayoutInflater().inflate(R.layout.dialog_message, null);
		AppCompatTextView dialogmessageTextView = viewMessage.findViewById(R.id.dialogmessageTextView);
		dialogmessageTextView.setText(resMessage);

		// Only a positive button with no listener, so tapping it just closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setCustomTitle(viewTitle).setView(viewMessage).setPositiveButton(resButton, null).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Runs after show, since AlertDialog creates its buttons only once it is shown.
		setDialogButton(dialog);
	}
	
	/**
	 * 自定義對話框按鍵顏色
	 * @param dialog 對話框
	 */
	public void setDialogButton(AlertDialog dialog)
	{
		// The button text uses the dark shade of the theme color. The night theme uses the
		// white_dark color, and any other name uses blue_dark.
		if(appTheme.toString().equals("green")) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_green_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_green_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_green_dark));
		}

		else if(appTheme.toString().equals("pink")) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_pink_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_pink_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_pink_dark));
		}

		else if(appTheme.toString().equals("red")) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_red_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_red_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_red_dark));
		}

		else if(appTheme.toString().equals("cyan")) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_cyan_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_cyan_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_cyan_dark));
		}

		else if(appTheme.toString().equals("orange")) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_orange_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_orange_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_orange_dark));
		}

		else if(appTheme.toString().equals("brown")) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_brown_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_brown_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_brown_dark));
		}

		else if(appTheme.toString().equals("gray")) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_gray_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_gray_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_gray_dark));
		}

		else if(appTheme.toString().equals("night")) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_white_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_white_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_white_dark));
		}

		else
		{
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_blue_dark));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_blue_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_blue_dark));
		}
	}

	class Label1ClickListener implements View.OnClickListener
	{
		// 點擊不做任何動作
		@Override
		public void onClick(View view)
		{
		}
	}

	class Label2ClickListener implements View.OnClickListener
	{
		// 點擊不做任何動作
		@Override
		public void onClick(View view)
		{
		}
	}

	/**
	 * Handles the ring bar, whether it moves by touch or through setProgress, since fromUser is
	 * never checked.
	 */
	class RingVolumeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// 百分比
			volumeRatio1 = new BigDecimal(progress);
			// The same truncating percent as in onCreate. Example: progress 3 of max 7 gives 0.42,
			// then 42.00, then 42.
			volumeRatio1 = volumeRatio1.divide(new BigDecimal(maxVolume1), 2, BigDecimal.ROUND_DOWN);
			volumeRatio1 = volumeRatio1.multiply(new BigDecimal(100));
			percentLevel1 = volumeRatio1.intValue();

			// 音量設置
			if(show) {
				// 顯示系統控制面板
				audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, AudioManager.FLAG_SHOW_UI);
			}

			else {
				// 不顯示系統控制面板
				audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
			}

			// percentLevel1 is used only for this label.
			if(percentage) {
				tv2.setText(percentLevel1 + "%");
			}

			else {
				tv2.setText(progress + "/" + maxVolume1);
			}

			// Syncs every bar, so a ring change that also moves another stream shows up there too.
			updateVolume();

			// While locked, the bar is pushed back to volume1, the level read in onCreate.
			// Example: volume1 4 and a drag to 6 sets the stream to 6, then setProgress(4)
			// re-enters this method, sets the stream back to 4, and the repeat setProgress(4)
			// fires nothing.
			if(lock && l_ring) {
				seekBar1.setProgress(volume1);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	/**
	 * Same steps as the ring listener for the music stream, shown in tv4 and held to volume2 while
	 * lock and l_music are on.
	 */
	class MusicVolumeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// 百分比
			volumeRatio2 = new BigDecimal(progress);
			volumeRatio2 = volumeRatio2.divide(new BigDecimal(maxVolume2), 2, BigDecimal.ROUND_DOWN);
			volumeRatio2 = volumeRatio2.multiply(new BigDecimal(100));
			percentLevel2 = volumeRatio2.intValue();

			// 音量設置
			if(show) {
				// 顯示系統控制面板
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
			}

			else {
				// 不顯示系統控制面板
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			if(percentage) {
				tv4.setText(percentLevel2 + "%");
			}

			else {
				tv4.setText(progress + "/" + maxVolume2);
			}

			updateVolume();

			// Like the ring case, the reset target is the music level from onCreate, not the level
			// before this drag.
			if(lock && l_music) {
				seekBar2.setProgress(volume2);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	/**
	 * Alarm stream, shown in tv6 and held to volume3 while lock and l_alarm are on.
	 */
	class AlarmVolumeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// 百分比
			volumeRatio3 = new BigDecimal(progress);
			// Scale 3 gives the same whole percent as scale 2. Example: 3/7 gives 0.428, then
			// 42.800, then 42.
			volumeRatio3 = volumeRatio3.divide(new BigDecimal(maxVolume3), 3, BigDecimal.ROUND_DOWN);
			volumeRatio3 = volumeRatio3.multiply(new BigDecimal(100));
			percentLevel3 = volumeRatio3.intValue();

			// 音量設置
			if(show) {
				// 顯示系統控制面板
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_SHOW_UI);
			}

			else {
				// 不顯示系統控制面板
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
			}

			if(percentage) {
				tv6.setText(percentLevel3 + "%");
			}

			else {
				tv6.setText(progress + "/" + maxVolume3);
			}

			updateVolume();

			if(lock && l_alarm) {
				seekBar3.setProgress(volume3);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	/**
	 * Voice call stream, shown in tv8 and held to volume4 while lock and l_call are on.
	 */
	class CallVolumeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// 百分比
			volumeRatio4 = new BigDecimal(progress);
			// Example at scale 4: 3/7 gives 0.4285, then 42.8500, then 42.
			volumeRatio4 = volumeRatio4.divide(new BigDecimal(maxVolume4), 4, BigDecimal.ROUND_DOWN);
			volumeRatio4 = volumeRatio4.multiply(new BigDecimal(100));
			percentLevel4 = volumeRatio4.intValue();

			// 音量設置
			if(show) {
				// 顯示系統控制面板
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, AudioManager.FLAG_SHOW_UI);
			}

			else {
				// 不顯示系統控制面板
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
			}

			if(percentage) {
				tv8.setText(percentLevel4 + "%");
			}

			else {
				tv8.setText(progress + "/" + maxVolume4);
			}

			updateVolume();

			if(lock && l_call) {
				seekBar4.setProgress(volume4);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	// 耳機插拔監聽
	private class HeadsetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Plugging or unplugging a headset can change the active levels, so all four bars are
			// reloaded.
			if(intent.getAction().equals("android.intent.action.HEADSET_PLUG"))
			{
				// 拔插耳機後更新音量顯示
				int currentVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				int currentVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int currentVolume3 = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				int currentVolume4 = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

				// Loaded bars fire their listeners as usual. After this the normal mode button is
				// checked, which runs NormalModeListener, turning off the speakerphone and setting
				// MODE_NORMAL.
				seekBar1.setProgress(currentVolume1);
				seekBar2.setProgress(currentVolume2);
				seekBar3.setProgress(currentVolume3);
				seekBar4.setProgress(currentVolume4);

				// 回到一般模式並依耳機狀態更新模式名稱
				radioButton1.setChecked(true);

				// With a wired headset plugged in, the communication option is relabelled as
				// speaker, matching InCommunicationModeListener, which turns the speakerphone on
				// in that case.
				if(audioManager.isWiredHeadsetOn())
				{
					radioButton2.setText(R.string.mode_speaker);
				}

				else
				{
					radioButton2.setText(R.string.mode_in_communication);
				}
			}
		}
	}

	class NormalModeListener implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * onCheckedChanged fires on both check and uncheck, so the isChecked test lets only the
		 * newly checked button act.
		 */
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b)
		{
			// 如果選取的是 一般模式
			if(radioButton1.isChecked())
			{
				// The speakerphone that the communication option may have turned on goes off.
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(audioManager.MODE_NORMAL);
				updateVolume();

				// Unchecking the other two fires their listeners, but each finds its own button
				// unchecked and does nothing.
				radioButton2.setChecked(false);
				radioButton3.setChecked(false);
			}
		}
	}

	/**
	 * Communication mode, which also routes audio to the speakerphone when a wired headset is
	 * plugged in.
	 */
	class InCommunicationModeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b)
		{
			// 如果選取的是 音訊通訊模式
			if(radioButton2.isChecked())
			{
				if(audioManager.isWiredHeadsetOn())
				{
					audioManager.setSpeakerphoneOn(true);
				}

				// The mode is set after the speakerphone, and updateVolume then shows any levels
				// the mode change moved.
				audioManager.setMode(audioManager.MODE_IN_COMMUNICATION);
				updateVolume();

				radioButton1.setChecked(false);
				radioButton3.setChecked(false);
			}
		}
	}

	/**
	 * In-call mode. The speakerphone is left as the earlier mode set it.
	 */
	class InCallModeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b)
		{
			// 如果選取的是 音訊通話模式
			if(radioButton3.isChecked())
			{
				audioManager.setMode(audioManager.MODE_IN_CALL);
				updateVolume();

				radioButton1.setChecked(false);
				radioButton2.setChecked(false);
			}
		}
	}

	/**
	 * Mutes ring, alarm, music and call, and offers an undo in the snackbar.
	 */
	class MuteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// 設置靜音並儲存資料 (可復原)
			int saveVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			// The levels are read before zeroing, otherwise the undo would restore zeros. The
			// order here is ring, alarm, music, call, and the undo listener restores in the same
			// order.
			int saveVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			int saveVolume3 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int saveVolume4 = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

			// Flag 0 zeroes each stream without showing the system panel.
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);

			// Moving the bars to 0 fires their listeners. A locked stream's listener pushes it
			// back to its onCreate level, so a locked stream does not stay muted.
			updateVolume();

			Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), R.string.snack_message_mute, Snackbar.LENGTH_LONG);
			// The undo keeps the four saved levels in its own fields, so each mute snackbar
			// restores the levels from just before that mute.
			snackbar.setAction(R.string.snack_button_undo, new UndoMuteClickListener(saveVolume1, saveVolume2, saveVolume3, saveVolume4)).show();
			snackbar.setActionTextColor(Color.WHITE);

			View view1 = snackbar.getView();

			if(view1 != null)
			{
				if(appTheme.toString().equals("green")) {
					view1.setBackgroundColor(getResources().getColor(R.color.color_green));
				}

				else if(appTheme.toString().equals("pink")) {
					view1.setBackgroundColor(getResources().getColor(R.color.color_pink));
				}

				else if(appTheme.toString().equals("red")) {
					view1.setBackgroundColor(getResources().getColor(R.color.color_red));
				}

				else if(appTheme.toString().equals("cyan")) {
					view1.setBackgroundColor(getResources().getColor(R.color.color_cyan));
				}

				else if(appTheme.toString().equals("orange")) {
					view1.setBackgroundColor(getResources().getColor(R.color.color_orange));
				}

				else if(appTheme.toString().equals("brown")) {
					view1.setBackgroundColor(getResources().getColor(R.color.color_brown));
				}

				else if(appTheme.toString().equals("gray")) {
					view1.setBackgroundColor(getResources().getColor(R.color.color_gray));
				}

				else if(appTheme.toString().equals("night")) {
					view1.setBackgroundColor(getResources().getColor(R.color.color_night));
				}

				else {
					view1.setBackgroundColor(getResources().getColor(R.color.color_blue));
				}

				TextView textView = view1.findViewById(R.id.snackbar_text);
				textView.setTextColor(Color.WHITE);
			}
		}

		/**
		 * Holds the four levels captured by one mute and writes them back when its action is
		 * tapped.
		 */
		class UndoMuteClickListener implements View.OnClickListener
		{
			private int save1;
			private int save2;
			private int save3;
			private int save4;

			UndoMuteClickListener(int save1,int save2,int save3,int save4)
			{
				this.save1 = save1;
				this.save2 = save2;
				this.save3 = save3;
				this.save4 = save4;
			}

			@Override
			public void onClick(View view)
			{
				// 取消靜音並且復原音量
				audioManager.setStreamVolume(AudioManager.STREAM_RING, this.save1, 0);
				// Restores silently with flag 0, then updateVolume moves the bars, which runs the
				// listeners and their lock checks again.
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, this.save2, 0);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.save3, 0);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.save4, 0);
				updateVolume();
			}
		}
	}

	class MuteLongClickListener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View view)
		{
			// Returning true marks the long press as handled, so nothing else reacts to it.
			return true;
		}
	}

	/**
	 * Opens a dialog of nine theme buttons with the current theme checked, and saves the new
	 * choice when Choose is tapped.
	 */
	class ThemeClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// 標題
			View viewTitle = getLayoutInflater().inflate(R.layout.dialog_title, null);
			// The dialog reuses the shared title layout, with the theme title text.
			AppCompatTextView dialogtitleTextView = viewTitle.findViewById(R.id.dialogtitleTextView);
			dialogtitleTextView.setText(R.string.menu_theme);

			View viewTheme = getLayoutInflater().inflate(R.layout.dialog_theme, null);
			AppCompatRadioButton dialogthemeRadioButton1 = viewTheme.findViewById(R.id.dialogthemeRadioButton1);
			AppCompatRadioButton dialogthemeRadioButton2 = viewTheme.findViewById(R.id.dialogthemeRadioButton2);
			AppCompatRadioButton dialogthemeRadioButton3 = viewTheme.findViewById(R.id.dialogthemeRadioButton3);
			AppCompatRadioButton dialogthemeRadioButton4 = viewTheme.findViewById(R.id.dialogthemeRadioButton4);
			AppCompatRadioButton dialogthemeRadioButton5 = viewTheme.findViewById(R.id.dialogthemeRadioButton5);
			AppCompatRadioButton dialogthemeRadioButton6 = viewTheme.findViewById(R.id.dialogthemeRadioButton6);
			AppCompatRadioButton dialogthemeRadioButton7 = viewTheme.findViewById(R.id.dialogthemeRadioButton7);
			AppCompatRadioButton dialogthemeRadioButton8 = viewTheme.findViewById(R.id.dialogthemeRadioButton8);
			AppCompatRadioButton dialogthemeRadioButton9 = viewTheme.findViewById(R.id.dialogthemeRadioButton9);

			// The buttons form two sets, odd and even. Tapping an odd one clears every even one
			// and the reverse, so a choice in one set wipes the other set.
			dialogthemeRadioButton1.setOnClickListener(new ThemeRadio1ClickListener(dialogthemeRadioButton2, dialogthemeRadioButton4, dialogthemeRadioButton6, dialogthemeRadioButton8));
			dialogthemeRadioButton2.setOnClickListener(new ThemeRadio2ClickListener(dialogthemeRadioButton1, dialogthemeRadioButton3, dialogthemeRadioButton5, dialogthemeRadioButton7, dialogthemeRadioButton9));
			dialogthemeRadioButton3.setOnClickListener(new ThemeRadio3ClickListener(dialogthemeRadioButton2, dialogthemeRadioButton4, dialogthemeRadioButton6, dialogthemeRadioButton8));
			dialogthemeRadioButton4.setOnClickListener(new ThemeRadio4ClickListener(dialogthemeRadioButton1, dialogthemeRadioButton3, dialogthemeRadioButton5, dialogthemeRadioButton7, dialogthemeRadioButton9));
			dialogthemeRadioButton5.setOnClickListener(new ThemeRadio5ClickListener(dialogthemeRadioButton2, dialogthemeRadioButton4, dialogthemeRadioButton6, dialogthemeRadioButton8));
			dialogthemeRadioButton6.setOnClickListener(new ThemeRadio6ClickListener(dialogthemeRadioButton1, dialogthemeRadioButton3, dialogthemeRadioButton5, dialogthemeRadioButton7, dialogthemeRadioButton9));
			dialogthemeRadioButton7.setOnClickListener(new ThemeRadio7ClickListener(dialogthemeRadioButton2, dialogthemeRadioButton4, dialogthemeRadioButton6, dialogthemeRadioButton8));
			dialogthemeRadioButton8.setOnClickListener(new ThemeRadio8ClickListener(dialogthemeRadioButton1, dialogthemeRadioButton3, dialogthemeRadioButton5, dialogthemeRadioButton7, dialogthemeRadioButton9));
			dialogthemeRadioButton9.setOnClickListener(new ThemeRadio9ClickListener(dialogthemeRadioButton2, dialogthemeRadioButton4, dialogthemeRadioButton6, dialogthemeRadioButton8));

			// Choose passes all nine buttons to ThemeChooseListener, and Cancel closes without
			// saving.
			AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setCustomTitle(viewTitle).setView(viewTheme).setPositiveButton(R.string.button_choose, new ThemeChooseListener(dialogthemeRadioButton1, dialogthemeRadioButton2, dialogthemeRadioButton3, dialogthemeRadioButton4, dialogthemeRadioButton5, dialogthemeRadioButton6, dialogthemeRadioButton7, dialogthemeRadioButton8, dialogthemeRadioButton9)).setNegativeButton(R.string.button_cancel, null).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// The current theme is checked after show. setChecked does not fire the click
			// listeners, so this pre-selection clears nothing in the other set.
			if(appTheme.toString().equals("green"))
			{
				dialogthemeRadioButton2.setChecked(true);
			}

			else if(appTheme.toString().equals("pink"))
			{
				dialogthemeRadioButton3.setChecked(true);
			}

			else if(appTheme.toString().equals("red"))
			{
				dialogthemeRadioButton4.setChecked(true);
			}

			else if(appTheme.toString().equals("cyan"))
			{
				dialogthemeRadioButton5.setChecked(true);
			}

			else if(appTheme.toString().equals("orange"))
			{
				dialogthemeRadioButton6.setChecked(true);
			}

			else if(appTheme.toString().equals("brown"))
			{
				dialogthemeRadioButton7.setChecked(true);
			}

			else if(appTheme.toString().equals("gray"))
			{
				dialogthemeRadioButton8.setChecked(true);
			}

			else if(appTheme.toString().equals("night"))
			{
				dialogthemeRadioButton9.setChecked(true);
			}

			else
			{
				dialogthemeRadioButton1.setChecked(true);
			}

			// Tints Choose and Cancel in the current theme's dark color. This must come after
			// show, when the buttons exist.
			setDialogButton(dialog);
		}

		/**
		 * Odd button 1 clears the even buttons 2, 4, 6 and 8. The odd buttons 3, 5, 7 and 9 use
		 * the same pattern.
		 */
		class ThemeRadio1ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton2;
			private AppCompatRadioButton dialogthemeRadioButton4;
			private AppCompatRadioButton dialogthemeRadioButton6;
			private AppCompatRadioButton dialogthemeRadioButton8;

			ThemeRadio1ClickListener(AppCompatRadioButton dialogthemeRadioButton2, AppCompatRadioButton dialogthemeRadioButton4, AppCompatRadioButton dialogthemeRadioButton6, AppCompatRadioButton dialogthemeRadioButton8)
			{
				this.dialogthemeRadioButton2 = dialogthemeRadioButton2;
				this.dialogthemeRadioButton4 = dialogthemeRadioButton4;
				this.dialogthemeRadioButton6 = dialogthemeRadioButton6;
				this.dialogthemeRadioButton8 = dialogthemeRadioButton8;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton2.setChecked(false);
				dialogthemeRadioButton4.setChecked(false);
				dialogthemeRadioButton6.setChecked(false);
				dialogthemeRadioButton8.setChecked(false);
			}
		}

		/**
		 * Even button 2 clears the odd buttons 1, 3, 5, 7 and 9. The even buttons 4, 6 and 8 use
		 * the same pattern.
		 */
		class ThemeRadio2ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton1;
			private AppCompatRadioButton dialogthemeRadioButton3;
			private AppCompatRadioButton dialogthemeRadioButton5;
			private AppCompatRadioButton dialogthemeRadioButton7;
			private AppCompatRadioButton dialogthemeRadioButton9;

			ThemeRadio2ClickListener(AppCompatRadioButton dialogthemeRadioButton1, AppCompatRadioButton dialogthemeRadioButton3, AppCompatRadioButton dialogthemeRadioButton5, AppCompatRadioButton dialogthemeRadioButton7, AppCompatRadioButton dialogthemeRadioButton9)
			{
				this.dialogthemeRadioButton1 = dialogthemeRadioButton1;
				this.dialogthemeRadioButton3 = dialogthemeRadioButton3;
				this.dialogthemeRadioButton5 = dialogthemeRadioButton5;
				this.dialogthemeRadioButton7 = dialogthemeRadioButton7;
				this.dialogthemeRadioButton9 = dialogthemeRadioButton9;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton1.setChecked(false);
				dialogthemeRadioButton3.setChecked(false);
				dialogthemeRadioButton5.setChecked(false);
				dialogthemeRadioButton7.setChecked(false);
				dialogthemeRadioButton9.setChecked(false);
			}
		}

		class ThemeRadio3ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton2;
			private AppCompatRadioButton dialogthemeRadioButton4;
			private AppCompatRadioButton dialogthemeRadioButton6;
			private AppCompatRadioButton dialogthemeRadioButton8;

			ThemeRadio3ClickListener(AppCompatRadioButton dialogthemeRadioButton2, AppCompatRadioButton dialogthemeRadioButton4, AppCompatRadioButton dialogthemeRadioButton6, AppCompatRadioButton dialogthemeRadioButton8)
			{
				this.dialogthemeRadioButton2 = dialogthemeRadioButton2;
				this.dialogthemeRadioButton4 = dialogthemeRadioButton4;
				this.dialogthemeRadioButton6 = dialogthemeRadioButton6;
				this.dialogthemeRadioButton8 = dialogthemeRadioButton8;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton2.setChecked(false);
				dialogthemeRadioButton4.setChecked(false);
				dialogthemeRadioButton6.setChecked(false);
				dialogthemeRadioButton8.setChecked(false);
			}
		}

		class ThemeRadio4ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton1;
			private AppCompatRadioButton dialogthemeRadioButton3;
			private AppCompatRadioButton dialogthemeRadioButton5;
			private AppCompatRadioButton dialogthemeRadioButton7;
			private AppCompatRadioButton dialogthemeRadioButton9;

			ThemeRadio4ClickListener(AppCompatRadioButton dialogthemeRadioButton1, AppCompatRadioButton dialogthemeRadioButton3, AppCompatRadioButton dialogthemeRadioButton5, AppCompatRadioButton dialogthemeRadioButton7, AppCompatRadioButton dialogthemeRadioButton9)
			{
				this.dialogthemeRadioButton1 = dialogthemeRadioButton1;
				this.dialogthemeRadioButton3 = dialogthemeRadioButton3;
				this.dialogthemeRadioButton5 = dialogthemeRadioButton5;
				this.dialogthemeRadioButton7 = dialogthemeRadioButton7;
				this.dialogthemeRadioButton9 = dialogthemeRadioButton9;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton1.setChecked(false);
				dialogthemeRadioButton3.setChecked(false);
				dialogthemeRadioButton5.setChecked(false);
				dialogthemeRadioButton7.setChecked(false);
				dialogthemeRadioButton9.setChecked(false);
			}
		}

		class ThemeRadio5ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton2;
			private AppCompatRadioButton dialogthemeRadioButton4;
			private AppCompatRadioButton dialogthemeRadioButton6;
			private AppCompatRadioButton dialogthemeRadioButton8;

			ThemeRadio5ClickListener(AppCompatRadioButton dialogthemeRadioButton2, AppCompatRadioButton dialogthemeRadioButton4, AppCompatRadioButton dialogthemeRadioButton6, AppCompatRadioButton dialogthemeRadioButton8)
			{
				this.dialogthemeRadioButton2 = dialogthemeRadioButton2;
				this.dialogthemeRadioButton4 = dialogthemeRadioButton4;
				this.dialogthemeRadioButton6 = dialogthemeRadioButton6;
				this.dialogthemeRadioButton8 = dialogthemeRadioButton8;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton2.setChecked(false);
				dialogthemeRadioButton4.setChecked(false);
				dialogthemeRadioButton6.setChecked(false);
				dialogthemeRadioButton8.setChecked(false);
			}
		}

		class ThemeRadio6ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton1;
			private AppCompatRadioButton dialogthemeRadioButton3;
			private AppCompatRadioButton dialogthemeRadioButton5;
			private AppCompatRadioButton dialogthemeRadioButton7;
			private AppCompatRadioButton dialogthemeRadioButton9;

			ThemeRadio6ClickListener(AppCompatRadioButton dialogthemeRadioButton1, AppCompatRadioButton dialogthemeRadioButton3, AppCompatRadioButton dialogthemeRadioButton5, AppCompatRadioButton dialogthemeRadioButton7, AppCompatRadioButton dialogthemeRadioButton9)
			{
				this.dialogthemeRadioButton1 = dialogthemeRadioButton1;
				this.dialogthemeRadioButton3 = dialogthemeRadioButton3;
				this.dialogthemeRadioButton5 = dialogthemeRadioButton5;
				this.dialogthemeRadioButton7 = dialogthemeRadioButton7;
				this.dialogthemeRadioButton9 = dialogthemeRadioButton9;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton1.setChecked(false);
				dialogthemeRadioButton3.setChecked(false);
				dialogthemeRadioButton5.setChecked(false);
				dialogthemeRadioButton7.setChecked(false);
				dialogthemeRadioButton9.setChecked(false);
			}
		}

		class ThemeRadio7ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton2;
			private AppCompatRadioButton dialogthemeRadioButton4;
			private AppCompatRadioButton dialogthemeRadioButton6;
			private AppCompatRadioButton dialogthemeRadioButton8;

			ThemeRadio7ClickListener(AppCompatRadioButton dialogthemeRadioButton2, AppCompatRadioButton dialogthemeRadioButton4, AppCompatRadioButton dialogthemeRadioButton6, AppCompatRadioButton dialogthemeRadioButton8)
			{
				this.dialogthemeRadioButton2 = dialogthemeRadioButton2;
				this.dialogthemeRadioButton4 = dialogthemeRadioButton4;
				this.dialogthemeRadioButton6 = dialogthemeRadioButton6;
				this.dialogthemeRadioButton8 = dialogthemeRadioButton8;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton2.setChecked(false);
				dialogthemeRadioButton4.setChecked(false);
				dialogthemeRadioButton6.setChecked(false);
				dialogthemeRadioButton8.setChecked(false);
			}
		}

		class ThemeRadio8ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton1;
			private AppCompatRadioButton dialogthemeRadioButton3;
			private AppCompatRadioButton dialogthemeRadioButton5;
			private AppCompatRadioButton dialogthemeRadioButton7;
			private AppCompatRadioButton dialogthemeRadioButton9;

			ThemeRadio8ClickListener(AppCompatRadioButton dialogthemeRadioButton1, AppCompatRadioButton dialogthemeRadioButton3, AppCompatRadioButton dialogthemeRadioButton5, AppCompatRadioButton dialogthemeRadioButton7, AppCompatRadioButton dialogthemeRadioButton9)
			{
				this.dialogthemeRadioButton1 = dialogthemeRadioButton1;
				this.dialogthemeRadioButton3 = dialogthemeRadioButton3;
				this.dialogthemeRadioButton5 = dialogthemeRadioButton5;
				this.dialogthemeRadioButton7 = dialogthemeRadioButton7;
				this.dialogthemeRadioButton9 = dialogthemeRadioButton9;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton1.setChecked(false);
				dialogthemeRadioButton3.setChecked(false);
				dialogthemeRadioButton5.setChecked(false);
				dialogthemeRadioButton7.setChecked(false);
				dialogthemeRadioButton9.setChecked(false);
			}
		}

		class ThemeRadio9ClickListener implements View.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton2;
			private AppCompatRadioButton dialogthemeRadioButton4;
			private AppCompatRadioButton dialogthemeRadioButton6;
			private AppCompatRadioButton dialogthemeRadioButton8;

			ThemeRadio9ClickListener(AppCompatRadioButton dialogthemeRadioButton2, AppCompatRadioButton dialogthemeRadioButton4, AppCompatRadioButton dialogthemeRadioButton6, AppCompatRadioButton dialogthemeRadioButton8)
			{
				this.dialogthemeRadioButton2 = dialogthemeRadioButton2;
				this.dialogthemeRadioButton4 = dialogthemeRadioButton4;
				this.dialogthemeRadioButton6 = dialogthemeRadioButton6;
				this.dialogthemeRadioButton8 = dialogthemeRadioButton8;
			}

			@Override
			public void onClick(View v)
			{
				dialogthemeRadioButton2.setChecked(false);
				dialogthemeRadioButton4.setChecked(false);
				dialogthemeRadioButton6.setChecked(false);
				dialogthemeRadioButton8.setChecked(false);
			}
		}

		/**
		 * Maps the first checked button, in order 1 to 9, to a theme name: 1 the default, then
		 * green, pink, red, cyan, orange, brown, gray and night. If none is checked, nothing is
		 * saved.
		 */
		class ThemeChooseListener implements DialogInterface.OnClickListener
		{
			private AppCompatRadioButton dialogthemeRadioButton1;
			private AppCompatRadioButton dialogthemeRadioButton2;
			private AppCompatRadioButton dialogthemeRadioButton3;
			private AppCompatRadioButton dialogthemeRadioButton4;
			private AppCompatRadioButton dialogthemeRadioButton5;
			private AppCompatRadioButton dialogthemeRadioButton6;
			private AppCompatRadioButton dialogthemeRadioButton7;
			private AppCompatRadioButton dialogthemeRadioButton8;
			private AppCompatRadioButton dialogthemeRadioButton9;

			ThemeChooseListener(AppCompatRadioButton dialogthemeRadioButton1, AppCompatRadioButton dialogthemeRadioButton2, AppCompatRadioButton dialogthemeRadioButton3, AppCompatRadioButton dialogthemeRadioButton4, AppCompatRadioButton dialogthemeRadioButton5, AppCompatRadioButton dialogthemeRadioButton6, AppCompatRadioButton dialogthemeRadioButton7, AppCompatRadioButton dialogthemeRadioButton8, AppCompatRadioButton dialogthemeRadioButton9)
			{
				this.dialogthemeRadioButton1 = dialogthemeRadioButton1;
				this.dialogthemeRadioButton2 = dialogthemeRadioButton2;
				this.dialogthemeRadioButton3 = dialogthemeRadioButton3;
				this.dialogthemeRadioButton4 = dialogthemeRadioButton4;
				this.dialogthemeRadioButton5 = dialogthemeRadioButton5;
				this.dialogthemeRadioButton6 = dialogthemeRadioButton6;
				this.dialogthemeRadioButton7 = dialogthemeRadioButton7;
				this.dialogthemeRadioButton8 = dialogthemeRadioButton8;
				this.dialogthemeRadioButton9 = dialogthemeRadioButton9;
			}

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 儲存主題色並更新
				if(dialogthemeRadioButton1.isChecked())
				{
					// Button 1 saves an empty name, which setupTheme sends to its final branch,
					// the base AppTheme in blue.
					updateTheme("");
				}

				else if(dialogthemeRadioButton2.isChecked())
				{
					updateTheme("green");
				}

				else if(dialogthemeRadioButton3.isChecked())
				{
					updateTheme("pink");
				}

				else if(dialogthemeRadioButton4.isChecked())
				{
					updateTheme("red");
				}

				else if(dialogthemeRadioButton5.isChecked())
				{
					updateTheme("cyan");
				}

				else if(dialogthemeRadioButton6.isChecked())
				{
					updateTheme("orange");
				}

				else if(dialogthemeRadioButton7.isChecked())
				{
					updateTheme("brown");
				}

				else if(dialogthemeRadioButton8.isChecked())
				{
					updateTheme("gray");
				}

				else if(dialogthemeRadioButton9.isChecked())
				{
					updateTheme("night");
				}
			}
		}
	}

	class ThemeLongClickListener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View view)
		{
			// Returning true consumes the long press on the theme button, so it triggers nothing.
			return true;
		}
	}

	/**
	 * Receives the delayed message that onBackPressed posts. Its what value is ignored.
	 */
	class ExitFlagHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Ends the two-step exit window, so the next back press shows the snackbar again.
			exit = new Boolean(false);
		}
	}

	class ExitSnackbarListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// The snackbar's exit action closes the activity at once, without a second back press.
			finish();
		}
	}
}
