/*
 * Applies saved audio effect settings to the global output mix each time the service is started.
 * Each start reads four on/off switches and eight levels from the app's private preferences,
 * releases the effects of an earlier start, creates new effect instances, and then either enables
 * each effect with its saved level or resets and disables it. The effects stay in fields so
 * onDestroy can release them, and the service offers no binding.
 */
package com.normedor.manager;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.IBinder;

public class EqualizerServer extends Service {
	private SharedPreferences settings;
	
	private Equalizer equalizer;
	private BassBoost bassBoost;
	private Virtualizer virtualizer;
	private LoudnessEnhancer loudness;
	
	/**
	 * Saved gains for equalizer bands 0 to 4; each is cast to short when applied, so an int
	 * outside the short range wraps.
	 */
	private int  bandLevel0,  bandLevel1,  bandLevel2,  bandLevel3,  bandLevel4;
	private int  bassBoostLevel,  virtualizerStrength,  loudnessGain;
	private boolean equalizerEnabled, bassBoostEnabled, virtualizerEnabled, loudnessEnabled;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Every key falls back to off or zero, so a run with no saved settings takes each disabled
		// branch below.
		settings = getSharedPreferences("", MODE_PRIVATE);
		equalizerEnabled = settings.getBoolean("switch1", false);
		bassBoostEnabled = settings.getBoolean("switch2", false);
		virtualizerEnabled = settings.getBoolean("switch3", false);
		loudnessEnabled = settings.getBoolean("switch4", false);
		bandLevel0 = settings.getInt("equalizer_0", 0);
		bandLevel1 = settings.getInt("equalizer_1", 0);
		bandLevel2 = settings.getInt("equalizer_2", 0);
		bandLevel3 = settings.getInt("equalizer_3", 0);
		bandLevel4 = settings.getInt("equalizer_4", 0);
		bassBoostLevel = settings.getInt("bassboost", 0);
		virtualizerStrength = settings.getInt("virtualizer", 0);
		loudnessGain = settings.getInt("loudness", 0);
		
		// Effects attached to the global output mix (session 0). Those of an earlier start are
		// released first, and the new ones take control of the effects. LoudnessEnhancer exists
		// only from API 19; below it loudness stays null, and its try blocks below catch the calls.
		releaseEffects();
		equalizer = new Equalizer(0, 0);
		bassBoost = new BassBoost(0, 0);
		virtualizer = new Virtualizer(0, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			loudness = new LoudnessEnhancer(0);
		}
		
		if(equalizerEnabled){
			try{
				equalizer.setEnabled(true);
				// Enabling comes before the band levels; if one band level throws, the catch skips
				// the remaining bands and leaves the earlier ones set.
				equalizer.setBandLevel((short)0, (short)bandLevel0);
				equalizer.setBandLevel((short)1, (short)bandLevel1);
				equalizer.setBandLevel((short)2, (short)bandLevel2);
				equalizer.setBandLevel((short)3, (short)bandLevel3);
				equalizer.setBandLevel((short)4, (short)bandLevel4);
			} catch (Exception e) {
			}
		} else {
			try{
				// The disabled branch writes fixed levels and then turns the equalizer off,
				// ignoring any failure as the enabled branch does.
				equalizer.setBandLevel((short)0, (short)3);
				equalizer.setBandLevel((short)1, (short)0);
				equalizer.setBandLevel((short)2, (short)0);
				equalizer.setBandLevel((short)3, (short)0);
				equalizer.setBandLevel((short)4, (short)3);
				equalizer.setEnabled(false);
			} catch (Exception e) {
			}
		}
		
		if(bassBoostEnabled) {
			try{
				bassBoost.setEnabled(true);
				// BassBoost and Virtualizer take a strength from 0 to 1000, cast here to short.
				bassBoost.setStrength((short)bassBoostLevel);
			} catch (Exception e) {
			}
		} else {
			try{
				bassBoost.setStrength((short)0);
				bassBoost.setEnabled(false);
			} catch (Exception e) {
			}
		}
		
		if(virtualizerEnabled) {
			try{
				virtualizer.setEnabled(true);
				virtualizer.setStrength((short)virtualizerStrength);
			} catch (Exception e) {
			}
		} else {
			try{
				virtualizer.setStrength((short)0);
				virtualizer.setEnabled(false);
			} catch (Exception e) {
			}
		}
		
		if(loudnessEnabled) {
			try{
				loudness.setEnabled(true);
				// LoudnessEnhancer takes its target gain as an int in millibels, with no cast.
				loudness.setTargetGain(loudnessGain);
			} catch (Exception e) {
			}
		} else {
			try{
				loudness.setTargetGain(0);
				loudness.setEnabled(false);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseEffects();
	}
	
	/**
	 * The three effects created together are checked through equalizer alone; loudness is checked
	 * on its own because it stays null below API 19.
	 */
	private void releaseEffects() {
		if (equalizer != null) {
			equalizer.release();
			bassBoost.release();
			virtualizer.release();
		}
		if (loudness != null) {
			loudness.release();
		}
	}
	
   
}
