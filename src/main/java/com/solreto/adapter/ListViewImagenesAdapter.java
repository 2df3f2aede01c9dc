/*
 * Backs a ListView with Imagen records, showing authorization, path and state per row; rows whose
 * state equals Constantes.imagenesSubida are painted green, the rest white.
 */
package com.solreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solreto.Servicios.R;
import com.solreto.actividad.Constantes;
import com.solreto.bd.Imagen;

import java.util.List;

public class ListViewImagenesAdapter extends BaseAdapter {

	private Context context;
	private List<Imagen> imagenesList;

	public ListViewImagenesAdapter(Context context, List<Imagen> imagenesList) {
		this.context = context;
		this.imagenesList = imagenesList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call without reusing convertView, and the cast requires
		// the context to be an Activity.
		View row = ((Activity) context).getLayoutInflater().inflate(
				R.layout.row, parent, false);
		ImagenBeanHolder holder = new ImagenBeanHolder();
		holder.imagen = imagenesList.get(position);
		holder.tvAutorizacion = (TextView) row.findViewById(R.id.tvAutorizacion);
		holder.tvRuta = (TextView) row.findViewById(R.id.tvRuta);
		holder.tvEstado = (TextView) row.findViewById(R.id.tvEstado);
		// The holder keeps the Imagen on the row tag; since getItem returns null, the tag is the
		// way to reach a row's Imagen.
		row.setTag(holder);
		holder.tvAutorizacion.setText(holder.imagen.getAutorizacion());
		holder.tvRuta.setText(holder.imagen.getRuta());
		holder.tvEstado.setText(holder.imagen.getEstado());

		if (holder.imagen.getEstado().equals(Constantes.imagenesSubida)) {
			row.setBackgroundColor(Color.rgb(127, 255, 0));
		} else {
			row.setBackgroundColor(Color.rgb(255, 255, 255));
		}

		return row;
	}

	public static class ImagenBeanHolder {
		Imagen imagen;
		TextView tvAutorizacion;
		TextView tvRuta;
		TextView tvEstado;
	}

	@Override
	public int getCount() {
		return imagenesList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
