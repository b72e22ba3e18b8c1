/*
 * Drives the equalizer screen under Robolectric, opened through the main screen's menu, and checks
 * what it shows, what it saves to the shared preferences and which services it starts. The
 * DeviceEqualizer shadow fixes the band level range and centre frequencies that the screen reads,
 * so bar maxima and frequency labels are predictable. Each test writes preferences before opening,
 * because the screen reads them when it starts. open() clears the started-service record, so each
 * later assertion sees only the starts caused by the action under test. The keyboard tests go
 * through the toolbar action, the dialog and the snackbar helpers in Host.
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

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerActivityTest.DeviceEqualizer.class)
public class EqualizerActivityTest {

	/** A device's equalizer: -1500..1500 mB on bands at 60 Hz, 230 Hz, 910 Hz, 3.6 kHz and 14 kHz. */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		/**
		 * Centre frequencies in milliHertz, as Equalizer.getCenterFreq reports them, indexed by
		 * band 0 to 4; the screen labels 60000 as "60" and 3600000 as "3.6k". A band index outside
		 * 0..4 throws.
		 */
		private static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};

		@Implementation
		protected short[] getBandLevelRange() {
			// A span of 3000 mB, which the screen turns into a band bar max of 3000 with progress
			// = level + 1500, so a level of 300 mB shows as 1800.
			return new short[] {-1500, 1500};
		}

		@Implementation
		protected int getCenterFreq(short band) {
			return CENTRES[band];
		}
	}

	/**
	 * The four effect switches: the first governs the five band bars, the others bass boost,
	 * virtualizer and loudness in that order.
	 */
	private static final int[] SWITCHES = {R.id.activityequalizerSwitch1, R.id.activityequalizerSwitch2,
			R.id.activityequalizerSwitch3, R.id.activityequalizerSwitch4};
	/**
	 * Bars 0 to 4 are the bands, 5 bass boost, 6 virtualizer and 7 loudness, matching the keys
	 * equalizer_0..4, bassboost, virtualizer and loudness.
	 */
	private static final int[] BARS = {R.id.activityequalizerSeekBar1, R.id.activityequalizerSeekBar2,
			R.id.activityequalizerSeekBar3, R.id.activityequalizerSeekBar4, R.id.activityequalizerSeekBar5,
			R.id.activityequalizerSeekBar6, R.id.activityequalizerSeekBar7, R.id.activityequalizerSeekBar8};

	private SharedPreferences prefs;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		prefs = Host.prefs();
		notifications = Host.notifications();
	}

	private EqualizerActivity open() throws Exception {
		EqualizerActivity activity = Host.open(R.id.menu_equalizer, EqualizerActivity.class);
		// Drops whatever the main screen started on launch, so nextStartedService returns only
		// starts from the equalizer screen.
		shadowOf(Host.app()).clearStartedServices();
		return activity;
	}

	private static String nextStartedService() {
		// Takes and removes the oldest recorded start, so each call moves on; null once all are
		// consumed.
		Intent intent = shadowOf(Host.app()).getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void startShowsSavedSwitchesLevelsAndLabels() throws Exception {
		prefs.edit().putBoolean("switch1", true).putBoolean("switch4", true).putInt("equalizer_0", 300)
				.putInt("equalizer_1", -300).putInt("bassboost", 455).putInt("loudness", 1250).commit();
		EqualizerActivity activity = open();
		// Band levels are millibels shown as whole dB: 300 becomes +3dB, -300 becomes -3dB, and an
		// unsaved band shows 0dB.
		assertEquals("+3dB", text(activity, R.id.activityequalizerTextView2));
		assertEquals("-3dB", text(activity, R.id.activityequalizerTextView3));
		assertEquals("0dB", text(activity, R.id.activityequalizerTextView4));
		// Labels come from DeviceEqualizer's centres: 60000 mHz shows as 60, 3600000 as 3.6k and
		// 14000000 as 14k.
		assertEquals("60", text(activity, R.id.activityequalizerTextView7));
		assertEquals("3.6k", text(activity, R.id.activityequalizerTextView10));
		assertEquals("14k", text(activity, R.id.activityequalizerTextView11));
		// Bass boost 455 shows as +45.5% (value / 10), the unsaved virtualizer as +0.0%, and
		// loudness 1250 as +12.5dB (value / 100).
		assertEquals("+45.5%", text(activity, R.id.activityequalizerTextView13));
		assertEquals("+0.0%", text(activity, R.id.activityequalizerTextView15));
		assertEquals("+12.5dB", text(activity, R.id.activityequalizerTextView17));
		// Band progress is level + 1500, so 300 gives 1800 and -300 gives 1200; bass boost
		// progress equals its saved value, and loudness progress is value + 5000, so 1250 gives
		// 6250.
		assertEquals(3000, bar(activity, BARS[0]).getMax());
		assertEquals(1800, bar(activity, BARS[0]).getProgress());
		assertEquals(1200, bar(activity, BARS[1]).getProgress());
		assertEquals(455, bar(activity, BARS[5]).getProgress());
		assertEquals(6250, bar(activity, BARS[7]).getProgress());
		assertTrue(checked(activity, SWITCHES[0]));
		// switch1 enables all five band bars, including the last; switch2 and switch3 are off, so
		// bars 5 and 6 stay disabled.
		assertTrue(bar(activity, BARS[4]).isEnabled());
		assertFalse(bar(activity, BARS[5]).isEnabled());
		assertFalse(bar(activity, BARS[6]).isEnabled());
		assertTrue(bar(activity, BARS[7]).isEnabled());
	}

	@Test
	public void eachSwitchEnablesItsBarsSavesAndStartsTheServer() throws Exception {
		EqualizerActivity activity = open();
		// The index in BARS of the first bar each switch governs.
		int[] firstBar = {0, 5, 6, 7};
		for (int i = 0; i < 4; i++) {
			CompoundButton effect = (CompoundButton) activity.findViewById(SWITCHES[i]);
			effect.performClick();
			assertTrue(bar(activity, BARS[firstBar[i]]).isEnabled());
			assertTrue(prefs.getBoolean("switch" + (i + 1), false));
			// equalizer stays true while at least one switch is on; turning one on also starts
			// EqualizerServer and posts notification 1.
			assertTrue(prefs.getBoolean("equalizer", false));
			assertEquals(EqualizerServer.class.getName(), nextStartedService());
			assertEquals(Host.app().getString(R.string.notification_equalizer), shadowOf(notifications.getNotification(1)).getContentText());

			// Turning the switch off starts EqualizerServer again rather than stopping it, and
			// with no switch left on clears equalizer and removes notification 1.
			effect.performClick();
			assertFalse(bar(activity, BARS[firstBar[i]]).isEnabled());
			assertFalse(prefs.getBoolean("switch" + (i + 1), true));
			assertFalse(prefs.getBoolean("equalizer", true));
			assertEquals(EqualizerServer.class.getName(), nextStartedService());
			assertNull(notifications.getNotification(1));
		}

		// switch1 on, switch4 on, switch1 off: the band bars disable, but loudness keeps equalizer
		// true and the notification stays.
		activity.findViewById(SWITCHES[0]).performClick();
		activity.findViewById(SWITCHES[3]).performClick();
		activity.findViewById(SWITCHES[0]).performClick();
		assertFalse(bar(activity, BARS[4]).isEnabled());
		assertTrue(prefs.getBoolean("equalizer", false));
		assertTrue(notifications.getNotification(1) != null);
	}

	@Test
	public void eachBarSavesItsLevelAndStartsTheServer() throws Exception {
		EqualizerActivity activity = open();
		for (int band = 0; band < 5; band++) {
			// Progress 1800 + 100 × band maps back to a saved level of 300 + 100 × band, i.e.
			// progress - 1500.
			bar(activity, BARS[band]).setProgress(1800 + band * 100);
			assertEquals(300 + band * 100, prefs.getInt("equalizer_" + band, 0));
			assertEquals(EqualizerServer.class.getName(), nextStartedService());
		}
		// Bass boost and virtualizer save their progress as it is; loudness saves progress - 5000,
		// so 3000 becomes -2000.
		bar(activity, BARS[5]).setProgress(455);
		assertEquals(455, prefs.getInt("bassboost", 0));
		bar(activity, BARS[6]).setProgress(700);
		assertEquals(700, prefs.getInt("virtualizer", 0));
		bar(activity, BARS[7]).setProgress(3000);
		assertEquals(-2000, prefs.getInt("loudness", 0));
		// The loop consumed five starts; three remain, one for each of the last three bars.
		assertEquals(3, shadowOf(Host.app()).getAllStartedServices().size());
		Host.idle();
	}

	/**
	 * Opens the keyboard dialog from the toolbar, types, confirms and idles, so the bar,
	 * preferences or snackbar are settled before the caller asserts.
	 */
	private void typeLoudness(EqualizerActivity activity, String typed) {
		Host.tapAction(activity, R.id.activityequalizerToolbar, R.string.menu_keyboard);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialogkeyboardEditText)).setText(typed);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void keyboardSetsLoudnessAndRejectsBadEntries() throws Exception {
		prefs.edit().putBoolean("switch4", true).putInt("loudness", -500).commit();
		EqualizerActivity activity = open();
		Host.tapAction(activity, R.id.activityequalizerToolbar, R.string.menu_keyboard);
		// The dialog opens pre-filled with the current loudness in dB to one decimal: -500 / 100 =
		// -5.0.
		assertEquals("-5.0", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialogkeyboardEditText)).getText().toString());

		// Empty input gives the error snackbar; ".", "-" and "60" each leave the bar at 4500 (-500
		// + 5000) and the saved -500.
		typeLoudness(activity, "");
		assertEquals(Host.app().getString(R.string.snack_message_error), Host.snackbar(activity));
		typeLoudness(activity, ".");
		assertEquals(4500, bar(activity, BARS[7]).getProgress());
		typeLoudness(activity, "-");
		assertEquals(4500, bar(activity, BARS[7]).getProgress());
		typeLoudness(activity, "60");
		assertEquals(4500, bar(activity, BARS[7]).getProgress());
		assertEquals(-500, prefs.getInt("loudness", 0));

		// The typed dB times 100 is saved and the bar moves to that plus 5000: 12.5 gives 1250 and
		// 6250, 7.7 gives 770 and 5770.
		typeLoudness(activity, "12.5");
		assertEquals(6250, bar(activity, BARS[7]).getProgress());
		assertEquals(1250, prefs.getInt("loudness", 0));
		typeLoudness(activity, "7.7");
		assertEquals(5770, bar(activity, BARS[7]).getProgress());
		assertEquals(770, prefs.getInt("loudness", 0));
	}

	@Test
	public void keyboardOutOfRangeGivesItsOwnMessage() throws Exception {
		prefs.edit().putBoolean("switch4", true).commit();
		EqualizerActivity activity = open();
		// -60 brings snack_message_empty rather than the error message that empty input gets.
		typeLoudness(activity, "-60");
		assertEquals(Host.app().getString(R.string.snack_message_empty), Host.snackbar(activity));
	}

	@Test
	public void keyboardTurnsLoudnessOnFirst() throws Exception {
		EqualizerActivity activity = open();
		// With switch4 off, a valid entry turns loudness on, saves switch4 and enables its bar as
		// well as applying the value: 33.3 gives 3330 and 8330.
		typeLoudness(activity, "33.3");
		assertTrue(checked(activity, SWITCHES[3]));
		assertTrue(prefs.getBoolean("switch4", false));
		assertTrue(bar(activity, BARS[7]).isEnabled());
		assertEquals(8330, bar(activity, BARS[7]).getProgress());
		assertEquals(3330, prefs.getInt("loudness", 0));
	}

	@Test
	public void keyboardWithLoudnessOffRejectsALoneMinus() throws Exception {
		EqualizerActivity activity = open();
		// With loudness off, a lone minus gives the error snackbar and the bar stays at 5000, the
		// position for loudness 0.
		typeLoudness(activity, "-");
		assertEquals(Host.app().getString(R.string.snack_message_error), Host.snackbar(activity));
		assertEquals(5000, bar(activity, BARS[7]).getProgress());
	}

	@Test
	public void resetPutsEveryBarBackAndRestartsTheScreen() throws Exception {
		// Non-zero values on several bars, so the reset has something to clear.
		prefs.edit().putInt("equalizer_0", 300).putInt("equalizer_4", -600).putInt("bassboost", 455)
				.putInt("virtualizer", 700).putInt("loudness", 1250).commit();
		EqualizerActivity activity = open();
		// Reset zeroes every saved level, moves the band bars to 1500 and loudness to 5000, then
		// finishes the screen and starts it again without animation.
		Host.tapAction(activity, R.id.activityequalizerToolbar, R.string.menu_reset);
		for (int band = 0; band < 5; band++) {
			assertEquals(1500, bar(activity, BARS[band]).getProgress());
			assertEquals(0, prefs.getInt("equalizer_" + band, 0));
		}
		assertEquals(0, prefs.getInt("bassboost", 1));
		assertEquals(0, prefs.getInt("virtualizer", 1));
		assertEquals(0, prefs.getInt("loudness", 1));
		assertEquals(5000, bar(activity, BARS[7]).getProgress());
		assertTrue(activity.isFinishing());
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(EqualizerActivity.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
	}

	@Test
	public void upClosesTheScreen() throws Exception {
		EqualizerActivity activity = open();
		// android.R.id.home is the toolbar's up action.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
