/*
 * Posts one status-bar notification whose tap opens the given activity class. Because the
 * notification id and the request code are both 0, each call replaces the previous notification.
 */
package com.alsavel.wtwdeveloper.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

public class NotificacionesUtil
{

	public static void LanzarNotificacion(Context launcher,int resIconoGrande,int resIconoPeque,String titulo,String content,String sticker,Class<?> pendingintent)
	{
		NotificationCompat.Builder mBuilder =
		new NotificationCompat.Builder(launcher)
		.setSmallIcon(resIconoPeque)
		.setLargeIcon(((BitmapDrawable)launcher.getResources().getDrawable(resIconoGrande)).getBitmap())
		.setContentTitle(titulo)
		.setContentText(content)
		.setContentInfo("4")
		.setTicker(sticker);

		Intent notIntent = new Intent(launcher, pendingintent);
		PendingIntent contIntent = PendingIntent.getActivity(
		launcher, 0, notIntent, 0);
		mBuilder.setContentIntent(contIntent);
		
		NotificationManager mNotificationManager =
		(NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(0, mBuilder.getNotification());
	}
}
