/*
 * Declares a class that has no fields or methods.
 */
package com.iflytek.voiceads.adapter.gdtadapter;

public class GdtFullScreenAdapter{
}
