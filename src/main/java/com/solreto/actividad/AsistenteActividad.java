package com.solreto.actividad;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.solreto.Servicios.R;
import com.solreto.bd.ActividadesServicioDataSource;
import com.solreto.dto.Actividad;
import com.solreto.dto.ActividadesServicio;

import java.util.ArrayList;

/**
 * Clase para cargar los elementos de visualización de la tarea.
 */
public class AsistenteActividad extends AppCompatActivity {

    private ArrayList<Actividad> Actividades;
    // Recibe el parámetro con las tareas relacionadas a un servicio
    private ActividadesServicio actividadesServicio;
    // Conexion a la base de datos de actividades
    private ActividadesServicioDataSource actividadesDatasource;
    private Actividad actividadActual;

    private Button btnSiguiente;
    /**
     * Static, so it is shared by every instance of this activity; displayView resets it to ""
     * after each use.
     */
    private static String actividad = "";
    private boolean finaliza = true;
    private String resultado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asistente_actividad);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logoasistencia);
        // Recibe el parametro con que identifica las tareas relacionadas a un servicio
        setActividadesServicio((ActividadesServicio) getIntent().getSerializableExtra("ActividadesServicio"));
        setActividadesDatasource(new ActividadesServicioDataSource(this));
        // Muestra el  formulario que se define como la primera actividad a realizar.
        displayView();
        btnSiguiente = (Button) findViewById(R.id.btnSeguir);

        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled on every click; the shown code never enables it again, so the next step
                // must be reached some other way.
                btnSiguiente.setEnabled(false);
                // Muestra la siguiente actividad.
                displayView();
            }
        });
    }// Fin OnCreate

    // Método para mostrar el siguiente formulario de la actividad.
    private void displayView() {
        try {
            Fragment fragment = null;
            // Stays true only if every activity is already executed, which then ends the wizard.
            finaliza = true;

            // Ciclo para recuperar las actividadesde tipo No Ejecutado
            for (Actividad actividad : getActividadesServicio().getActividades()) {

                if (actividad.getEjecutado()) {
                    continue;
                }

                finaliza = false;
                // Marks the in-memory item only; tareaEjecutada is what records it in the
                // database.
                actividad.setEjecutado(true);
                // Refers to the static field, not the loop variable, which hides it; the value
                // names the fragment class to load.
                this.actividad = actividad.getFragmento();
                actividadActual=actividad;
                break;
            }

            if (!finaliza) {
                // An empty fragment name is skipped with no fragment shown, yet the item stays
                // marked executed.
                if (!this.actividad.equals("")) {
                    try {
                        // Instancia el formulario asociado a la actividad que se encuentra actualmente en el campo fragmento,
                        // Utilizando la Clase cargada en tiempo de ejecución ("com.solreto.fragmento."+this.actividad)
                        fragment = (Fragment) Class.forName("com.solreto.fragmento." + this.actividad).newInstance();

                    } catch (ClassNotFoundException e) {
                        Log.e("loading level", "level class not found", e);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    if (fragment != null) {
                        // Crea la instancia del formulario para la actividad actual
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Remplaza el formulario activo por el formulario correspondiente a la actividad actual
                        fragmentTransaction.replace(R.id.frame_container, fragment);
                        // commit() runs later on the main thread; calling it after state is saved
                        // throws, which the outer catch swallows.
                        fragmentTransaction.commit();
                    } else {
                        // Se presento un error en la creacion del formlario
                        Log.e("MainActivity", "Error in creating fragment");
                    }
                }

            } else {
                // El sigiente metodo finaliza la actividad
                onBackPressed();
            }
            // Limpia el nombre del formaulario.
            this.actividad = "";

        } catch (Exception ex) {
            Log.e("Asistente", String.valueOf(ex.getMessage()));
        }
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    // La tecla de retorno se consume siempre y no cierra el asistente.
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // Swallowing the back key keeps the user from leaving the wizard halfway.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return (true);
        }
        return (super.onKeyDown(keyCode, event));
    }

    public ActividadesServicio getActividadesServicio() {
        return actividadesServicio;
    }

    public void setActividadesServicio(ActividadesServicio actividadesServicio) {
        this.actividadesServicio = actividadesServicio;
    }

    public ActividadesServicioDataSource getActividadesDatasource() {
        return actividadesDatasource;
    }

    public void setActividadesDatasource(ActividadesServicioDataSource actividadesDatasource) {
        this.actividadesDatasource = actividadesDatasource;
    }

    public Actividad getActividadActual() {
        return actividadActual;
    }

    // Marca la actividad actual como ejecutada.
    public void tareaEjecutada() {
        try {
            actividadesDatasource.open();
            // Depends on displayView having set actividadActual; called earlier, this throws and
            // the error is only logged.
            actividadesDatasource.actividadEjecutada(actividadesServicio.getNumero_autorizacion(),actividadActual.getCodigo());
        } catch (Exception ex) {
            Log.e("Asistente", String.valueOf(ex.getMessage()));
        } finally {
            actividadesDatasource.close();
        }
    }
}
