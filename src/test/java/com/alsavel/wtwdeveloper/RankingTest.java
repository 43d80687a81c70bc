/*
 * Checks both rankings for registered users. global waits for a list and checks that places run 1,
 * 2, ... with counts never rising. The tests give a sticker from a global row, see its count go up
 * and its button turn pink, and find the same outfit or garment as the only row of the individual
 * view, whose row then opens the outfit or the garment's link. sale asks for a ranking and goes
 * back at once, and the main screen must still show once the late answer arrives.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Prenda;
import com.alsavel.wtwdeveloper.bean.controller.PrendaController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rankings of outfits and of garments. */
public class RankingTest extends Prueba {

	@Test
	public void rankingDeOutfitsYElOutfitDeUnaFila() {
		registra("Barcelona");
		d.toca(R.id.btn_outfit_megusta);
		// Liking today's outfit first gives the user an outfit of their own to find in the
		// ranking.
		hasta(() -> fondo(d.vista(R.id.btn_outfit_megusta)) == R.drawable.stiker_megusta_rosa);
		d.toca(R.id.main_btn_ranking);
		ViewGroup lista = global(R.id.listOutfits);
		// Index of the row just liked, found as the first whose sticker button is pink.
		int mio = 0;
		while (fondo(lista.getChildAt(mio).findViewById(R.id.bt_ranking_stiker)) != R.drawable.stiker_megusta_rosa)
			mio++;
		String puesto = texto(lista.getChildAt(mio), R.id.txt_ranking_id);
		d.toca(R.id.bt_individual);
		hasta(() -> filas(R.id.listOutfits) == 1);
		// The individual view shows a single row carrying the same place as in the global list.
		assertEquals(puesto, texto(((ViewGroup) d.vista(R.id.listOutfits)).getChildAt(0), R.id.txt_ranking_id));

		// Switches the ranking to the alert sticker before reloading the global list.
		d.toca(R.id.bt_alerta);
		d.toca(R.id.bt_global);
		View fila = global(R.id.listOutfits).getChildAt(2);
		// The count before the tap plus one is what both views must show after it.
		int alertas = Integer.parseInt(texto(fila, R.id.txt_ranking_stiker_contador)) + 1;
		fila.findViewById(R.id.bt_ranking_stiker).performClick();
		hasta(() -> fondo(fila.findViewById(R.id.bt_ranking_stiker)) == R.drawable.stiker_alerta_rosa);
		assertEquals("" + alertas, texto(fila, R.id.txt_ranking_stiker_contador));
		d.toca(R.id.bt_individual);
		hasta(() -> filas(R.id.listOutfits) == 1);
		View mia = ((ViewGroup) d.vista(R.id.listOutfits)).getChildAt(0);
		assertEquals("" + alertas, texto(mia, R.id.txt_ranking_stiker_contador));

		Activity antes = d.actual();
		mia.findViewById(R.id.prendacontainer).performClick();
		// Opening a ranking row starts a new activity; wait until it is current and its image has
		// downloaded.
		hasta(() -> d.actual() != antes && fondo(d.vista(R.id.imageOutfit)) == -1);
		assertEquals("4", d.actual().getIntent().getStringExtra("action2"));
		assertEquals("" + alertas, texto(R.id.txt_outfit_alertas_tendencia));
		assertEquals(R.drawable.stiker_alerta_rosa, fondo(d.vista(R.id.btn_outfit_alerta_tendencia)));
		d.toca(R.id.imageOutfit);
		// The garment list follows verOutfitActual, the outfit opened from the row, not today's.
		hasta(() -> filas(R.id.listPrendas) == Configuracion.verOutfitActual.getOutfitprenda().size());
	}

	@Test
	public void rankingDePrendas() {
		registra("Sevilla");
		d.toca(R.id.imageOutfit);
		hasta(() -> filas(R.id.listPrendas) > 0);
		d.toca(R.id.main_btn_ranking);
		// Sticker button, and its pink look in the global and in the individual ranking.
		int[][] stickers = { { R.id.bt_megusta, R.drawable.stiker_megusta_rosa, R.drawable.stiker_megusta_rosa },
				{ R.id.bt_lotengo, R.drawable.stiker_lotengo, R.drawable.stiker_lotengo_t },
				{ R.id.bt_alerta, R.drawable.stiker_alerta_rosa, R.drawable.stiker_alerta_rosa } };
		// For each sticker: switch to its ranking, give it to the first global row, then check the
		// individual view lists that garment at place 1 with the raised count and the look that
		// view uses.
		for (int[] s : stickers) {
			d.toca(s[0]);
			d.toca(R.id.bt_global);
			View fila = global(R.id.listPrendas).getChildAt(0);
			int cuenta = Integer.parseInt(texto(fila, R.id.txt_ranking_stiker_contador)) + 1;
			fila.findViewById(R.id.bt_ranking_megusta_etc).performClick();
			hasta(() -> fondo(fila.findViewById(R.id.bt_ranking_megusta_etc)) == s[1]);
			assertEquals("" + cuenta, texto(fila, R.id.txt_ranking_stiker_contador));
			d.toca(R.id.bt_individual);
			hasta(() -> filas(R.id.listPrendas) == 1);
			View mia = ((ViewGroup) d.vista(R.id.listPrendas)).getChildAt(0);
			// The garment just given is the user's only one for this sticker, so it takes place 1.
			assertEquals("1", texto(mia, R.id.txt_ranking_id));
			assertEquals("" + cuenta, texto(mia, R.id.txt_ranking_stiker_contador));
			assertEquals(s[2], fondo(mia.findViewById(R.id.bt_ranking_megusta_etc)));
		}

		// The server's answer for ranking 3 must have the shown first row's link as its first
		// garment.
		List<Prenda> alertas = pide(c -> new PrendaController().getRanking(3, c));
		((ViewGroup) d.vista(R.id.listPrendas)).getChildAt(0).findViewById(R.id.imagePrenda).performClick();
		d.corre();
		Intent i = d.externos.get(d.externos.size() - 1);
		if (Intent.ACTION_CHOOSER.equals(i.getAction()))
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(alertas.get(0).getEnlaceWeb(), i.getDataString());
		// With no app for links, the tap does nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		((ViewGroup) d.vista(R.id.listPrendas)).getChildAt(0).findViewById(R.id.imagePrenda).performClick();

		// The outfit ranking and the garment ranking are one swipe apart.
		desliza(R.id.listPrendas, false);
		// The left swipe replaces the garment list with the outfit list.
		hasta(() -> d.vista(R.id.listOutfits) != null);
		desliza(R.id.listOutfits, true);
		// Swiping right brings back the garments together with the sticker buttons of that
		// ranking.
		hasta(() -> filas(R.id.listPrendas) > 0 && d.vista(R.id.bt_lotengo) != null);
	}

	@Test
	public void dejarUnRankingAntesDeSuRespuesta() {
		registra("Sevilla");
		// The outfit ranking, global, and the garment ranking, individual, left before they answer.
		d.toca(R.id.main_btn_ranking);
		// The global outfit list has answered once; the like tap asks again and sale leaves before
		// that answer.
		hasta(() -> filas(R.id.listOutfits) > 0);
		sale(() -> d.vista(R.id.bt_megusta).performClick());
		d.toca(R.id.imageOutfit);
		hasta(() -> filas(R.id.listPrendas) > 0);
		View prenda = ((ViewGroup) d.vista(R.id.listPrendas)).getChildAt(0);
		// A liked garment gives the user a garment ranking of their own to ask for.
		prenda.findViewById(R.id.bt_prenda_megusta).performClick();
		hasta(() -> fondo(prenda.findViewById(R.id.bt_prenda_megusta)) == R.drawable.stiker_megusta_rosa);
		d.toca(R.id.main_btn_ranking);
		hasta(() -> d.vista(R.id.bt_lotengo) != null && filas(R.id.listPrendas) > 0);
		sale(() -> d.vista(R.id.bt_individual).performClick());
	}

	/** Asks for the ranking again and goes back before the answer is handled. */
	private void sale(Runnable pide) {
		// Kept before pide runs, so back is pressed on this activity even if d.actual() changes.
		FragmentActivity a = (FragmentActivity) d.actual();
		pide.run();
		// Pending fragment transactions run before and after back, so the ranking is shown and
		// removed at once, before its request answers.
		a.getSupportFragmentManager().executePendingTransactions();
		a.onBackPressed();
		a.getSupportFragmentManager().executePendingTransactions();
		// 1.5 s lets the late answer arrive and be handled after the ranking has been left.
		d.espera(() -> false, 1500);
		assertTrue(visible(R.id.imageOutfit));
	}

	/** Waits for a global ranking: places 1, 2, ... and the sticker counts from most to least. */
	private ViewGroup global(int id) {
		// More than one row, so the order check has at least one pair to compare.
		hasta(() -> filas(id) > 1);
		ViewGroup lista = (ViewGroup) d.vista(id);
		for (int i = 0; i < lista.getChildCount(); i++) {
			assertEquals("" + (i + 1), texto(lista.getChildAt(i), R.id.txt_ranking_id));
			if (i > 0)
				assertTrue(cuenta(lista, i - 1) >= cuenta(lista, i));
		}
		return lista;
	}

	private int cuenta(ViewGroup lista, int fila) {
		return Integer.parseInt(texto(lista.getChildAt(fila), R.id.txt_ranking_stiker_contador));
	}
}
