/*
 * Holds the ring, music, alarm and voice call volumes at the levels they had when the service was
 * last started. Each start records those four volumes as baselines and registers a receiver for
 * volume change broadcasts, once only. On each broadcast the receiver reads the current volumes
 * and four lock switches from preferences, then sets the first locked stream that differs back to
 * its baseline. onDestroy unregisters the receiver.
 */
package com.normedor.manager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;

public class LockerServer extends Service {
	private AudioManager audioManager;
	
	
	/**
	 * Baselines read in onStart; a later start overwrites them with the volumes of that moment,
	 * which then become the locked levels.
	 */
	private int ringVolume;
	private int musicVolume;
	private int alarmVolume;
	private int callVolume;
	/**
	 * Volumes read again on each broadcast and compared with the baselines.
	 */
	private int currentRingVolume;
	private int currentMusicVolume;
	private int currentAlarmVolume;
	private int currentCallVolume;
	
	private boolean ringLock;
	private boolean musicLock;
	private boolean alarmLock;
	private boolean callLock;
	
	private SharedPreferences settings;
	
	private VolumeReceiver receiver;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		
		// The receiver is registered only after the baselines are read, so the first broadcast can
		// already compare against them. A later start keeps the one receiver of the first.
		volumeRegisterReceiver();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void volumeRegisterReceiver() {
		// A non-null receiver means a previous start already registered it, so repeated starts
		// never register a second one.
		if (receiver != null) {
			return;
		}
		receiver = new VolumeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(receiver, filter);
	}
	
	private class VolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				currentRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				currentMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				currentAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				currentCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				
				settings = getSharedPreferences("", MODE_PRIVATE);
				// A lock switch missing from preferences counts as on, so each stream is held
				// unless its switch is saved as false.
				ringLock = settings.getBoolean("l_ring", true);
				musicLock = settings.getBoolean("l_music", true);
				alarmLock = settings.getBoolean("l_alarm", true);
				callLock = settings.getBoolean("l_call", true);
				
				// Restore the volume captured at start for the first locked stream that changed
				if(ringLock && currentRingVolume != ringVolume) {
					// Flag 0 shows no volume UI and plays no sound. Only one stream is reset per
					// broadcast, so other changed streams stay as they are until a later
					// broadcast.
					audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
				} else if(musicLock && currentMusicVolume != musicVolume) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
				} else if(alarmLock && currentAlarmVolume != alarmVolume) {
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
				} else if(callLock && currentCallVolume != callVolume) {
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, callVolume, 0);
				}
			}
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that comes with no start, when nothing was registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
