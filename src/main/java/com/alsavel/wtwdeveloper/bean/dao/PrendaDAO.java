/*
 * Turns server JSON into Prenda beans and runs the Prenda queries. parse reads the "Prenda" array,
 * and OutfitDAO also calls it on an outfit object for its nested array. parseObject fills one bean
 * and hands the same object text to StikerDAO for that bean's stickers. The three query methods
 * build a string-valued JSON body and wrap the caller's callback so a successful reply is parsed
 * into a list. onQueryFalse and onFailure are forwarded as they come.
 */
package com.alsavel.wtwdeveloper.bean.dao;

import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.json.JSONParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrendaDAO {

	/**
	 * Missing or null "Prenda" gives an empty list; a JSONException keeps whatever was parsed
	 * before it.
	 */
	public List<Prenda> parse(String datos) {
                List<Prenda> res = new LinkedList<Prenda>();
                try {
	       		JSONObject jObject  = new JSONObject(datos);
	       		
	       		if (!jObject.isNull("Prenda")){
		       	    JSONArray jArray = jObject.getJSONArray("Prenda");
		       	    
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
	 * A JSONException stops filling at the failing key, leaving a partly filled Prenda. A
	 * non-numeric idPrenda or idTipoPrenda, or an unparsable precio, throws an uncaught
	 * NumberFormatException.
	 */
	public Prenda parseObject(String data) {
		
        Prenda prenda = new Prenda();

        StikerDAO stikerDAO = new StikerDAO();
		
       	try {
       		
       		JSONObject json = new JSONObject(data);
       		
       		prenda.setIdPrenda(Integer.parseInt(json.getString("idPrenda")));
       		prenda.setIdTipoPrenda(Integer.parseInt(json.getString("idTipoPrenda")));
       		// The image path is prefixed with the server URL and a slash, as for outfits.
       		prenda.setPrenda(Configuracion.getURLServer()+"/"+json.getString("prenda"));
       		// precio arrives as a string, e.g. "19.95" becomes 19.95f; moneda is stored separately
       		// and nothing is converted.
       		prenda.setPrecio(Float.parseFloat(json.getString("precio")));
            prenda.setEnlaceWeb(json.getString("enlaceWeb"));
            prenda.setTienda(json.getString("tienda"));
       		prenda.setFechaAlta(json.getString("fechaAlta"));
       		prenda.setFechaBaja(json.getString("fechaBaja"));
            prenda.setMoneda(json.getString("moneda"));
       		if (!json.isNull("ranking"))
       			prenda.setRanking(json.getString("ranking"));

            // Stickers come from this object's own "Stiker" array; an absent array gives an empty
            // list.
            prenda.setStikerprenda(stikerDAO.parse(data));
			
       	} catch (JSONException e) {
       		e.printStackTrace();
    	}
		
		return prenda;
	}
	
	public void getPrendas(int idUsuario, int inicio, int cantidad, final CallbackParser<List<Prenda>> callback) {
		JSONParser<String> json = new JSONParser<String>();
		// Each int is quoted: inicio 20, idUsuario 3, cantidad 10 give {"inicio":
		// "20","idUsuario": "3","cantidad": "10"}.
		final String data = "{\"inicio\": \""+inicio+"\",\"idUsuario\": \""+idUsuario+"\",\"cantidad\": \""+cantidad+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				// The parsed list is delivered even when empty; only the wrapper's onQueryFalse
				// reaches the caller's onQueryFalse.
				callback.onQueryTrue(parse(data));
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
		
		json.parser(Configuracion.getURLServer() + "/" + "prenda.php?action=getPrendas", data, callbackJSON);
	}

	public void getRanking(int idUsuario, int stiker, final CallbackParser<List<Prenda>> callback) {
        JSONParser<String> json = new JSONParser<String>();
        final String data = "{\"idUsuario\": \""+idUsuario+"\",\"idStiker\": \""+stiker+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				callback.onQueryTrue(parse(data));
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
		
		json.parser(Configuracion.getURLServer() + "/" + "prenda.php?action=getRankingPrendaSticker", data, callbackJSON);
	}

    /**
     * Same body fields as getRanking, but the parameters arrive sticker first and the request goes
     * to the per-user ranking action.
     */
    public void getRankingUsuario(int stiker, int usuario, final CallbackParser<List<Prenda>> callback) {
        JSONParser<String> json = new JSONParser<String>();
        String data = "{\"idStiker\": \""+stiker+"\",\"idUsuario\": \""+usuario+"\"}";
        final CallbackParser<String> callbackJSON = new CallbackParser<String>() {

            @Override
            public void onQueryTrue(String data) {
                callback.onQueryTrue(parse(data));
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

        json.parser(Configuracion.getURLServer() + "/" + "prenda.php?action=getRankingPrendaStickerUsuario", data, callbackJSON);
    }

}
