package com.alsavel.wtwdeveloper.util;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class ConnectionUtil {

	/**
	 * Verifica si el dispositivo tiene servicio de gps
	 * 
	 * @return true si tiene, false en caso contrario
	 * */
	public static boolean existeGPS(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Passing false also counts disabled providers, so this only tells whether a fine-accuracy
		// provider exists on the device.
		String provider = lm.getBestProvider(criteria, false);
		return (provider != null);
	}

	/**
	 * Verifica si el gps del dispositivo esta conectado
	 * 
	 * @return true si esta conectado, false en caso contrario
	 * */
	public static boolean conectadoGPS(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Passing true counts only enabled providers, so this is false when the GPS is present but
		// switched off.
		String provider = lm.getBestProvider(criteria, true);
		return (provider != null);
	}

	/**
	 * Verifica si el dispositivo tiene conexion a Internet
	 * 
	 * @return true si tiene conexion, false en caso contrario
	 * */
	public static boolean checkConex(Context ctx) {
		boolean bTieneConexion = false;
		ConnectivityManager connec = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Recuperar todas las redes (tanto móviles como wifi)
		NetworkInfo[] redes = connec.getAllNetworkInfo();

		// Every network returned is checked; an empty array gives false.
		for (int i = 0; i < redes.length; i++) {
			// Si alguna red tiene conexión, se devuelve true
			if (redes[i].getState() == NetworkInfo.State.CONNECTED)
				bTieneConexion = true;
		}

		return bTieneConexion;
	}

	/**
	 * Verifica si el dispositivo en un tipo especifico de red tiene conexion a
	 * Internet
	 * 
	 * @return true si tiene conexion, false en caso contrario
	 * */
	public static boolean checkConex(Context ctx, int connectivityManagerType) {
		boolean bTieneConexion = false;
		ConnectivityManager connec = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result, for a network type the device lacks, is reported as no connection.
		NetworkInfo red = connec.getNetworkInfo(connectivityManagerType);
		if (red != null && red.getState() == NetworkInfo.State.CONNECTED)
			bTieneConexion = true;
		return bTieneConexion;
	}

	/**
	 * Permite el envio de un mensaje con uno o dos archivos adjuntos
	 * 
	 * @param context
	 *            contexto de la aplicacion
	 * @param mail
	 *            correo de destino
	 * @param subject
	 *            asunto
	 * @param text
	 *            cuerpo del mensaje
	 * @param file
	 *            archivo a adjuntar
	 * @param file2
	 *            archivo a adjuntar
	 * */
	public static void sendMail(Context context, String mail, String subject,
			String text, File file, File file2) {
		Intent itSend = new Intent(Intent.ACTION_SEND_MULTIPLE);
		itSend.setType("plain/text");
		itSend.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
		itSend.putExtra(Intent.EXTRA_SUBJECT, subject);
		itSend.putExtra(Intent.EXTRA_TEXT, text);
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		Uri uri;
		// A null or non-existent file is skipped, so the message can carry zero, one or two
		// attachments.
		if (file != null && file.exists()) {
			uri = Uri.parse("file://" + file.getAbsolutePath());
			uriList.add(uri);
		}
		if (file2 != null && file2.exists()) {
			uri = Uri.parse("file://" + file2.getAbsolutePath());
			uriList.add(uri);
		}
		// The list is always attached, even when it is empty.
		itSend.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		context.startActivity(itSend);
	}

}
