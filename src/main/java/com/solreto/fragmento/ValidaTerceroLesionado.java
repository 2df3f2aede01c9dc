/*
 * Records whether a loss involves injured third parties and whether the case goes to conciliation,
 * then reports that choice to a SOAP service. onCreate reads the IMEI and authorization number
 * from the hosting AsistenteActividad. onCreateView wires two switches: changing the third-party
 * switch clears the conciliation switch and enables or disables it. The send button either
 * requests a conciliation or writes an observation describing the third-party answer, and both
 * requests run through a WSConsultaSoap with this fragment as receiver. Respuesta separates the
 * two calls by method name and, on an accepted message, locks the switches, enables the host's
 * next button and reports the task done.
 */
package com.solreto.fragmento;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.solreto.Servicios.R;
import com.solreto.actividad.AsistenteActividad;
import com.solreto.actividad.Constantes;
import com.solreto.asincrono.IWSRespuestaSoap;
import com.solreto.asincrono.WSConsultaSoap;
import com.solreto.dto.Actividad;
import com.solreto.dto.LlamadoSoap;
import com.solreto.utilidades.Util;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class ValidaTerceroLesionado extends Fragment implements IWSRespuestaSoap {

    private OnFragmentInteractionListener mListener;


    private Switch mySwitchTercero;
    private Switch mySwitchConcilia;
    private TextView lblTitulo;

    /**
     * Read from the host's service data and sent as the IMEI parameter in both requests.
     */
    private String numeroImei;
    /**
     * Sent as the service-activity parameter and prefixed to every observation.
     */
    private String numeroAutorizacion;

    /**
     * Shared by both requests; each call sets its message, makes it non-cancelable and shows it
     * before starting the task.
     */
    private ProgressDialog progresoDialog;

    private WSConsultaSoap tarea;

    private Button btnEnviar;

    /**
     * The host activity's next button; disabled whenever the third-party switch changes and
     * re-enabled only after an accepted response.
     */
    private Button btnSiguiente;
    private Actividad actividadActual;
    private Util u;

    public ValidaTerceroLesionado() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle; both parameters are ignored.
     */
    public static ValidaTerceroLesionado newInstance(String param1, String param2) {
        ValidaTerceroLesionado fragment = new ValidaTerceroLesionado();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            btnSiguiente = (Button) getActivity().findViewById(R.id.btnSeguir);

            numeroImei = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumeroIMEI();
            numeroAutorizacion = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumero_autorizacion();

            actividadActual = ((AsistenteActividad) getActivity()).getActividadActual();

            u = new Util(getActivity());

            getActivity().setTitle(actividadActual.getNombre());

            // Created here because both request methods show it and pass it to the task.
            progresoDialog = new ProgressDialog(getActivity());
        } catch (Exception err) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View vistaFragmento = inflater.inflate(R.layout.fragment_valida_tercero_lesionado, container, false);

            mySwitchTercero = (Switch) vistaFragmento.findViewById(R.id.mySwitchTercero);
            mySwitchConcilia = (Switch) vistaFragmento.findViewById(R.id.mySwitchConcilia);
            lblTitulo = (TextView) vistaFragmento.findViewById(R.id.lblConcilia);
            btnEnviar = (Button) vistaFragmento.findViewById(R.id.btnEnviar);

            mySwitchTercero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Clearing conciliation before enabling or disabling it keeps the conciliation
                    // switch from staying on while disabled, so turning third parties off leads to
                    // the plain observation path.
                    btnSiguiente.setEnabled(false);

                    mySwitchConcilia.setChecked(false);

                    // Habilitar la conciliacion.
                    habilitarConciliacion(isChecked);
                }
            });

            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Conciliation wins when its switch is on; otherwise the text reflects only
                    // the third-party switch, for example third parties on without conciliation
                    // gives "HAY TERCEROS LESIONADOS, NO CONCILIA.".
                    String observacion;
                    // Logica para el enviar la informacion.
                    if (mySwitchConcilia.isChecked()) {
                        // Envia solicitud de conciliacion.
                        crearConciliacion();
                    } else {

                        if (mySwitchTercero.isChecked()) {
                            observacion = "HAY TERCEROS LESIONADOS, NO CONCILIA.";
                        } else {
                            observacion = "NO HAY TERCEROS LESIONADOS, NO CONCILIA.";
                        }
                        // Escribe la observacion pertinente.
                        escribirObservacion(observacion);
                    }
                }
            });

            return vistaFragmento;
        } catch (Exception err) {
            // Habilitar el boton para pasar a la otra actividad
            btnSiguiente.setEnabled(true);
        }

        return null;
    }

    /**
     * The label and the conciliation switch share one enabled state, driven by the third-party
     * switch.
     */
    private void habilitarConciliacion(boolean activar) {
        lblTitulo.setEnabled(activar);
        mySwitchConcilia.setEnabled(activar);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void Respuesta(SoapObject resultado, String metodo) {
        try {
            if (metodo.equals(getResources().getString(R.string.method_crea_conciliacion))) {
                if (resultado != null) {

                    String mensaje = resultado.getProperty("mensaje_respuesta").toString();
                    // For a conciliation request, both the success message and the one saying no
                    // virtual conciliation exists for the case end the step identically.
                    u.dialog(mensaje, "OK");

                    // Verificar si es exitoso entonces se realiza el llamado
                    if (mensaje.equals("1-PROCESO TERMINADO CON EXITO")) {
                        mySwitchTercero.setEnabled(false);
                        mySwitchConcilia.setEnabled(false);
                        btnEnviar.setEnabled(false);
                        btnSiguiente.setEnabled(true);
                        ((AsistenteActividad) getActivity()).tareaEjecutada();
                    } else if (mensaje.equals("2-SERVICIO CONCILIACION VIRTUAL NO EXISTE PARA RAMO-PRODUCTO-CAUSA DEL CASO")) {
                        mySwitchTercero.setEnabled(false);
                        mySwitchConcilia.setEnabled(false);
                        btnEnviar.setEnabled(false);
                        btnSiguiente.setEnabled(true);
                        ((AsistenteActividad) getActivity()).tareaEjecutada();
                    }
                }

            } else if (metodo.equals(getResources().getString(R.string.method_actualizar_observaciones_llamada))) {

                if (resultado != null) {
                    String mensaje = resultado.getProperty("mensaje_respuesta").toString();
                    u.dialog(mensaje, "OK");

                    // Verificar si es exitoso entonces se realiza el llamado
                    if (mensaje.equals("1-PROCESO TERMINADO CON EXITO")) {
                        // The observation path completes only on the plain success message.
                        mySwitchTercero.setEnabled(false);
                        mySwitchConcilia.setEnabled(false);
                        btnEnviar.setEnabled(false);
                        btnSiguiente.setEnabled(true);
                        ((AsistenteActividad) getActivity()).tareaEjecutada();
                    }
                }
            }
        } catch (Exception err) {
        }
    }

    @Override
    public void Error() {
        // Same message for either request; control state is not changed.
        u.dialog("Ocurrio un fallo al enviar informacion del tercero lesionado", "OK");
    }

    private void escribirObservacion(String observacion) {

        try {
            LlamadoSoap llamado;
            HashMap<String, String> par;

            par = new HashMap<>();
            llamado = new LlamadoSoap();
            llamado.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
            llamado.URL(Constantes.direccionWS);
            llamado.METHOD_NAME(getResources().getString(R.string.method_actualizar_observaciones_llamada));
            par.put(getResources().getString(R.string.param_numero_imei), numeroImei);
            par.put(getResources().getString(R.string.param_actividades_servicio), numeroAutorizacion);
            // The observation is the authorization number, a colon, then the fixed text chosen in
            // the click handler.
            par.put(getResources().getString(R.string.param_observacion), numeroAutorizacion + ":" + observacion);


            llamado.Parametros(par);
            llamado.SOAP_ACTION(llamado.NAMESPACE()
                    + llamado.METHOD_NAME());

            progresoDialog.setMessage(getString(R.string.principalRealizandoOperacion));
            progresoDialog.setCancelable(false);
            progresoDialog.show();

            tarea = new WSConsultaSoap(this, progresoDialog, llamado);
            tarea.execute();
        } catch (Exception err) {
            Log.e("siniestro", String.valueOf(err.getMessage()));
        }

    }

    /**
     * Unlike escribirObservacion, it sends no observation, only the IMEI and authorization
     * parameters.
     */
    private void crearConciliacion() {

        try {
            LlamadoSoap llamado;
            HashMap<String, String> par;

            par = new HashMap<>();
            llamado = new LlamadoSoap();
            llamado.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
            llamado.URL(Constantes.direccionWS);
            llamado.METHOD_NAME(getResources().getString(R.string.method_crea_conciliacion));
            par.put(getResources().getString(R.string.param_numero_imei), numeroImei);
            par.put(getResources().getString(R.string.param_actividades_servicio), numeroAutorizacion);

            llamado.Parametros(par);
            // The SOAP action is the namespace concatenated directly with the method name.
            llamado.SOAP_ACTION(llamado.NAMESPACE()
                    + llamado.METHOD_NAME());

            progresoDialog.setMessage(getString(R.string.principalRealizandoOperacion));
            progresoDialog.setCancelable(false);
            progresoDialog.show();

            // This fragment is passed as the IWSRespuestaSoap receiver, whose Respuesta checks the
            // method name to pick the handling.
            tarea = new WSConsultaSoap(this, progresoDialog, llamado);
            tarea.execute();
        } catch (Exception err) {
            Log.e("siniestro", String.valueOf(err.getMessage()));
        }

    }
}
