/*
 * End-to-end account tests. Each one registers a fresh e-mail and then drives the login and
 * register popup, the password-change popup and the exit button. They check the toast shown for
 * each error and which activity ends in front. Starting again on a new Dispositivo checks what
 * survives a restart, such as the remembered session.
 */
package com.alsavel.wtwdeveloper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.configuracion.Configuracion;

import org.junit.Test;

import wtwhost.Dispositivo;

/** Accounts: register, log in, remembered login, reminder, password change, exit. */
public class CuentaTest extends Prueba {

	private static String email() {
		// nanoTime makes each address unique, so a test never meets a user left by another run.
		return "u" + System.nanoTime() + "@wtw.es";
	}

	/** Fills the login/register popup and taps its button. */
	private void popup(String email, String pass, String rep) {
		escribe(R.id.popup_login_et_user, email);
		escribe(R.id.popup_login_et_pass, pass);
		// A null rep is for the login popup, which has no repeat field.
		if (rep != null)
			escribe(R.id.popup_login_et_pass_rep, rep);
		d.toca(R.id.popup_login_bt_entrar);
	}

	private void avisa(int id) {
		String texto = d.actual().getString(id);
		// The toast is awaited rather than checked once, because it follows the server's reply.
		hasta(() -> texto.equals(toast()));
	}

	private void registra(String email, String pass) {
		d.arranca(LoginActivity.class);
		d.toca(R.id.login_bt_reg);
		popup(email, pass, pass);
		hasta(() -> d.actual() instanceof MainActivity);
	}

	/** Leaves with "salir" and starts the app again. */
	private void sale() {
		d.toca(R.id.main_btn_salir);
		d = new Dispositivo();
		d.arranca(LoginActivity.class);
	}

	private void entra(String email, String pass) {
		d.toca(R.id.login_bt_contu);
		popup(email, pass, null);
	}

	@Test
	public void registroYSusErrores() {
		String email = email();
		registra(email, "clave");
		assertEquals(email, Configuracion.currentUsuario.getNombre());
		sale();
		d.toca(R.id.login_bt_reg);
		// An empty password, a mismatched repeat and a bad e-mail are each refused before the real
		// duplicate check, all on the same popup.
		popup(email, "", "");
		avisa(R.string.error_field_required);
		popup(email, "clave", "otra");
		avisa(R.string.error_pass_distint);
		popup("no-es-correo", "clave", "clave");
		avisa(R.string.error_email);
		popup(email, "clave", "clave");
		avisa(R.string.error_usuario_ya_existe);
		// After all these errors the app is still on LoginActivity.
		assertTrue(d.actual() instanceof LoginActivity);
	}

	@Test
	public void entraConCorreoYRecuerdaLaSesion() {
		String email = email();
		registra(email, "clave");
		sale();
		entra(email, "mala");
		avisa(R.string.error_usuario_pass);
		entra(email, "clave");
		hasta(() -> d.actual() instanceof MainActivity);
		// A restart after a successful login goes straight to MainActivity, which shows the
		// session was remembered.
		d = new Dispositivo();
		d.arranca(LoginActivity.class);
		hasta(() -> d.actual() instanceof MainActivity);
	}

	@Test
	public void recordarClave() {
		String email = email();
		registra(email, "clave");
		sale();
		d.toca(R.id.login_bt_contu);
		d.toca(R.id.popup_login_tv_olvidaste);
		escribe(R.id.popup_login_et_user, email);
		d.toca(R.id.popup_login_bt_entrar);
		avisa(R.string.request_recordar_ok);
		// An address never registered gets the no-match reply.
		escribe(R.id.popup_login_et_user, email());
		d.toca(R.id.popup_login_bt_entrar);
		avisa(R.string.request_recordar_no);
	}

	private void cambia(String antigua, String nueva, String rep) {
		escribe(R.id.popup_cambiar_pass_et_antigua, antigua);
		escribe(R.id.popup_cambiar_pass_et_nueva, nueva);
		escribe(R.id.popup_cambiar_pass_et_nueva_re, rep);
		d.toca(R.id.popup_cambiar_bt_entrar);
	}

	@Test
	public void cambiarClave() {
		String email = email();
		registra(email, "clave");
		d.toca(R.id.main_btn_login);
		d.toca(R.id.main_btn_cambiar_pass);
		// A wrong old password, a mismatched repeat and an empty new password are each refused
		// before the valid change.
		cambia("mala", "nueva", "nueva");
		avisa(R.string.cambiar_pass_antigua_no_valida);
		cambia("clave", "nueva", "otra");
		avisa(R.string.cambiar_no_coinciden);
		cambia("clave", "", "");
		avisa(R.string.cambiar_pass_no_vacia);
		cambia("clave", "nueva", "nueva");
		avisa(R.string.cambiar_pass_ok);
		sale();
		// After the change only the new password logs in.
		entra(email, "clave");
		avisa(R.string.error_usuario_pass);
		entra(email, "nueva");
		hasta(() -> d.actual() instanceof MainActivity);
	}

	@Test
	public void salirCierraLaSesion() {
		registra(email(), "clave");
		sale();
		assertTrue(d.actual() instanceof LoginActivity);
		assertTrue(visible(R.id.login_bt_contu));
		// Leaving also clears the remember flag, so the next start stays on the login screen.
		assertFalse(Configuracion.getRecordarCredenciales());
	}
}
