/*
 * Turns the server's user JSON into Usuario objects and sends every user request to usuario.php.
 * Each public request builds its body by hand: strings go through JSONObject.quote, and ints are
 * written between literal quotes. The body then goes to enviar, which posts it with JSONParser and
 * converts a match with parseObject for the caller's callback. No request returns a value; the
 * result always arrives through the callback.
 */
package com.alsavel.wtwdeveloper.bean.dao;

import com.alsavel.wtwdeveloper.bean.Usuario;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.json.JSONParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Usuario beans from server JSON and sends usuario.php requests. Every request body quotes
 * each value as a JSON string.
 */
public class UsuarioDAO {

	/**
	 * Reads the "Usuario" array. A missing or null key gives an empty list.
	 */
	public List<Usuario> parse(String datos) {
		// LinkedList keeps the server's order. On malformed JSON the users read so far are
		// returned.
		List<Usuario> res = new LinkedList<Usuario>();
		try {
			JSONObject jObject = new JSONObject(datos);

			if (!jObject.isNull("Usuario")) {
				JSONArray jArray = jObject.getJSONArray("Usuario");

				for (int i = 0; i < jArray.length(); i++) {
					// Each element is turned back into text because parseObject takes a string.
					res.add(parseObject(jArray.getJSONObject(i).toString()));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Fills a Usuario from one object. The town, when present and not null, is read by
	 * LocalidadDAO.parseObject. On a JSONException the user comes back with only the fields set
	 * before the failing key.
	 */
	public Usuario parseObject(String data) {

		// Created before parsing, so a failure still returns a Usuario, never null.
		Usuario usuario = new Usuario();

		try {

			JSONObject json = new JSONObject(data);

			// nombre, idUsuario and clave are required, in that order. A reply holding only the
			// name, as recordarPass gets, stops at idUsuario with just the name set.
			usuario.setNombre(json.getString("nombre"));
			// idUsuario is read as a string and parsed, so it must hold a decimal integer.
			usuario.setIdUsuario(Integer.parseInt(json.getString("idUsuario")));
			usuario.setClave(json.getString("clave"));
			// isNull is true for a missing key as well as for a JSON null, so both optional fields
			// may be absent.
			if (!json.isNull("esRegistrado"))
				usuario.setEsRegistrado(json.getBoolean("esRegistrado"));
			if (!json.isNull("localidad"))
				usuario.setLocalidad(new LocalidadDAO().parseObject(json.getJSONObject("localidad").toString()));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return usuario;
	}

	public void login(String nombre, String clave, final CallbackParser<Usuario> callback) {
		// quote escapes quotes and backslashes, so a name with a quote inside still gives valid
		// JSON.
		String data = "{\"nombre\": " + JSONObject.quote(nombre) + ", \"clave\": " + JSONObject.quote(clave) + "}";

		enviar("login", data, callback);
	}

	/**
	 * Sends the name, the clave and the id of the user's town.
	 */
	public void registro(Usuario u, final CallbackParser<Usuario> callback) {
		// u must have a town: a null localidad throws NullPointerException before anything is
		// sent.
		String data = "{\"nombre\": " + JSONObject.quote(u.getNombre()) + ", \"clave\": " + JSONObject.quote(u.getClave())
				+ ", \"idLocalidad\": " + JSONObject.quote(u.getLocalidad().getIdLocalidad()) + "}";

		enviar("registro", data, callback);
	}

	/**
	 * The server sends the reminder in the given language. Its reply holds only the name.
	 */
	public void recordarPass(String nombre, String idioma, final CallbackParser<Usuario> callback) {
		String data = "{\"nombre\": " + JSONObject.quote(nombre) + ", \"idioma\": " + JSONObject.quote(idioma) + "}";

		enviar("recordarPass", data, callback);
	}

	public void getUsuario(int idUsuario, final CallbackParser<Usuario> callback) {
		// The int is written between quotes by hand, giving {"idUsuario": "7"}. Digits need no
		// escaping.
		String data = "{\"idUsuario\": \"" + idUsuario + "\"}";

		enviar("getUsuario", data, callback);
	}

	/**
	 * The reply is the user with its new town.
	 */
	public void setLocalidad(Usuario u, String idLocalidad, final CallbackParser<Usuario> callback) {
		String data = "{\"idUsuario\": \"" + u.getIdUsuario() + "\", \"idLocalidad\": " + JSONObject.quote(idLocalidad) + "}";

		enviar("setLocalidad", data, callback);
	}

	/**
	 * Sends the current clave of u with the new one; the server answers no match when the current
	 * one is wrong.
	 */
	public void setClave(Usuario u, String nuevaClave, final CallbackParser<Usuario> callback) {
		// The current clave comes from u itself, so u must still carry the value the server holds.
		String data = "{\"idUsuario\": \"" + u.getIdUsuario() + "\", \"clave\": " + JSONObject.quote(u.getClave())
				+ ", \"nuevaClave\": " + JSONObject.quote(nuevaClave) + "}";

		enviar("setClave", data, callback);
	}

	public void addOutfit(int idUsuario, int idOutfit, final CallbackParser<Usuario> callback) {
		String data = "{\"idUsuario\": \"" + idUsuario + "\", \"idOutfit\": \"" + idOutfit + "\"}";

		enviar("addOutfit", data, callback);
	}

	/**
	 * Finds or creates the user of a Facebook or Twitter account: red is "facebook" or "twitter".
	 */
	public void redesSociales(String id, String red, int idLocalidad, final CallbackParser<Usuario> callback) {
		// Example: id "12345", red "twitter" and town 28 give {"id": "12345", "red": "twitter",
		// "idLocalidad": "28"}.
		String data = "{\"id\": " + JSONObject.quote(id) + ", \"red\": " + JSONObject.quote(red)
				+ ", \"idLocalidad\": \"" + idLocalidad + "\"}";

		enviar("redesSociales", data, callback);
	}

	/**
	 * Posts data to usuario.php with the given action and reads a match with parseObject.
	 * onQueryFalse and onFailure are forwarded unchanged.
	 */
	private void enviar(String action, String data, final CallbackParser<Usuario> callback) {
		// A new parser is made for every request; nothing is shared between calls.
		JSONParser<String> json = new JSONParser<String>();

		CallbackParser<String> callbackJSON = new CallbackParser<String>() {

			@Override
			public void onQueryTrue(String data) {
				// Only matches are converted. parseObject never returns null, so onQueryTrue
				// always gets a Usuario, possibly with only some fields set.
				callback.onQueryTrue(parseObject(data));
			}

			@Override
			public void onQueryFalse() {
				callback.onQueryFalse();
			}

			@Override
			public void onFailure(Exception e) {
				callback.onFailure(e);
			}
		};

		// Example: action "login" posts to the server url followed by /usuario.php?action=login.
		// getURLServer needs Configuracion.setContext to have run.
		json.parser(Configuracion.getURLServer() + "/usuario.php?action=" + action, data, callbackJSON);
	}

}
