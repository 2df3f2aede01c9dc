/*
 * Lists the stored image records and lets the user act on each one according to its upload state.
 * onCreate opens the ImagenesDataSource, loads every record into the shared static listaImagenes,
 * binds it to the ListView through ListViewImagenesAdapter and closes the source again. Each later
 * action reopens the source, changes the database, reloads the list and sets a fresh adapter.
 * Tapping a failed image asks whether to set it back to pending, tapping an uploaded or pending
 * one shows it full screen, and the button removes records through deleteSubidas.
 */
package com.solreto.actividad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solreto.Servicios.R;
import com.solreto.adapter.ListViewImagenesAdapter;
import com.solreto.bd.Imagen;
import com.solreto.bd.ImagenesDataSource;

import java.util.ArrayList;
import java.util.List;

public class ImageStateList extends AppCompatActivity {
	private ListView listView;
	private ImagenesDataSource datasource;
	private static Button btnBorrarSubidas;
	/**
	 * Replaced by a freshly loaded list on every refresh, together with the adapter, so a clicked
	 * position indexes the rows currently shown.
	 */
	public static List<Imagen> listaImagenes = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A failure during setup is only logged and leaves the screen partly built; String.valueOf
		// is used because getMessage can return null.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.image_state_list);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			this.getSupportActionBar().setIcon(R.drawable.logoasistencia);
			datasource = new ImagenesDataSource(this);
			datasource.open();
			btnBorrarSubidas = (Button) findViewById(R.id.btnBorrarSubidas);
			listaImagenes = datasource.getAllImagenes();
			listView = (ListView) findViewById(R.id.listViewImagenes);
			listView.setAdapter(new ListViewImagenesAdapter(ImageStateList.this, listaImagenes));
			datasource.close();

			btnBorrarSubidas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					borrarSubidas();
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Imagen imagen = listaImagenes.get(position);

					// States other than the three checked here fall through, so tapping such a row
					// does nothing.
					if(imagen.getEstado().equals(Constantes.imagenesFallo))
					{
						preguntaVolverSubir(imagen);
					}
					else if(imagen.getEstado().equals(Constantes.imagenesSubida) || imagen.getEstado().equals(Constantes.imagenesPendientes))
					{
						showImage(imagen);
					}
				}
			});

		} catch (Exception e) {
			Log.e("estado imagen", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * On Si, the record goes back to the pending state, then the list is reloaded and rebound so
	 * the row shows the change; errors are dropped, but finally still closes the source. No only
	 * closes the dialog, and setCancelable(false) means back or outside taps cannot dismiss it
	 * without an answer.
	 */
	private void preguntaVolverSubir(final Imagen imagen)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ImageStateList.this);
		alertDialog.setMessage(getResources().getString(R.string.stateimagenconsulta))
		.setTitle(R.string.stateimagenconsulta)
			.setCancelable(false)
		.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					datasource.open();
					datasource.updateEstadoImagen(imagen, Constantes.imagenesPendientes);
					listaImagenes = datasource.getAllImagenes();
					listView.setAdapter(new ListViewImagenesAdapter(ImageStateList.this, listaImagenes));

				}catch (Exception e){
				}finally {
					datasource.close();
				}
			}
		}).setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	public void showImage(Imagen imagen)
	{
		try {
			final Dialog dialog = new Dialog(this);
			// Window features must be requested before any content is added, so this comes before
			// addContentView.
			dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {

				}
			});
			ImageView imgView = new ImageView(this);
			// The stored path is parsed as a URI and the image fills the transparent dialog; any
			// failure is ignored and no dialog appears.
			imgView.setImageURI(Uri.parse(imagen.getRuta()));
			dialog.addContentView(imgView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			dialog.show();
		} catch (Exception e) {}
	}

	/**
	 * Runs deleteSubidas, then reloads and rebinds in the same way as the retry path; the source
	 * is closed in finally even if a step throws.
	 */
	private void borrarSubidas()
	{
		try{
			datasource.open();
			datasource.deleteSubidas();
			listaImagenes = datasource.getAllImagenes();
			listView.setAdapter(new ListViewImagenesAdapter(ImageStateList.this, listaImagenes));
		}
		catch (Exception e){

		}
		finally {
			datasource.close();
		}
	}
}
