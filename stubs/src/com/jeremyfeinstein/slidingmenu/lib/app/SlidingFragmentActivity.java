/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (served by no registry): a
 * FragmentActivity whose content sits above a SlidingMenu and whose behind view is the menu.
 * findViewById also searches the menu; without a behind view the menu is simply empty.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false);
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		getSlidingMenu().setContent(view);
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && slidingMenu != null) {
			view = (T) slidingMenu.findViewById(id);
		}
		return view;
	}

	/** Back closes the open menu first. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null && slidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
