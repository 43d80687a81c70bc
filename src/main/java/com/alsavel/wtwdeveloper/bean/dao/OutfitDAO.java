/*
 * Turns server JSON into Outfit beans and runs the outfit queries against the server. parse reads
 * the "Outfit" array and hands each element to parseObject. parseObject fills the scalar fields,
 * then passes the same object text to PrendaDAO, StikerDAO and MeteoDAO for the nested data. Each
 * query method builds a JSON body by string concatenation and wraps the caller's callback in a
 * CallbackParser<String>. It then passes URL, body and wrapper to JSONParser.parser; the wrapper
 * parses a successful reply and forwards onQueryFalse and onFailure unchanged. The class holds no
 * fields, so no state carries over between calls.
 */
package com.alsavel.wtwdeveloper.bean.dao;

import android.util.Log;

import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.json.JSONParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutfitDAO {

	/**
	 * Returns one Outfit per element of the top-level "Outfit" array, in order. A missing or null
	 * key yields an empty list. A JSONException yields the outfits parsed up to that point, or
	 * none if the text is not valid JSON or "Outfit" is not an array.
	 */
	public List<Outfit> parse(String datos) {
                List<Outfit> res = new LinkedList<Outfit>();
                try {
	       		JSONObject jObject  = new JSONObject(datos);
	       		
	       		if (!jObject.isNull("Outfit")){
		       	    JSONArray jArray = jObject.getJSONArray("Outfit");
		       	    
		       	    for (int i=0; i < jArray.length(); i++) {
	    				// Each element is turned back into text because parseObject and the nested
	    				// DAOs take strings.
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
	 * Fields are set in order, so a JSONException from a missing key leaves the earlier fields set
	 * and the later ones, including the nested lists, unset. A non-numeric id makes
	 * Integer.parseInt throw NumberFormatException, which is not caught here.
	 */
	public Outfit parseObject(String data) {
		
		Outfit outfit = new Outfit();
  		
  		StikerDAO stikerDAO = new StikerDAO();
  		PrendaDAO prendaDAO = new PrendaDAO();
  		MeteoDAO meteoDAO = new MeteoDAO();
		
       	try {
       		
       		JSONObject json = new JSONObject(data);
       		
       		outfit.setIdOutfit(Integer.parseInt(json.getString("idOutfit")));
       		outfit.setIdConfiguracion(Integer.parseInt(json.getString("idConfiguracion")));
       		// The stored value is a full URL: with server URL S and outfit "img/a.png" the result
       		// is "S/img/a.png".
       		outfit.setOutfit(Configuracion.getURLServer()+"/"+json.getString("outfit"));
       		outfit.setFechaAlta(json.getString("fechaAlta"));
       		outfit.setFechaBaja(json.getString("fechaBaja"));
       		// ranking is optional; when it is absent or null the setter is not called and the bean
       		// keeps its default.
       		if (!json.isNull("ranking"))
       			outfit.setRanking(json.getString("ranking"));

            // The nested lists are read from this outfit's own object, so its "Prenda" and
            // "Stiker" arrays become its garments and stickers. A missing array gives an empty
            // list.
            outfit.setOutfitprenda(prendaDAO.parse(data));
            outfit.setStikeroutfit(stikerDAO.parse(data));
            outfit.setMeteo(meteoDAO.parseObject(data));
			
       	} catch (JSONException e) {
       		e.printStackTrace();
    	}
		
		return outfit;
	}
	
	public void getPrendas(int idUsuario, int idOutfit, final CallbackParser<List<Prenda>> callback) {
		JSONParser<String> json = new JSONParser<String>();
		// Every value is sent as a JSON string: idOutfit 12 and idUsuario 3 give {"idOutfit":
		// "12", "idUsuario": "3"}.
		final String data = "{\"idOutfit\": \""+idOutfit+"\", \"idUsuario\": \""+idUsuario+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				PrendaDAO prendaDAO = new PrendaDAO();
				// An empty list is still delivered through onQueryTrue, unlike getRandom, which
				// turns an empty result into onQueryFalse.
				callback.onQueryTrue(prendaDAO.parse(data));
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
		
		json.parser(Configuracion.getURLServer() + "/" + "outfit.php?action=getPrendas", data, callbackJSON);
	}
	
	public void getRandom(String fecha, int idUsuario, final CallbackParser<Outfit> callback) {
        JSONParser<String> json = new JSONParser<String>();
        String data = "{\"idUsuario\": \""+idUsuario+"\", \"fecha\": \""+fecha+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				// Only the first outfit is delivered; a reply without one is a no-match.
				List<Outfit> outfits = parse(data);
				if (outfits.isEmpty())
					callback.onQueryFalse();
				else
					callback.onQueryTrue(outfits.get(0));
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
		
		json.parser(Configuracion.getURLServer() + "/" + "outfit.php?action=getOutfitRandomUsuario", data, callbackJSON);
	}
	
	/**
	 * Guest variant of getRandom: the body carries idLocalidad instead of idUsuario and goes to
	 * the guest action; the raw reply is logged before parsing.
	 */
	public void getRandomInvitado(String fecha, String idLocalidad, final CallbackParser<Outfit> callback) {
        JSONParser<String> json = new JSONParser<String>();
        String data = "{\"idLocalidad\": \""+idLocalidad+"\", \"fecha\": \""+fecha+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				Log.i("Outfit_Parse", data);
				List<Outfit> outfits = parse(data);
				if (outfits.isEmpty())
					callback.onQueryFalse();
				else
					callback.onQueryTrue(outfits.get(0));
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
		
		json.parser(Configuracion.getURLServer() + "/" + "outfit.php?action=getOutfitRandomInvitado", data, callbackJSON);
	}
	
	public void getRanking(int idUsuario, int stiker, final CallbackParser<List<Outfit>> callback) {
        JSONParser<String> json = new JSONParser<String>();
        String data = "{\"idStiker\": \""+stiker+"\", \"idUsuario\": \""+idUsuario+"\"}";
		final CallbackParser<String> callbackJSON = new CallbackParser<String>() {
			
			@Override
			public void onQueryTrue(String data) {
				// The whole parsed list is delivered, whether or not it is empty.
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
		
		json.parser(Configuracion.getURLServer() + "/" + "outfit.php?action=getRankingOutfitSticker", data, callbackJSON);
	}

	/**
	 * Sends the same body fields as getRanking but to the per-user action. The parameters arrive
	 * sticker first, the reverse of getRanking.
	 */
	public void getRankingUsuario(int stiker, int usuario, final CallbackParser<List<Outfit>> callback) {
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

		json.parser(Configuracion.getURLServer() + "/" + "outfit.php?action=getRankingOutfitStickerUsuario", data, callbackJSON);
	}

}
