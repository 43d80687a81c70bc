/*
 * Turns server JSON into Stiker beans and sends the sticker actions for Prenda and Outfit items.
 * parse and parseObject follow the same pattern as the other DAOs, which call parse on an item's
 * "Stiker" array. The four action methods build a string-valued JSON body; they differ only in its
 * fields and the action name. Each passes the raw reply text to the caller without parsing it, and
 * forwards onQueryFalse and onFailure unchanged.
 */
package com.alsavel.wtwdeveloper.bean.dao;

import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.json.JSONParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StikerDAO {

	/**
	 * Gives an empty list when "Stiker" is missing or null; on a JSONException it gives the
	 * stickers read before it.
	 */
	public List<Stiker> parse(String datos) {
                List<Stiker> res = new LinkedList<Stiker>();
                try {
	       		JSONObject jObject  = new JSONObject(datos);
	       		
	       		if (!jObject.isNull("Stiker")){
		       	    JSONArray jArray = jObject.getJSONArray("Stiker");
		       	    
		       	    for (int i=0; i < jArray.length(); i++) {
	    				res.add(parseObject(jArray.getJSONObject(i).toString()));
		       	    }
	       		}
	       		
		       	return res;
	       		
	       	} catch (JSONException e) {
	       		e.printStackTrace();
	    	}
	    	
	    	return res;
	}
	
	/**
	 * The required keys are idStiker, idPerteneceAPrenda and stiker; a missing one stops filling
	 * there through the caught JSONException. contador and estado are optional and get defaults,
	 * so a sticker without them still has defined values.
	 */
	public Stiker parseObject(String data) {
		Stiker stiker = new Stiker();
		
       	try {
       		
       		JSONObject json = new JSONObject(data);
       		
       		stiker.setIdStiker(Integer.parseInt(json.getString("idStiker")));
       		
       		// Only the exact string "1" sets the flag; "0", "true" or any other value gives false.
       		if (json.getString("idPerteneceAPrenda").equals("1"))
       			stiker.setIdPerteneceAPrenda(true);
       		else
       			stiker.setIdPerteneceAPrenda(false);
       			
       		stiker.setStiker(json.getString("stiker"));
			
			// A missing or null counter becomes 0; a present but non-numeric one throws an
			// uncaught NumberFormatException.
			if (!json.isNull("contador"))
                stiker.setContador(Integer.parseInt(json.getString("contador")));
            else
                stiker.setContador(0);

            // estado is true only when the string read by getString equals "true"; missing, null
            // or any other value gives false.
            if (!json.isNull("estado")){
                if(json.getString("estado").equals("true")){
                    stiker.setEstado(true);
                } else {
                    stiker.setEstado(false);
                }
            } else {
                stiker.setEstado(false);
            }
			
       	} catch (JSONException e) {
       		e.printStackTrace();
    	}
		
		return stiker;
	}
	
	public void addUsuarioPrenda (int idUsuario, int idStiker, int idPrenda, String idLocalidad, final CallbackParser<String> callback) {
		JSONParser<String> json = new JSONParser<String>();
		// idLocalidad is inserted as given, inside quotes: "L1" with user 3, sticker 5 and
		// idPrenda 9 gives {"idLocalidad": "L1","idUsuario": "3","idStiker": "5","idPrenda": "9"}.
		final String data = "{\"idLocalidad\": \""+idLocalidad+"\",\"idUsuario\": \""+idUsuario+"\",\"idStiker\": \""+idStiker+"\",\"idPrenda\": \""+idPrenda+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				// The reply is passed on as raw text; the caller interprets it.
				callback.onQueryTrue(data);;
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
		
		json.parser(Configuracion.getURLServer() + "/" + "stiker.php?action=addUsuarioStickerPrenda", data, callbackJSON);
	}
	
	/**
	 * Outfit counterpart of addUsuarioPrenda: the same fields with idOutfit in place of idPrenda,
	 * sent to the outfit action.
	 */
	public void addUsuarioOutfit(int idUsuario, int idStiker, int idOutfit, String idLocalidad, final CallbackParser<String> callback) {
		JSONParser<String> json = new JSONParser<String>();
		final String data = "{\"idLocalidad\": \""+idLocalidad+"\",\"idUsuario\": \""+idUsuario+"\",\"idStiker\": \""+idStiker+"\",\"idOutfit\": \""+idOutfit+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				callback.onQueryTrue(data);;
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
		
		json.parser(Configuracion.getURLServer() + "/" + "stiker.php?action=addUsuarioStickerOutfit", data, callbackJSON);
	}

	/**
	 * Unlike addUsuarioPrenda, the body carries no idLocalidad and goes to the vote action; the
	 * reply text is forwarded raw.
	 */
	public void votarPrenda(int idStiker, int idUsuario, int idPrenda, final CallbackParser<String> callback) {
        JSONParser<String> json = new JSONParser<String>();
		String data = "{\"idStiker\": \""+idStiker+"\",\"idUsuario\": \""+idUsuario+"\",\"idPrenda\": \""+idPrenda+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				callback.onQueryTrue(data);;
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
		
		json.parser(Configuracion.getURLServer() + "/" + "stiker.php?action=votadoUsuarioStickerPrenda", data, callbackJSON);
	}
	
	/**
	 * Outfit counterpart of votarPrenda, sending idOutfit instead of idPrenda to the outfit vote
	 * action.
	 */
	public void votarOutfit(int idStiker, int idUsuario, int idOutfit, final CallbackParser<String> callback) {
        JSONParser<String> json = new JSONParser<String>();
		String data = "{\"idStiker\": \""+idStiker+"\",\"idUsuario\": \""+idUsuario+"\",\"idOutfit\": \""+idOutfit+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				callback.onQueryTrue(data);;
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
		
		json.parser(Configuracion.getURLServer() + "/" + "stiker.php?action=votadoUsuarioStickerOutfit", data, callbackJSON);
	}
}
