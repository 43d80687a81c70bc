/*
 * Pairs two integer ids with a minimum and maximum temperature, and is serializable so it can be
 * carried inside an Outfit.
 */
package com.alsavel.wtwdeveloper.bean;

import java.io.Serializable;

public class Meteo implements Serializable {

	private static final long serialVersionUID = -8852936009288646932L;
	private int idMeteoro1;
	private int idMeteoro2;
	private double tempMin;
	private double tempMax;

	public Meteo() {

	}

	/**
	 * Stores the four values as given, with no check between tempMin and tempMax. The no-argument
	 * constructor leaves all four at zero.
	 */
	public Meteo(int idMeteoro1, int idMeteoro2, double tempMin, double tempMax) {
		this.idMeteoro1 = idMeteoro1;
		this.idMeteoro2 = idMeteoro2;
		this.tempMin = tempMin;
		this.tempMax = tempMax;
	}

	public int getIdMeteoro1() {
		return idMeteoro1;
	}

	public void setIdMeteoro1(int idMeteoro1) {
		this.idMeteoro1 = idMeteoro1;
	}

	public int getIdMeteoro2() {
		return idMeteoro2;
	}

	public void setIdMeteoro2(int idMeteoro2) {
		this.idMeteoro2 = idMeteoro2;
	}

	public double getTempMin() {
		return tempMin;
	}

	public void setTempMin(double tempMin) {
		this.tempMin = tempMin;
	}

	public double getTempMax() {
		return tempMax;
	}

	public void setTempMax(double tempMax) {
		this.tempMax = tempMax;
	}

}
