package com.solreto.utilidades;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Clase que valida que el maximo y minimo sean ingresador en el campo
 */

public class InputFilterMinMax implements InputFilter {
	private int min;
	private int max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public InputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			// The value tested is the current text with the new characters appended at the end, so
			// typing 5 after 1 tests 15; any text that does not parse as an int rejects the edit.
			int input = Integer.parseInt(dest.toString() + source.toString());
			if (isInRange(min, max, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// The bounds may be given in either order; both ends are inclusive.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}
