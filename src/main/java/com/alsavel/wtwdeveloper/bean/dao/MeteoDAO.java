/*
 * Turns a JSON reply into Meteo weather entries: parse reads the "Meteo" array and hands each
 * element to parseObject. Malformed JSON is printed and yields the entries parsed so far.
 */
package com.alsavel.wtwdeveloper.bean.dao;

import com.alsavel.wtwdeveloper.bean.Meteo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeteoDAO {

	public List<Meteo> parse(String datos){
		
		List<Meteo> res = new LinkedList<Meteo>();
		
		try {
			JSONObject jObject = new JSONObject(datos);
			
			// A missing or null "Meteo" key gives an empty list.
			if(jObject.isNull("Meteo")==false){

				JSONArray jArray = jObject.getJSONArray("Meteo");
				for (int i=0; i < jArray.length(); i++)
			    {
					res.add(parseObject(jArray.getJSONObject(i).toString()));
			    }
				
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Each field is optional and read as text, then converted with Integer.parseInt or
	 * Double.parseDouble; a missing or null field keeps the Meteo default.
	 */
	public Meteo parseObject(String data){
		Meteo meteo = new Meteo();
		
		try{
			
			JSONObject json = new JSONObject(data);
			if(json.isNull("idMeteoro1")==false)
				meteo.setIdMeteoro1(Integer.parseInt(json.getString("idMeteoro1")));
			if(json.isNull("idMeteoro2")==false)
				meteo.setIdMeteoro2(Integer.parseInt(json.getString("idMeteoro2")));
			if(json.isNull("tempMaxima")==false)
				meteo.setTempMax(Double.parseDouble(json.getString("tempMaxima")));
			if(json.isNull("tempMinima")==false)
				meteo.setTempMin(Double.parseDouble(json.getString("tempMinima")));
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return meteo;
	}
}
