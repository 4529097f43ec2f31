/*
 * Turns the theme colour saved in SharedPreferences under "themecolor" into colour ints and
 * drawable resource ids for tabs and buttons. Every getter reads the preference again on each call
 * through MyApplication's instance, so a newly saved colour takes effect the next time a screen
 * asks. The four drawable getters share one mapping from the six known colour values to the
 * numbered theme drawables.
 */
package com.belrerel.yanwenzi.business.helper;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.SharedPreferencesUtil;

public class ThemeHelper {

	public static int getThemeColor() {
		// -6563947 is the fallback when nothing is saved, and it is also the case marked default
		// in the switches below, so an unset preference maps to the theme5 drawables.
		return SharedPreferencesUtil.getInt(MyApplication.getInstance(),"themecolor",-6563947);
	}
	
	public static int getTabFontNormalColor() {
		return SharedPreferencesUtil.getInt(MyApplication.getInstance(),"tabfontnormal",-4328008);
	}
	
	public static int getTabFontHighlightColor() {
		// The value is read from the key "tabfonthight", spelled as it stands, so any code that
		// writes it must use the same key.
		return SharedPreferencesUtil.getInt(MyApplication.getInstance(),"tabfonthight",-13259990);
	}
	
	public static int getTabLeftSelector(){
		int   select_id=0;
		// A stored value that matches none of the six cases leaves select_id at 0, which is not a
		// drawable id, so callers get 0 back; the same six values must be kept in step across all
		// four drawable getters.
		switch ( SharedPreferencesUtil.getInt(MyApplication.getInstance(),"themecolor",-6563947)) {
		case -6563947:// 默认
			select_id = R.drawable.tab_left_theme5_select;
			break;
		case -994685:
			select_id = R.drawable.tab_left_theme4_select;
			break;
		case -1657636:
			select_id = R.drawable.tab_left_theme3_select;
			break;
		case -549691:
			select_id = R.drawable.tab_left_theme6_select;
			break;
		case -8598541:
			select_id = R.drawable.tab_left_theme2_select;
			break;
		case -680039:
			select_id = R.drawable.tab_left_theme1_select;
			break;
		default:
			break;
		}
	
	  return select_id;
	}
	
	public static int getTabRightSelector(){
		int   select_id=0;
		switch ( SharedPreferencesUtil.getInt(MyApplication.getInstance(),"themecolor",-6563947)) {
		case -6563947:// 默认
			select_id = R.drawable.tab_right_theme5_select;
			break;
		case -994685:
			select_id = R.drawable.tab_right_theme4_select;
			break;
		case -1657636:
			select_id = R.drawable.tab_right_theme3_select;
			break;
		case -549691:
			select_id = R.drawable.tab_right_theme6_select;
			break;
		case -8598541:
			select_id = R.drawable.tab_right_theme2_select;
			break;
		case -680039:
			select_id = R.drawable.tab_right_theme1_select;
			break;
		default:
			break;
		}
	
	  return select_id;
	}
	
	public static int getButtonBackground(){
		int   background_id=0;
		switch ( SharedPreferencesUtil.getInt(MyApplication.getInstance(),"themecolor",-6563947)) {
		case -6563947:// 默认
			 background_id = R.drawable.theme5_btn_bg;
			break;
		case -994685:
			 background_id = R.drawable.theme4_btn_bg;
			break;
		case -1657636:
			 background_id =  R.drawable.theme3_btn_bg;
			break;
		case -549691:
			 background_id =  R.drawable.theme6_btn_bg;
			break;
		case -8598541:
			 background_id =  R.drawable.theme2_btn_bg;
			break;
		case -680039:
			 background_id =  R.drawable.theme1_btn_bg;
			break;
		default:
			break;
		}
	
	  return  background_id;
	}
	

	public static int getTabBackground(){
		int   background_id=0;
		switch ( SharedPreferencesUtil.getInt(MyApplication.getInstance(),"themecolor",-6563947)) {
		case -6563947:// 默认
			 background_id = R.drawable.tab_theme5_bg;
			break;
		case -994685:
			 background_id = R.drawable.tab_theme4_bg;
			break;
		case -1657636:
			 background_id =  R.drawable.tab_theme3_bg;
			break;
		case -549691:
			 background_id =  R.drawable.tab_theme6_bg;
			break;
		case -8598541:
			 background_id =  R.drawable.tab_theme2_bg;
			break;
		case -680039:
			 background_id =  R.drawable.tab_theme1_bg;
			break;
		default:
			break;
		}
	
	  return  background_id;
	}
	
}
