/*
 * Wraps an OutfitDAO for outfit queries and adds the signed-in user's id where a method doesn't
 * take one. Both constructors read Configuracion.currentUsuario once, so a later login or logout
 * doesn't change an existing controller. Results arrive through the callback.
 */
package com.alsavel.wtwdeveloper.bean.controller;

import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.dao.OutfitDAO;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;

import java.util.List;

public class OutfitController {
	
	private int idUsuario;
	private Outfit outfit;
	private OutfitDAO dao;
	
	public OutfitController(){
		super();
		this.idUsuario = 0;
		this.outfit = new Outfit();
		this.dao = new OutfitDAO();
		// The id is copied only when a user is present with a positive id; otherwise it stays 0.
		if(Configuracion.currentUsuario!=null && Configuracion.currentUsuario.getIdUsuario()>0)
			this.idUsuario = Configuracion.currentUsuario.getIdUsuario();
	}
	
	public OutfitController(Outfit o){
		super();
		this.outfit = o;
		this.dao= new OutfitDAO();
		if(Configuracion.currentUsuario!=null && Configuracion.currentUsuario.getIdUsuario()>0)
			this.idUsuario = Configuracion.currentUsuario.getIdUsuario();
	}
	
	
	public void getPrendas(CallbackParser<List<Prenda>> callback){
		
		// Uses the stored user id and the held outfit's id; the no-argument constructor holds a
		// fresh Outfit.
		this.dao.getPrendas(this.idUsuario, this.outfit.getIdOutfit(), callback);
		
	}
	
	/**
	 * Takes the user id as an argument and ignores the stored one.
	 */
	public void getRandom(String fecha, int idUsuario, CallbackParser<Outfit> callback){
		
		this.dao.getRandom(fecha, idUsuario, callback);
		
	}
	
	public void getRandomInvitado(String fecha,String idLocalidad, CallbackParser<Outfit> callback){
		
		this.dao.getRandomInvitado(fecha, idLocalidad, callback);
		
	}
	
	public void getRanking(int stiker, CallbackParser<List<Outfit>> callback){
		this.dao.getRanking(this.idUsuario, stiker, callback);
	}
	
	public void getRankingUsuario(int stiker, int usuario, CallbackParser<List<Outfit>> callback){
		this.dao.getRankingUsuario(stiker, usuario, callback);
	}
	
	

}
