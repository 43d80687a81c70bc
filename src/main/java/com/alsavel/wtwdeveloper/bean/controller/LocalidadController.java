/*
 * Forwards place lookups to a LocalidadDAO created in each constructor, and results come back
 * through the caller's callback rather than as return values.
 */
package com.alsavel.wtwdeveloper.bean.controller;

import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.bean.dao.LocalidadDAO;
import com.alsavel.wtwdeveloper.json.CallbackParser;

import java.util.List;

public class LocalidadController{

	private LocalidadDAO dao;
	private Localidad l;
	
	public LocalidadController(){
		super();
		
		this.dao = new LocalidadDAO();
		
	}
	
	public LocalidadController(Localidad l){
		super();
		
		this.l = l;
		
		this.dao = new LocalidadDAO();
		
	}
	
	public void getLocalidades(CallbackParser<List<Localidad>> callback){
		
		this.dao.getLocalidades(callback);
		
	}
	
	/**
	 * Sends the Localidad given to the second constructor; under the no-argument constructor that
	 * field is still null.
	 */
	public void getLocalidad(CallbackParser<Localidad> callback){
		
		this.dao.getLocalidad(this.l, callback);
		
	}
	
	public void getLocalidadFiltro(String nombre, CallbackParser<List<Localidad>> callback){
		
		this.dao.getLocalidadFiltro(nombre, callback);
		
	}
	
}
