/*
 * Holds the app's shared state in two stores. Public static fields hold session data, such as the
 * current user and the outfits of today and tomorrow, and last only as long as the process.
 * Getters and setters over a private SharedPreferences file keep what must survive a restart. The
 * preference methods and the two URL getters all go through the static context, so they throw
 * NullPointerException until setContext has run, as SocialActivity does in onCreate.
 */
package com.alsavel.wtwdeveloper.configuracion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.MainActivity;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Usuario;

/**
 * Global state of the app. The settings that survive a restart are kept in SharedPreferences, so
 * setContext must be called before any of them is read or written.
 */
public class Configuracion {

	/**
	 * This names the preferences file; changing it would start from empty settings.
	 */
	private static final String PREFERENCIAS = "wtw";

	/**
	 * Kept for the whole process. SocialActivity passes the application context.
	 */
	private static Context context;

	/**
	 * Null until something assigns it; SocialActivity assigns it after a social login.
	 */
	public static Usuario currentUsuario;
	public static Outfit OutfitHoy;
	public static Outfit OutfitManhana;
	/**
	 * Starts true. Like every static field here, it returns to its initial value in each new
	 * process.
	 */
	public static boolean esOutfitHoy = true;
	public static boolean mostrarMenu;
	public static Intent serviceLocationConfig;
	public static Outfit verOutfitActual;
	public static Outfit GlobalOutfit;
	public static int stiker;
	public static int ranking;

	public static void setContext(Context c) {
		context = c;
	}

	private static SharedPreferences getPreferencias() {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}

	/**
	 * Read from the url_server string resource, without a trailing slash.
	 */
	public static String getURLServer() {
		return context.getString(R.string.url_server);
	}

	public static String getURLBlog() {
		return context.getString(R.string.url_blog);
	}

	/**
	 * "es" until another language is chosen, never null.
	 */
	public static String getIdioma() {
		return getPreferencias().getString("idioma", "es");
	}

	public static void setIdioma(String idioma) {
		// commit writes synchronously, so every setter does a disk write on the calling thread
		// before returning.
		getPreferencias().edit().putString("idioma", idioma).commit();
	}

	public static String getLogin() {
		// Empty string, not null, when nothing is stored.
		return getPreferencias().getString("login", "");
	}

	public static void setLogin(String login) {
		getPreferencias().edit().putString("login", login).commit();
	}

	/**
	 * The password as typed, not hashed.
	 */
	public static String getPassword() {
		return getPreferencias().getString("password", "");
	}

	public static void setPassword(String password) {
		getPreferencias().edit().putString("password", password).commit();
	}

	public static boolean getRecordarCredenciales() {
		return getPreferencias().getBoolean("recordarCredenciales", false);
	}

	public static void setRecordarCredenciales(boolean recordar) {
		// SocialActivity sets this to false when it logs out (action 6).
		getPreferencias().edit().putBoolean("recordarCredenciales", recordar).commit();
	}

	/**
	 * Town of the user without registration. Null when none is stored.
	 */
	public static String getLocalidadIdSinRegistro() {
		// SocialActivity parses this with Integer.parseInt, so only numeric ids should be stored.
		return getPreferencias().getString("localidadIdSinRegistro", null);
	}

	public static void setLocalidadIdSinRegistro(String idLocalidad) {
		getPreferencias().edit().putString("localidadIdSinRegistro", idLocalidad).commit();
	}

	public static String getLocalidadNombreSinRegistro() {
		return getPreferencias().getString("localidadNombreSinRegistro", null);
	}

	public static void setLocalidadNombreSinRegistro(String localidad) {
		getPreferencias().edit().putString("localidadNombreSinRegistro", localidad).commit();
	}

	/**
	 * Page of MainActivity to show when it is created again, 0 (the outfit) by default.
	 */
	public static int getPaginaActual() {
		return getPreferencias().getInt("paginaActual", MainActivity.PAGINA_OUTFIT);
	}

	public static void setPaginaActual(int pagina) {
		getPreferencias().edit().putInt("paginaActual", pagina).commit();
	}

	public static void setPrimeraVezOutfit(boolean primeraVez) {
		getPreferencias().edit().putBoolean("primeraVezOutfit", primeraVez).commit();
	}

}
