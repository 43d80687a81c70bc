/*
 * Runs account requests on one Usuario through a UsuarioDAO: login, sign-up, password reminder,
 * profile fetch and changes to place and password. Each method reads the fields it needs from the
 * held Usuario at call time, so the caller fills them in before calling. The no-argument
 * constructor holds an empty Usuario.
 */
package com.alsavel.wtwdeveloper.bean.controller;

import com.alsavel.wtwdeveloper.bean.Usuario;
import com.alsavel.wtwdeveloper.bean.dao.UsuarioDAO;
import com.alsavel.wtwdeveloper.json.CallbackParser;

public class UsuarioController {

	private Usuario usuario;
	private UsuarioDAO dao;
	
	public UsuarioController(){
		
		super();
		
		this.usuario = new Usuario();
		
		this.dao = new UsuarioDAO();
		
	}
	
	public UsuarioController(Usuario u){
		
		super();
		
		this.usuario = u;
		
		this.dao = new UsuarioDAO();
		
	}
	
	public void login(CallbackParser<Usuario> callback){
		
		// Only the name and password of the held Usuario are sent.
		this.dao.login(this.usuario.getNombre(), this.usuario.getClave(), callback);
	}
	
	public void registro(CallbackParser<Usuario> callback){
		
		this.dao.registro(this.usuario, callback);
	}

	public void recordarPass(String idioma, CallbackParser<Usuario> callback){
		
		this.dao.recordarPass(this.usuario.getNombre(), idioma, callback);
	}
	
	public void getUsuario(CallbackParser<Usuario> callback){
		
		this.dao.getUsuario(this.usuario.getIdUsuario(), callback);
	}
	
	public void setLocalidad(String idLocalidadNueva, CallbackParser<Usuario> callback){
		
		this.dao.setLocalidad(this.usuario,idLocalidadNueva, callback);
	}
	
	public void setClave(String nuevaClave, CallbackParser<Usuario> callback){
		
		this.dao.setClave(this.usuario,nuevaClave, callback);
	}
	
	public void addOutfit(int idOutfit, CallbackParser<Usuario> callback){
		
		this.dao.addOutfit(this.usuario.getIdUsuario(), idOutfit, callback);
	}
	
	/**
	 * Both social sign-ins share redesSociales and differ only in the network tag, "twitter" or
	 * "facebook"; the place id is an int here, not a String as in the other controllers.
	 */
	public void twitter(String id_twitter, int idLocalidad, CallbackParser<Usuario> callback){
		
		this.dao.redesSociales(id_twitter,"twitter", idLocalidad, callback);
		
	}
	
	public void facebook(String id_fb, int idLocalidad, CallbackParser<Usuario> callback){
		
		this.dao.redesSociales(id_fb,"facebook", idLocalidad, callback);
		
	}
}
