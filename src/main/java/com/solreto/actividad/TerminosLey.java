/*
 * Shows a terms PDF in a WebView through the Google Docs viewer and lets the user accept it with a
 * checkbox. onCreate resets the static Comportamiento.terminosCondicionesLey to "NOCHECK", reads
 * the prior acceptance from the launching Intent, sets up the checkbox and then wires the Continue
 * button. Both the checkbox and the button write "S" to that static field on acceptance, and the
 * outcome stays there rather than going through setResult.
 */
package com.solreto.actividad;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.solreto.Servicios.R;
import com.solreto.utilidades.Util;

public class TerminosLey extends AppCompatActivity {

	private Util u;
	
	/**
	 * Acceptance state received as the "terminosCondicionesLey" extra, later mirrored from the
	 * checkbox.
	 */
	String terminosCondicionesLey;
	
	WebView webview;
	ProgressBar progressbar;
	boolean chkAplicaTerminoLey;
	
	String urlArchivo;
	CheckBox chkTerminosLey;
	private Button btContinuaTerminosLey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminos_ley);
		
		webview = (WebView) findViewById(R.id.webview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar1);
		webview.getSettings().setJavaScriptEnabled(true);

		chkTerminosLey = (CheckBox)findViewById(R.id.chkTerminosLey);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.logoasistencia);
		Intent intent = getIntent();
		
		// Reset first so that leaving without checking reports "NOCHECK" rather than a value from
		// an earlier visit.
		Comportamiento.terminosCondicionesLey = "NOCHECK";
		
		
		String alertTerminosLeyPdf = Constantes.alertTerminosLeyPdf;
		webview.loadUrl("http://docs.google.com/gview?embedded=true&url="
				+ alertTerminosLeyPdf);
		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Hides the spinner once the viewer page finishes loading.
				progressbar.setVisibility(View.GONE);
			}
		});
		
		tomaParametros(intent);
		activarCheckTerminosLey();
		controlBotonContinuar(savedInstanceState, intent);
	}

	private void controlBotonContinuar(Bundle savedInstanceState,
			Intent intent) {
		btContinuaTerminosLey = (Button)findViewById(R.id.btContinuaTerminosLey);
		btContinuaTerminosLey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only sets acceptance; an unchecked box leaves the value the checkbox listener
				// last wrote, "NOCHECK" by default.
				if (chkTerminosLey.isChecked())
				{
					Comportamiento.terminosCondicionesLey = "S";
				}

				finish();
			}
	
	});
	}

	private void tomaParametros(Intent intent) {
		terminosCondicionesLey = intent.getStringExtra("terminosCondicionesLey");
	}
	public void activarCheckTerminosLey()
	{
		
		chkTerminosLey.setChecked(false);
		chkTerminosLey.setEnabled(true);
		// Already-accepted terms lock the box checked, so acceptance cannot be withdrawn here.
		if (terminosCondicionesLey.equals(Constantes.terminosLeyAcepta))
		{
			chkTerminosLey.setChecked(true);
			chkTerminosLey.setEnabled(false);
		}
		chkTerminosLey.setOnClickListener(new CheckBox.OnClickListener()
		{
			public void onClick(View v)
			{
				Comportamiento.terminosCondicionesLey = "NOCHECK";
				
				if (chkTerminosLey.isChecked())
				{
					Comportamiento.terminosCondicionesLey = "S";
				}
				terminosCondicionesLey = Comportamiento.terminosCondicionesLey;
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
	{
		// Returning true for KEYCODE_BACK consumes the key, so Back never closes this screen and
		// Continue is the only exit.
		return (keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
	}
}
