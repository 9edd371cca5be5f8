/*
 * Wraps an activity to check whether WRITE_EXTERNAL_STORAGE is granted and to ask for it. Asking
 * is asynchronous: the user's answer arrives later through the activity's permission-result
 * callback, tagged with the request code below.
 */
package com.lannerio.plugin.usbsave;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks and asks for the runtime permission to write to external storage.
 */
public class MarshMallowPermission {
	/**
	 * A result handler must compare against this same value to recognise the answer to this
	 * request.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;

	private final Activity activity;

	public MarshMallowPermission(Activity activity) {
		this.activity = activity;
	}

	public boolean checkPermissionForExternalStorage() {
		return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermissionForExternalStorage() {
		activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
	}
}
