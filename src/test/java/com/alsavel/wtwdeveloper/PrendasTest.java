/*
 * Opens the garment list of the shown outfit and checks every row against the outfit's Prenda
 * objects: shop, price written in Spanish with its currency sign, sticker counters and downloaded
 * image. Tapping a garment image must send a view intent for its web link, recorded in d.externos,
 * and a second tap is made with Robolectric checking for an activity to receive it. A second test
 * lays the list out with native graphics and checks that the first row's share button is not
 * clipped.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The garments of the shown outfit. */
public class PrendasTest extends Prueba {

	@Test
	public void tocarElOutfitMuestraSusPrendasYLaTiendaAbreSuEnlace() {
		invitado("Valencia");
		d.toca(R.id.imageOutfit);
		// Read from GlobalOutfit, the outfit on screen, so row i is compared with garment i.
		List<Prenda> prendas = Configuracion.GlobalOutfit.getOutfitprenda();
		hasta(() -> filas(R.id.listPrendas) == prendas.size());
		ViewGroup lista = (ViewGroup) d.vista(R.id.listPrendas);
		for (int i = 0; i < prendas.size(); i++) {
			Prenda p = prendas.get(i);
			View fila = lista.getChildAt(i);
			assertEquals(" " + p.getTienda(), texto(fila, R.id.prenda_texto_tittle));
			// Two decimals as the app's language writes them ("es": "12,50 €").
			String simbolo = p.getMoneda().equals("EUR") ? "€" : p.getMoneda().equals("DOL") ? "$" : "£";
			assertEquals(String.format(new Locale("es"), "%.2f %s", p.getPrecio(), simbolo), texto(fila, R.id.prenda_texto_precio));
			// A sticker's id picks its counter here: id 1 reads the first view, 2 the second, 3
			// the third.
			int[] contadores = { R.id.txt_prenda_megusta, R.id.txt_prenda_lo_tengo, R.id.txt_prenda_tendencia };
			for (Stiker s : p.getStikerprenda())
				assertEquals("" + s.getContador(), texto(fila, contadores[s.getIdStiker() - 1]));
			// -1 marks a downloaded bitmap, so each row waits until its image has arrived.
			hasta(() -> fondo(fila.findViewById(R.id.imagePrenda)) == -1);
		}
		lista.getChildAt(1).findViewById(R.id.imagePrenda).performClick();
		d.corre();
		Intent i = d.externos.get(d.externos.size() - 1);
		// The link may come wrapped in a chooser; the inner intent is unpacked before checking.
		if (Intent.ACTION_CHOOSER.equals(i.getAction()))
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(prendas.get(1).getEnlaceWeb(), i.getDataString());
		// With no app for links, the tap does nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		lista.getChildAt(1).findViewById(R.id.imagePrenda).performClick();
	}

	/** With the real font sizes, the share button of the first row, on the last line of buttons, shows whole. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void laFilaMuestraEnteroSuBotonDeCompartir() {
		invitado("Sevilla");
		d.toca(R.id.imageOutfit);
		hasta(() -> filas(R.id.listPrendas) > 0);
		View compartir = d.vista(R.id.bt_compartir_prenda);
		Rect visible = new Rect();
		compartir.getLocalVisibleRect(visible);
		// A clipped button would have a visible rect shorter than its height.
		assertEquals(compartir.getHeight(), visible.height());
	}
}
