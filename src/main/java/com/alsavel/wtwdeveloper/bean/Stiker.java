/*
 * Models one sticker: its type id, whether it belongs to a garment, its text, a counter and an
 * on/off state. It also defines integer constants naming the sticker types and two ranking types.
 * Prenda and Outfit each hold lists of these.
 */
package com.alsavel.wtwdeveloper.bean;

import java.io.Serializable;

public class Stiker implements Serializable {
	private static final long serialVersionUID = -709837143340646556L;
	private int idStiker;// Tipo de Stiker
	private boolean idPerteneceAPrenda;
	private String stiker;
	private int contador;
	private boolean estado;

	// TIPO STIKER
	public static final int STIKER_MEGUSTA = 1;
	public static final int STIKER_LOTENGO = 2;
	public static final int STIKER_ALERTA = 3;
	/**
	 * The two outfit sticker types are 4 and 5. This class never checks idStiker values against
	 * these constants.
	 */
	public static final int STIKER_OUTIFT_MEGUSTA = 4;
	public static final int STIKER_OUTIFT_ALERTA = 5;

	// TIPO RANKING
	public static final int RANKING_INDIVIDUAL = 1;
	public static final int RANKING_GLOBAL = 2;

	public Stiker() {

	}

	/**
	 * Starts every new sticker with contador 0 and estado false, the same values the no-argument
	 * constructor gets from Java defaults.
	 */
	public Stiker(int idStiker, boolean idPerteneceAPrenda, String stiker) {
		this.idStiker = idStiker;
		this.idPerteneceAPrenda = idPerteneceAPrenda;
		this.stiker = stiker;
		contador = 0;
		estado = false;
	}

	public int getIdStiker() {
		return idStiker;
	}

	public void setIdStiker(int idStiker) {
		this.idStiker = idStiker;
	}

	public boolean isIdPerteneceAPrenda() {
		return idPerteneceAPrenda;
	}

	public void setIdPerteneceAPrenda(boolean idPerteneceAPrenda) {
		this.idPerteneceAPrenda = idPerteneceAPrenda;
	}

	public String getStiker() {
		return stiker;
	}

	public void setStiker(String stiker) {
		this.stiker = stiker;
	}

	public int getContador() {
		return contador;
	}

	public void setContador(int contador) {
		this.contador = contador;
	}

	public boolean isEstado() {
		return estado;
	}

	public void setEstado(boolean estado) {
		this.estado = estado;
	}

	@Override
	public String toString() {
		return "Stiker [idStiker=" + idStiker + ", idPerteneceAPrenda="
				+ idPerteneceAPrenda + ", stiker=" + stiker + ", contador="
				+ contador + ", estado=" + estado + "]";
	}

}
