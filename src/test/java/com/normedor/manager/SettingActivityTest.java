/*
 * Robolectric tests that drive the settings screen the way a user would, by clicking its rows,
 * menu items and dialogs, and then check what each action left behind: saved preferences, checked
 * boxes, row alpha, posted or cancelled notifications, and the services and activities it started.
 * Every test reads and writes the same preferences and notification manager that Host hands out in
 * setUp. The tests open the screen through Host, and each click is followed by Host.idle so that
 * assertions run after that call. Rows tied to a master switch (lock or notification) are expected
 * to sit at alpha 0.5 and ignore clicks while it is off, and at alpha 1 when it is on.
 */
package com.normedor.manager;

import static com.normedor.manager.Host.checked;
import static com.normedor.manager.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Preferences the activity is expected to read at start and write on each toggle; tests seed
	 * them before open() to control the initial screen.
	 */
	private SharedPreferences prefs;
	/**
	 * Shadow of the notification manager; ids 0 and 1 are asserted as the lock and equalizer
	 * notifications respectively.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		prefs = Host.prefs();
		notifications = Host.notifications();
	}

	/**
	 * Obtains the settings activity through Host, passing the settings menu id and the expected
	 * class.
	 */
	private SettingActivity open() throws Exception {
		return Host.open(R.id.menu_settings, SettingActivity.class);
	}

	/**
	 * Performs the click and then calls Host.idle, so callers can assert right after this returns.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	/**
	 * Registers a bare package with only its name set, enough for the activity's installed-package
	 * checks in the link and equalizer tests to succeed.
	 */
	private static void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(Host.app().getPackageManager()).installPackage(info);
	}

	/**
	 * Reads the message view of the most recent dialog; there must already be a dialog with that
	 * view, or the lookup fails.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogmessageTextView)).getText().toString();
	}

	@Test
	public void startShowsTheSavedOptions() throws Exception {
		// Seeds the lock and notification switches, music and percentage. The l_ring and show keys
		// stay unset, so their boxes must fall back to checked.
		prefs.edit().putBoolean("lock", true).putBoolean("l_music", false).putBoolean("percentage", false)
				.putBoolean("notification", false).commit();
		SettingActivity activity = open();
		assertTrue(checked(activity, R.id.activitysettingSwitch1));
		// Lock is on, so its dependent row is fully opaque; row 12 below is dimmed to 0.5 because
		// notification is false.
		assertEquals(1f, activity.findViewById(R.id.activitysettingRelativeLayout2).getAlpha(), 0);
		assertTrue(checked(activity, R.id.activitysettingCheckBox1));
		assertFalse(checked(activity, R.id.activitysettingCheckBox2));
		assertTrue(checked(activity, R.id.activitysettingCheckBox5));
		assertEquals(Host.app().getString(R.string.setting_percentage_summary_off), text(activity, R.id.activitysettingTextView3));
		assertFalse(checked(activity, R.id.activitysettingSwitch2));
		assertEquals(0.5f, activity.findViewById(R.id.activitysettingRelativeLayout12).getAlpha(), 0);
	}

	@Test
	public void lockSwitchSavesStartsServiceDimsRowsAndNotifies() throws Exception {
		SettingActivity activity = open();
		assertEquals(0.5f, activity.findViewById(R.id.activitysettingRelativeLayout2).getAlpha(), 0);
		// Clears services started while opening, so the next started service is the one started by
		// this click.
		shadowOf(Host.app()).clearStartedServices();

		click(activity, R.id.activitysettingRelativeLayout1);
		assertTrue(checked(activity, R.id.activitysettingSwitch1));
		assertTrue(prefs.getBoolean("lock", false));
		assertEquals(LockerServer.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(1f, activity.findViewById(R.id.activitysettingRelativeLayout5).getAlpha(), 0);
		assertEquals(Host.app().getString(R.string.notification_lock), shadowOf(notifications.getNotification(0)).getContentText());

		// Drains earlier stop records so that the next stopped service read below is the one
		// caused by the second click.
		while (shadowOf(Host.app()).getNextStoppedService() != null) {
		}
		click(activity, R.id.activitysettingRelativeLayout1);
		assertFalse(prefs.getBoolean("lock", true));
		assertEquals(LockerServer.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(0.5f, activity.findViewById(R.id.activitysettingRelativeLayout3).getAlpha(), 0);
		// Turning the lock off must also cancel notification 0, which the first click posted with
		// the lock text.
		assertNull(notifications.getNotification(0));
	}

	@Test
	public void lockRowsFlipOnlyWhileTheLockIsOn() throws Exception {
		SettingActivity activity = open();
		int[] rows = {R.id.activitysettingRelativeLayout2, R.id.activitysettingRelativeLayout3,
				R.id.activitysettingRelativeLayout4, R.id.activitysettingRelativeLayout5};
		int[] boxes = {R.id.activitysettingCheckBox1, R.id.activitysettingCheckBox2,
				R.id.activitysettingCheckBox3, R.id.activitysettingCheckBox4};
		String[] keys = {"l_ring", "l_music", "l_alarm", "l_call"};
		// While the lock is off, a click on any of the four rows must leave its box checked and
		// write nothing to its key.
		for (int i = 0; i < 4; i++) {
			click(activity, rows[i]);
			assertTrue(checked(activity, boxes[i]));
			assertFalse(prefs.contains(keys[i]));
		}
		// Turns the lock on. Each row then toggles: the first click writes false and unchecks, the
		// second writes true.
		click(activity, R.id.activitysettingRelativeLayout1);
		for (int i = 0; i < 4; i++) {
			click(activity, rows[i]);
			assertFalse(checked(activity, boxes[i]));
			assertFalse(prefs.getBoolean(keys[i], true));
			click(activity, rows[i]);
			assertTrue(prefs.getBoolean(keys[i], false));
		}
	}

	/**
	 * Opens the language dialog from row 6, selects the given radio button and confirms with the
	 * positive button.
	 */
	private void chooseLanguage(SettingActivity activity, int radio) {
		click(activity, R.id.activitysettingRelativeLayout6);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(radio).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void languageIsSavedAndTheAppRestartsInIt() throws Exception {
		SettingActivity activity = open();
		chooseLanguage(activity, R.id.dialoglanguageRadioButton4);
		// Radio button 4 is stored as the string zh-t under the language key.
		assertEquals("zh-t", prefs.getString("language", ""));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The flags must equal exactly NEW_TASK plus CLEAR_TASK, so the restart replaces the whole
		// task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
		// Host.giveCertificate is called before MainActivity is built from the restart intent.
		Host.giveCertificate();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// These expected strings are the main screen's labels and toolbar title in the chosen
		// language.
		assertEquals("鈴聲", text(main, R.id.activitymainTextView1));
		assertEquals("音訊模式", text(main, R.id.activitymainTextView9));
		assertEquals("音量管理", ((Toolbar) main.findViewById(R.id.activitymainToolbar)).getTitle());

		activity = open();
		assertEquals("設定", ((Toolbar) activity.findViewById(R.id.activitysettingToolbar)).getTitle());
		click(activity, R.id.activitysettingRelativeLayout6);
		// Reopening the dialog must preselect the stored language.
		assertTrue(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglanguageRadioButton4)).isChecked());
		chooseLanguage(activity, R.id.dialoglanguageRadioButton1);
		// Choosing radio button 1 removes the language key instead of storing a value.
		assertFalse(prefs.contains("language"));
	}

	@Test
	public void showAndPercentageRowsFlipValueAndSummary() throws Exception {
		SettingActivity activity = open();
		// The show key is unset, so the screen starts with the on summary; the first click
		// therefore writes false.
		assertEquals(Host.app().getString(R.string.setting_show_summary_on), text(activity, R.id.activitysettingTextView2));
		click(activity, R.id.activitysettingRelativeLayout7);
		assertFalse(prefs.getBoolean("show", true));
		assertFalse(checked(activity, R.id.activitysettingCheckBox5));
		assertEquals(Host.app().getString(R.string.setting_show_summary_off), text(activity, R.id.activitysettingTextView2));
		click(activity, R.id.activitysettingRelativeLayout7);
		assertTrue(prefs.getBoolean("show", false));

		// Percentage is also unset, so the first click writes false and shows the off summary, and
		// the second restores true with the on summary.
		click(activity, R.id.activitysettingRelativeLayout8);
		assertFalse(prefs.getBoolean("percentage", true));
		assertEquals(Host.app().getString(R.string.setting_percentage_summary_off), text(activity, R.id.activitysettingTextView3));
		click(activity, R.id.activitysettingRelativeLayout8);
		assertTrue(prefs.getBoolean("percentage", false));
		assertEquals(Host.app().getString(R.string.setting_percentage_summary_on), text(activity, R.id.activitysettingTextView3));
	}

	@Test
	public void systemEqualizerRowOpensMusicFxOrTellsItIsMissing() throws Exception {
		SettingActivity activity = open();
		// With no equalizer package installed, the click only shows a snackbar and starts nothing.
		click(activity, R.id.activitysettingRelativeLayout9);
		assertEquals(Host.app().getString(R.string.snack_message_equalizer), Host.snackbar(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		installPackage("com.android.musicfx");
		ComponentName panel = new ComponentName("com.android.musicfx", "com.android.musicfx.Panel");
		IntentFilter filter = new IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
		// The DEFAULT category is needed because the resolve check below uses MATCH_DEFAULT_ONLY.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(panel);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(panel, filter);
		// With activity checking on, starting an intent that nothing resolves to fails, so a
		// recorded start here also proves it resolved to the panel.
		shadowOf(Host.app()).checkActivities(true);
		click(activity, R.id.activitysettingRelativeLayout9);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.musicfx", opened.getPackage());
		assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, opened.getAction());
		assertEquals(panel.getClassName(), Host.app().getPackageManager().resolveActivity(opened, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	@Test
	public void notificationSwitchCancelsAllAndRepostsPerRow() throws Exception {
		// With lock and equalizer on, opening the screen posts two notifications.
		prefs.edit().putBoolean("lock", true).putBoolean("equalizer", true).commit();
		SettingActivity activity = open();
		assertEquals(2, notifications.size());

		click(activity, R.id.activitysettingRelativeLayout10);
		assertFalse(prefs.getBoolean("notification", true));
		// Turning notification off cancels both notifications, whatever the per-row settings are.
		assertEquals(0, notifications.size());
		assertEquals(0.5f, activity.findViewById(R.id.activitysettingRelativeLayout11).getAlpha(), 0);
		// Row 11 is dimmed, so this click is ignored: the box stays checked and n_lock is not set
		// to false.
		click(activity, R.id.activitysettingRelativeLayout11);
		assertTrue(checked(activity, R.id.activitysettingCheckBox7));
		assertTrue(prefs.getBoolean("n_lock", true));

		click(activity, R.id.activitysettingRelativeLayout10);
		assertTrue(prefs.getBoolean("notification", false));
		// Turning notification back on reposts both notifications.
		assertEquals(2, notifications.size());
		assertEquals(1f, activity.findViewById(R.id.activitysettingRelativeLayout12).getAlpha(), 0);

		click(activity, R.id.activitysettingRelativeLayout11);
		assertFalse(prefs.getBoolean("n_lock", true));
		// Row 11 now works: setting n_lock false cancels notification 0, and row 12 does the same
		// for notification 1.
		assertNull(notifications.getNotification(0));
		click(activity, R.id.activitysettingRelativeLayout12);
		assertFalse(prefs.getBoolean("n_equalizer", true));
		assertNull(notifications.getNotification(1));
		click(activity, R.id.activitysettingRelativeLayout12);
		assertTrue(prefs.getBoolean("n_equalizer", false));
		// Re-enabling n_equalizer reposts notification 1 with the equalizer text.
		assertEquals(Host.app().getString(R.string.notification_equalizer), shadowOf(notifications.getNotification(1)).getContentText());
	}

	@Test
	public void linkRowsAndMenuOpenTheirTargets() throws Exception {
		SettingActivity activity = open();
		click(activity, R.id.activitysettingRelativeLayout13);
		assertEquals("http://images.example/app/image1", shadowOf(activity).getNextStartedActivity().getDataString());
		click(activity, R.id.activitysettingRelativeLayout14);
		assertEquals("http://images.example/app/image2", shadowOf(activity).getNextStartedActivity().getDataString());

		// The developer item shows a snackbar until its package is installed and then starts an
		// intent aimed at that package.
		shadowOf(activity).clickMenuItem(R.id.menu_developer);
		assertEquals(Host.app().getString(R.string.snack_message_qq), Host.snackbar(activity));
		installPackage("com.tencent.mobileqq");
		shadowOf(activity).clickMenuItem(R.id.menu_developer);
		assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivity().getPackage());

		// Without its package installed, the rate item starts nothing.
		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertNull(shadowOf(activity).getNextStartedActivity());
		installPackage("com.coolapk.market");
		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertEquals("com.coolapk.market", shadowOf(activity).getNextStartedActivity().getPackage());

		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@volumeapp.example", mail.getDataString());

		// Share is tapped through the toolbar action rather than clickMenuItem; the chooser wraps
		// a send intent whose text begins with the app summary and a newline.
		Host.tapAction(activity, R.id.activitysettingToolbar, R.string.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(Host.app().getString(R.string.app_summary) + "\n"));

		shadowOf(activity).clickMenuItem(R.id.menu_changelog);
		assertEquals(Host.app().getString(R.string.dialog_changelog), dialogMessage());
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		assertEquals(Host.app().getString(R.string.dialog_help), dialogMessage());

		// The home button finishes the activity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
