/*
 * Callbacks through which a banner or interstitial reports its lifecycle events.
 */
package com.iflytek.voiceads.adapter;

public interface AdapterListener {
    
    public void show();
    public void click();
    public void close();
    public void error();
    public void readyToShow();
}
