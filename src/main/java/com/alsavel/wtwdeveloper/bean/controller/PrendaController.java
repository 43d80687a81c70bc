/*
 * Wraps a PrendaDAO for garment listings and rankings, tagging requests with the user id captured
 * at construction from Configuracion.currentUsuario.
 */
package com.alsavel.wtwdeveloper.bean.controller;

import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.dao.PrendaDAO;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;

import java.util.List;

public class PrendaController {
	
	/**
	 * Stays -1 when no user is signed in or the id is not positive, unlike the 0 that
	 * OutfitController uses.
	 */
	private int idUsuario = -1;
	private Prenda prenda;
	private PrendaDAO dao;
	
	public PrendaController(){
		super();
		
		this.prenda = new Prenda();
		this.dao = new PrendaDAO();
		
		if(Configuracion.currentUsuario != null && Configuracion.currentUsuario.getIdUsuario() > 0)
			this.idUsuario = Configuracion.currentUsuario.getIdUsuario();
		
	}
	
	public PrendaController(Prenda p){
		super();
		
		this.prenda = p;
		this.dao = new PrendaDAO();
		
		if(Configuracion.currentUsuario != null && Configuracion.currentUsuario.getIdUsuario() > 0)
			this.idUsuario = Configuracion.currentUsuario.getIdUsuario();
	}
	
	/**
	 * inicio and cantidad go to the DAO unchanged alongside the stored user id, so the paging
	 * rules live there.
	 */
	public void getPrendas(int inicio, int cantidad, CallbackParser<List<Prenda>> callback){
		
		this.dao.getPrendas(this.idUsuario, inicio, cantidad, callback);
	}
	
	public void getRanking(int stiker, CallbackParser<List<Prenda>> callback){
		this.dao.getRanking(this.idUsuario, stiker, callback);
	}
	
	/**
	 * Uses the usuario argument rather than the stored id.
	 */
	public void getRankingUsuario(int stiker, int usuario, CallbackParser<List<Prenda>> callback){
		this.dao.getRankingUsuario(stiker, usuario, callback);
	}

}
