/*
 * Serializable bean for a user, filled by UsuarioDAO from the server's JSON and passed between
 * activities as an Intent extra, as SocialActivity does with "user". Its fields are plain get/set
 * pairs with no checks.
 */
package com.alsavel.wtwdeveloper.bean;

import java.io.Serializable;

/**
 * A user of the app. Id 0 is the guest. clave holds the MD5 of the password, or "facebook" or
 * "twitter" for a user who signed in with that network.
 */
public class Usuario implements Serializable {

	/**
	 * While this stays unchanged, serialized users stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int idUsuario;
	private String nombre;
	private String clave;
	private Localidad localidad;
	/**
	 * Defaults to false. parseObject leaves it false when the key is missing or null.
	 */
	private boolean esRegistrado;

	public Usuario() {
	}

	/**
	 * Leaves esRegistrado false.
	 */
	public Usuario(int idUsuario, String nombre, String clave, Localidad localidad) {
		this.idUsuario = idUsuario;
		this.nombre = nombre;
		this.clave = clave;
		this.localidad = localidad;
	}

	public int getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public Localidad getLocalidad() {
		return localidad;
	}

	public void setLocalidad(Localidad localidad) {
		this.localidad = localidad;
	}

	/**
	 * True for a user just created by the server; the outfit screen shows its help once.
	 */
	public boolean isEsRegistrado() {
		return esRegistrado;
	}

	public void setEsRegistrado(boolean esRegistrado) {
		this.esRegistrado = esRegistrado;
	}

}
