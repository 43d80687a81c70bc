/*
 * Checks stickers given by a registered user in Madrid. da taps a sticker, waits for its pink
 * look, checks the counter rose by one, then taps again and expects the already-given toast. The
 * first test does this on the outfit and on its first garment, then checks the outfit's have-it
 * count and that the reloaded garments keep the raised counts and given looks; the second taps
 * like and switches to tomorrow before the answer, and the vote must land on today's outfit only.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Stiker;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.fragments.OutfitFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A registered user's stickers on the outfit and on a garment. */
public class StickersTest extends Prueba {

	@Test
	public void elStickerSubeSeVuelveRosaYNoSeDaDosVeces() {
		registra("Madrid");
		// The main body; da finds the outfit's buttons and counters inside it.
		View pantalla = d.vista(R.id.body);
		da(pantalla, R.id.btn_outfit_megusta, R.id.txt_outfit_megustas, R.drawable.stiker_megusta_rosa, R.string.error_ya_votado_conjunto);
		da(pantalla, R.id.btn_outfit_alerta_tendencia, R.id.txt_outfit_alertas_tendencia, R.drawable.stiker_alerta_rosa, R.string.error_ya_votado_conjunto);

		// A right swipe over the image opens the garment list.
		desliza(R.id.imageOutfit, true);
		hasta(() -> filas(R.id.listPrendas) > 0);
		View prenda = ((ViewGroup) d.vista(R.id.listPrendas)).getChildAt(0);
		// Counters before the garment's stickers are given, compared once the list has been
		// reloaded.
		String[] antes = { texto(prenda, R.id.txt_prenda_megusta), texto(prenda, R.id.txt_prenda_tendencia), texto(prenda, R.id.txt_prenda_lo_tengo) };
		da(prenda, R.id.bt_prenda_megusta, R.id.txt_prenda_megusta, R.drawable.stiker_megusta_rosa, R.string.error_ya_votado_prenda);
		da(prenda, R.id.bt_prenda_tendencia, R.id.txt_prenda_tendencia, R.drawable.stiker_alerta_rosa, R.string.error_ya_votado_prenda);
		// Here the have-it sticker turns to stiker_lotengo; after reloading, the row shows
		// stiker_lotengo_t.
		da(prenda, R.id.bt_prenda_lo_tengo, R.id.txt_prenda_lo_tengo, R.drawable.stiker_lotengo, R.string.error_ya_lo_tengo);

		// Back on the outfit, the user has one of its garments; the garments come again from the server.
		desliza(R.id.listPrendas, false);
		// Waits until the counter reads "1": the user has one garment of this outfit.
		hasta(() -> visible(R.id.txt_outfit_lotengos) && texto(R.id.txt_outfit_lotengos).equals("1"));
		assertEquals(R.drawable.bt_outfit_lotengo_t, fondo(d.vista(R.id.btn_outfit_lotengo)));
		desliza(R.id.imageOutfit, true);
		hasta(() -> filas(R.id.listPrendas) > 0);
		View otra = ((ViewGroup) d.vista(R.id.listPrendas)).getChildAt(0);
		assertEquals(Integer.parseInt(antes[0]) + 1, Integer.parseInt(texto(otra, R.id.txt_prenda_megusta)));
		assertEquals(Integer.parseInt(antes[1]) + 1, Integer.parseInt(texto(otra, R.id.txt_prenda_tendencia)));
		assertEquals(Integer.parseInt(antes[2]) + 1, Integer.parseInt(texto(otra, R.id.txt_prenda_lo_tengo)));
		assertEquals(R.drawable.stiker_megusta_rosa, fondo(otra.findViewById(R.id.bt_prenda_megusta)));
		assertEquals(R.drawable.stiker_alerta_rosa, fondo(otra.findViewById(R.id.bt_prenda_tendencia)));
		assertEquals(R.drawable.stiker_lotengo_t, fondo(otra.findViewById(R.id.bt_lo_tengo)));
	}

	@Test
	public void elVotoQueLlegaTrasCambiarDeDiaEsDelOutfitVotado() {
		registra("Madrid");
		d.toca(R.id.btn_outfit_manhana);
		// Loads tomorrow first so both outfits exist and their counts can be read before the vote.
		hasta(() -> Configuracion.GlobalOutfit == Configuracion.OutfitManhana && Configuracion.OutfitManhana != null);
		d.toca(R.id.btn_outfit_hoy);
		// Kept as text to compare with the shown counter later.
		String manana = "" + megusta(Configuracion.OutfitManhana).getContador();
		int hoy = megusta(Configuracion.OutfitHoy).getContador();
		// The vote's answer arrives once tomorrow's outfit is shown.
		d.vista(R.id.btn_outfit_megusta).performClick();
		// Both clicks happen before the device runs, so the vote's answer is handled while
		// tomorrow's outfit is shown.
		d.vista(R.id.btn_outfit_manhana).performClick();
		// The vote must mark today's like sticker even though tomorrow is on screen.
		hasta(() -> megusta(Configuracion.OutfitHoy).isEstado());
		assertEquals(hoy + 1, megusta(Configuracion.OutfitHoy).getContador());
		assertFalse(megusta(Configuracion.OutfitManhana).isEstado());
		// The screen keeps tomorrow's count and its unpressed button.
		assertEquals(manana, texto(R.id.txt_outfit_megustas));
		assertEquals(R.drawable.bt_outfit_megusta, fondo(d.vista(R.id.btn_outfit_megusta)));
		d.toca(R.id.btn_outfit_hoy);
		assertEquals("" + (hoy + 1), texto(R.id.txt_outfit_megustas));
		assertEquals(R.drawable.stiker_megusta_rosa, fondo(d.vista(R.id.btn_outfit_megusta)));
	}

	/**
	 * The outfit's like sticker, or null when it has none.
	 */
	private Stiker megusta(Outfit o) {
		for (Stiker s : o.getStikeroutfit())
			if (s.getIdStiker() == OutfitFragment.STIKER_OUTFIT_MEGUSTA)
				return s;
		return null;
	}

	/** Gives the sticker: its counter goes up by one and it turns pink; a second tap says it was given. */
	private void da(View vista, int boton, int contador, int rosa, int yaDado) {
		int antes = Integer.parseInt(texto(vista, contador));
		vista.findViewById(boton).performClick();
		hasta(() -> fondo(vista.findViewById(boton)) == rosa);
		assertEquals(antes + 1, Integer.parseInt(texto(vista, contador)));
		// Clears earlier toasts so the check reads only the toast from the second tap.
		ShadowToast.reset();
		vista.findViewById(boton).performClick();
		// Runs the second tap's work before the toast is read.
		d.corre();
		assertEquals(d.actual().getString(yaDado), toast());
	}
}
