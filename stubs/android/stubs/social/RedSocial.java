/*
 * Stand-in for the Facebook and Twitter sign-in and posting that SocialActivity uses (the
 * networks' own SDKs and login pages). No network: signing in asks for the account name on a
 * plain dialog, as the network's page would; the open session of each network is kept in
 * SharedPreferences, so it survives a restart; posting shows the text on a plain dialog and, when
 * published, keeps it in publicados, where a test can read it.
 */
package stubs.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class RedSocial {

	public static final String FACEBOOK = "Facebook";
	public static final String TWITTER = "Twitter";

	/** Every text published, in order. */
	public static final List<String> publicados = new ArrayList<String>();

	public interface Callback {
		void ok(String valor);

		void cancel();
	}

	/** The account of the open session of red, or null. */
	public static String sesion(Context context, String red) {
		return context.getSharedPreferences("redsocial", Context.MODE_PRIVATE).getString(red, null);
	}

	/** Asks for the account name and opens the session; ok gets the account. */
	public static void login(final Context context, final String red, final Callback callback) {
		final EditText cuenta = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle(red)
				.setMessage("Cuenta / account")
				.setView(cuenta)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String nombre = cuenta.getText().toString().trim();
						// Any non-empty name opens a session and no password is asked, unlike the
						// networks' own sign-in pages.
						if (nombre.length() == 0) {
							callback.cancel();
						} else {
							context.getSharedPreferences("redsocial", Context.MODE_PRIVATE).edit().putString(red, nombre).commit();
							callback.ok(nombre);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, cancelar(callback))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						callback.cancel();
					}
				})
				.show();
	}

	/** Closes the sessions of both networks. */
	public static void logout(Context context) {
		context.getSharedPreferences("redsocial", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Signs in first when red has no open session, then asks to publish texto; ok gets texto. */
	public static void post(final Context context, final String red, final String texto, final Callback callback) {
		if (sesion(context, red) == null) {
			login(context, red, new Callback() {
				public void ok(String cuenta) {
					post(context, red, texto, callback);
				}

				public void cancel() {
					callback.cancel();
				}
			});
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(red + ": " + sesion(context, red))
				.setMessage(texto)
				.setPositiveButton("Publicar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						publicados.add(texto);
						callback.ok(texto);
					}
				})
				.setNegativeButton(android.R.string.cancel, cancelar(callback))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						callback.cancel();
					}
				})
				.show();
	}

	private static DialogInterface.OnClickListener cancelar(final Callback callback) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.cancel();
			}
		};
	}

}
