/*
 * Presents a settings screen that mirrors stored preferences onto switches and check boxes and
 * writes each toggle straight back to SharedPreferences. onCreate reads the stored values, applies
 * theme and locale before inflating the layout, binds the widgets, sets their initial states, then
 * attaches one click listener per row. A lock master switch and a notification master switch gate
 * their dependent rows: while a master switch is off, its rows are drawn at half opacity and their
 * listeners ignore taps. notificationLock and notificationEqualizer post or remove ongoing
 * notifications from the current widget states, so callers must change a switch before calling
 * them. The menu adds sharing, help dialogs and links to other apps.
 */
package com.normedor.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;

public class SettingActivity extends AppCompatActivity {

	/**
	 * One editor is shared by all listeners. Each change is followed by commit(), which writes
	 * synchronously, so the stored value is updated by the time the listener returns.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;

	private AppCompatCheckBox cb1;
	private AppCompatCheckBox cb2;
	private AppCompatCheckBox cb3;
	private AppCompatCheckBox cb4;
	private AppCompatCheckBox cb5;
	private AppCompatCheckBox cb6;
	private AppCompatCheckBox cb7;
	private AppCompatCheckBox cb8;

	private AppCompatTextView tv1;
	private AppCompatTextView tv2;
	private AppCompatTextView tv3;

	private NotificationCompat.Builder builder1;
	private NotificationCompat.Builder builder2;
	private NotificationManager notificationManager;

	private RelativeLayout r1;
	private RelativeLayout r2;
	private RelativeLayout r3;
	private RelativeLayout r4;
	private RelativeLayout r5;
	private RelativeLayout r6;
	private RelativeLayout r7;
	private RelativeLayout r8;
	private RelativeLayout r9;
	private RelativeLayout r10;
	private RelativeLayout r11;
	private RelativeLayout r12;
	private RelativeLayout r13;
	private RelativeLayout r14;

	/**
	 * These are read once in onCreate. Listeners later update the stored keys and the widgets, not
	 * these fields, so after startup the widgets hold the live state.
	 */
	private Boolean lock;
	private Boolean l_ring;
	private Boolean l_music;
	private Boolean l_alarm;
	private Boolean l_call;
	private Boolean show;
	private Boolean percentage;
	private Boolean equalizer;
	private Boolean notification;
	private Boolean n_lock;
	private Boolean n_equalizer;

	/**
	 * The theme name is read once. setupTheme, snackBar and setDialogButton all branch on it, and
	 * any value they don't match falls back to the blue default.
	 */
	private String appTheme;
	/**
	 * Holds "en", "zh-s", "zh-t" or any other value, which means the device default.
	 * LanguageChooseListener is the only code that changes it after onCreate.
	 */
	private String language;

	private SwitchCompat switch1;
	private SwitchCompat switch2;

	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		settings = getSharedPreferences("", MODE_PRIVATE);
		editor = settings.edit();

		appTheme = settings.getString("appTheme", "");
		language= settings.getString("language", "");

		// The defaults apply when a key was never written: equalizer and lock start off, and every
		// other flag starts on.
		equalizer= new Boolean(settings.getBoolean("equalizer", false));
		notification= new Boolean(settings.getBoolean("notification", true));
		n_lock= new Boolean(settings.getBoolean("n_lock", true));
		n_equalizer= new Boolean(settings.getBoolean("n_equalizer", true));

		lock = new Boolean(settings.getBoolean("lock", false));
		l_ring = new Boolean(settings.getBoolean("l_ring", true));
		l_music = new Boolean(settings.getBoolean("l_music", true));
		l_alarm = new Boolean(settings.getBoolean("l_alarm", true));
		l_call = new Boolean(settings.getBoolean("l_call", true));
		show = new Boolean(settings.getBoolean("show", true));
		percentage = new Boolean(settings.getBoolean("percentage", true));

		// Theme and locale must be applied before setContentView, because the theme is read while
		// views inflate and their strings come from the resources whose configuration
		// setupLanguage changes. setupLayout must follow setContentView because findViewById needs
		// the inflated hierarchy.
		setupTheme();
		setupLanguage();
		setContentView(R.layout.activity_setting);
		setupLayout();

		// toolbar is only non-null once setupLayout has run, so this must stay below it.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setElevation exists only from API 21, hence the version check.
			toolbar.setElevation(5);
		}

		// Pretend there is no hardware menu key so the overflow menu is always shown
		try {
			// If the private field is absent on this platform version or access is refused, the
			// exception is swallowed and the device's own menu-key behavior stays in effect.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
		}

		// Both notification helpers use this manager. It is fetched before the listeners are
		// attached, because those listeners call the helpers.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Half opacity marks the four lock-dependent rows as inactive. Their listeners check
		// switch1 themselves, so the dimming is only visual.
		if (lock) {
			switch1.setChecked(true);
			r2.setAlpha(1.0f);
			r3.setAlpha(1.0f);
			r4.setAlpha(1.0f);
			r5.setAlpha(1.0f);
		} else {
			switch1.setChecked(false);
			r2.setAlpha(0.5f);
			r3.setAlpha(0.5f);
			r4.setAlpha(0.5f);
			r5.setAlpha(0.5f);
		}

		if (l_ring) {
			cb1.setChecked(true);
		} else {
			cb1.setChecked(false);
		}

		if (l_music) {
			cb2.setChecked(true);
		} else {
			cb2.setChecked(false);
		}

		if (l_alarm) {
			cb3.setChecked(true);
		} else {
			cb3.setChecked(false);
		}

		if (l_call) {
			cb4.setChecked(true);
		} else {
			cb4.setChecked(false);
		}

		// The description text follows the check box's state, both here and in
		// ShowSummaryToggleListener.
		if (show) {
			cb5.setChecked(true);
			tv2.setText(R.string.setting_show_summary_on);
		} else {
			cb5.setChecked(false);
			tv2.setText(R.string.setting_show_summary_off);
		}

		if (percentage) {
			cb6.setChecked(true);
			tv3.setText(R.string.setting_percentage_summary_on);
		} else {
			cb6.setChecked(false);
			tv3.setText(R.string.setting_percentage_summary_off);
		}

		// Same dimming pattern for the notification master switch and its two dependent rows.
		if (notification) {
			switch2.setChecked(true);
			r11.setAlpha(1.0f);
			r12.setAlpha(1.0f);
		} else {
			switch2.setChecked(false);
			r11.setAlpha(0.5f);
			r12.setAlpha(0.5f);
		}

		if (n_lock) {
			cb7.setChecked(true);
		} else {
			cb7.setChecked(false);
		}

		if (n_equalizer) {
			cb8.setChecked(true);
		} else {
			cb8.setChecked(false);
		}

		// Clicks go to the whole row rather than the switch or check box inside it. Each listener
		// flips the widget itself and persists the new value.
		r1.setOnClickListener(new LockSwitchListener());
		r2.setOnClickListener(new RingtoneToggleListener());
		r3.setOnClickListener(new MusicToggleListener());
		r4.setOnClickListener(new AlarmToggleListener());
		r5.setOnClickListener(new CallToggleListener());
		tv1.setText(R.string.setting_language_summary);
		r6.setOnClickListener(new LanguageDialogListener());
		r7.setOnClickListener(new ShowSummaryToggleListener());
		r8.setOnClickListener(new PercentageToggleListener());
		r9.setOnClickListener(new EqualizerLaunchListener());
		r10.setOnClickListener(new NotificationToggleListener());
		r11.setOnClickListener(new NotificationLockToggleListener());
		r12.setOnClickListener(new NotificationEqualizerToggleListener());
		r13.setOnClickListener(new OpenFirstUrlListener());
		r14.setOnClickListener(new OpenSecondUrlListener());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The share item is an action view, so the button inside it gets its own click and
		// long-click listeners rather than going through onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		final AppCompatImageButton sb = (AppCompatImageButton) menu.findItem(R.id.menu_share).getActionView().findViewById(R.id.menushareImageButton);
		sb.setOnClickListener(new ShareListener());
		sb.setOnLongClickListener(new ShareLongClickListener());
		return true;

	}

	/**
	 * Dispatches toolbar menu picks. The two external-app cases first ask PackageManager whether
	 * the target package is installed. If it is, they launch the link pinned to that package; if
	 * not, they show a themed snackbar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		PackageInfo packageInfo;
		Intent intent;

		switch (item.getItemId()) {

			case R.id.menu_developer:

				Uri uri1 = Uri.parse("http://qm.qq.com/cgi-bin/qm/qr?k=YOUR_QQ_KEY");
				intent = new Intent(Intent.ACTION_VIEW, uri1);

				try {
					// getPackageInfo throws rather than returning null for a missing package, so
					// the catch turns that into null for the single check below.
					packageInfo = getApplication().getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
				} catch (PackageManager.NameNotFoundException e) {
					packageInfo = null;
				}
				if (packageInfo != null) {
					// Pinning the intent to the package makes the link open only in that app, not
					// in a browser or chooser.
					intent.setPackage("com.tencent.mobileqq");
					startActivity(intent);
				} else {
					snackBar(R.string.snack_message_qq);
				}

				break;

			case R.id.menu_changelog:

				alertDialog(R.string.menu_changelog, R.string.dialog_changelog, R.string.button_ok);
				break;

			case R.id.menu_help:

				alertDialog(R.string.menu_help, R.string.dialog_help, R.string.button_ok);
				break;

			case R.id.menu_feedback:

				// ACTION_SENDTO with a mailto URI limits the choice of handlers to email clients.
				// The subject line comes from a string resource.
				intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:feedback@volumeapp.example"));
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title));
				startActivity(intent);

				break;

			case R.id.menu_rate:

				Uri uri3 = Uri.parse("https://www.coolapk.com/apk/com.normedor.manager");
				intent = new Intent(Intent.ACTION_VIEW, uri3);

				try {
					packageInfo = getApplication().getPackageManager().getPackageInfo("com.coolapk.market", 0);
				} catch (PackageManager.NameNotFoundException e) {
					packageInfo = null;
				}

				if (packageInfo != null) {
					intent.setPackage("com.coolapk.market");
					startActivity(intent);
				} else {
					snackBar(R.string.snack_message_coolapk);
				}

				break;

			// The up arrow enabled in onCreate simply closes this screen.
			case android.R.id.home:
				finish();
				break;

			default:
				break;

		}

		return false;

	}

	/**
	 * Sends a plain-text summary plus a store link through the system chooser, which is shown even
	 * when the user has a default app for sharing text.
	 */
	class ShareListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.app_summary) + "\n" + "https://www.coolapk.com/apk/com.normedor.manager");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));

		}

	}

	/**
	 * Returning true consumes the long press, so nothing else handles it.
	 */
	class ShareLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {

			return true;

		}

	}

	/**
	 * Maps the stored theme name to a style and a matching bar color. Eight names are recognized;
	 * anything else gets the default style with blue bars. setTheme only affects views inflated
	 * afterwards, which is why onCreate calls this before setContentView.
	 */
	public void setupTheme() {

		if (appTheme.toString().equals("green")) {
			this.setTheme(R.style.AppTheme_green);
			setupWindow(R.color.color_green);
		} else if (appTheme.toString().equals("pink")) {
			this.setTheme(R.style.AppTheme_pink);
			setupWindow(R.color.color_pink);
		} else if (appTheme.toString().equals("red")) {
			this.setTheme(R.style.AppTheme_red);
			setupWindow(R.color.color_red);
		} else if (appTheme.toString().equals("cyan")) {
			this.setTheme(R.style.AppTheme_cyan);
			setupWindow(R.color.color_cyan);
		} else if (appTheme.toString().equals("orange")) {
			this.setTheme(R.style.AppTheme_orange);
			setupWindow(R.color.color_orange);
		} else if (appTheme.toString().equals("brown")) {
			this.setTheme(R.style.AppTheme_brown);
			setupWindow(R.color.color_brown);
		} else if (appTheme.toString().equals("gray")) {
			this.setTheme(R.style.AppTheme_gray);
			setupWindow(R.color.color_gray);
		} else if (appTheme.toString().equals("night")) {
			this.setTheme(R.style.AppTheme_night);
			setupWindow(R.color.color_night);
		} else {
			this.setTheme(R.style.AppTheme);
			setupWindow(R.color.color_blue);
		}

	}

	/**
	 * Tints the status and navigation bars with one color resource. Those setters exist only from
	 * API 21, so older devices keep their default bars.
	 */
	public void setupWindow(int color) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(color));
			getWindow().setNavigationBarColor(getResources().getColor(color));
		}

	}

	/**
	 * Sets the locale on the application context's Resources and pushes it with
	 * updateConfiguration. For example, "zh-t" selects TRADITIONAL_CHINESE, while an empty or
	 * unknown code selects Locale.getDefault(). Every branch ends with the same
	 * updateConfiguration call.
	 */
	public void setupLanguage() {

		Resources resources = getApplicationContext().getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		if (language.toString().equals("en")) {
			configuration.locale = Locale.ENGLISH;
			resources.updateConfiguration(configuration, displayMetrics);
		} else if (language.toString().equals("zh-s")) {
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(configuration, displayMetrics);
		} else if (language.toString().equals("zh-t")) {
			configuration.locale = Locale.TRADITIONAL_CHINESE;
			resources.updateConfiguration(configuration, displayMetrics);
		} else {
			configuration.locale = (Locale.getDefault());
			resources.updateConfiguration(configuration, displayMetrics);
		}

	}

	/**
	 * Binds every widget field. The state-sync code and the listeners in onCreate all depend on
	 * this having run after setContentView.
	 */
	public void setupLayout() {

		toolbar = findViewById(R.id.activitysettingToolbar);
		r1 = findViewById(R.id.activitysettingRelativeLayout1);
		r2 = findViewById(R.id.activitysettingRelativeLayout2);
		r3 = findViewById(R.id.activitysettingRelativeLayout3);
		r4 = findViewById(R.id.activitysettingRelativeLayout4);
		r5 = findViewById(R.id.activitysettingRelativeLayout5);
		r6 = findViewById(R.id.activitysettingRelativeLayout6);
		r7 = findViewById(R.id.activitysettingRelativeLayout7);
		r8 = findViewById(R.id.activitysettingRelativeLayout8);
		r9 = findViewById(R.id.activitysettingRelativeLayout9);
		r10 = findViewById(R.id.activitysettingRelativeLayout10);
		r11 = findViewById(R.id.activitysettingRelativeLayout11);
		r12 = findViewById(R.id.activitysettingRelativeLayout12);
		r13 = findViewById(R.id.activitysettingRelativeLayout13);
		r14 = findViewById(R.id.activitysettingRelativeLayout14);
		tv1 = findViewById(R.id.activitysettingTextView1);
		tv2 = findViewById(R.id.activitysettingTextView2);
		tv3 = findViewById(R.id.activitysettingTextView3);
		switch1 = findViewById(R.id.activitysettingSwitch1);
		switch2 = findViewById(R.id.activitysettingSwitch2);
		cb1 = findViewById(R.id.activitysettingCheckBox1);
		cb2 = findViewById(R.id.activitysettingCheckBox2);
		cb3 = findViewById(R.id.activitysettingCheckBox3);
		cb4 = findViewById(R.id.activitysettingCheckBox4);
		cb5 = findViewById(R.id.activitysettingCheckBox5);
		cb6 = findViewById(R.id.activitysettingCheckBox6);
		cb7 = findViewById(R.id.activitysettingCheckBox7);
		cb8 = findViewById(R.id.activitysettingCheckBox8);

	}

	/**
	 * Posts or removes the ongoing lock notification (id 0), based on the current widget states
	 * rather than the stored values. For example, with notifications on, cb7 checked and lock off,
	 * it calls cancel(0). With notifications off it calls cancelAll, which also removes the
	 * equalizer notification (id 1).
	 */
	public void notificationLock() {

		if(switch2.isChecked()){
			if (cb7.isChecked() && switch1.isChecked()) {
				Intent intent = new Intent();
				intent.setClassName("com.normedor.manager", "com.normedor.manager.MainActivity");
				// Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT reuses a
				// matching existing PendingIntent and refreshes its extras instead of keeping the
				// old ones.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder1 = new NotificationCompat.Builder(this);
				builder1.setContentTitle(getResources().getString(R.string.app_name));
				builder1.setSmallIcon(R.drawable.ic_lock);
				builder1.setContentText(getResources().getString(R.string.notification_lock));
				// An ongoing notification cannot be swiped away by the user; only cancel(0) or
				// cancelAll removes it.
				builder1.setOngoing(true);
				builder1.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				builder1.setContentIntent(pendingIntent);
				notificationManager.notify(0, builder1.build());
			} else {
				notificationManager.cancel(0);
			}
		}else{
			notificationManager.cancelAll();
		}

	}

	/**
	 * Same scheme for the equalizer notification, with id 1 and request code 1, so it can be shown
	 * or cancelled without touching the lock notification. Besides cb8, it depends on the
	 * equalizer flag loaded in onCreate rather than on any widget.
	 */
	public void notificationEqualizer() {

		if(switch2.isChecked()){
			if (cb8.isChecked() && equalizer) {
				Intent intent = new Intent();
				intent.setClassName("com.normedor.manager", "com.normedor.manager.EqualizerActivity");
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder2 = new NotificationCompat.Builder(this);
				builder2.setContentTitle(getResources().getString(R.string.app_name));
				builder2.setSmallIcon(R.drawable.ic_equalizer);
				builder2.setContentText(getResources().getString(R.string.notification_equalizer));
				builder2.setOngoing(true);
				builder2.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				builder2.setContentIntent(pendingIntent);
				notificationManager.notify(1, builder2.build());
			} else {
				notificationManager.cancel(1);
			}
		}else{
			notificationManager.cancelAll();
		}

	}

	/**
	 * Flips the lock master switch. It dims or restores the four dependent rows, stops or starts
	 * LockerServer, saves "lock", then refreshes the lock notification. switch1 is changed before
	 * notificationLock runs because that method reads the switch, not the stored flag.
	 */
	class LockSwitchListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			Intent intent = new Intent(SettingActivity.this, LockerServer.class);

			if (switch1.isChecked()) {
				r2.setAlpha(0.5f);
				r3.setAlpha(0.5f);
				r4.setAlpha(0.5f);
				r5.setAlpha(0.5f);
				switch1.setChecked(false);
				stopService(intent);
				editor.putBoolean("lock", false);
				editor.commit();
				notificationLock();

			} else {
				r2.setAlpha(1.0f);
				r3.setAlpha(1.0f);
				r4.setAlpha(1.0f);
				r5.setAlpha(1.0f);
				switch1.setChecked(true);
				startService(intent);
				editor.putBoolean("lock", true);
				editor.commit();
				notificationLock();
			}

		}

	}

	/**
	 * Toggles "l_ring" only while the lock switch is on; otherwise the tap is ignored, matching
	 * the dimmed row. The next three listeners repeat this for "l_music", "l_alarm" and "l_call".
	 */
	class RingtoneToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (switch1.isChecked()) {

				if (cb1.isChecked()) {
					cb1.setChecked(false);
					editor.putBoolean("l_ring", false);
					editor.commit();
				} else {
					cb1.setChecked(true);
					editor.putBoolean("l_ring", true);
					editor.commit();
				}

			}

		}

	}

	class MusicToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (switch1.isChecked()) {

				if (cb2.isChecked()) {
					cb2.setChecked(false);
					editor.putBoolean("l_music", false);
					editor.commit();
				} else {
					cb2.setChecked(true);
					editor.putBoolean("l_music", true);
					editor.commit();
				}

			}

		}

	}

	class AlarmToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (switch1.isChecked()) {

				if (cb3.isChecked()) {
					cb3.setChecked(false);
					editor.putBoolean("l_alarm", false);
					editor.commit();
				} else {
					cb3.setChecked(true);
					editor.putBoolean("l_alarm", true);
					editor.commit();
				}

			}

		}

	}

	/**
	 * As in the three listeners above, the check box's current state, not the stored key, decides
	 * the new value. Widget and preference stay in step only because onCreate initialized one from
	 * the other.
	 */
	class CallToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (switch1.isChecked()) {

				if (cb4.isChecked()) {
					cb4.setChecked(false);
					editor.putBoolean("l_call", false);
					editor.commit();
				} else {
					cb4.setChecked(true);
					editor.putBoolean("l_call", true);
					editor.commit();
				}

			}

		}

	}

	/**
	 * Builds a four-choice language dialog with a custom title. The initial radio check comes from
	 * the in-memory language code. The buttons are recolored only after show(), because
	 * AlertDialog creates its buttons when it is shown.
	 */
	class LanguageDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			View dialogtitleView = getLayoutInflater().inflate(R.layout.dialog_title, null);
			AppCompatTextView title = dialogtitleView.findViewById(R.id.dialogtitleTextView);
			title.setText(R.string.setting_language);
			View dialoglanguageView = getLayoutInflater().inflate(R.layout.dialog_language, null);
			AppCompatRadioButton rb1 = dialoglanguageView.findViewById(R.id.dialoglanguageRadioButton1);
			AppCompatRadioButton rb2 = dialoglanguageView.findViewById(R.id.dialoglanguageRadioButton2);
			// The three named choices are labelled in their own language, so they stay readable
			// whatever locale is active. The first button's text comes from the layout.
			rb2.setText("English");
			AppCompatRadioButton rb3 = dialoglanguageView.findViewById(R.id.dialoglanguageRadioButton3);
			rb3.setText("简体中文");
			AppCompatRadioButton rb4 = dialoglanguageView.findViewById(R.id.dialoglanguageRadioButton4);
			rb4.setText("繁體中文");
			AlertDialog listdialog = new AlertDialog.Builder(SettingActivity.this).setCustomTitle(dialogtitleView).setView(dialoglanguageView).setPositiveButton(R.string.button_choose, new LanguageChooseListener(rb1, rb2, rb3, rb4)).setNegativeButton(R.string.button_cancel, null).create();
			// Touching outside does not close the dialog; it closes through its buttons or the
			// back key.
			listdialog.setCanceledOnTouchOutside(false);
			listdialog.show();

			if (language.toString().equals("en")) {
				rb2.setChecked(true);
			} else if (language.toString().equals("zh-s")) {
				rb3.setChecked(true);
			} else if (language.toString().equals("zh-t")) {
				rb4.setChecked(true);
			} else {
				rb1.setChecked(true);
			}

			setDialogButton(listdialog);

		}

		/**
		 * When Choose is pressed, applies the checked option. It persists the choice, updates the
		 * field and the resource locale, then restarts MainActivity. NEW_TASK with CLEAR_TASK
		 * finishes every activity in the task, including this one, so the screens inflate again
		 * with the new strings. If no radio button is checked, the dialog just closes.
		 */
		class LanguageChooseListener implements DialogInterface.OnClickListener {

			private final AppCompatRadioButton radioButton1;
			private final AppCompatRadioButton radioButton2;
			private final AppCompatRadioButton radioButton3;
			private final AppCompatRadioButton radioButton4;

			LanguageChooseListener(AppCompatRadioButton rb1, AppCompatRadioButton rb2, AppCompatRadioButton rb3, AppCompatRadioButton rb4) {
				radioButton1 = rb1;
				radioButton2 = rb2;
				radioButton3 = rb3;
				radioButton4 = rb4;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (radioButton1.isChecked()) {
					// Removing the key makes the next getString return its default. That default
					// matches none of the codes, so the device locale is selected.
					editor.remove("language");
					editor.commit();
					language = "";
					setupLanguage();
					Intent intent = new Intent(SettingActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else if (radioButton2.isChecked()) {
					editor.putString("language", "en");
					editor.commit();
					language = "en";
					setupLanguage();
					Intent intent = new Intent(SettingActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else if (radioButton3.isChecked()) {
					editor.putString("language", "zh-s");
					editor.commit();
					language = "zh-s";
					setupLanguage();
					Intent intent = new Intent(SettingActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else if (radioButton4.isChecked()) {
					editor.putString("language", "zh-t");
					editor.commit();
					language = "zh-t";
					setupLanguage();
					Intent intent = new Intent(SettingActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}

			}

		}

	}

	/**
	 * Toggles the "show" key and swaps tv2's description to match. Unlike the lock and
	 * notification sub-options, no master switch gates it.
	 */
	class ShowSummaryToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (cb5.isChecked()) {
				cb5.setChecked(false);
				editor.putBoolean("show", false);
				editor.commit();
				tv2.setText(R.string.setting_show_summary_off);
			} else {
				cb5.setChecked(true);
				editor.putBoolean("show", true);
				editor.commit();
				tv2.setText(R.string.setting_show_summary_on);
			}

		}

	}

	/**
	 * Same toggle pattern for the "percentage" key, with tv3 as its description.
	 */
	class PercentageToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (cb6.isChecked()) {
				cb6.setChecked(false);
				editor.putBoolean("percentage", false);
				editor.commit();
				tv3.setText(R.string.setting_percentage_summary_off);
			} else {
				cb6.setChecked(true);
				editor.putBoolean("percentage", true);
				editor.commit();
				tv3.setText(R.string.setting_percentage_summary_on);
			}

		}

	}

	/**
	 * Opens the platform audio-effects panel only when that package is installed. The intent is
	 * pinned to the package, so no other effects app can answer it. Otherwise a themed snackbar is
	 * shown.
	 */
	class EqualizerLaunchListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			PackageInfo packageInfo;
			Intent intent;

			try {
				packageInfo = getApplication().getPackageManager().getPackageInfo("com.android.musicfx", 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
			}
			if (packageInfo != null) {
				intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
				intent.setPackage("com.android.musicfx");
				startActivity(intent);
			} else {
				snackBar(R.string.snack_message_equalizer);
			}

		}

	}

	/**
	 * Flips the notification master switch, saves it, then re-evaluates both notifications.
	 * Turning it off sends each helper down its cancelAll branch; turning it on reposts each
	 * notification whose own conditions hold. The switch must change first because both helpers
	 * read it.
	 */
	class NotificationToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if(switch2.isChecked()){
				switch2.setChecked(false);
				editor.putBoolean("notification", false);
				editor.commit();
				notificationLock();
				notificationEqualizer();
				r11.setAlpha(0.5f);
				r12.setAlpha(0.5f);
			}else{
				switch2.setChecked(true);
				editor.putBoolean("notification", true);
				editor.commit();
				notificationLock();
				notificationEqualizer();
				r11.setAlpha(1.0f);
				r12.setAlpha(1.0f);
			}

		}

	}

	/**
	 * Toggles "n_lock" only while notifications are enabled. notificationLock then posts or
	 * cancels id 0 from the new check state, and also requires the lock switch to be on before
	 * posting.
	 */
	class NotificationLockToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (switch2.isChecked()) {

				if (cb7.isChecked()) {
					cb7.setChecked(false);
					editor.putBoolean("n_lock", false);
					editor.commit();
					notificationLock();
				} else {
					cb7.setChecked(true);
					editor.putBoolean("n_lock", true);
					editor.commit();
					notificationLock();
				}

			}

		}

	}

	/**
	 * Same as above for "n_equalizer" and id 1. The notification appears only if the equalizer
	 * flag loaded at startup is also true.
	 */
	class NotificationEqualizerToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (switch2.isChecked()) {

				if (cb8.isChecked()) {
					cb8.setChecked(false);
					editor.putBoolean("n_equalizer", false);
					editor.commit();
					notificationEqualizer();
				} else {
					cb8.setChecked(true);
					editor.putBoolean("n_equalizer", true);
					editor.commit();
					notificationEqualizer();
				}

			}

		}

	}

	/**
	 * Opens a fixed web address in whatever app handles ACTION_VIEW for it.
	 */
	class OpenFirstUrlListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			Uri uri = Uri.parse("http://images.example/app/image1");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}

	}

	/**
	 * Same as above for a second fixed address.
	 */
	class OpenSecondUrlListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			Uri uri = Uri.parse("http://images.example/app/image2");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}

	}

	/**
	 * Shows a long snackbar on the decor view. It colors the snackbar with the theme's primary
	 * color, using the same name-to-color mapping as setupTheme, and makes the text white.
	 * snackbar_text is the support library's id for the message view.
	 */
	public void snackBar(int dialogstring) {

		Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), dialogstring, Snackbar.LENGTH_LONG);
		snackbar.show();
		View view = snackbar.getView();
		if (view != null) {
			if (appTheme.toString().equals("green")) {
				view.setBackgroundColor(getResources().getColor(R.color.color_green));
			} else if (appTheme.toString().equals("pink")) {
				view.setBackgroundColor(getResources().getColor(R.color.color_pink));
			} else if (appTheme.toString().equals("red")) {
				view.setBackgroundColor(getResources().getColor(R.color.color_red));
			} else if (appTheme.toString().equals("cyan")) {
				view.setBackgroundColor(getResources().getColor(R.color.color_cyan));
			} else if (appTheme.toString().equals("orange")) {
				view.setBackgroundColor(getResources().getColor(R.color.color_orange));
			} else if (appTheme.toString().equals("brown")) {
				view.setBackgroundColor(getResources().getColor(R.color.color_brown));
			} else if (appTheme.toString().equals("gray")) {
				view.setBackgroundColor(getResources().getColor(R.color.color_gray));
			} else if (appTheme.toString().equals("night")) {
				view.setBackgroundColor(getResources().getColor(R.color.color_night));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.color_blue));
			}
			TextView tv = view.findViewById(R.id.snackbar_text);
			tv.setTextColor(Color.WHITE);
		}

	}

	/**
	 * Shows a one-button information dialog built from title, message and button string resources.
	 * The button has no listener, so pressing it only dismisses the dialog. setDialogButton runs
	 * after show() because the buttons exist only from then on.
	 */
	public void alertDialog(int title, int message, int ok) {

		View dialogtitleView = getLayoutInflater().inflate(R.layout.dialog_title, null);
		AppCompatTextView dt1 = dialogtitleView.findViewById(R.id.dialogtitleTextView);
		dt1.setText(title);
		View dialogmessageView = getLayoutInflater().inflate(R.layout.dialog_message, null);
		AppCompatTextView dt2 = dialogmessageView.findViewById(R.id.dialogmessageTextView);
		dt2.setText(message);
		AlertDialog clearDialog = new AlertDialog.Builder(this).setCustomTitle(dialogtitleView).setView(dialogmessageView).setPositiveButton(ok, null).create();
		clearDialog.setCanceledOnTouchOutside(false);
		clearDialog.show();
		setDialogButton(clearDialog);

	}

	/**
	 * Colors all three standard dialog buttons with the darker shade for the current theme. The
	 * night theme uses a white-based shade, and any unmatched name gets dark blue. Callers must
	 * pass a dialog that is already shown.
	 */
	public void setDialogButton(AlertDialog dialog) {

		if (appTheme.toString().equals("green")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_green_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_green_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_green_dark));
		} else if (appTheme.toString().equals("pink")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_pink_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_pink_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_pink_dark));
		} else if (appTheme.toString().equals("red")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_red_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_red_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_red_dark));
		} else if (appTheme.toString().equals("cyan")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_cyan_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_cyan_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_cyan_dark));
		} else if (appTheme.toString().equals("orange")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_orange_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_orange_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_orange_dark));
		} else if (appTheme.toString().equals("brown")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_brown_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_brown_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_brown_dark));
		} else if (appTheme.toString().equals("gray")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_gray_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_gray_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_gray_dark));
		} else if (appTheme.toString().equals("night")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_white_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_white_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_white_dark));
		} else {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_blue_dark));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_blue_dark));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_blue_dark));
		}

	}

}
