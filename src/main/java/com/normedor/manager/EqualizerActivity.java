/*
 * Shows and edits five equalizer bands plus bass boost, virtualizer and loudness gain, storing
 * every value in shared preferences and starting the EqualizerServer service after each change.
 * onCreate loads the stored values and applies theme and locale before inflating the layout. It
 * then creates its own Equalizer, BassBoost, Virtualizer and LoudnessEnhancer on audio session 0
 * and fills the switches, bars and labels before any listener is attached. After that, each switch
 * or bar listener writes its key with commit(), starts the service and, a millisecond later,
 * rereads the effect to refresh its label. The switch listeners also keep a combined "equalizer"
 * key and an ongoing notification in step with whether any switch is on. Two menu buttons let the
 * user type a loudness value in decibels or reset every bar, and reset restarts the activity so it
 * reloads everything from preferences.
 */
package com.normedor.manager;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Every view and effect field is filled in onCreate before any listener is attached, and the inner
 * listener classes read and write these fields directly, so they depend on onCreate having run to
 * the end.
 */
public class EqualizerActivity extends AppCompatActivity{
	
	/**
	 * @variable 
	 * settings:        SharedPreferences
	 * editor:          Editor
	 * appTheme:        theme
	 * language:        display language
	 * lock:            lock
	 * switchState1:    Switch1
	 * switchState2:    Switch2
	 * switchState3:    Switch3
	 * switchState4:    Switch4
	 * equalizer:       equalizer
	 * notification:    notification
	 * n_equalizer:     notification's equalizer
	 * equalizer_:      Equalizer
	 * bassBoost_:      BassBoost
	 * virtualizer_:    Virtualizer
	 * loudness_:       LoudnessEnhancer
	 * builder:         NotificationCompat.Builder
	 * notificationManager:  NotificationManager
	 * toolbar:         Toolbar
	 * tv1-tv17:        AppCompatTextView
	 * switch1-4:       SwitchCompat
	 * seekBar1-5:      MySeekBar 
	 * seekBar6-seekBar8: AppCompatSeekBar
	 * minEQLevel:  min
	 * maxEQLevel:  max	 
	 * equalizer0-equalizer4: band levels 0-4 
	 * bassBoost0: 0-1000
	 * virtualizer0: 0-1000
	 * loudness0: -5000 to 5000
	 */
	private SharedPreferences settings;
	/**
	 * One Editor taken in onCreate is reused by every listener, and each put is followed by
	 * commit(), so the value is written before startService is called.
	 */
	private Editor editor;
	private String appTheme;
	private String language;
	private Boolean lock;
	private Boolean switchState1;
	private Boolean switchState2;
	private Boolean switchState3;
	private Boolean switchState4;
	private Boolean equalizer;
	/**
	 * Read once in onCreate with a default of true; notificationEqualizer checks it together with
	 * n_equalizer, so a change stored elsewhere is seen only after this activity is created again.
	 */
	private Boolean notification;	
	private Boolean n_equalizer;
	private Equalizer equalizer_;
	private BassBoost bassBoost_;
	private Virtualizer virtualizer_;
	private LoudnessEnhancer loudness_;
	/**
	 * Rebuilt on each notificationEqualizer call that posts a notification.
	 */
	private NotificationCompat.Builder builder;
	private NotificationManager notificationManager;
	private Toolbar toolbar;
	private AppCompatTextView tv1;
	private AppCompatTextView tv2;
	private AppCompatTextView tv3;
	private AppCompatTextView tv4;
	private AppCompatTextView tv5;
	private AppCompatTextView tv6;
	private AppCompatTextView tv7;
	private AppCompatTextView tv8;
	private AppCompatTextView tv9;
	private AppCompatTextView tv10;
	private AppCompatTextView tv11;
	private AppCompatTextView tv12;
	private AppCompatTextView tv13;
	private AppCompatTextView tv14;
	private AppCompatTextView tv15;
	private AppCompatTextView tv16;
	private AppCompatTextView tv17;
	private SwitchCompat switch1;
	private SwitchCompat switch2;
	private SwitchCompat switch3;
	private SwitchCompat switch4;	
	private MySeekBar seekBar1;
	private MySeekBar seekBar2;
	private MySeekBar seekBar3;
	private MySeekBar seekBar4;
	private MySeekBar seekBar5;
	private AppCompatSeekBar seekBar6;
	private AppCompatSeekBar seekBar7;
	private AppCompatSeekBar seekBar8;
	/**
	 * Band level bounds in millibels from getBandLevelRange. Bar progress is level minus
	 * minEQLevel, so with a range of -1500 to 1500 a level of 0 sits at progress 1500 of 3000.
	 */
	private short minEQLevel;
	private short maxEQLevel;
	/**
	 * Stored band levels in millibels, read only in onCreate to seed labels and bar positions;
	 * later changes go straight to preferences without updating these fields.
	 */
	private int equalizer0;
	private int equalizer1;
	private int equalizer2;
	private int equalizer3;
	private int equalizer4;
	/**
	 * Stored strength in per mille, the same unit the bars use, so 500 shows as +50.0%.
	 */
	private int bassBoost0;
	private int virtualizer0;
	/**
	 * Stored loudness target in millibels; the keyboard dialog rereads it from preferences,
	 * because the bar listener writes only there.
	 */
	private int loudness0;
	
	
	/**
	 * @see android.support.v7.app.AppCompatActivity#onCreate(android.os.Bundle)
	 * 
	 * forces the overflow menu button even on devices with a hardware menu key
	 * 
	 * @param savedInstanceState Bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		settings = getSharedPreferences("", Context.MODE_PRIVATE);
	    editor = settings.edit();
	    
	    appTheme=settings.getString("appTheme",""); 
	    language=settings.getString("language","");
	    lock=new Boolean(settings.getBoolean("lock",false));
		switchState1=new Boolean(settings.getBoolean("switch1",false));
		switchState2=new Boolean(settings.getBoolean("switch2",false));
		switchState3=new Boolean(settings.getBoolean("switch3",false));
		switchState4=new Boolean(settings.getBoolean("switch4",false));
	    equalizer=new Boolean(settings.getBoolean("equalizer",false));
		// notification and n_equalizer default to true, so with nothing stored the ongoing
		// notification appears as soon as a switch is turned on.
		notification=new Boolean(settings.getBoolean("notification",true));
		n_equalizer=new Boolean(settings.getBoolean("n_equalizer",true));
		
		// Session 0 attaches each effect to the global output mix, at priority 0. In this class
		// these instances are only read: band range, center frequencies, and the current levels
		// shown in the labels. LoudnessEnhancer exists only from API 19, so below it loudness_
		// stays null, as switch4 and seekBar8 stay disabled.
		equalizer_=new Equalizer(0,0);
		bassBoost_=new BassBoost(0,0);
		virtualizer_=new Virtualizer(0,0);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			loudness_=new LoudnessEnhancer(0);
			}
		
		// Missing keys give 0, which is 0 dB for a band, zero strength and 0 mB loudness, so the
		// bars start at their neutral positions.
		equalizer0=settings.getInt("equalizer_0",0);
		equalizer1=settings.getInt("equalizer_1",0);
		equalizer2=settings.getInt("equalizer_2",0);
		equalizer3=settings.getInt("equalizer_3",0);
		equalizer4=settings.getInt("equalizer_4",0);
		bassBoost0=settings.getInt("bassboost",0);
		virtualizer0=settings.getInt("virtualizer",0);
		loudness0=settings.getInt("loudness",0);
        
        // Theme and locale must be set before setContentView, because inflation resolves theme
        // attributes and localized strings at that moment.
        setupTheme();
        setupLanguage();
        setContentView(R.layout.activity_equalizer);
        // setupLayout fills every view field, so nothing in this method may touch a view before
        // this line.
        setupLayout();       
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			toolbar.setElevation(5);
			}
		/**
		 * @other
		 * force reset overflow button
		 */
		try{
            // Marks the device as having no hardware menu key through a private ViewConfiguration
            // field, so the toolbar shows its overflow button. Any reflection failure is swallowed
            // and the default behavior stays.
            ViewConfiguration config=ViewConfiguration.get(this);
           
            Field f=ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(f!=null){
                f.setAccessible(true);
                f.setBoolean(config,false);
            }
        }catch(Exception e){
            }
		
		/**
		 * @other
		 * init notification's equalizer
		 */
		notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);	
		
	    /**
		 * if sdk<19,disable switch4 and seekBar8
		 */
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			switch4.setEnabled(false);
			seekBar8.setEnabled(false);
			}
		
		/**
		 *@other
		 *init layout's element
		 */
		if(switchState1.booleanValue()){
			// Switch states are applied before the listeners are attached below, so these
			// setChecked calls neither write preferences nor start the service.
			switch1.setChecked(true);
			seekBar1.setEnabled(true);
			seekBar2.setEnabled(true);
			seekBar3.setEnabled(true);
			seekBar4.setEnabled(true);
			seekBar5.setEnabled(true);
			}else{
			switch1.setChecked(false);
			seekBar1.setEnabled(false);
			seekBar2.setEnabled(false);
			seekBar3.setEnabled(false);
			seekBar4.setEnabled(false);
			seekBar5.setEnabled(false);
			}
		if(switchState2.booleanValue()){
			switch2.setChecked(true);
			seekBar6.setEnabled(true);
			}else{
			switch2.setChecked(false);
			seekBar6.setEnabled(false);
			}
		if(switchState3.booleanValue()){
			switch3.setChecked(true);
			seekBar7.setEnabled(true);
			}else{
			switch3.setChecked(false);
			seekBar7.setEnabled(false);
			}
		if(switchState4.booleanValue()){
			switch4.setChecked(true);
			seekBar8.setEnabled(true);
			}else{
			switch4.setChecked(false);
			seekBar8.setEnabled(false);
			}
						
		// One explicit Intent for EqualizerServer is shared by all twelve listeners. It carries no
		// extras and none of them changes it, so new values reach the service only through
		// preferences.
		Intent serverIntent= new Intent(EqualizerActivity.this,EqualizerServer.class);
		/**
		 * @other
		 * onCheckedChanged listener for Switch1-4
		 * if Switch true,then startService,MySeekBar and AppCompatSeekBar enable
		 */
		switch1.setOnCheckedChangeListener(new Switch1CheckedListener(serverIntent));
		switch2.setOnCheckedChangeListener(new Switch2CheckedListener(serverIntent));
		switch3.setOnCheckedChangeListener(new Switch3CheckedListener(serverIntent));
		switch4.setOnCheckedChangeListener(new Switch4CheckedListener(serverIntent));
		
		// getBandLevelRange returns the lower and upper bound in millibels; the bars and the band
		// listeners convert between progress and level through minEQLevel.
		minEQLevel=equalizer_.getBandLevelRange()[0];
		maxEQLevel=equalizer_.getBandLevelRange()[1];	
				
		/**
		 * init text of Textview2-6
		 */
		if(equalizer0>0){
			// Band labels show whole decibels by integer division of millibels, which truncates
			// toward zero: 650 gives +6dB, -650 gives -6dB, and -50 gives 0dB with no sign, since
			// only values above zero get a plus.
			tv2.setText("+"+equalizer0/100+"dB");
			}else{		
			tv2.setText(equalizer0/100+"dB");
			}
		if(equalizer1>0){
			tv3.setText("+"+equalizer1/100+"dB");
			}else{		
			tv3.setText(equalizer1/100+"dB");
			}
		if(equalizer2>0){
			tv4.setText("+"+equalizer2/100+"dB");
			}else{		
			tv4.setText(equalizer2/100+"dB");
			}
		if(equalizer3>0){
			tv5.setText("+"+equalizer3/100+"dB");
			}else{		
			tv5.setText(equalizer3/100+"dB");
			}
		if(equalizer4>0){
			tv6.setText("+"+equalizer4/100+"dB");
			}else{		
			tv6.setText(equalizer4/100+"dB");
			}
		
		// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz for the three lower
		// bands, and 60000 shows as 60.
		tv7.setText(String.valueOf(equalizer_.getCenterFreq((short)0)/1000));
		tv8.setText(String.valueOf(equalizer_.getCenterFreq((short)1)/1000));
		tv9.setText(String.valueOf(equalizer_.getCenterFreq((short)2)/1000));
		// Band 3 uses float division into kHz, so 3600000 shows as 3.6k. Band 4 below divides as
		// integers and drops the fraction, so 14000000 shows as 14k.
		tv10.setText(equalizer_.getCenterFreq((short)3)/1000000f+"k");
		tv11.setText(equalizer_.getCenterFreq((short)4)/1000000+"k");
		// Strengths are per mille, so 1000 shows +100.0% and 0 shows +0.0%.
		tv13.setText("+"+bassBoost0/10f+"%");
		tv15.setText("+"+virtualizer0/10f+"%");
		// Loudness uses float division, so -250 shows -2.5dB and 0 gets a plus.
		if(loudness0>=0){
			tv17.setText("+"+loudness0/100f+"dB");
			}else{		
			tv17.setText(loudness0/100f+"dB");
			}
		
		/**
		 * init max of MySeekBar1-5 and AppCompatSeekBar6-8
		 */
		seekBar1.setMax(maxEQLevel-minEQLevel);
		seekBar2.setMax(maxEQLevel-minEQLevel);
		seekBar3.setMax(maxEQLevel-minEQLevel);
		seekBar4.setMax(maxEQLevel-minEQLevel);
		seekBar5.setMax(maxEQLevel-minEQLevel);
		seekBar6.setMax(1000);
		seekBar7.setMax(1000);
		seekBar8.setMax(10000);
		
		/**
		 * init progress of MySeekBar1-5 and AppCompatSeekBar6-8 
		 */
		seekBar1.setProgress(equalizer0-minEQLevel);
		seekBar2.setProgress(equalizer1-minEQLevel);
		seekBar3.setProgress(equalizer2-minEQLevel);
		seekBar4.setProgress(equalizer3-minEQLevel);
		seekBar5.setProgress(equalizer4-minEQLevel);
		seekBar6.setProgress(bassBoost0);
		seekBar7.setProgress(virtualizer0);
		// A loudness0 of -5000 maps to progress 0, and 5000 maps to the top, 10000.
		seekBar8.setProgress(loudness0+5000);
		
		
		/**
		 * @other
		 * onSeekBarChange listener for MySeekBar1-5 and AppCompatSeekBar6-8
		 */
		seekBar1.setOnSeekBarChangeListener(new Band1SeekListener(serverIntent));
		seekBar2.setOnSeekBarChangeListener(new Band2SeekListener(serverIntent));
		seekBar3.setOnSeekBarChangeListener(new Band3SeekListener(serverIntent));
		seekBar4.setOnSeekBarChangeListener(new Band4SeekListener(serverIntent));
		seekBar5.setOnSeekBarChangeListener(new Band5SeekListener(serverIntent));
		seekBar6.setOnSeekBarChangeListener(new BassBoostSeekListener(serverIntent));
		seekBar7.setOnSeekBarChangeListener(new VirtualizerSeekListener(serverIntent));
		seekBar8.setOnSeekBarChangeListener(new LoudnessSeekListener(serverIntent));
		}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_equalizer,menu);
		
		// Both menu items use action views, so taps land on the image buttons inside them and are
		// handled by the listeners set below rather than by onOptionsItemSelected.
		AppCompatImageButton keyboardImageButton=menu.findItem(R.id.menu_keyboard).getActionView().findViewById(R.id.menukeyboardImageButton);
		AppCompatImageButton resetImageButton=menu.findItem(R.id.menu_reset).getActionView().findViewById(R.id.menuresetImageButton);	
		
					
		/**
		 * @other
		 * onClick and onLongClick listener for R.id.menu_keyboard menu
		 */
		keyboardImageButton.setOnClickListener(new KeyboardClickListener());
		keyboardImageButton.setOnLongClickListener(new KeyboardLongClickListener());
		
		
		/**
		 * @other
		 * onClick and onLongClick listener for R.id.menu_reset menu 
		 */
		resetImageButton.setOnClickListener(new ResetClickListener());
		resetImageButton.setOnLongClickListener(new ResetLongClickListener());
		
		// Returning true makes the inflated menu show.
		return true;		
		}	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Only the toolbar up arrow is handled, and it just finishes this activity; the method
		// returns false for every item, including that one.
		switch(item.getItemId()){
	    	case android.R.id.home:
	    	    finish();
	    	   	break;
	    	}
		return false;
		}
	
	
	/**
	 * releases the effect instances that onCreate made; a reset or a new start makes new ones
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		equalizer_.release();
		bassBoost_.release();
		virtualizer_.release();
		if(loudness_!=null){
			loudness_.release();
			}
		}
	
	
	/**
	 * setup theme and window colors for the chosen appTheme
	 */
	public void setupTheme(){
		// Any value other than the eight names, including no stored value, falls through to the
		// default theme with the blue window color.
		if(appTheme.toString().equals("green")){
			setTheme(R.style.AppTheme_green);
			setupWindow(R.color.color_green);
			}else if(appTheme.toString().equals("pink")){
			setTheme(R.style.AppTheme_pink);
			setupWindow(R.color.color_pink);
			}else if(appTheme.toString().equals("red")){
			setTheme(R.style.AppTheme_red);
			setupWindow(R.color.color_red);
			}else if(appTheme.toString().equals("cyan")){
			setTheme(R.style.AppTheme_cyan);
			setupWindow(R.color.color_cyan);
			}else if(appTheme.toString().equals("orange")){
			setTheme(R.style.AppTheme_orange);
			setupWindow(R.color.color_orange);
			}else if(appTheme.toString().equals("brown")){
			setTheme(R.style.AppTheme_brown);
			setupWindow(R.color.color_brown);
			}else if(appTheme.toString().equals("gray")){
			setTheme(R.style.AppTheme_gray);
			setupWindow(R.color.color_gray);
			}else if(appTheme.toString().equals("night")){
			setTheme(R.style.AppTheme_night);
			setupWindow(R.color.color_night);
			}else{
			setTheme(R.style.AppTheme);
			setupWindow(R.color.color_blue);
			}
		}
	
	public void setupWindow(int color){
		// Status and navigation bar colors can be set only from Lollipop on, so older devices get
		// only the theme.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(color));
            getWindow().setNavigationBarColor(getResources().getColor(color));
			}	
		}
	
	
	/**
	 * setup config for each language
	 */
	public void setupLanguage(){
		// Sets the locale on the application context's Resources before the layout is inflated.
		// Any value other than en, zh-s or zh-t restores the device default locale.
		Resources r=getApplicationContext().getResources();
		DisplayMetrics dm=r.getDisplayMetrics();
		Configuration c=r.getConfiguration();
		if(language.toString().equals("en")){
	        c.locale=Locale.ENGLISH;
	        r.updateConfiguration(c,dm);
		}else if(language.toString().equals("zh-s")){
			c.locale=Locale.SIMPLIFIED_CHINESE;
	        r.updateConfiguration(c,dm);
	    }else if(language.toString().equals("zh-t")){
	    	c.locale=Locale.TRADITIONAL_CHINESE;
	        r.updateConfiguration(c,dm);
	    }else{
	        c.locale=Locale.getDefault();
	        r.updateConfiguration(c,dm);
	    	}
		}
	
	
	/**
	 * init all element in layout
	 */
	public void setupLayout(){
		// Must run after setContentView, because findViewById searches the inflated layout. Later
		// code uses these fields without null checks, so every id must exist in
		// activity_equalizer.
		toolbar=findViewById(R.id.activityequalizerToolbar);
		tv1=findViewById(R.id.activityequalizerTextView1);
		tv2=findViewById(R.id.activityequalizerTextView2);
		tv3=findViewById(R.id.activityequalizerTextView3);
		tv4=findViewById(R.id.activityequalizerTextView4);
		tv5=findViewById(R.id.activityequalizerTextView5);
		tv6=findViewById(R.id.activityequalizerTextView6);
		tv7=findViewById(R.id.activityequalizerTextView7);
        tv8=findViewById(R.id.activityequalizerTextView8);
		tv9=findViewById(R.id.activityequalizerTextView9);
		tv10=findViewById(R.id.activityequalizerTextView10);
		tv11=findViewById(R.id.activityequalizerTextView11);
		tv12=findViewById(R.id.activityequalizerTextView12);
		tv13=findViewById(R.id.activityequalizerTextView13);
		tv14=findViewById(R.id.activityequalizerTextView14);
		tv15=findViewById(R.id.activityequalizerTextView15);
		tv16=findViewById(R.id.activityequalizerTextView16);
		tv17=findViewById(R.id.activityequalizerTextView17);
		switch1=findViewById(R.id.activityequalizerSwitch1);
		switch2=findViewById(R.id.activityequalizerSwitch2);
		switch3=findViewById(R.id.activityequalizerSwitch3);
		switch4=findViewById(R.id.activityequalizerSwitch4);
		seekBar1=findViewById(R.id.activityequalizerSeekBar1);
		seekBar2=findViewById(R.id.activityequalizerSeekBar2);
		seekBar3=findViewById(R.id.activityequalizerSeekBar3);
		seekBar4=findViewById(R.id.activityequalizerSeekBar4);
		seekBar5=findViewById(R.id.activityequalizerSeekBar5);
		seekBar6=findViewById(R.id.activityequalizerSeekBar6);
		seekBar7=findViewById(R.id.activityequalizerSeekBar7);
		seekBar8=findViewById(R.id.activityequalizerSeekBar8);
		}
	
	
	/**
	 * setup an ongoing notification for the equalizer when notifications are enabled,
	 * otherwise cancel all notifications
	 */
	public void notificationEqualizer(){
		// With both flags on, this posts ongoing notification 1, whose tap opens this activity.
		// With notification on but n_equalizer off, it does nothing. With notification off, it
		// cancels every notification of this app, not only number 1.
		if(notification.booleanValue()){
			if(n_equalizer.booleanValue()){
			Intent it=new Intent();
			// Names the component by package and class. Request code 1 with FLAG_UPDATE_CURRENT
			// makes later calls reuse and update the same PendingIntent instead of creating
			// another.
			it.setClassName("com.normedor.manager", "com.normedor.manager.EqualizerActivity");
	        PendingIntent p=PendingIntent.getActivity(EqualizerActivity.this,1,it,PendingIntent.FLAG_UPDATE_CURRENT);
			builder=new NotificationCompat.Builder(this);
			builder.setContentTitle(getResources().getString(R.string.app_name));
		    builder.setSmallIcon(R.drawable.ic_equalizer);
		    builder.setContentText(getResources().getString(R.string.notification_equalizer));
		    // An ongoing notification cannot be swiped away; here it goes only when a switch
		    // listener cancels id 1 or cancelAll runs.
		    builder.setOngoing(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));
			builder.setContentIntent(p);
		    // Posting again under id 1 replaces the earlier notification rather than adding a
		    // second one.
		    notificationManager.notify(1,builder.build());		  
			}
		}else{
		notificationManager.cancelAll();	
		}		
	}
	
	
	/**
	 * @param message int
	 * setup snackbar display message
	 * set up the color of Snackbar
	 */
	public void snackBar(int message){
		// message is a string resource id. The color is applied after show() on the same view the
		// snackbar displays, and the text is forced to white for every theme color.
		Snackbar sb=Snackbar.make(getWindow().getDecorView(),message,Snackbar.LENGTH_LONG);
		sb.show();
		 
		View view=sb.getView();
        if(view!=null){        	
			if(appTheme.toString().equals("green")){
			view.setBackgroundColor(getResources().getColor(R.color.color_green));
			}else if(appTheme.toString().equals("pink")){
			view.setBackgroundColor(getResources().getColor(R.color.color_pink));
			}else if(appTheme.toString().equals("red")){
			view.setBackgroundColor(getResources().getColor(R.color.color_red));
			}else if(appTheme.toString().equals("cyan")){
			view.setBackgroundColor(getResources().getColor(R.color.color_cyan));
			}else if(appTheme.toString().equals("orange")){
			view.setBackgroundColor(getResources().getColor(R.color.color_orange));
			}else if(appTheme.toString().equals("brown")){
			view.setBackgroundColor(getResources().getColor(R.color.color_brown));
			}else if(appTheme.toString().equals("gray")){
			view.setBackgroundColor(getResources().getColor(R.color.color_gray));
			}else if(appTheme.toString().equals("night")){
			view.setBackgroundColor(getResources().getColor(R.color.color_night));
			}else{
			view.setBackgroundColor(getResources().getColor(R.color.color_blue));
			}		
			TextView tv = view.findViewById(R.id.snackbar_text); 
            tv.setTextColor(Color.WHITE); 
		    }
		}
	
	
	/**
	 * @param dialog AlertDialog
	 * setup color of button ok, cancel and other for each AlertDialog
	 */
	public void setDialogButton(AlertDialog dialog){
		// getButton can return the buttons only after show() has built them, so callers set colors
		// after showing. The night theme uses the white dark color, the other seven names use
		// their matching dark color, and any other value uses blue.
		if(appTheme.toString().equals("green")){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_green_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_green_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_green_dark));
			}else if(appTheme.toString().equals("pink")){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_pink_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_pink_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_pink_dark));
			}else if(appTheme.toString().equals("red")){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_red_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_red_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_red_dark));
			}else if(appTheme.toString().equals("cyan")){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_cyan_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_cyan_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_cyan_dark));
			}else if(appTheme.toString().equals("orange")){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_orange_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_orange_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_orange_dark));
			}else if(appTheme.toString().equals("brown")){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_brown_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_brown_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_brown_dark));
			}else if(appTheme.toString().equals("gray")){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_gray_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_gray_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_gray_dark));
			}else if(appTheme.toString().equals("night")){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_white_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_white_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_white_dark));
			}else{
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_blue_dark));
	        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_blue_dark));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.color_blue_dark));
			}
		}
	
	
	/**
	 * @param intent
	 * 
	 * onCheckedChanged listener for switch1
	 * 
	 */
	class Switch1CheckedListener implements OnCheckedChangeListener{
		private final Intent intent;
		
		
		
		/**
		 * Turning switch1 on enables the five band bars, stores switch1 and the combined
		 * "equalizer" key as true, starts the service and refreshes the notification.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			if(isChecked){
				seekBar1.setEnabled(true);
				seekBar2.setEnabled(true);
				seekBar3.setEnabled(true);
				seekBar4.setEnabled(true);
				seekBar5.setEnabled(true);
				editor.putBoolean("switch1",true);
				editor.putBoolean("equalizer",true);
				editor.commit();
				startService(intent);
				notificationEqualizer();
				}else{
				seekBar1.setEnabled(false);
				seekBar2.setEnabled(false);
				seekBar3.setEnabled(false);
				seekBar4.setEnabled(false);
				seekBar5.setEnabled(false);
				editor.putBoolean("switch1",false);
				editor.commit();
				// The other switches are read from the views, not from preferences. If none is on,
				// "equalizer" becomes false, the service is still started after the change, and
				// only notification 1 is cancelled.
				if(switch2.isChecked()||switch3.isChecked()||switch4.isChecked()){
				    editor.putBoolean("equalizer",true);
				    editor.commit();
				    startService(intent);
				    notificationEqualizer();
				    }else{
				    editor.putBoolean("equalizer",false);
				    editor.commit();
				    startService(intent);
				    notificationManager.cancel(1);
				    }
				}
			}


        Switch1CheckedListener(Intent intent){
	          this.intent=intent;
	          }		
		}
	
	
	/**
	 * @param intent
	 * 
	 * onCheckedChanged listener for switch2
	 * 
	 */
	class Switch2CheckedListener implements OnCheckedChangeListener{
		private final Intent intent;
		
		
        /**
         * Same flow as switch1, for the bass boost bar seekBar6 and the key switch2.
         */
        @Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			if(isChecked){
				seekBar6.setEnabled(true);				
				editor.putBoolean("switch2",true);
				editor.putBoolean("equalizer",true);
				editor.commit();
				startService(intent);
				notificationEqualizer();
				}else{
				seekBar6.setEnabled(false);
				editor.putBoolean("switch2",false);
				editor.commit();
				// "equalizer" stays true while switch1, switch3 or switch4 is still checked.
				if(switch1.isChecked()||switch3.isChecked()||switch4.isChecked()){
				    editor.putBoolean("equalizer",true);
				    editor.commit();
				    startService(intent);
				    notificationEqualizer();
				    }else{
				    editor.putBoolean("equalizer",false);
				    editor.commit();
				    startService(intent);
				    notificationManager.cancel(1);
				    }
                }
			}


        Switch2CheckedListener(Intent intent){
	          this.intent=intent;
	          }
		}
	
	
	/**
	 * @param intent
	 * 
	 * onCheckedChanged listener for switch3
	 * 
	 */
	class Switch3CheckedListener implements OnCheckedChangeListener{
		private final Intent intent;
		
		
        /**
         * Same flow as switch1, for the virtualizer bar seekBar7 and the key switch3.
         */
        @Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			if(isChecked){
				seekBar7.setEnabled(true);				
				editor.putBoolean("switch3",true);
				editor.putBoolean("equalizer",true);
				editor.commit();
				startService(intent);
				notificationEqualizer();
				}else{
				seekBar7.setEnabled(false);
				editor.putBoolean("switch3",false);
				editor.commit();
				if(switch1.isChecked()||switch2.isChecked()||switch4.isChecked()){
				    editor.putBoolean("equalizer",true);
				    editor.commit();
				    startService(intent);
				    notificationEqualizer();
				    }else{
				    editor.putBoolean("equalizer",false);
				    editor.commit();
				    startService(intent);
				    notificationManager.cancel(1);
				    }
                }
            }
        
        
        Switch3CheckedListener(Intent intent){
	        this.intent=intent;
	        }
	
		}
	
	
	/**
	 * @param intent
	 * 
	 * onCheckedChanged listener for switch4
	 * 
	 */
	class Switch4CheckedListener implements OnCheckedChangeListener{
		private final Intent intent;
		
		
        /**
         * Same flow as switch1, for the loudness bar seekBar8 and the key switch4. The keyboard
         * dialog can also check this switch, which runs this listener.
         */
        @Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			if(isChecked){
				seekBar8.setEnabled(true);				
				editor.putBoolean("switch4",true);
				editor.putBoolean("equalizer",true);
				editor.commit();
				startService(intent);
				notificationEqualizer();
				}else{
				seekBar8.setEnabled(false);
				editor.putBoolean("switch4",false);
				editor.commit();
				if(switch1.isChecked()||switch2.isChecked()||switch3.isChecked()){
				    editor.putBoolean("equalizer",true);
				    editor.commit();
				    startService(intent);
				    notificationEqualizer();
				    }else{
				    editor.putBoolean("equalizer",false);
				    editor.commit();
				    startService(intent);
				    notificationManager.cancel(1);
				    }
                }
            }


        Switch4CheckedListener(Intent intent){
	          this.intent=intent;
	          }
		}
	
	
	/**
	 * @param intent
	 * 
	 * onSeekBarChange listener for MySeekBar1
	 * 
	 */
	class Band1SeekListener implements OnSeekBarChangeListener{
		private final Intent intent;
		
		
		
        @Override
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){	
            // progress+minEQLevel turns the bar position back into millibels: with a minimum of
            // -1500, progress 2100 stores 600, which the label later shows as +6dB.
            editor.putInt("equalizer_0",progress+minEQLevel);
			// commit is synchronous and runs on every progress step while dragging, so a single
			// drag can write preferences and start the service many times.
			editor.commit();
			startService(intent);
			// new Handler() binds to the UI thread's looper. The 1 ms delay runs the label refresh
			// after this callback returns, and it shows whatever level equalizer_ reports at that
			// time, which can differ from the stored value.
			new Handler().postDelayed(new Band1UpdateRunnable(),1);
			}
			
			
        @Override
		public void onStartTrackingTouch(SeekBar seekBar){				
			}


        @Override
		public void onStopTrackingTouch(SeekBar seekBar){
			}
			
			
        class Band1UpdateRunnable implements Runnable{
			
		    
		    @Override
            public void run(){			
	    	    // Reads band 0 from this activity's own Equalizer and formats it with the same
	    	    // truncating rule as onCreate.
	    	    if(equalizer_.getBandLevel((short)0)>0){
			        tv2.setText("+"+equalizer_.getBandLevel((short)0)/100+"dB");
			        }else{	 	
			        tv2.setText(equalizer_.getBandLevel((short)0)/100+"dB");
			        }
		        }
		    }


        Band1SeekListener(Intent intent){
	        this.intent=intent;
	        }
		}
	
	
	/**
	 * @param intent
	 * 
	 * onSeekBarChange listener for MySeekBar2
	 * 
	 */
	class Band2SeekListener implements OnSeekBarChangeListener{
		private final Intent intent;
		
		
		
		@Override
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
			// Stores band 1 in millibels using the same progress-to-level mapping as band 0.
			editor.putInt("equalizer_1",progress+minEQLevel);
			editor.commit();
			startService(intent);
			new Handler().postDelayed(new Band2UpdateRunnable(),1);
			}
		
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar){				
			}


		@Override
		public void onStopTrackingTouch(SeekBar seekBar){
			}
			
			
        class Band2UpdateRunnable implements Runnable{
			
		
		    @Override
            public void run(){			
	    	    // Refreshes tv3 from band 1's current level.
	    	    if(equalizer_.getBandLevel((short)1)>0){
			        tv3.setText("+"+equalizer_.getBandLevel((short)1)/100+"dB");
			        }else{	 	
			        tv3.setText(equalizer_.getBandLevel((short)1)/100+"dB");
			        }
		        }
		    }


        Band2SeekListener(Intent intent){
	        this.intent=intent;
	        }
		}
	
	
	/**
	 * @param intent
	 * 
	 * onSeekBarChange listener for MySeekBar3
	 * 
	 */
	class Band3SeekListener implements OnSeekBarChangeListener{
		private final Intent intent;
		
		
		
		@Override
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
			// Stores band 2 in millibels using the same mapping.
			editor.putInt("equalizer_2",progress+minEQLevel);
			editor.commit();
			startService(intent);
			new Handler().postDelayed(new Band3UpdateRunnable(),1);
			}
		
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar){				
			}


		@Override
		public void onStopTrackingTouch(SeekBar seekBar){
			}
		
		
		class Band3UpdateRunnable implements Runnable{
			
			
		    @Override
            public void run(){			
	    	    // Refreshes tv4 from band 2's current level.
	    	    if(equalizer_.getBandLevel((short)2)>0){
			        tv4.setText("+"+equalizer_.getBandLevel((short)2)/100+"dB");
			        }else{	 	
			        tv4.setText(equalizer_.getBandLevel((short)2)/100+"dB");
			        }
		        }
		    }


        Band3SeekListener(Intent intent){
	        this.intent=intent;
	        }
		}
	
	
	/**
	 * @param intent
	 * 
	 * onSeekBarChange listener for MySeekBar4
	 * 
	 */
	class Band4SeekListener implements OnSeekBarChangeListener{
		private final Intent intent;
		
		
		
		@Override
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
			// Stores band 3 in millibels using the same mapping.
			editor.putInt("equalizer_3",progress+minEQLevel);
			editor.commit();
			startService(intent);
			new Handler().postDelayed(new Band4UpdateRunnable(),1);
			}
		
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar){				
			}


		@Override
		public void onStopTrackingTouch(SeekBar seekBar){
			}
		
		
		class Band4UpdateRunnable implements Runnable{
			
			
		    @Override
            public void run(){			
	    	    // Refreshes tv5 from band 3's current level.
	    	    if(equalizer_.getBandLevel((short)3)>0){
			        tv5.setText("+"+equalizer_.getBandLevel((short)3)/100+"dB");
			        }else{	 	
			        tv5.setText(equalizer_.getBandLevel((short)3)/100+"dB");
			        }
		        }
		    }


        Band4SeekListener(Intent intent){
	        this.intent=intent;
	        }
		}
	
	
	/**
	 * @param intent
	 * 
	 * onSeekBarChange listener for MySeekBar5
	 * 
	 */
	class Band5SeekListener implements OnSeekBarChangeListener{
		private final Intent intent;
		
		
		
		@Override
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
			// Stores band 4 in millibels using the same mapping.
			editor.putInt("equalizer_4",progress+minEQLevel);
			editor.commit();
			startService(intent);
			new Handler().postDelayed(new Band5UpdateRunnable(),1);
			}
		
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar){				
			}


		@Override
		public void onStopTrackingTouch(SeekBar seekBar){
			}
		
		
		class Band5UpdateRunnable implements Runnable{
			
	    	
		    @Override
            public void run(){			
	    	    // Refreshes tv6 from band 4's current level.
	    	    if(equalizer_.getBandLevel((short)4)>0){
			        tv6.setText("+"+equalizer_.getBandLevel((short)4)/100+"dB");
			        }else{	
			        tv6.setText(equalizer_.getBandLevel((short)4)/100+"dB");
			        }
		       }
		    }


        Band5SeekListener(Intent intent){
	        this.intent=intent;
	        }
		}
	
	
	/**
	 * @param intent
	 * 
	 * onSeekBarChange listener for AppCompatSeekBar6
	 * 
	 */
	class BassBoostSeekListener implements OnSeekBarChangeListener{
		private final Intent intent;
		
		
		
        @Override
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){			
			// Progress is the strength in per mille, 0 to 1000, and is stored unchanged.
			editor.putInt("bassboost",progress);
			editor.commit();
			startService(intent);
			new Handler().postDelayed(new BassBoostUpdateRunnable(),1);
			}
			
			
        @Override
		public void onStartTrackingTouch(SeekBar seekBar){			
			}


        @Override
		public void onStopTrackingTouch(SeekBar seekBar){				
			}
			
			
        class BassBoostUpdateRunnable implements Runnable{
				
		
		    @Override
            public void run(){			
	    	    // getRoundedStrength is also per mille, so 750 shows +75.0%. The label shows what
	    	    // the effect reports, not the bar value.
	    	    tv13.setText("+"+bassBoost_.getRoundedStrength()/10f+"%");
				}
		    }
			
			
        BassBoostSeekListener(Intent intent){
	        this.intent=intent;
	        }			
		}
	
	
	/**
	 * @param intent
	 * 
	 * onSeekBarChange listener for AppCompatSeekBar7
	 * 
	 */
	class VirtualizerSeekListener implements OnSeekBarChangeListener{
		private final Intent intent;
		
		
		
	    @Override
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){			
			// Stored unchanged as per mille strength, like the bass boost bar.
			editor.putInt("virtualizer",progress);
			editor.commit();
			startService(intent);
			new Handler().postDelayed(new VirtualizerUpdateRunnable(),1);
			}
			
			
        @Override
		public void onStartTrackingTouch(SeekBar seekBar){
			}


        @Override
		public void onStopTrackingTouch(SeekBar seekBar){	
			}
			
			
        class VirtualizerUpdateRunnable implements Runnable{
				
			
		    @Override
            public void run(){			
	    	    // Shows the virtualizer's reported strength, so 1000 shows +100.0%.
	    	    tv15.setText("+"+virtualizer_.getRoundedStrength()/10f+"%");   
				}
			}
		
		
        VirtualizerSeekListener(Intent intent){
		    this.intent=intent;
		    }	
		}
	
	
	/**
	 * @param intent
	 * 
	 * onSeekBarChange listener for AppCompatSeekBar8
	 * 
	 */
	class LoudnessSeekListener implements OnSeekBarChangeListener{
		private final Intent intent;
		
		
		
        @Override
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){			
			// Removes the 5000 offset: progress 6250 stores 1250 mB, and progress 0 stores -5000.
			editor.putInt("loudness",progress-5000);
			editor.commit();
			startService(intent);
			new Handler().postDelayed(new LoudnessUpdateRunnable(),1);
			}
			
			
        @Override
		public void onStartTrackingTouch(SeekBar seekBar){
			}


        @Override
		public void onStopTrackingTouch(SeekBar seekBar){	
			}
			
			
        class LoudnessUpdateRunnable implements Runnable{
				
			
		    @Override
            public void run(){			
			    // Target gain is in millibels, and zero or above gets a plus sign, so 1250 shows
			    // "+12.5dB" and 0 shows "+0.0dB". Below API 19 there is no effect to read.
			    if(loudness_==null){
			        return;
			        }
			    if(loudness_.getTargetGain()>=0){
			        tv17.setText("+"+loudness_.getTargetGain()/100+"dB");		
			        }else{
			        tv17.setText(loudness_.getTargetGain()/100+"dB"); 
			        }
				}
			}
			
			
        LoudnessSeekListener(Intent intent){
	        this.intent=intent;
	        }
		}
    	
	
	/**
	 * onClick listener for R.id.menu_keyboard menu to show a dialog for typing the loudness value
	 */
	class KeyboardClickListener implements OnClickListener{
		
		
		
		@Override
        public void onClick(View v){
	        // Rereads from preferences because loudness0 is set only in onCreate, while the bar
	        // listener writes only to preferences.
	        loudness0=settings.getInt("loudness",0);
			
			View dialogTitle=getLayoutInflater().inflate(R.layout.dialog_title,null);
		    AppCompatTextView tvtitle=dialogTitle.findViewById(R.id.dialogtitleTextView);
		    tvtitle.setText(R.string.menu_keyboard);
			
			View dialogContent=getLayoutInflater().inflate(R.layout.dialog_keyboard,null);
			final AppCompatTextView tvcontent=dialogContent.findViewById(R.id.dialogkeyboardTextView);
			// Slides the prompt text from its current translationY to 10 px over half a second
			// each time the dialog opens.
			ObjectAnimator animator=ObjectAnimator.ofFloat(tvcontent,"translationY",tvcontent.getTranslationY(),10);
			animator.setDuration(500);
			animator.start();
			final AppCompatEditText et=dialogContent.findViewById(R.id.dialogkeyboardEditText);
			// Shows millibels as decibels with a decimal, so -250 becomes -2.5 and 0 becomes 0.0.
			et.setText(String.valueOf(loudness0/100f));
			
			AlertDialog dialog=new AlertDialog.Builder(EqualizerActivity.this)
		        .setCustomTitle(dialogTitle)
		        .setView(dialogContent)		        
		        .setPositiveButton(R.string.button_apply,new KeyboardApplyListener(et))
		        .setNegativeButton(R.string.button_cancel,null)
		        .create();
		  
            // Only Cancel or the back key closes the dialog; the negative button has no listener
            // beyond dismissing.
            dialog.setCanceledOnTouchOutside(false);
		    dialog.show();
		    // Button colors are applied after show(), once the buttons exist.
		    setDialogButton(dialog);		
            }
			
			
            /**
             * Holds the EditText so the apply click reads the text as it is when the button is
             * pressed.
             */
            class KeyboardApplyListener implements DialogInterface.OnClickListener{
				private final AppCompatEditText et;
                
				
				KeyboardApplyListener(AppCompatEditText et){
					this.et=et;
				    }
		
		
		        @Override
                public void onClick(DialogInterface dialog,int which){
		            // A lone "-" or "-." passes the checks below but is no number, so parsing it
		            // throws; it gets the same snackbar as an empty field.
		            try{
			            // Both branches validate the same way. The else branch first turns switch4
			            // on, which runs its listener before the text is checked, so the switch
			            // stays on even when the input is rejected.
			            if(switch4.isChecked()){
			                // An empty field or a lone dot gets the error snackbar. Any value
			                // Float accepts above 50 or below -50, Infinity included, gets the
			                // other message.
			                if(et.getText().length()==0||et.getText().toString().equals(".")){
				                snackBar(R.string.snack_message_error);
				                }else if(Float.parseFloat(et.getText().toString())>50||Float.parseFloat(et.getText().toString())<-50){
		                        snackBar(R.string.snack_message_empty);
		                        }else{
				                // BigDecimal keeps the typed digits exact, and intValue drops the
				                // fraction: 12.345 gives 1234.5 + 5000, so progress 6234, which
				                // the bar listener stores as 1234 mB; -50 gives progress 0.
				                BigDecimal bd=new BigDecimal(et.getText().toString());
				                BigDecimal bd1=new BigDecimal(100);
				                BigDecimal bd2=new BigDecimal(5000);
				                int i=bd.multiply(bd1).add(bd2).intValue();
				                // setProgress goes through LoudnessSeekListener, which stores the
				                // value and starts the service. The ±50 dB check matches the bar's
				                // 0 to 10000 range.
				                seekBar8.setProgress(i);
			    	            }			
			    	        }else{
					        switch4.setChecked(true);
					        if(et.getText().length()==0||et.getText().toString().equals(".")){
					            snackBar(R.string.snack_message_error);
					            }else if(Float.parseFloat(et.getText().toString())>50||Float.parseFloat(et.getText().toString())<-50){
					            snackBar(R.string.snack_message_empty);
					            }else{
					            BigDecimal bd=new BigDecimal(et.getText().toString());
				                BigDecimal bd1=new BigDecimal(100);
				                BigDecimal bd2=new BigDecimal(5000);
				                int i=bd.multiply(bd1).add(bd2).intValue();
				                seekBar8.setProgress(i);
					            }
				            }
		            }catch(NumberFormatException e){
		                // Text that Float accepts but BigDecimal rejects, such as NaN or 1f, also
		                // throws NumberFormatException and ends here.
		                snackBar(R.string.snack_message_error);
		                }
                    }
                }
					
			}
	
	
    /**
	 * onLongClick listener for R.id.menu_keyboard menu, consumes the long click
	 */
	class KeyboardLongClickListener implements OnLongClickListener{

	    @Override
		public boolean onLongClick(View v){
			// Returning true marks the long press as handled, so it triggers no further action.
			return true;
			}
	    }

	
	/**
	 * onClick listener for R.id.menu_reset menu to reset all bars and restart the activity
	 */
	class ResetClickListener implements OnClickListener{
	    
		
		
	    @Override
        public void onClick(View v){
		    // 0-minEQLevel is the progress for 0 dB: with a minimum of -1500 it is 1500, which the
		    // band listener stores back as 0. These calls run the bar listeners, so the neutral
		    // values are written and the service is started.
		    seekBar1.setProgress(0-minEQLevel);
		    seekBar2.setProgress(0-minEQLevel);
	    	seekBar3.setProgress(0-minEQLevel);
	        seekBar4.setProgress(0-minEQLevel);
			seekBar5.setProgress(0-minEQLevel);
			seekBar6.setProgress(0);
			seekBar7.setProgress(0);
			// 5000 is the middle of the loudness bar and is stored as 0 mB. The switches keep
			// their state.
			seekBar8.setProgress(5000);
			
			// Relaunches this activity with its own intent. FLAG_ACTIVITY_NO_ANIMATION and the
			// zero transitions around finish and startActivity suppress the animations, and the
			// new instance reloads every label and bar from preferences.
			Intent i=getIntent();
            overridePendingTransition(0,0);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0,0);
            startActivity(i);			
	        }
	    }
	
	
	/**
	 * onLongClick listener for R.id.menu_reset menu, consumes the long click
	 */
	class ResetLongClickListener implements OnLongClickListener{
		
	    @Override
		public boolean onLongClick(View v){
			// Returning true consumes the long press, so it triggers no further action.
			return true;
			}
	    }
	}
