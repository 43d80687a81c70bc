/*
 * Checks that the blog button fires a view intent for the url_blog address after entering without
 * registration.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.services.LocationService;

import org.junit.Test;

/** The blog opens in a browser. */
public class BlogTest extends Prueba {

	@Test
	public void abreElBlog() {
		d.arranca(LoginActivity.class);
		// LocationService must have a town from this fix before the no-register button is tapped.
		d.gps(40.42, -3.70);
		hasta(() -> LocationService.localidad != null);
		d.toca(R.id.login_bt_sinreg);
		hasta(() -> d.actual() instanceof MainActivity);
		d.toca(R.id.main_btn_blog);
		// The last external intent is the one the blog button just fired.
		Intent i = d.externos.get(d.externos.size() - 1);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(d.actual().getString(R.string.url_blog), i.getDataString());
	}
}
