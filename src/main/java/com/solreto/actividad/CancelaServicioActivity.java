package com.solreto.actividad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solreto.Servicios.R;
import com.solreto.dto.Datos_Servicios;
import com.solreto.webservices.CancelarServicioWS;

/**
 * Capa de presentación de cancelación de un servicio
 */

public class CancelaServicioActivity extends Activity {

    private RadioButton rdClienteNoEspero;
    private RadioButton rdTiempoAgotado;
    private RadioButton rdVarada;
    private RadioButton rdTrancon;

    private RadioButton rdbCancelar;
    private RadioGroup rdgCancelacion; //grupo radiogroup en layout
    private Button btnAceptarCancelar; //boton
    private String opcionRadioBoton; // Se almacena el valor seleccionado del grupo radiogroup
    private ProgressDialog progresoDialog; //Se utiliza un progresoDialog mientras se espera el retorno del webservice.
    private Context context = this;

    View v_view;
    TextView tvNumeroAutorizacion; // numero de autorizacion asociada con la cancelacion.
    /**
     * Static fields outlive the activity, so a new screen reuses the same CancelarServicioWS.
     */
    static CancelarServicioWS respuestaEvento = new CancelarServicioWS(); //respuesta de cancelar sercicio
    static Datos_Servicios datosServicioCancelar = new Datos_Servicios(); // Manejo de los datos de la RecibirAsignacionServicio para crear la respuesta del evento

    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancelarservicio); //carga layout cancelarservicio
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// Se fija el modo vertical en la app.


        // Se carga en el objeto datosServicioCancelar el objeto de clase Datos_Servicios, donde se almacenará el evento relacionado con un servicio determinado.
        datosServicioCancelar = new GestionEventos().retornaEventoCancelar(Constantes.cualquierTarea,ActividadPrincipal.datosServicio);

        tvNumeroAutorizacion = (TextView) findViewById(R.id.txtNumeroAutorizacion);
        // Root view used later for the progress dialog and result message.
        v_view = tvNumeroAutorizacion.getRootView();
        tvNumeroAutorizacion.setText(datosServicioCancelar.getNumero_autorizacion());

        // Muestra la descripcion del servicio a cancelar
        tvNumeroAutorizacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Comportamiento.msg(tvNumeroAutorizacion, datosServicioCancelar.getMensaje_tarea());
            }
        });

        addListenerOnButton();

    }//endOnCreate( )

    /**
     * Método que simula el onClick sobre el botón
     * crea una nueva instancia del objeto
     * radiogroup definida en el layout y se inicializa
     * el botón para gestionar el evento click
     */
    public void addListenerOnButton() {
        rdgCancelacion = (RadioGroup) findViewById(R.id.rdgCancelacion);
        btnAceptarCancelar = (Button) findViewById(R.id.btnAceptarCancelar);

        btnAceptarCancelar.setOnClickListener(new View.OnClickListener() {

            /**
             * Se ejecuta al producirse el Click y solicita confirmación
             * antes de asignar el identificador de cancelación.
             *
             * @param v Botón pulsado.
             */
            @Override
            public void onClick(View v) {
                //get selected radio button from radioGroup
                int selectedId = rdgCancelacion.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                rdbCancelar = (RadioButton) findViewById(selectedId);
                // Enabling here has no effect because the button is already clickable; it is
                // disabled only after "SI" is confirmed.
                btnAceptarCancelar.setEnabled(true);
                // If no option is checked, rdbCancelar is null: the question shows no reason and
                // asignaIdentificadorCancelacion sends valorNoAplica.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Se\ufffdor Usuario. Esta seguro de realiza la transacci\ufffdn ? " + (rdbCancelar == null ? "" : rdbCancelar.getText()))
                        .setTitle("Advertencia")
                        .setCancelable(false)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                asignaIdentificadorCancelacion(rdgCancelacion);
                                btnAceptarCancelar.setEnabled(false);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }//End onClick button.
        });
    }// addBottomListener

    /**
     * Asigna en opcionRadioBoton
     * un identificador de acuerdo a la opción
     * seleccionada y envía la cancelación.
     *
     * @param grupoRadioBoton Grupo de motivos de cancelación.
     */
    public void asignaIdentificadorCancelacion(RadioGroup grupoRadioBoton) {
        // Defaults to valorNoAplica when the checked ID matches none of the four cases.
        opcionRadioBoton = Constantes.valorNoAplica;
        switch (grupoRadioBoton.getCheckedRadioButtonId()) {
            case R.id.rdClienteNoEspero: //Cliente no espero
                opcionRadioBoton = Constantes.rbClienteNoEspero;
                break;
            case R.id.rdTiempoAgotado: //Tiempo agotado
                opcionRadioBoton = Constantes.rdTiempoAgotado;
                break;
            case R.id.rdTrancon: // trancon de la via
                opcionRadioBoton = Constantes.rbTrancon;
                break;
            case R.id.rdVarada: // Varada del vehiculo
                opcionRadioBoton = Constantes.rdVarada;
                break;
        }
        // The task reads opcionRadioBoton and datosServicioCancelar in the background, so both
        // must be set before execute.
        new BackGraRespuestaCancelaServicio().execute("");
        // muestra el zoom spiner
        progresoDialog = ProgressDialog.show(v_view.getContext(), "Por favor espere", "Ejecutando Cancelaci\ufffdn de Servicio", true, false);
        // The dialog is cancelled right after being shown, so it never covers the request;
        // onPostExecute cancels it again.
        progresoDialog.cancel();
    }

    private class BackGraRespuestaCancelaServicio extends AsyncTask<String, Void, Object> {
        String respuesta;

        @Override
        protected Integer doInBackground(String... parametros) {
            // Se llama al método web service de cancelación de servicio
            respuesta = respuestaEvento.setRespuestaEventoServicio
                    (datosServicioCancelar, opcionRadioBoton, ActividadPrincipal.gpsLatitud, ActividadPrincipal.gpsLongitud, ActividadPrincipal.getNumeroIMEICodificado());
            // The value is boxed and never read; onPostExecute uses the respuesta field instead.
            return 1;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Al finalizar el método se cancela el zoom spinner
            progresoDialog.cancel();
            // Runs on the UI thread after doInBackground, so respuesta is already set; it may be
            // null if the service call returned null.
            Comportamiento.msg(v_view, respuesta);
            // Disables the main screen's action buttons through static fields after the request
            // ends, whatever the response.
            Comportamiento.deshabilitarBotones(ActividadPrincipal.btnFinalizaServicio, ActividadPrincipal.btnLlegoSitio, ActividadPrincipal.btnFoto);
            super.onPostExecute(result);
        }
    }
}
