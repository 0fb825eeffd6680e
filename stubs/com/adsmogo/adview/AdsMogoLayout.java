package com.adsmogo.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It inflates from
 * the layout, shows no ad and has nothing to clear.
 */
public class AdsMogoLayout extends LinearLayout {
	
	public AdsMogoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static void clear() {
	}
	
	public void clearThread() {
	}
}
