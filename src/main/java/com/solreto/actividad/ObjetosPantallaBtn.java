/*
 * Holds references to five screen buttons so they can be passed around as one object; it only
 * stores them and returns them.
 */
package com.solreto.actividad;

import android.widget.Button;

public class ObjetosPantallaBtn {
	/**
	 * Each field stays null until its setter is called, so a getter called earlier returns null.
	 */
	private Button btnLlegoSitio;
	private Button btnFinalizaServicio;
	private Button btnAceptaServicio;
	private Button btnRechazaServicio;
	private Button btnFoto;
	
	public Button getBtnLlegoSitio() {
		return btnLlegoSitio;
	}

	public void setBtnLlegoSitio(Button btnLlegoSitio) {
		this.btnLlegoSitio = btnLlegoSitio;
	}

	public Button getBtnFinalizaServicio() {
		return btnFinalizaServicio;
	}

	public void setBtnFinalizaServicio(Button btnFinalizaServicio) {
		this.btnFinalizaServicio = btnFinalizaServicio;
	}
	
	public Button getBtnAceptaServicio() {
		return btnAceptaServicio;
	}

	public void setBtnAceptaServicio(Button btnAceptaServicio) {
		this.btnAceptaServicio = btnAceptaServicio;
	}
	
	public Button getBtnRechazaServicio() {
		return btnRechazaServicio;
	}

	public void setBtnRechazaServicio(Button btnRechazaServicio) {
		this.btnRechazaServicio = btnRechazaServicio;
	}

	public void setBtnFoto(Button btnFoto) {
		this.btnFoto = btnFoto;
	}

	public Button getBtnFoto() {
		return btnFoto;
	}
}
