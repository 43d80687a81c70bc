/*
 * Describes a place by id, local name, English name, alternative name, coordinates, province and
 * country. toString builds a display label whose name field depends on the language returned by
 * Configuracion. getLocalidadesSpain sorts a list of places by country into the two public lists
 * localidadesSpain and localidadesNotSpain, which callers read after the call.
 */
package com.alsavel.wtwdeveloper.bean;

import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Localidad implements Serializable {

	private static final long serialVersionUID = 5393634468886777440L;
	private String idLocalidad;
	private String localidad;
	private String localidad_alternativa;
	private String localidad_en;
	private double latitud;
	private double longitud;
	private String provincia;
	private String pais;

	/**
	 * This constructor marks the place with id "0". The two-argument constructor instead leaves
	 * the coordinates at 0.0 and the other text fields null.
	 */
	public Localidad() {
		idLocalidad = "0";
	}

	public Localidad(String idLocalidad, String localidad) {
		this.idLocalidad = idLocalidad;
		this.localidad = localidad;
	}

	public String getIdLocalidad() {
		return idLocalidad;
	}

	public void setIdLocalidad(String idLocalidad) {
		this.idLocalidad = idLocalidad;
	}

	public String getLocalidad() {
		return localidad;
	}

	public String getLocalidad_en() {
		return localidad_en;
	}

	public void setLocalidad_en(String localidad_en) {
		this.localidad_en = localidad_en;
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

	public String getProvincia() {
		return provincia;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getLocalidad_alternativa() {
		return localidad_alternativa;
	}

	public void setLocalidad_alternativa(String localidad_alternativa) {
		this.localidad_alternativa = localidad_alternativa;
	}

	/**
	 * Builds "name, province, country". For example, in Spanish mode with localidad "Sevilla",
	 * provincia "Sevilla" and pais "España", the result is "Sevilla, España", because the province
	 * is dropped when it equals the name. The country is likewise dropped when it equals the
	 * province. If the name for the active language is null, the result is the empty string.
	 */
	@Override
	public String toString() {
		String res = "";
		//Si el idioma es uno distinto al español pondremos el nombre de la localidad en inglés.
		boolean idiomaSpanish = Configuracion.getIdioma() == null
				|| Configuracion.getIdioma().isEmpty()
				|| Configuracion.getIdioma().contentEquals("es");// si no hay
																	// nada
																	// solo pondremos
																	// el valor
																	// por
																	// defecto(local)
		if ((idiomaSpanish && getLocalidad() != null)
				|| (!idiomaSpanish && getLocalidad_en() != null)) {

			if (idiomaSpanish) {
				res += getLocalidad();
			} else {
				res += getLocalidad_en();
			}

			if (idiomaSpanish) {

				if (!TextUtil.isEmpty(getProvincia())) {
					if (!(getLocalidad().equals(getProvincia())))
						res += ", " + getProvincia();

				}
			} else {
				// Ingles: ponemos lo que haya en el campo _en
				if (!TextUtil.isEmpty(getProvincia())) {
					if (!(getLocalidad_en().equals(getProvincia())))
						res += ", " + getProvincia();

				}

			}

			if (!TextUtil.isEmpty(getPais())) {

				if (!(getPais().equals(getProvincia())))
					res += ", " + getPais();
			}

		}

		return res;
	}

	// SPAIN / NOT Spain
	public List<Localidad> localidadesSpain;
	public List<Localidad> localidadesNotSpain;

	/**
	 * Rebuilds both lists on every call, so earlier results are discarded. A null or empty input
	 * leaves both lists empty.
	 */
	public void getLocalidadesSpain(List<Localidad> localidades) {
		localidadesSpain = new ArrayList<Localidad>();
		localidadesNotSpain = new ArrayList<Localidad>();
		if (localidades != null && localidades.size() > 0) {
			for (Localidad l : localidades) {

				// Only the exact spellings España, españa and ESPAÑA count as Spain; any other
				// casing or spelling goes to the other list.
				if (l.getPais().equals("Espa\u00f1a")
						|| l.getPais().equals("espa\u00f1a")
						|| l.getPais().equals("ESPA\u00d1A")) {
					localidadesSpain.add(l);
				} else {
					localidadesNotSpain.add(l);
				}

			}

		}

	}

}
