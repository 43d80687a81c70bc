/*
 * Reverse-geocodes a latitude and longitude by calling the Google Maps geocoding JSON service
 * through JSONParser, turning each result into a CustomAddress and merging them into one. The
 * caller sets a GeoListener before calling getLocation, because results and errors come back only
 * through it and are dropped while it is null. parse and parseObject are public and can also be
 * used directly on a response string; parse may itself report a bad status to the listener.
 */
package com.alsavel.wtwdeveloper.util;

import android.util.Log;

import com.alsavel.wtwdeveloper.bean.CustomAddress;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.json.JSONParser;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGeocoder {

	private GeoListener listener;
	/**
	 * The query string is appended to this in getLocation.
	 */
	private final String baseUrlGeocoder = "http://maps.google.com/maps/api/geocode/json?";
	/**
	 * Its language code is sent as the language parameter, so place names come back in that
	 * language.
	 */
	private Locale locale;

	public interface GeoListener {
		public void onERRORRequest(String error);

		public void onOKRequest(CustomAddress customAddres);
	}

	public CustomGeocoder(Locale locale) {
		this.locale = locale;
	}

	public void setListener(GeoListener listener) {
		this.listener = listener;
	}

	public void getLocation(double lat, double lon) {

		// For example, lat 40.4, lon -3.7 and a Spanish locale give
		// "...json?latlng=40.4,-3.7&sensor=true&language=es"; doubles print through
		// Double.toString, so 40 appears as "40.0".
		String url = baseUrlGeocoder + "latlng=" + lat + "," + lon + "&sensor=true&language=" + locale.getLanguage();
		Log.i("CustomGeocoder_getLocation_url", url);

		new JSONParser<String>().parser(url, "", new CallbackParser<String>() {
			// Receives the raw response body when the request succeeds.
			@Override
			public void onQueryTrue(String data) {
				CustomAddress finalAddress = new CustomAddress();
				List<CustomAddress> direcciones = parse(data);
				// Results are merged in order: each field keeps the first non-null value, so
				// earlier results win.
				for (CustomAddress customAddress : direcciones) {
					if (finalAddress.getArea_administrativa_1() == null)
						finalAddress.setArea_administrativa_1(customAddress.getArea_administrativa_1());
					if (finalAddress.getArea_administrativa_2() == null)
						finalAddress.setArea_administrativa_2(customAddress.getArea_administrativa_2());
					if (finalAddress.getArea_administrativa_3() == null)
						finalAddress.setArea_administrativa_3(customAddress.getArea_administrativa_3());
					if (finalAddress.getCodigoPais() == null)
						finalAddress.setCodigoPais(customAddress.getCodigoPais());
					if (finalAddress.getLocalidad() == null)
						finalAddress.setLocalidad(customAddress.getLocalidad());
					if (finalAddress.getPais() == null)
						finalAddress.setPais(customAddress.getPais());
					if (finalAddress.getPostalCode() == null)
						finalAddress.setPostalCode(customAddress.getPostalCode());
				}
				// Without results (parse has then told onERRORRequest when the status said why)
				// there is no address to give.
				if (listener != null && !direcciones.isEmpty())
					listener.onOKRequest(finalAddress);
			}

			// Reported to the listener as the text "no-match".
			@Override
			public void onQueryFalse() {
				if (listener != null)
					listener.onERRORRequest("no-match");
			}

			// The exception's text is passed on as the error.
			@Override
			public void onFailure(Exception e) {
				if (listener != null)
					listener.onERRORRequest(e.toString());
			}
		});

	}

	/**
	 * Only a status of "OK" with a results array yields addresses, one per result in order. A
	 * missing status or malformed JSON gives an empty list with no callback. A JSONException
	 * partway through the array returns the addresses parsed so far.
	 */
	public List<CustomAddress> parse(String datos) {
		List<CustomAddress> res = new LinkedList<CustomAddress>();
		try {
			JSONObject jObject = new JSONObject(datos);
			if (!jObject.isNull("status")) {
				if (jObject.getString("status").contentEquals("OK")) {
					if (!jObject.isNull("results")) {
						JSONArray jArray = jObject.getJSONArray("results");
						for (int i = 0; i < jArray.length(); i++) {
							// Each result is turned back into a string and parsed again by
							// parseObject.
							res.add(parseObject(jArray.getJSONObject(i).toString()));
						}
						return res;
					} else if (listener != null)
						listener.onERRORRequest("Null results");
				} else if (listener != null)
					listener.onERRORRequest(jObject.getString("status"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Scans every address component and each of its types, and the first component of a type fills
	 * the matching field. Locality and country code take short_name and the rest take long_name.
	 * For example, {long_name:"Spain", short_name:"ES", types:["country","political"]} sets pais
	 * to "Spain" and codigoPais to "ES". Fields with no matching component stay null.
	 */
	public CustomAddress parseObject(String data) {
		CustomAddress ca = new CustomAddress();
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray jsonA = jo.getJSONArray("address_components");
			for (int i = 0; i < jsonA.length(); i++) {
				JSONObject jsonAddressComponents = jsonA.getJSONObject(i);
				JSONArray jsonTypes = jsonAddressComponents.getJSONArray("types");
				for (int e = 0; e < jsonTypes.length(); e++) {
					if (jsonTypes.get(e).toString().contentEquals("locality") && ca.getLocalidad() == null)
						ca.setLocalidad(jsonAddressComponents.getString("short_name"));
					if (jsonTypes.get(e).toString().contentEquals("country")) {
						if (ca.getPais() == null)
							ca.setPais(jsonAddressComponents.getString("long_name"));
						if (ca.getCodigoPais() == null)
							ca.setCodigoPais(jsonAddressComponents.getString("short_name"));
					}
					if (jsonTypes.get(e).toString().contentEquals("administrative_area_level_1")
							&& ca.getArea_administrativa_1() == null)
						ca.setArea_administrativa_1(jsonAddressComponents.getString("long_name"));
					if (jsonTypes.get(e).toString().contentEquals("administrative_area_level_2")
							&& ca.getArea_administrativa_2() == null)
						ca.setArea_administrativa_2(jsonAddressComponents.getString("long_name"));
					if (jsonTypes.get(e).toString().contentEquals("administrative_area_level_3")
							&& ca.getArea_administrativa_3() == null)
						ca.setArea_administrativa_3(jsonAddressComponents.getString("long_name"));
					if (jsonTypes.get(e).toString().contentEquals("postal_code") && ca.getPostalCode() == null)
						ca.setPostalCode(jsonAddressComponents.getString("long_name"));

				}
			}
			return ca;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a JSON error, returning whatever fields were filled before it.
		return ca;
	}

}
