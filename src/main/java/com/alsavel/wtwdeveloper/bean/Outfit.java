/*
 * Groups an outfit's ids, name, start and end dates as strings, ranking, weather as a Meteo, and
 * its Stiker and Prenda lists. toString prints the stickers in the list's own format and the
 * garments through toStringPrendas. That helper calls each Prenda's toString, so each garment's
 * own stickers are printed too.
 */
package com.alsavel.wtwdeveloper.bean;

import java.io.Serializable;
import java.util.List;

public class Outfit implements Serializable {

	private static final long serialVersionUID = 6765787737687013221L;

	private int idOutfit;
	private int idConfiguracion;
	private String outfit;
	private String fechaAlta;
	private String fechaBaja;
	private List<Stiker> stikeroutfit;
	private List<Prenda> outfitprenda;
	private String ranking;
	private Meteo meteo;

	public Outfit() {

	}

	/**
	 * Leaves the sticker list, the garment list and meteo null; callers set them afterwards
	 * through their setters.
	 */
	public Outfit(int idOutfit, int idConfiguracion, String outfit,
			String fechaAlta, String fechaBaja, String ranking) {
		this.idOutfit = idOutfit;
		this.idConfiguracion = idConfiguracion;
		this.outfit = outfit;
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

	public int getIdOutfit() {
		return idOutfit;
	}

	public void setIdOutfit(int idOutfit) {
		this.idOutfit = idOutfit;
	}

	public int getIdConfiguracion() {
		return idConfiguracion;
	}

	public void setIdConfiguracion(int idConfiguracion) {
		this.idConfiguracion = idConfiguracion;
	}

	public String getOutfit() {
		return outfit;
	}

	public void setOutfit(String outfit) {
		this.outfit = outfit;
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

	public List<Stiker> getStikeroutfit() {
		return stikeroutfit;
	}

	public void setStikeroutfit(List<Stiker> stikeroutfit) {
		this.stikeroutfit = stikeroutfit;
	}

	public List<Prenda> getOutfitprenda() {
		return outfitprenda;
	}

	public void setOutfitprenda(List<Prenda> outfitprenda) {
		this.outfitprenda = outfitprenda;
	}

	public Meteo getMeteo() {
		return meteo;
	}

	public void setMeteo(Meteo meteo) {
		this.meteo = meteo;
	}

	/**
	 * Ranking is not part of this text. A null meteo or sticker list prints as "null".
	 */
	@Override
	public String toString() {
		return "Outfit [idOutfit=" + idOutfit + ", idConfiguracion="
				+ idConfiguracion + ", outfit=" + outfit + ", fechaAlta="
				+ fechaAlta + ", fechaBaja=" + fechaBaja + ", stikeroutfit="
				+ stikeroutfit + ", outfitprenda=" + toStringPrendas()
				+ ", meteo=" + meteo + "]";
	}

	/**
	 * Joins each garment's text with a trailing comma inside brackets; for example, two garments
	 * give "[p1,p2,]". The loop reads outfitprenda directly, so the list must be set before
	 * printing.
	 */
	private String toStringPrendas() {
		String toRet = "";
		for (Prenda p : outfitprenda) {
			toRet += p.toString() + ",";
		}
		return "[" + toRet + "]";
	}

}
