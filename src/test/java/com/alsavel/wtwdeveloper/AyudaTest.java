/*
 * UI tests that open each screen's help layer with its button and check that a click hides it
 * again. They cover the outfit, garments, ranking and outfit list pages, and the ranking also when
 * the server refuses one request.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alsavel.wtw.R;

import org.junit.Test;

/** The help of each screen opens with its button and closes with a tap. */
public class AyudaTest extends Prueba {

	@Test
	public void laAyudaSeAbreYSeCierraEnCadaPantalla() {
		invitado("Madrid");
		abreYCierra(R.id.btn_outfit_ayuda);
		d.toca(R.id.imageOutfit);
		// The garment list must have rows, so the page has loaded before its help is opened.
		hasta(() -> filas(R.id.listPrendas) > 0);
		abreYCierra(R.id.bt_ayuda);
		d.toca(R.id.main_btn_ranking);
		// The ranking page counts as ready only when bt_lotengo exists and its list is filled.
		hasta(() -> d.vista(R.id.bt_lotengo) != null && filas(R.id.listPrendas) > 0);
		abreYCierra(R.id.bt_ayuda);
		// A swipe on the garment list leads to the page whose outfit list the next line waits for.
		desliza(R.id.listPrendas, false);
		hasta(() -> filas(R.id.listOutfits) > 0);
		abreYCierra(R.id.bt_ayuda);
	}

	@Test
	public void laAyudaDelRankingSeAbreAunqueElServidorLoRechace() {
		invitado("Madrid");
		d.toca(R.id.imageOutfit);
		hasta(() -> filas(R.id.listPrendas) > 0);
		// Set before tapping ranking, so the getRankingPrendaSticker request is refused; the help
		// still has to open.
		System.setProperty("wtwserver.rechaza", "prenda.php/getRankingPrendaSticker");
		d.toca(R.id.main_btn_ranking);
		hasta(() -> d.vista(R.id.bt_lotengo) != null);
		abreYCierra(R.id.bt_ayuda);
	}

	private void abreYCierra(int boton) {
		d.toca(boton);
		hasta(() -> ayuda().getVisibility() == View.VISIBLE);
		assertTrue(visible(R.id.layout_ayuda_header));
		// The layer itself is clicked, and both it and its header must then be GONE.
		ayuda().performClick();
		d.corre();
		assertEquals(View.GONE, ayuda().getVisibility());
		assertEquals(View.GONE, d.vista(R.id.layout_ayuda_header).getVisibility());
	}

	/** The help layer of the page shown in the body, not those of its rows. */
	private View ayuda() {
		// The shown page sits two levels below body. Only its direct children are searched, so
		// help layers inside list rows are never picked. With no layout_ayuda child, getChildAt
		// runs past the end and returns null, and getId then throws.
		ViewGroup pagina = (ViewGroup) ((ViewGroup) ((ViewGroup) d.vista(R.id.body)).getChildAt(0)).getChildAt(0);
		for (int i = 0;; i++)
			if (pagina.getChildAt(i).getId() == R.id.layout_ayuda)
				return pagina.getChildAt(i);
	}
}
