package com.normedor.manager;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * The seek bar of the five equalizer bands in activity_equalizer.
 */
public class MySeekBar extends AppCompatSeekBar {

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
