/*
 * Stand-in for RxPermissions 0.9 for RxJava 1 (com.tbruyelle.rxpermissions, served by no
 * registry): request() answers whether every asked permission is granted to the app, without
 * showing the system's request dialog.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import rx.Observable;

public class RxPermissions {

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	public Observable<Boolean> request(String... permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= activity.checkPermission(permission, Process.myPid(), Process.myUid())
					== PackageManager.PERMISSION_GRANTED;
		}
		return Observable.just(granted);
	}
}
