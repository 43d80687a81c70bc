/*
 * Two separate static helpers. One logs the signing-key hashes of a package. The other walks an
 * activity's view tree, detaches background drawables and empties the view groups. After onDestroy
 * the activity's layout has no children left, so it belongs only where the activity is being torn
 * down.
 */
package com.alsavel.wtwdeveloper.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.security.MessageDigest;

/**
 * App-wide helpers: the signing key hash and the release of views' drawables.
 */
public class AppUtil {

	/**
	 * Logs the Base64 SHA hash of each signing key of the package, the app's own when paquete is
	 * empty.
	 */
	public static void getKeyHash(Context context, String paquete) {
		try {
			// An empty or blank paquete falls back to this app's own package.
			if (TextUtil.isEmpty(paquete))
				paquete = context.getPackageName();

			// GET_SIGNATURES is what fills info.signatures; the null check covers a package info
			// without them.
			PackageInfo info = context.getPackageManager().getPackageInfo(paquete, PackageManager.GET_SIGNATURES);
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					// A new digest per signature, so each logged hash covers only its own key.
					// Base64.DEFAULT ends the text with a newline.
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unknown package name, is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Releases the drawables of the activity's content view.
	 */
	public static void onDestroy(Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		if (content != null)
			unbindDrawables(content);
	}

	/**
	 * Detaches the background drawables of the view and its children, and empties its groups.
	 */
	public static void unbindDrawables(View view) {
		// Clearing the callback makes the drawable drop its reference to the view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);

		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are released before the group is emptied; emptying first would leave
				// nothing to visit.
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
