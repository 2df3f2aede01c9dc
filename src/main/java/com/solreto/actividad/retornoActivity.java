/*
 * Shows a non-cancelable "Revisar Servicio" dialog with the retorno layout and finishes when OK is
 * pressed; it sets no content view of its own.
 */
package com.solreto.actividad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solreto.Servicios.R;

public class retornoActivity extends Activity {


	private Context context;
		
	public retornoActivity() {
		// The activity itself serves as the Context for inflating and building the dialog.
		this.context = this;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.retorno, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(promptsView);
				

		alertDialogBuilder.setTitle("Revisar Servicio").setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
						
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		
		alertDialog.show();
		
		
	}
}
