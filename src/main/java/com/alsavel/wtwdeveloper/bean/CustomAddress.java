/*
 * Holds one geocoded address as plain serializable fields: a locality, three levels of
 * administrative area, postal code, country name and code, and latitude and longitude. Each field
 * is set and read on its own through its accessor, with no validation. Any field may therefore
 * stay null, or 0.0 for the coordinates, until a caller fills it.
 */
package com.alsavel.wtwdeveloper.bean;

import java.io.Serializable;

public class CustomAddress implements Serializable {

	private static final long serialVersionUID = 5393634468886777440L;
	private String localidad;
	private String area_administrativa_1;
	private String area_administrativa_2;
	private String area_administrativa_3;
	private String postalCode;
	private String pais;
	private String codigoPais;
	private double latitud;
	private double longitud;

	public CustomAddress() {
	}

	/**
	 * Stores whatever string is passed in as the country code; the parameter's name does not
	 * change what is kept.
	 */
	public void setCodigoPais(String currentKnownLocale) {
		this.codigoPais = currentKnownLocale;
	}

	public String getCodigoPais() {
		return codigoPais;
	}

	public void setPais(String countryName) {
		this.pais = countryName;
	}

	public String getPais() {
		return pais;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public String getArea_administrativa_1() {
		return area_administrativa_1;
	}

	public String getArea_administrativa_2() {
		return area_administrativa_2;
	}

	public String getArea_administrativa_3() {
		return area_administrativa_3;
	}

	public void setArea_administrativa_1(String area_administrativa_1) {
		this.area_administrativa_1 = area_administrativa_1;
	}

	public void setArea_administrativa_2(String area_administrativa_2) {
		this.area_administrativa_2 = area_administrativa_2;
	}

	public void setArea_administrativa_3(String area_administrativa_3) {
		this.area_administrativa_3 = area_administrativa_3;
	}

	/**
	 * Lists only the text fields for logging. Latitude and longitude are left out, so two
	 * addresses that differ only in coordinates print the same, and unset fields appear as the
	 * word "null".
	 */
	@Override
	public String toString() {
		return "CustomAddress [localidad=" + localidad
				+ ", area_administrativa_1=" + area_administrativa_1
				+ ", area_administrativa_2=" + area_administrativa_2
				+ ", area_administrativa_3=" + area_administrativa_3
				+ ", postalCode=" + postalCode + ", pais=" + pais
				+ ", codigoPais=" + codigoPais + "]";
	}

}
