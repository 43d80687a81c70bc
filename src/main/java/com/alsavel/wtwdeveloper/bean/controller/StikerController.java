/*
 * Applies a sticker to garments or outfits and casts votes, and each call uses the id of the
 * Stiker held by the controller. The add methods also attach a place id: the signed-in user's
 * Localidad when there is one, otherwise the place id that Configuracion keeps for unregistered
 * use.
 */
package com.alsavel.wtwdeveloper.bean.controller;

import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.bean.dao.StikerDAO;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;

public class StikerController {

	private Stiker stiker;
	private StikerDAO dao;
	
	public StikerController(Stiker stiker){
		this.stiker = stiker;
		this.dao = new StikerDAO();
	}
	
	public StikerController(){
		this.stiker = new Stiker();
		this.dao = new StikerDAO();
	}
	
	public void addUsuarioPrenda(int idUsuario, int idPrenda, CallbackParser<String> callback){
		
		String idLocalidad;
		// Both the user and its Localidad must be non-null; a user without a place falls back to
		// the unregistered place id, as a guest does.
		if(Configuracion.currentUsuario!=null && Configuracion.currentUsuario.getLocalidad()!=null) 
			 idLocalidad = Configuracion.currentUsuario.getLocalidad().getIdLocalidad();
		else 
			idLocalidad = Configuracion.getLocalidadIdSinRegistro();
		
		this.dao.addUsuarioPrenda(idUsuario, this.stiker.getIdStiker(), idPrenda, idLocalidad, callback);
		
		
	}
	
	public void addUsuarioOutfit(int idUsuario, int idOutfit, CallbackParser<String> callback){
		
		String idLocalidad;
		if(Configuracion.currentUsuario!=null && Configuracion.currentUsuario.getLocalidad()!=null) 
			idLocalidad = Configuracion.currentUsuario.getLocalidad().getIdLocalidad();
		else 
			idLocalidad = Configuracion.getLocalidadIdSinRegistro();
		
		this.dao.addUsuarioOutfit(idUsuario, this.stiker.getIdStiker(), idOutfit, idLocalidad, callback);
	
	}
	
	public void votarPrenda(int idUsuario, int idPrenda, CallbackParser<String> callback){
		
		// The sticker id goes first here, before the user id, while the add methods take the user
		// id first.
		this.dao.votarPrenda(this.stiker.getIdStiker(), idUsuario, idPrenda, callback);
		
	}
	
	public void votarOutfit(int idUsuario, int idOutfit, CallbackParser<String> callback){
		
		this.dao.votarOutfit(this.stiker.getIdStiker(), idUsuario, idOutfit, callback);
		
	}
	
	
}
