/*
 * Runs the main volume screen under Robolectric against a shadow AudioManager whose streams all
 * have seven steps, and checks level labels, bars, mode buttons, menus, dialogs, notifications and
 * the services started with the screen. Every start goes through Host.launch, so preferences
 * written before a start are what that start reads, while audio levels set in setUp carry across
 * all starts in one test. DeviceAudioManager makes adjustVolume actually move the music stream for
 * the volume-key test, and CountingMainActivity counts finish() calls for the back-button tests,
 * which advance the main looper's clock by fixed amounts.
 */
package com.normedor.manager;

import static com.normedor.manager.Host.bar;
import static com.normedor.manager.Host.checked;
import static com.normedor.manager.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A device's volume keys: adjustVolume moves the music stream one step. */
	@Implements(AudioManager.class)
	public static class DeviceAudioManager extends ShadowAudioManager {
		/**
		 * Flags of the latest adjustVolume call; static, so it keeps its value across activities
		 * within a test, and reads -1 until a call sets it.
		 */
		static int lastFlags = -1;

		@Implementation
		protected void adjustVolume(int direction, int flags) {
			lastFlags = flags;
			// direction is AudioManager.ADJUST_RAISE (1) or ADJUST_LOWER (-1), so adding it moves
			// music one step, for example 3 to 4.
			setStreamVolume(AudioManager.STREAM_MUSIC, getStreamVolume(AudioManager.STREAM_MUSIC) + direction, flags);
		}
	}

	/** Counts finish() calls, as the signature check has already marked the screen finishing. */
	public static class CountingMainActivity extends MainActivity {
		/**
		 * startCounting checks this is already 1 right after setup, so an exit shows up as 2.
		 */
		int finishes;

		@Override
		public void finish() {
			finishes++;
			super.finish();
		}
	}

	private SharedPreferences prefs;
	private AudioManager audio;

	@Before
	public void setUp() {
		prefs = Host.prefs();
		audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// Sets the max of every stream to 7, so each level reads as n/7.
		shadowOf(audio).setStreamMaxVolume(7);
		// Ring 5, music 3, alarm 2, voice call 4: the levels every test starts from and that the
		// mute undo must restore.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
	}

	private MainActivity start() throws Exception {
		return (MainActivity) Host.launch().get();
	}

	private static String started(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void startShowsLevelsAsPercentOrSteps() throws Exception {
		MainActivity activity = start();
		// Percentages truncate: 5/7 = 71.4 gives 71%, 3/7 = 42.9 gives 42%, 2/7 = 28.6 gives 28%,
		// 4/7 = 57.1 gives 57%.
		assertEquals("71%", text(activity, R.id.activitymainTextView2));
		assertEquals("42%", text(activity, R.id.activitymainTextView4));
		assertEquals("28%", text(activity, R.id.activitymainTextView6));
		assertEquals("57%", text(activity, R.id.activitymainTextView8));
		// The ring bar's progress is the stream level and its max the stream's seven steps.
		assertEquals(5, bar(activity, R.id.activitymainSeekBar1).getProgress());
		assertEquals(7, bar(activity, R.id.activitymainSeekBar1).getMax());
		assertTrue(checked(activity, R.id.activitymainRadioButton1));

		// percentage false switches the labels to level/max, and MODE_IN_CALL selects the third
		// mode button on the next start.
		prefs.edit().putBoolean("percentage", false).commit();
		audio.setMode(AudioManager.MODE_IN_CALL);
		activity = start();
		assertEquals("5/7", text(activity, R.id.activitymainTextView2));
		assertEquals("4/7", text(activity, R.id.activitymainTextView8));
		assertTrue(checked(activity, R.id.activitymainRadioButton3));
		assertFalse(checked(activity, R.id.activitymainRadioButton1));
	}

	@Test
	public void changelogShowsOncePerVersionCode() throws Exception {
		start();
		// The first start shows the changelog and saves version 1; the second finds it saved and
		// shows no dialog, so the shown count stays 1.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Host.app().getString(R.string.dialog_changelog), dialogText(dialog, R.id.dialogmessageTextView));
		assertEquals(1, prefs.getInt("version", 0));

		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	private static String dialogText(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void startFollowsSavedLockEqualizerAndNotifications() throws Exception {
		ShadowNotificationManager notifications = Host.notifications();
		// lock on starts LockerServer and posts notification 0; equalizer off stops
		// EqualizerServer.
		prefs.edit().putBoolean("lock", true).putBoolean("equalizer", false).commit();
		start();
		assertEquals(LockerServer.class.getName(), started(shadowOf(Host.app()).getNextStartedService()));
		assertEquals(EqualizerServer.class.getName(), started(shadowOf(Host.app()).getNextStoppedService()));
		assertEquals(Host.app().getString(R.string.notification_lock),
				shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
		assertEquals(1, notifications.size());

		// Swapping both starts EqualizerServer, removes notification 0 and posts notification 1.
		prefs.edit().putBoolean("lock", false).putBoolean("equalizer", true).commit();
		shadowOf(Host.app()).clearStartedServices();
		start();
		assertEquals(EqualizerServer.class.getName(), started(shadowOf(Host.app()).getNextStartedService()));
		assertNull(notifications.getNotification(0));
		assertEquals(Host.app().getString(R.string.notification_equalizer),
				shadowOf(notifications.getNotification(1)).getContentText());

		// n_equalizer false hides only the equalizer notification.
		prefs.edit().putBoolean("n_equalizer", false).commit();
		start();
		assertNull(notifications.getNotification(1));

		// n_equalizer is still false from before, and notification false keeps the lock
		// notification away, so none is active.
		prefs.edit().putBoolean("lock", true).putBoolean("notification", false).commit();
		start();
		assertEquals(0, notifications.size());
	}

	@Test
	public void barMovesItsStreamAndLockedBarSnapsBack() throws Exception {
		// Lock on with l_music false locks every stream but music.
		prefs.edit().putBoolean("lock", true).putBoolean("l_music", false).commit();
		MainActivity activity = start();

		// Music is unlocked, so it follows the bar: 6/7 = 85.7 shows as 85%.
		bar(activity, R.id.activitymainSeekBar2).setProgress(6);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("85%", text(activity, R.id.activitymainTextView4));

		// Ring is locked: the stream stays at 5 and the bar snaps back to 5.
		bar(activity, R.id.activitymainSeekBar1).setProgress(2);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(5, bar(activity, R.id.activitymainSeekBar1).getProgress());
		assertEquals("71%", text(activity, R.id.activitymainTextView2));
	}

	@Test
	@Config(shadows = DeviceAudioManager.class)
	public void volumeKeysMoveTheStreamAndTheBarsFollow() throws Exception {
		// show false makes the volume keys pass flag 0 to adjustVolume.
		prefs.edit().putBoolean("show", false).commit();
		MainActivity activity = start();

		// onKeyDown returns true, consuming the key, and goes through adjustVolume: music 3
		// becomes 4, shown as 57%.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(4, bar(activity, R.id.activitymainSeekBar2).getProgress());
		assertEquals("57%", text(activity, R.id.activitymainTextView4));
		assertEquals(0, DeviceAudioManager.lastFlags);

		// Music is 4 from the first half, since audio state persists within the test; volume down
		// brings it to 3, and show true passes FLAG_SHOW_UI.
		prefs.edit().putBoolean("show", true).commit();
		activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(3, bar(activity, R.id.activitymainSeekBar2).getProgress());
		assertEquals(AudioManager.FLAG_SHOW_UI, DeviceAudioManager.lastFlags);
	}

	@Test
	public void modeButtonsSetTheAudioMode() throws Exception {
		// With a wired headset in, the second mode button selects MODE_IN_COMMUNICATION and turns
		// the speakerphone on.
		audio.setWiredHeadsetOn(true);
		MainActivity activity = start();

		activity.findViewById(R.id.activitymainRadioButton2).performClick();
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());
		// The mode buttons are exclusive: selecting one unchecks the one before.
		assertFalse(checked(activity, R.id.activitymainRadioButton1));

		activity.findViewById(R.id.activitymainRadioButton3).performClick();
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertFalse(checked(activity, R.id.activitymainRadioButton2));

		activity.findViewById(R.id.activitymainRadioButton1).performClick();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(checked(activity, R.id.activitymainRadioButton3));
	}

	@Test
	public void headsetBroadcastRefreshesBarsModeAndLabel() throws Exception {
		ActivityController<? extends Activity> controller = Host.launch();
		MainActivity activity = (MainActivity) controller.get();
		// In-call mode is set first so the headset broadcast has a mode to reset.
		activity.findViewById(R.id.activitymainRadioButton3).performClick();

		audio.setWiredHeadsetOn(true);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// Robolectric delivers broadcasts through the main looper, so idle before asserting; the
		// receiver rereads levels, sets MODE_NORMAL and checks the first button.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
		Host.idle();
		assertEquals(1, bar(activity, R.id.activitymainSeekBar2).getProgress());
		assertEquals("14%", text(activity, R.id.activitymainTextView4));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertTrue(checked(activity, R.id.activitymainRadioButton1));
		// With a headset in, the second button reads mode_speaker; unplugged it reads
		// mode_in_communication.
		assertEquals(Host.app().getString(R.string.mode_speaker), text(activity, R.id.activitymainRadioButton2));

		audio.setWiredHeadsetOn(false);
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
		Host.idle();
		assertEquals(Host.app().getString(R.string.mode_in_communication), text(activity, R.id.activitymainRadioButton2));

		// Destroying the screen unregisters the headset receiver.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
	}

	@Test
	public void muteSilencesAllStreamsAndUndoRestoresEach() throws Exception {
		MainActivity activity = start();
		// Mute sets all four streams to 0 and offers an undo in the snackbar.
		Host.tapAction(activity, R.id.activitymainToolbar, R.string.menu_mute);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(0, bar(activity, R.id.activitymainSeekBar1).getProgress());
		assertEquals(Host.app().getString(R.string.snack_message_mute), Host.snackbar(activity));

		// Undo restores each stream to its own earlier level: 5, 3, 2 and 4.
		Host.clickSnackbarAction(activity);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(3, bar(activity, R.id.activitymainSeekBar2).getProgress());
	}

	@Test
	public void chosenThemeIsSavedAndTheScreenComesBackInIt() throws Exception {
		MainActivity activity = start();
		Host.tapAction(activity, R.id.activitymainToolbar, R.string.menu_theme);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first theme button is checked when no theme is saved.
		assertTrue(((CompoundButton) dialog.findViewById(R.id.dialogthemeRadioButton1)).isChecked());
		dialog.findViewById(R.id.dialogthemeRadioButton2).performClick();
		// The negative button saves nothing and does not restart, so appTheme keeps its default
		// and no activity starts.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("", prefs.getString("appTheme", ""));
		assertNull(shadowOf(activity).getNextStartedActivity());

		Host.tapAction(activity, R.id.activitymainToolbar, R.string.menu_theme);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogthemeRadioButton2).performClick();
		assertFalse(((CompoundButton) dialog.findViewById(R.id.dialogthemeRadioButton1)).isChecked());
		// The positive button saves the second choice as green and restarts MainActivity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("green", prefs.getString("appTheme", ""));
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started(again));

		// Building the restarted screen from that intent shows the saved colour on the toolbar
		// background and the status bar.
		MainActivity themed = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		int green = Host.app().getResources().getColor(R.color.color_green);
		assertEquals(green, ((ColorDrawable) themed.findViewById(R.id.activitymainToolbar).getBackground()).getColor());
		assertEquals(green, themed.getWindow().getStatusBarColor());
	}

	@Test
	public void menuOpensEqualizerSettingsAndAbout() throws Exception {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.menu_equalizer);
		assertEquals(EqualizerActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));

		shadowOf(activity).clickMenuItem(R.id.menu_about);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The about text holds the version name on a line of its own.
		assertTrue(dialogText(dialog, R.id.dialogaboutTextView).contains("\nv1.0\n"));
	}

	private CountingMainActivity startCounting() {
		// Builds CountingMainActivity directly rather than through the launcher so finish() can be
		// counted; the certificate must be set first, as launch does.
		Host.giveCertificate();
		CountingMainActivity activity = Robolectric.buildActivity(CountingMainActivity.class).setup().get();
		assertEquals(1, activity.finishes);
		return activity;
	}

	@Test
	public void backTwiceWithinTheTimeExits() {
		CountingMainActivity activity = startCounting();
		// A first back press does not exit but shows snack_message_exit; a second press 2700 ms
		// later still exits.
		activity.onBackPressed();
		assertEquals(1, activity.finishes);
		ShadowLooper.idleMainLooper(2700, TimeUnit.MILLISECONDS);
		assertEquals(Host.app().getString(R.string.snack_message_exit), Host.snackbar(activity));
		activity.onBackPressed();
		assertEquals(2, activity.finishes);

		activity = startCounting();
		// Host.snackbar idles the looper so the snackbar is shown before its action is clicked;
		// the action exits just as a second press would.
		activity.onBackPressed();
		Host.snackbar(activity);
		Host.clickSnackbarAction(activity);
		assertEquals(2, activity.finishes);
	}

	@Test
	public void backAfterTheTimeOnlyPromptsAgain() {
		CountingMainActivity activity = startCounting();
		activity.onBackPressed();
		// By 2750 ms the window has closed, so this press only prompts again and opens a new
		// window; a press 100 ms later exits.
		ShadowLooper.idleMainLooper(2750, TimeUnit.MILLISECONDS);
		activity.onBackPressed();
		assertEquals(1, activity.finishes);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		activity.onBackPressed();
		assertEquals(2, activity.finishes);
	}

	@Test
	public void comingBackRereadsLockAndEqualizer() throws Exception {
		ActivityController<? extends Activity> controller = Host.launch();
		MainActivity activity = (MainActivity) controller.get();
		// Preferences change while the screen runs; the pause and restart cycle must reread them.
		prefs.edit().putBoolean("lock", true).putBoolean("equalizer", true).commit();
		shadowOf(Host.app()).clearStartedServices();
		controller.pause().stop().restart().resume();
		// On coming back, equalizer true starts EqualizerServer, and lock true now holds the ring
		// stream at 5.
		assertEquals(EqualizerServer.class.getName(), started(shadowOf(Host.app()).getNextStartedService()));
		bar(activity, R.id.activitymainSeekBar1).setProgress(1);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

		prefs.edit().putBoolean("equalizer", false).commit();
		// Drains the stopped-service record so the next assertion sees only the stop from this
		// resume.
		while (shadowOf(Host.app()).getNextStoppedService() != null) {
		}
		controller.pause().stop().restart().resume();
		assertEquals(EqualizerServer.class.getName(), started(shadowOf(Host.app()).getNextStoppedService()));
	}
}
