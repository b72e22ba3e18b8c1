/*
 * Starts EqualizerServer and LockerServer with Robolectric service controllers and checks what
 * they do to audio. For EqualizerServer, the audio effects it keeps in fields are read by
 * reflection to see which are enabled, what levels they took from the shared preferences and when
 * they are released. For LockerServer, streams are moved directly and a volume-changed broadcast
 * is sent, to see which locked stream it restores on each broadcast and that it unregisters when
 * destroyed.
 */
package com.normedor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** The effect that the started service created and keeps in the named field. */
	private static <T extends AudioEffect> T created(EqualizerServer server, String field, Class<T> type) throws Exception {
		// The field is looked up on EqualizerServer itself, and setAccessible lets it be read
		// whatever its access.
		Field effect = EqualizerServer.class.getDeclaredField(field);
		effect.setAccessible(true);
		return type.cast(effect.get(server));
	}

	/** Whether the effect was released: a released effect refuses every call. */
	private static boolean released(AudioEffect effect) {
		try {
			// Any call would do: a live effect answers whether enabled or not, so false means not
			// released.
			effect.getEnabled();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	private static EqualizerServer startEqualizerServer() {
		// Creates the service and delivers one start command with flags 0 and start id 1.
		return Robolectric.buildService(EqualizerServer.class).create().startCommand(0, 1).get();
	}

	@Test
	public void equalizerServerAppliesSavedLevelsAndSwitchesOffTheRest() throws Exception {
		// switch2 is off, so its saved bass boost of 500 must not be applied.
		Host.prefs().edit()
				.putBoolean("switch1", true).putInt("equalizer_0", 300).putInt("equalizer_3", -600)
				.putBoolean("switch2", false).putInt("bassboost", 500)
				.putBoolean("switch3", true).putInt("virtualizer", 700)
				.putBoolean("switch4", true).putInt("loudness", 1250).commit();
		EqualizerServer server = startEqualizerServer();

		Equalizer equalizer = created(server, "equalizer", Equalizer.class);
		assertTrue(equalizer.getEnabled());
		assertEquals(300, equalizer.getBandLevel((short) 0));
		assertEquals(-600, equalizer.getBandLevel((short) 3));
		BassBoost bassBoost = created(server, "bassBoost", BassBoost.class);
		assertFalse(bassBoost.getEnabled());
		// A switched-off effect keeps strength 0 rather than the saved value.
		assertEquals(0, bassBoost.getRoundedStrength());
		Virtualizer virtualizer = created(server, "virtualizer", Virtualizer.class);
		assertTrue(virtualizer.getEnabled());
		assertEquals(700, virtualizer.getRoundedStrength());
		LoudnessEnhancer loudness = created(server, "loudness", LoudnessEnhancer.class);
		assertTrue(loudness.getEnabled());
		// The saved loudness of 1250 becomes the target gain.
		assertEquals(1250f, loudness.getTargetGain(), 0);
	}

	@Test
	public void equalizerServerSwitchesOffWhatIsNotSaved() throws Exception {
		// With no preferences saved, the three effects checked here are off.
		EqualizerServer server = startEqualizerServer();
		assertFalse(created(server, "equalizer", Equalizer.class).getEnabled());
		assertFalse(created(server, "virtualizer", Virtualizer.class).getEnabled());
		assertFalse(created(server, "loudness", LoudnessEnhancer.class).getEnabled());
	}

	@Test
	public void equalizerServerReleasesTheEffectsOfAnEarlierStartAndWhenStopped() throws Exception {
		ServiceController<EqualizerServer> controller = Robolectric.buildService(EqualizerServer.class).create().startCommand(0, 1);
		Equalizer first = created(controller.get(), "equalizer", Equalizer.class);
		LoudnessEnhancer firstLoudness = created(controller.get(), "loudness", LoudnessEnhancer.class);
		// A second start command releases the equalizer and loudness effects of the first; the
		// virtualizer read afterwards is live.
		controller.startCommand(0, 2);
		assertTrue(released(first));
		assertTrue(released(firstLoudness));
		Virtualizer virtualizer = created(controller.get(), "virtualizer", Virtualizer.class);
		assertFalse(released(virtualizer));

		// Destroying the service releases the effects it still holds.
		controller.destroy();
		assertTrue(released(virtualizer));
		assertTrue(released(created(controller.get(), "bassBoost", BassBoost.class)));
	}

	@Test
	public void lockerServerPutsBackTheFirstLockedStreamThatMoved() {
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// The same levels as in MainActivityTest, with music left unlocked.
		shadowOf(audio).setStreamMaxVolume(7);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
		Host.prefs().edit().putBoolean("l_music", false).commit();
		// Started twice, yet only one receiver is registered for the volume broadcast.
		ServiceController<LockerServer> locker = Robolectric.buildService(LockerServer.class).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, shadowOf(Host.app()).getReceiversForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION")).size());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		// Ring moved from 5 to 1 and is restored; music moved too but is unlocked, so it stays at
		// 6.
		volumeChanged();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		// Two locked streams moved, but one broadcast restores only alarm; voice call needs a
		// second broadcast.
		volumeChanged();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		volumeChanged();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		locker.destroy();
		// Destroying the service unregisters its receiver.
		assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION")));
	}

	private static void volumeChanged() {
		Host.app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		// Idle so the receiver runs before the caller asserts.
		Host.idle();
	}
}
