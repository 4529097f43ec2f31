/*
 * Returns true for every touch, so the view it is attached to stops there and its own touch
 * handling never runs; the stored dialog is kept only as a reference.
 */
package com.umeng.socialize.view.abs;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch event.
 */
class TouchConsumer implements View.OnTouchListener {
	
	final android.app.Dialog dialog;
    TouchConsumer(android.app.Dialog dialog)
    {
    	this.dialog = dialog;
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
