/*
 * Static text helpers for empty checks, e-mail validation, the app font and accent removal.
 * AutocompleteEvents is a TextWatcher that forwards every change to a listener.
 */
package com.alsavel.wtwdeveloper.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

import java.text.Normalizer;

/**
 * Text helpers: empty checks, email validation, the app's font and accent removal.
 */
public class TextUtil {

	/**
	 * True for null or for a text made only of blanks.
	 */
	public static boolean isEmpty(String texto) {
		// trim removes spaces, tabs and newlines from both ends, so " \t" counts as empty.
		return texto == null || texto.trim().length() == 0;
	}

	public static boolean validateEmail(String email) {
		// null is rejected before matching against the platform's e-mail pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The Leitura font from assets/fonts.
	 */
	public static Typeface getLeitura(Context context) {
		// Loads a new Typeface from assets on every call. A missing file throws.
		return Typeface.createFromAsset(context.getAssets(), "fonts/Leitura.ttf");
	}

	/**
	 * Removes accents and other combining marks: "Cádiz" becomes "Cadiz".
	 */
	public static String removeDiacriticalMarks(String texto) {
		// NFD splits "á" into "a" plus a combining accent, which the pattern then strips; "ñ"
		// likewise becomes "n". A null texto throws.
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Tells the listener the new text and its length after each change.
	 */
	public static class AutocompleteEvents implements TextWatcher {

		public interface OnAutocompleteEvent {
			/**
			 * Gets the whole current text and its length, not just the changed part.
			 */
			public void onTextChangued(CharSequence text, int size);
		}

		private OnAutocompleteEvent event;

		public AutocompleteEvents(OnAutocompleteEvent event) {
			this.event = event;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// With a null listener, changes are ignored.
			if (event != null)
				event.onTextChangued(s, s.length());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
