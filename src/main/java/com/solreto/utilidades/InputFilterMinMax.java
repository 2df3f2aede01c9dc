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
			// The value tested is the text the edit leaves, with the new characters in place of
			// dest's dstart..dend; any text that does not parse as an int rejects the edit.
			int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length()));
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
