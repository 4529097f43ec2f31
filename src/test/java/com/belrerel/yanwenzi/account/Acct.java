package com.belrerel.yanwenzi.account;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.api2.RemoteApi;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.util.Md5Util;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowDialog;

/** What the account tests share besides TestSupport: users on the server, a signed-in user, and looking at screens. */
final class Acct extends TestSupport {

	private static final AtomicInteger serial = new AtomicInteger();

	private Acct() {
	}

	/** A fresh address for this run. */
	static String email() {
		return "user" + System.nanoTime() + "_" + serial.incrementAndGet() + "@example.com";
	}

	/** Registers a user on the server through the app's own call; returns its id. */
	static String newUser(String email, String password) {
		server();
		return RemoteApi.getInstance().register(email, Md5Util.md5(password), "昵称", null, "").getId();
	}

	/** Signs the user in as the app keeps one (tb_user row and loginflag). */
	static UserModel login(String id, String email) {
		UserModel user = new UserModel();
		user.setId(id);
		user.setEmail(email);
		user.setNickname("昵称");
		return signIn(user);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
