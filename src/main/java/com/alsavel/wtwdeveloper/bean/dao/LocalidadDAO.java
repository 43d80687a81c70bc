/*
 * Fetches places from the server and turns the JSON replies into Localidad objects. Each request
 * method builds a JSON body and posts it through JSONParser to a server path from Configuracion.
 * It wraps the caller's callback so that a successful reply is parsed with parse or parseObject
 * before being handed on, while false and failure results pass through unchanged. The language
 * read in the constructor feeds parse, which may add a second entry per place under its
 * alternative name.
 */
package com.alsavel.wtwdeveloper.bean.dao;

import android.util.Log;

import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.json.JSONParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalidadDAO {

	/**
	 * True when the configured language is null, empty or exactly "es"; any other code, such as
	 * "en", sets it false.
	 */
	private boolean idiomaSpanish;
	
	public LocalidadDAO(){
		
		super();
		
		this.idiomaSpanish = true;
		
		String idioma = Configuracion.getIdioma();
		
		if(idioma != null && idioma.isEmpty() == false && idioma.contentEquals("es") == false)
			this.idiomaSpanish = false;
		
	}
	
	/**
	 * Expects an object whose "Localidad" key holds an array of places; a missing or null key
	 * gives an empty list. If the text is not valid JSON, the error is printed and the entries
	 * added so far are returned, possibly none.
	 */
	public List<Localidad> parse(String datos){
		
		List<Localidad> res = new LinkedList<Localidad>();
		
		try {
			JSONObject jObject = new JSONObject(datos);
			
			if(jObject.isNull("Localidad")==false){

				JSONArray jArray = jObject.getJSONArray("Localidad");
				for (int i=0; i < jArray.length(); i++)
			    {
					Localidad tempL =  parseObject(jArray.getJSONObject(i).toString());
					res.add(tempL);
					// When the alternative name is present, is not the text "null" or "NULL" and
					// differs from the main name, a copy is added right after the place. The copy
					// has the same id, province, country and coordinates and carries the
					// alternative name as both localidad and localidad_en; for example, "Londres"
					// with alternative "London" yields Londres then London. The first branch runs
					// when idiomaSpanish is true and the second when false, so the copy is added
					// in either language.
					if(tempL!=null && tempL.getLocalidad_alternativa()!=null && tempL.getLocalidad_alternativa().length()>0 && tempL.getLocalidad_alternativa().equals("")==false && this.idiomaSpanish == true && tempL.getLocalidad_alternativa().equals("null") == false && tempL.getLocalidad_alternativa().equals("NULL") == false && tempL.getLocalidad_alternativa().equals(tempL.getLocalidad()) == false){
						Localidad tempAltern = new Localidad();
						tempAltern.setIdLocalidad(tempL.getIdLocalidad());
						tempAltern.setLocalidad_en(tempL.getLocalidad_alternativa());
						tempAltern.setPais(tempL.getPais());
						tempAltern.setProvincia(tempL.getProvincia());
						tempAltern.setLatitud(tempL.getLatitud());
						tempAltern.setLongitud(tempL.getLongitud());
						tempAltern.setLocalidad(tempL.getLocalidad_alternativa());
						res.add(tempAltern);
					}
					if(tempL!=null && tempL.getLocalidad_alternativa()!=null && tempL.getLocalidad_alternativa().length()>0 && tempL.getLocalidad_alternativa().equals("")==false && this.idiomaSpanish == false && tempL.getLocalidad_alternativa().equals("null") == false && tempL.getLocalidad_alternativa().equals("NULL") == false && tempL.getLocalidad_alternativa().equals(tempL.getLocalidad()) == false){
						Localidad tempAltern = new Localidad();
						tempAltern.setIdLocalidad(tempL.getIdLocalidad());
						tempAltern.setLocalidad_en(tempL.getLocalidad_alternativa());
						tempAltern.setPais(tempL.getPais());
						tempAltern.setProvincia(tempL.getProvincia());
						tempAltern.setLatitud(tempL.getLatitud());
						tempAltern.setLongitud(tempL.getLongitud());
						tempAltern.setLocalidad(tempL.getLocalidad_alternativa());
						res.add(tempAltern);
					}
					
			    }
				
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * idLocalidad and localidad are required; if either is missing, the exception is printed and a
	 * partly filled Localidad is returned, never null. The other fields are set only when present
	 * and non-null, so absent ones keep the Localidad defaults.
	 */
	public Localidad parseObject(String data){
		Localidad localidad = new Localidad();
		
		try{
			
			JSONObject json = new JSONObject(data);
			localidad.setIdLocalidad(json.getString("idLocalidad"));
			localidad.setLocalidad(json.getString("localidad"));
			if(json.isNull("localidad_en")==false)
				localidad.setLocalidad_en(json.getString("localidad_en"));
			if(json.isNull("lat")==false)
				localidad.setLatitud(json.getDouble("lat"));
			if(json.isNull("lon")==false)
				localidad.setLongitud(json.getDouble("lon"));
			if(json.isNull("provincia")==false)
				localidad.setProvincia(json.getString("provincia"));
			if(json.isNull("pais")==false)
				localidad.setPais(json.getString("pais"));
			if(json.isNull("localidad_alternativa")==false)
				localidad.setLocalidad_alternativa(json.getString("localidad_alternativa"));
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return localidad;
	}
	
	/**
	 * Matches on localidad when spanish is true and on localidad_en otherwise, and returns true at
	 * the first match; an empty list gives false.
	 */
	public boolean buscar(List<Localidad> lista, Localidad buscar, boolean spanish){
		boolean res = false;
		
		for(Localidad l : lista){
			
			if(spanish == true && l.getLocalidad().equals(buscar.getLocalidad())){
				res = true;
				break;
			}else if(spanish == false && l.getLocalidad_en().equals(buscar.getLocalidad_en())){
				res = true;
				break;
			}
			
		}
		
		return res;
		
	}
	
	public void getLocalidades(final CallbackParser<List<Localidad>> callback){
		
		JSONParser<String> json = new JSONParser<String>();
		
		// The list request sends an empty JSON object.
		String data="{}";
		
		CallbackParser<String> callbackJSON = new CallbackParser<String>(){
			@Override
			public void onQueryTrue(String data){
				callback.onQueryTrue(parse(data));
			}
			
			@Override
			public void onQueryFalse(){
				callback.onQueryFalse();
			}
			
			@Override
			public void onFailure(Exception e){
				callback.onFailure(e);
			}
		};
		
		// This request goes to usuario.php, while the other two use localidad.php.
		json.parser(Configuracion.getURLServer() + "/usuario.php?action=getLocalidades", data, callbackJSON);
		
	}
	
	public void getLocalidad(Localidad l, final CallbackParser<Localidad> callback){
		
		JSONParser<String> json = new JSONParser<String>();
		
		// Latitude and longitude are sent as quoted text, as are province, country and name.
		String data ="{\"latitud\": \"" + l.getLatitud() + "\",\"longitud\": \"" + l.getLongitud() + "\", \"provincia\": \"" + l.getProvincia() + "\", \"pais\": \"" + l.getPais() + "\", \"localidad\" :\""+l.getLocalidad()+"\"}";
		
		Log.i("peticion-get-localidad", data);
		
		CallbackParser<String> callbackJSON = new CallbackParser<String>(){
			@Override
			public void onQueryTrue(String data){
				// A reply is read as a single place object, not the list wrapper that parse
				// expects.
				callback.onQueryTrue(parseObject(data));
			}
			
			@Override
			public void onQueryFalse(){
				callback.onQueryFalse();
			}
			
			@Override
			public void onFailure(Exception e){
				callback.onFailure(e);
			}
		};
		
		json.parser(Configuracion.getURLServer() + "/localidad.php?action=getLocalidad", data, callbackJSON);
		
		
	}
	
	public void getLocalidadFiltro(String nombre, final CallbackParser<List<Localidad>> callback){
		
		JSONParser<String> json = new JSONParser<String>();
		
		// A null nombre is sent as the text "null"; quotes and backslashes are escaped.
		String data = "{\"localidad\" :"+JSONObject.quote("" + nombre)+"}";
		
		CallbackParser<String> callbackJSON = new CallbackParser<String>(){
			@Override
			public void onQueryTrue(String data){
				callback.onQueryTrue(parse(data));
			}
			@Override
			public void onQueryFalse(){
				callback.onQueryFalse();
			}
			@Override
			public void onFailure(Exception e){
				callback.onFailure(e);
			}
		};
		
		json.parser(Configuracion.getURLServer() + "/localidad.php?action=getFiltro", data, callbackJSON);
		
	}
	
}
