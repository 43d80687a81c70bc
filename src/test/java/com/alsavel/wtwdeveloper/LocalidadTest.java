/*
 * Drives the manual town dialog from a device whose GPS is placed at Sevilla. A guest picks from
 * the autocomplete list, a registered user's choice is read back from the server, and empty or
 * unknown names are refused; the suggestion adapter's filter is also checked apart from the
 * dialog. arrancaEnSevilla must run before an entry button is tapped, and abreDialogo stores
 * today's outfit in antes so each test can wait for a different outfit after saving.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.adapter.LocalizacionAdapter;
import com.alsavel.wtwdeveloper.bean.Localidad;
import com.alsavel.wtwdeveloper.bean.Outfit;
import com.alsavel.wtwdeveloper.bean.Usuario;
import com.alsavel.wtwdeveloper.bean.controller.LocalidadController;
import com.alsavel.wtwdeveloper.bean.controller.UsuarioController;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;
import com.alsavel.wtwdeveloper.json.CallbackParser;
import com.alsavel.wtwdeveloper.services.LocationService;

import java.util.List;

import org.junit.Test;

/** Changing the town by hand, from Sevilla (found by GPS). */
public class LocalidadTest extends Prueba {

	/**
	 * Today's outfit as it was when the dialog opened; a save is confirmed by OutfitHoy becoming a
	 * different object.
	 */
	private Outfit antes;

	private void arrancaEnSevilla() {
		d.arranca(LoginActivity.class);
		d.gps(37.40, -5.99);
		// Waits for the GPS fix to fill the static town, so entry starts with Sevilla already
		// known.
		hasta(() -> LocationService.localidad != null);
	}

	private AutoCompleteTextView abreDialogo() {
		// Waits for today's outfit as well as the main screen, so antes never holds null.
		hasta(() -> d.actual() instanceof MainActivity && Configuracion.OutfitHoy != null);
		antes = Configuracion.OutfitHoy;
		d.toca(R.id.main_btn_localizacion);
		return (AutoCompleteTextView) d.vista(R.id.localization_et_input);
	}

	@Test
	public void invitadoEligeDeLaLista() {
		arrancaEnSevilla();
		d.toca(R.id.login_bt_sinreg);
		AutoCompleteTextView et = abreDialogo();
		et.setText("SEBAS");
		// San Sebastián under its name and under its alternative one
		hasta(() -> et.getAdapter() != null && et.getAdapter().getCount() == 2);
		ListAdapter lista = et.getAdapter();
		et.append("t");
		// Adding a letter narrows the old list to one entry and also makes the widget hold a
		// different adapter; both must hold before the dropdown is used.
		hasta(() -> lista.getCount() == 1 && et.getAdapter() != lista);
		et.showDropDown();
		// Runs the device so the dropdown is laid out before a row is selected and completed.
		d.corre();
		et.setListSelection(0);
		et.performCompletion();
		assertEquals("San Sebastián", et.getText().toString());
		d.toca(R.id.popup_bt_guardar);
		// A guest's choice is stored locally, under the id the server gives San Sebastián.
		assertEquals("3", Configuracion.getLocalidadIdSinRegistro());
		assertEquals("San Sebastián", Configuracion.getLocalidadNombreSinRegistro());
		hasta(() -> Configuracion.OutfitHoy != antes && Configuracion.OutfitHoy != null && texto(R.id.textoUbicacion).equals("San Sebastián"));
	}

	@Test
	public void lasSugerenciasVuelvenAlBorrarLetras() {
		d.arranca(LoginActivity.class);
		// Every town matching "a" comes from the server through the app's controller; the adapter
		// is then built without any dialog.
		List<Localidad> todas = pide(c -> new LocalidadController().getLocalidadFiltro("a", c));
		LocalizacionAdapter sugerencias = new LocalizacionAdapter(d.actual(), R.layout.simple_item_spinner, todas);
		assertEquals(1, filtra(sugerencias, "Sevilla"));
		// Widening back to "a" must bring every town back; a town listed under two names counts
		// once, so the expected count is the number of distinct ids.
		assertEquals(todas.stream().map(Localidad::getIdLocalidad).distinct().count(), filtra(sugerencias, "a"));
	}

	/** The count of suggestions once the filter has published them. */
	private int filtra(LocalizacionAdapter sugerencias, String texto) {
		// One-element array so the listener lambda can write the count; -1 means no answer yet, as
		// a published count is never negative.
		int[] n = { -1 };
		sugerencias.getFilter().filter(texto, c -> n[0] = c);
		hasta(() -> n[0] >= 0);
		// The count handed to the listener must agree with what the adapter reports afterwards.
		assertEquals(n[0], sugerencias.getCount());
		return n[0];
	}

	@Test
	public void usuarioLaGuardaEnElServidor() {
		arrancaEnSevilla();
		d.toca(R.id.login_bt_reg);
		// A nanoTime address gives every run a new account, so registering never meets an earlier
		// user.
		escribe(R.id.popup_login_et_user, "loc" + System.nanoTime() + "@wtw.es");
		escribe(R.id.popup_login_et_pass, "clave");
		escribe(R.id.popup_login_et_pass_rep, "clave");
		d.toca(R.id.popup_login_bt_entrar);
		abreDialogo(); // the first tap closes the help a new user sees
		d.toca(R.id.main_btn_localizacion);
		AutoCompleteTextView et = (AutoCompleteTextView) d.vista(R.id.localization_et_input);
		et.setText("donostia");
		// Waits only until suggestions exist; the typed lowercase name is saved and later shown as
		// Donostia.
		hasta(() -> et.getAdapter() != null);
		d.toca(R.id.popup_bt_guardar);
		hasta(() -> Configuracion.OutfitHoy != antes && Configuracion.OutfitHoy != null && texto(R.id.textoUbicacion).equals("Donostia"));
		final Usuario[] enServidor = new Usuario[1];
		// Reads the user back from the server, so the check covers the stored town and not the
		// app's memory; the empty failure callbacks leave only the 10 s timeout if the read fails.
		new UsuarioController(Configuracion.currentUsuario).getUsuario(new CallbackParser<Usuario>() {
			public void onQueryTrue(Usuario u) { enServidor[0] = u; }
			public void onQueryFalse() {}
			public void onFailure(Exception e) {}
		});
		hasta(() -> enServidor[0] != null);
		// The same id "3" as San Sebastián in the guest test: the alternative name saves the same
		// town.
		assertEquals("3", enServidor[0].getLocalidad().getIdLocalidad());
	}

	@Test
	public void nombreVacioODesconocido() {
		arrancaEnSevilla();
		d.toca(R.id.login_bt_sinreg);
		AutoCompleteTextView et = abreDialogo();
		// Saving with the field still empty must give the not-valid error.
		d.toca(R.id.popup_bt_guardar);
		assertEquals(d.actual().getString(R.string.error_localidad_no_valida), toast());
		et.setText("Atlantida");
		// Runs the device for 500 ms with a condition that never holds, so the suggestion lookup
		// for the typed name finishes before saving.
		d.espera(() -> false, 500);
		d.toca(R.id.popup_bt_guardar);
		assertEquals(d.actual().getString(R.string.error_localidad_no_encontrada), toast());
		// Neither failed save changes the guest's stored id, which is still "4".
		assertEquals("4", Configuracion.getLocalidadIdSinRegistro());
	}
}
