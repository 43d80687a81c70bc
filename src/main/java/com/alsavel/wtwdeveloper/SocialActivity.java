/*
 * Runs one social-network task chosen by the "action" extra, reports the outcome through setResult
 * and finishes without showing a screen. A login asks RedSocial for an account and passes it to
 * entrarServidor, which asks UsuarioController to find or create the user along with the stored
 * town. Sharing builds a text from the outfit or garment in the "data" extra and posts it. Every
 * path that sets a result ends in terminar. base turns each Facebook code into the Twitter one by
 * adding 100, so each outcome is a base plus 0, 1 or 2.
 */
package com.alsavel.wtwdeveloper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.Usuario;
import com.alsavel.wtwdeveloper.bean.controller.UsuarioController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.util.TextUtil;

import java.io.Serializable;

import stubs.social.RedSocial;

/**
 * Activity sin vista propia para entrar y compartir con Facebook y Twitter.
 * El extra "action" dice que hacer: 1 entrar con Facebook, 2 entrar con Twitter, 3 compartir en
 * Twitter, 4 compartir en Facebook, 5 retomar la sesion abierta de una red, 6 cerrar la sesion.
 *
 * Resultados: entrar con Facebook 100 cancelado o sin sesion, 101 dentro (extra "user"), 102 error;
 * Twitter 200, 201, 202. Compartir en Facebook 110 no publicado, 111 publicado, 112 error;
 * Twitter 210, 211, 212 (extra "outfit" cuando se comparte un outfit).
 */
public class SocialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run first, because entrarServidor reads the stored town and Configuracion
		// needs a context for its preferences. The application context is kept, not this
		// short-lived activity.
		Configuracion.setContext(getApplicationContext());

		// A missing or unknown action reads as 0 and just finishes with no result set.
		switch (getIntent().getIntExtra("action", 0)) {
			case 1:
				entrar(RedSocial.FACEBOOK);
				break;
			case 2:
				entrar(RedSocial.TWITTER);
				break;
			case 3:
				compartir(RedSocial.TWITTER);
				break;
			case 4:
				compartir(RedSocial.FACEBOOK);
				break;
			case 5:
				//retomar la sesion abierta sin preguntar
				if (RedSocial.sesion(this, RedSocial.FACEBOOK) != null) {
					entrarServidor(RedSocial.FACEBOOK, RedSocial.sesion(this, RedSocial.FACEBOOK));
				} else if (RedSocial.sesion(this, RedSocial.TWITTER) != null) {
					entrarServidor(RedSocial.TWITTER, RedSocial.sesion(this, RedSocial.TWITTER));
				} else {
					// With no open session on either network the result is 100, the Facebook
					// cancel code, even though no network was tried.
					terminar(100, null);
				}
				break;
			case 6:
				//cerrar sesion
				RedSocial.logout(this);
				// Only the remember flag is cleared here; the stored login and password stay in
				// the preferences. finish without setResult leaves the default cancelled result.
				Configuracion.setRecordarCredenciales(false);
				finish();
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * Pide la cuenta a la red y entra con ella en el servidor.
	 */
	private void entrar(final String red) {
		RedSocial.login(this, red, new RedSocial.Callback() {
			@Override
			public void ok(String cuenta) {
				entrarServidor(red, cuenta);
			}

			@Override
			public void cancel() {
				// A cancelled login gives 100 for Facebook and 200 for Twitter.
				terminar(base(red, 100), null);
			}
		});
	}

	/**
	 * Busca o crea en el servidor el usuario de la cuenta y lo devuelve en el extra "user".
	 * Tambien queda como usuario actual.
	 */
	private void entrarServidor(final String red, String cuenta) {
		// 100 for Facebook and 200 for Twitter. A match adds 1 (101 or 201); a no-match or a
		// failure adds 2 (102 or 202).
		final int base = base(red, 100);

		CallbackParser<Usuario> callback = new CallbackParser<Usuario>() {
			@Override
			public void onQueryTrue(Usuario data) {
				// Set before finishing, so the calling activity already sees the signed-in user
				// when it gets the result.
				Configuracion.currentUsuario = data;

				Intent resultado = new Intent();
				resultado.putExtra("user", data);
				terminar(base + 1, resultado);
			}

			@Override
			public void onQueryFalse() {
				terminar(base + 2, null);
			}

			@Override
			public void onFailure(Exception e) {
				terminar(base + 2, null);
			}
		};

		//localidad del usuario sin registro, o 0
		int idLocalidad = 0;
		// A stored id such as "28" is sent as 28, and with none stored the server gets 0. The
		// stored value must be numeric for Integer.parseInt.
		String id = Configuracion.getLocalidadIdSinRegistro();
		if (!TextUtil.isEmpty(id)) {
			idLocalidad = Integer.parseInt(id);
		}

		UsuarioController controller = new UsuarioController();
		// Any red other than FACEBOOK is handled as Twitter.
		if (red.equals(RedSocial.FACEBOOK)) {
			controller.facebook(cuenta, idLocalidad, callback);
		} else {
			controller.twitter(cuenta, idLocalidad, callback);
		}
	}

	/**
	 * Publica el outfit o la prenda del extra "data". El outfit del dia (extra "compartirInicio")
	 * lleva el texto de hoy o de mañana, otro outfit el texto de outfit, ambos con la url de su
	 * imagen; la prenda lleva su texto, la tienda y el enlace.
	 */
	private void compartir(String red) {
		// 110 for Facebook and 210 for Twitter. The base code itself means the post was not
		// published.
		final int base = base(red, 110);
		final Intent resultado = new Intent();
		Intent i = getIntent();

		try {
			Serializable data = i.getSerializableExtra("data");
			String texto;

			//"class": 10 outfit, 11 prenda
			if (i.getIntExtra("class", 0) == 10) {
				// The outfit goes back in the result whatever the outcome, so the caller knows
				// which one was shared. A garment leaves the result without extras.
				resultado.putExtra("outfit", data);

				// Only the presence of the extras counts, not their values. compartirInicio alone
				// picks the today text, and compartirInicio with compartirManana picks the
				// tomorrow text. Without compartirInicio the general outfit text is used.
				int texto_id = R.string.compartir_texto_outfit;
				if (i.hasExtra("compartirInicio")) {
					if (i.hasExtra("compartirManana")) {
						texto_id = R.string.compartir_texto_manana;
					} else {
						texto_id = R.string.compartir_texto_hoy;
					}
				}
				texto = getString(texto_id) + " " + ((Outfit) data).getOutfit();
			} else {
				// Any class other than 10 is read as a Prenda. A missing "data" extra or a wrong
				// type throws here or on the getter, and that ends in base + 2.
				Prenda prenda = (Prenda) data;
				texto = getString(R.string.compartir_texto_prenda) + " " + prenda.getTienda() + " " + prenda.getEnlaceWeb();
			}

			RedSocial.post(this, red, texto, new RedSocial.Callback() {
				@Override
				public void ok(String valor) {
					terminar(base + 1, resultado);
				}

				@Override
				public void cancel() {
					// A cancel returns the base code (110 or 210), still carrying the outfit if
					// there was one.
					terminar(base, resultado);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building the text or starting the post reports an error: 112 or
			// 212.
			terminar(base + 2, resultado);
		}
	}

	/**
	 * Codigo de resultado de la red: el de Facebook, o el mismo mas 100 para Twitter.
	 */
	private int base(String red, int facebook) {
		// Example: base(TWITTER, 110) gives 210, and base(FACEBOOK, 110) stays 110.
		return red.equals(RedSocial.FACEBOOK) ? facebook : facebook + 100;
	}

	private void terminar(int resultCode, Intent data) {
		// The result has to be set before finish so the caller receives it.
		setResult(resultCode, data);
		finish();
	}

}
