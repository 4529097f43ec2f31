package com.belrerel.yanwenzi.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.api2.RemoteApi;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.Md5Util;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What the account tests share: users on the server, a signed-in user, and looking at screens. */
final class Acct {

	private static final AtomicInteger serial = new AtomicInteger();

	private Acct() {
	}

	/** A fresh address for this run. */
	static String email() {
		return "user" + System.nanoTime() + "_" + serial.incrementAndGet() + "@example.com";
	}

	/** Registers a user on the server through the app's own call; returns its id. */
	static String newUser(String email, String password) {
		TestSupport.server();
		return RemoteApi.getInstance().register(email, Md5Util.md5(password), "昵称", null, "").getId();
	}

	/** Signs the user in as the app keeps one (tb_user row and loginflag). */
	static UserModel login(String id, String email) {
		UserModel user = new UserModel();
		user.setId(id);
		user.setEmail(email);
		user.setNickname("昵称");
		UserStatsDao.getInstance().saveUser(user);
		PreferenceUtil.putInt(MyApplication.getInstance(), "loginflag", 1);
		return user;
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	static int mark() {
		return StubServer.requests().size();
	}

	/** Whether a request to path was made after mark. */
	static boolean sent(int mark, String path) {
		synchronized (StubServer.requests()) {
			for (int i = mark; i < StubServer.requests().size(); i++) {
				if (StubServer.requests().get(i).path.equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	static void waitFor(java.util.function.BooleanSupplier cond) {
		TestSupport.waitFor(cond, 10000);
	}
}
