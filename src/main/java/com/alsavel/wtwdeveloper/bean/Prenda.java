/*
 * Holds a garment's ids, name, price and currency code, web link, shop, start and end dates,
 * ranking, and its Stiker list. toString prints every field except ranking, using getStringStikers
 * for the sticker list. getMonedaSimbolo turns the stored currency code into a display symbol.
 */
package com.alsavel.wtwdeveloper.bean;

import java.io.Serializable;
import java.util.List;

public class Prenda implements Serializable {

	private static final long serialVersionUID = -1278598949685228352L;
	private int idPrenda;
	private int idTipoPrenda;
	private String prenda;
	private float precio;
	private String moneda;
	private String enlaceWeb;
	private String tienda;
	private String fechaAlta;
	private String fechaBaja;
	private List<Stiker> stikerprenda;
	private String ranking;

	public Prenda() {

	}

	/**
	 * The currency and sticker list are not constructor arguments. They stay null until setMoneda
	 * and setStikerprenda are called.
	 */
	public Prenda(int idPrenda, int idTipoPrenda, String prenda, float precio,
			String enlaceWeb, String tienda, String fechaAlta, String fechaBaja,
			String ranking) {
		this.idPrenda = idPrenda;
		this.idTipoPrenda = idTipoPrenda;
		this.prenda = prenda;
		this.precio = precio;
		this.enlaceWeb = enlaceWeb;
		this.tienda = tienda;
		this.fechaAlta = fechaAlta;
		this.fechaBaja = fechaBaja;
		this.ranking = ranking;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}

	public int getIdPrenda() {
		return idPrenda;
	}

	public void setIdPrenda(int idPrenda) {
		this.idPrenda = idPrenda;
	}

	public int getIdTipoPrenda() {
		return idTipoPrenda;
	}

	public void setIdTipoPrenda(int idTipoPrenda) {
		this.idTipoPrenda = idTipoPrenda;
	}

	public String getPrenda() {
		return prenda;
	}

	public void setPrenda(String prenda) {
		this.prenda = prenda;
	}

	public float getPrecio() {
		return precio;
	}

	public void setPrecio(float precio) {
		this.precio = precio;
	}

	public String getEnlaceWeb() {
		return enlaceWeb;
	}

	public void setEnlaceWeb(String enlaceWeb) {
		this.enlaceWeb = enlaceWeb;
	}

	public String getTienda() {
		return tienda;
	}

	public void setTienda(String tienda) {
		this.tienda = tienda;
	}

	public String getFechaAlta() {
		return fechaAlta;
	}

	public void setFechaAlta(String fechaAlta) {
		this.fechaAlta = fechaAlta;
	}

	public String getFechaBaja() {
		return fechaBaja;
	}

	public void setFechaBaja(String fechaBaja) {
		this.fechaBaja = fechaBaja;
	}

	public List<Stiker> getStikerprenda() {
		return stikerprenda;
	}

	public void setStikerprenda(List<Stiker> stikerprenda) {
		this.stikerprenda = stikerprenda;
	}

	@Override
	public String toString() {
		return "Prenda [idPrenda=" + idPrenda + ", idTipoPrenda="
				+ idTipoPrenda + ", prenda=" + prenda + ", precio=" + precio
				+ ", moneda=" + moneda + ", enlaceWeb=" + enlaceWeb
				+ ", tienda=" + tienda + ", fechaAlta=" + fechaAlta
				+ ", fechaBaja=" + fechaBaja + ", stikerprenda="
				+ getStringStikers() + "]";
	}

	/**
	 * Joins each sticker's text with a trailing comma inside parentheses, such as "(s1,s2,)".
	 * stikerprenda must be set before toString, which calls this method.
	 */
	private String getStringStikers() {
		String toRet = "";
		for (Stiker s : stikerprenda) {
			toRet += s.toString() + ",";
		}
		return "(" + toRet + ")";
	}

	/**
	 * Maps EUR to the euro sign, DOL to a dollar sign and LIB to the pound sign, matching only
	 * all-upper or all-lower case. Anything else, such as "Eur" or "USD", is returned unchanged.
	 * moneda must be set first, since equals is called on it.
	 */
	public String getMonedaSimbolo() {
		if (moneda.equals("EUR") || moneda.equals("eur")) {
			return "\u20ac";
		} else if (moneda.equals("DOL") || moneda.equals("dol")) {
			return "$";
		} else if (moneda.equals("LIB") || moneda.equals("lib")) {
			return "\u00a3";
		}

		return moneda;
	}

}
