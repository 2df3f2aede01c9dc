/*
 * Shows each service in ActividadPrincipal.listaServicio as a list row with a title and a message
 * that can be expanded or collapsed by tapping. onCreate first copies the services' labels and
 * messages into three parallel lists, with every row collapsed, and only then builds the adapter.
 * The adapter's field initializers take array snapshots of those lists, so it does not see later
 * changes to them. A click is forwarded to the adapter's toggle, which flips the stored flag and
 * asks the ListView to redraw.
 */
package com.solreto.actividad;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solreto.dto.Servicios_diarios;

import java.util.ArrayList;

public class ListadoServiciosDiarios extends ListActivity  {

    Context  context;
    private ProgressDialog progresoDialog;

    private ArrayList<String> ListEtiquetaServicio   = new ArrayList<String>();
    private ArrayList<String> ListMensajeTarea = new ArrayList<String>();
    private ArrayList<Boolean> ListExpandible     = new ArrayList<Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is created, because the adapter copies the lists when it is
        // constructed; calling it twice would append every service a second time.
        llenaArregosLista();
        setListAdapter(new PresionaListInterior(ListadoServiciosDiarios.this));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        final PresionaListInterior adapter = (PresionaListInterior) getListAdapter();
        adapter.toggle(position);
    }

    /**
     * Index i of the three lists always describes the same service, which the adapter relies on
     * when it reads all three by position.
     */
    public void llenaArregosLista() {
        for(Servicios_diarios t : ActividadPrincipal.listaServicio) {
            ListEtiquetaServicio.add(t.getEtiquetaServicio());
            ListMensajeTarea.add(t.getMensajeTarea());
            ListExpandible.add(new Boolean(false));
        }
    }

    public String[] getEtiquetaServicio() {
        return ListEtiquetaServicio.toArray(new String[ListEtiquetaServicio.size()]);
    }
    public String[] getMensajeTarea() {
        return ListMensajeTarea.toArray(new String[ListMensajeTarea.size()]);
    }
    public Boolean[] getExpandible() {
        return ListExpandible.toArray(new Boolean[ListExpandible.size()]);
    }

    /**
     * A vertical row with the title at 18 scaled pixels on top and the message below; the message
     * is hidden with GONE, so a collapsed row leaves no space for it.
     */
    private class SpeechView extends LinearLayout {
        private TextView mMensajeServicio1;
        private TextView mTitulo;

        public SpeechView(Context context, String title, String dialogue,
                          boolean expanded) {
            super(context);

            this.setOrientation(VERTICAL);

            mTitulo = new TextView(context);
            mTitulo.setTextSize(18);
            mTitulo.setText(title);
            addView(mTitulo, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            mMensajeServicio1 = new TextView(context);
            mMensajeServicio1.setText(dialogue);
            // Reapplies the current text size, in the pixels that getTextSize returns.
            mMensajeServicio1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMensajeServicio1.getTextSize());
            addView(mMensajeServicio1, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            mMensajeServicio1.setVisibility(expanded ? VISIBLE : GONE);
        }

        public void setTitle(String title) {
            mTitulo.setText(title);
        }

        public void setDialogue(String words) {
            mMensajeServicio1.setText(words);
        }

        public void setExpanded(boolean expanded) {
            mMensajeServicio1.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    private class PresionaListInterior extends BaseAdapter {
        private Context                 mContext;
        /**
         * Snapshots taken when the adapter is built; the row count and the toggle state live in
         * these arrays, not in the activity's lists.
         */
        private String[]                metiquetaServicio = getEtiquetaServicio();
        private String[]                mmensajeTarea     = getMensajeTarea();
        private Boolean[]               mexpandible       = getExpandible();

        public PresionaListInterior(Context context) {
            mContext = context;
        }

        public int getCount() {
            return metiquetaServicio.length;
        }

        public Object getItem(int position) {
            // Returns the position itself rather than the service data.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SpeechView sv;
            // A recycled row may have shown another position, so all three properties are reset,
            // including visibility; otherwise it would keep the old row's expanded state.
            if (convertView == null) {
                sv = new SpeechView(mContext,
                        metiquetaServicio[position],
                        mmensajeTarea[position],
                        mexpandible[position]);
            } else {
                sv = (SpeechView) convertView;
                sv.setTitle(metiquetaServicio[position]);
                sv.setDialogue(mmensajeTarea[position]);
                sv.setExpanded(mexpandible[position]);
            }

            return sv;
        }

        /**
         * For example, toggling position 2 twice returns it to collapsed; notifyDataSetChanged
         * makes the ListView call getView again so the row's visibility updates.
         */
        public void toggle(int position) {
            mexpandible[position] = !mexpandible[position];
            notifyDataSetChanged();
        }
    }

}
