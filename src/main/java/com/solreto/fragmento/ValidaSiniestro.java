/*
 * Collects whether the insured claims the loss and sends that answer to a SOAP service. When the
 * switch is on, the user enters a number of replacement-vehicle days; when it is off, the user
 * enters a free-text reason for not claiming. onCreate reads the authorization number and encoded
 * IMEI from the hosting AsistenteActividad and starts a query for the maximum days, whose answer
 * sets max, the bound used by the days field and its label. The send button validates the visible
 * field and issues one of two calls, each built as a LlamadoSoap and run by a WSConsultaSoap with
 * this fragment as receiver. Respuesta tells the three calls apart by method name and, on an
 * accepted message, locks the inputs, enables the host's next button and reports the task done.
 */
package com.solreto.fragmento;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.solreto.Servicios.R;
import com.solreto.actividad.AsistenteActividad;
import com.solreto.actividad.Constantes;
import com.solreto.asincrono.IWSRespuestaSoap;
import com.solreto.asincrono.WSConsultaSoap;
import com.solreto.dto.Actividad;
import com.solreto.dto.LlamadoSoap;
import com.solreto.utilidades.InputFilterMinMax;
import com.solreto.utilidades.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Desde este fragmento se le da validez a la informacion de remplazo y asegurado no reclama
 * dado que los campos en este fragmento estan super condicionados entonces se implementa la logica
 * en esta case para validar las entradas del usuario.
 * 
 * Cuando el asegurado manifiesta que si reclama su siniestro se abren los campos para validar informacion de
 * vehiculo de remplazo y cuando manifiesta que no reclama entonces se activa el campo para ingresar el motivo del
 * no reclamo.
 * */
public class ValidaSiniestro extends Fragment implements IWSRespuestaSoap {

    /**
     * Cleared in onDetach; onButtonPressed forwards only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    private Switch mySwitch;
    private EditText txtRemplazo;
    private EditText txtPorque;
    private String numeroImei;
    /**
     * Encoded IMEI from the host activity's service data; it is the value sent as the IMEI
     * parameter in all three requests.
     */
    private String numeroImeiCodificado;
    /**
     * Sent as the service-activity parameter in every request and, for the no-claim call, also
     * prefixed to the observation text.
     */
    private String numeroAutorizacion;

    /**
     * One dialog shared by every request; each call sets its message, makes it non-cancelable and
     * shows it before handing it to the task.
     */
    private ProgressDialog progresoDialog;

    private WSConsultaSoap tarea;
    private Button btnEnviar;
    /**
     * The host activity's next button, looked up in the activity's views rather than this layout;
     * it is disabled on every switch change and re-enabled only after an accepted response.
     */
    private Button btnSiguiente;
    private TextView lblTitulo;
    private Actividad actividadActual;
    private Util u;
    /**
     * Upper bound of replacement days as text, "0" until the days query answers; read by the label
     * in habilitarRemplazo and by the input filter.
     */
    private String max = "0";

    public static ValidaSiniestro newInstance(String param1, String param2) {
        return new ValidaSiniestro();
    }

    public ValidaSiniestro() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            btnSiguiente = (Button) getActivity().findViewById(R.id.btnSeguir);

            numeroAutorizacion = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumero_autorizacion();
            numeroImeiCodificado = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumeroIMEI();

            actividadActual = ((AsistenteActividad) getActivity()).getActividadActual();

            u = new Util(getActivity());

            getActivity().setTitle(actividadActual.getNombre());

            // Created before cargarDias because that call shows this dialog and passes it to the
            // task.
            progresoDialog = new ProgressDialog(getActivity());

            /**
             * Consultar informacion para el componente de maximo dias de remplazo.
             * */
            cargarDias();
        } catch (Exception err) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            View vistaFragmento = inflater.inflate(R.layout.fragment_valida_siniestro, container, false);

            mySwitch = (Switch) vistaFragmento.findViewById(R.id.mySwitch);

            txtRemplazo = (EditText) vistaFragmento.findViewById(R.id.txtRemplazo);

            btnEnviar = (Button) vistaFragmento.findViewById(R.id.btnEnviar);

            lblTitulo = (TextView) vistaFragmento.findViewById(R.id.lblTitulo);

            txtPorque = (EditText) vistaFragmento.findViewById(R.id.txtPorque);

            // Each toggle disables the next button, so the user has to send again before moving
            // on, then swaps which input is shown.
            mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    btnSiguiente.setEnabled(false);

                    if (isChecked) {
                        habilitarRemplazo();
                    } else {
                        // Arma logica para el no reclamo
                        habilitarPorque();
                    }
                }
            });

            // Only the field matching the switch state is checked; an empty field shows an error
            // and sends nothing, otherwise the keyboard is hidden and the matching request starts.
            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logica para el enviar informacion.
                    if (mySwitch.isChecked()) {
                        if (validateVehiculoRemplazo()) {
                            // Esconder teclado
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtRemplazo.getWindowToken(), 0);
                            crearServicioVirtual();
                        }
                    } else {
                        if (validatePorque()) {
                            // Esconder teclado
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtPorque.getWindowToken(), 0);
                            informarNoReclamo();
                        }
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
     * Rejects only an empty string; the text is parsed as a number later, in crearServicioVirtual.
     */
    private boolean validateVehiculoRemplazo() {
        if (txtRemplazo.getEditableText().toString().equals("")) {
            txtRemplazo.requestFocus();
            String mensajeVacio = getString(R.string.validacion_campo_vacio);
            txtRemplazo.setError(mensajeVacio);
            return false;
        }

        return true;
    }

    /**
     * Same empty-only check as validateVehiculoRemplazo, applied to the reason field.
     */
    private boolean validatePorque() {
        if (txtPorque.getEditableText().toString().equals("")) {
            txtPorque.requestFocus();
            String mensajeVacio = getString(R.string.validacion_campo_vacio);
            txtPorque.setError(mensajeVacio);
            return false;
        }

        return true;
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

    /**
     * Dispatches on the method name passed with the result; a null result is ignored except for
     * the days query, where it fixes the days field at zero.
     */
    @Override
    public void Respuesta(SoapObject resultado, String metodo) {
        try {
            if (metodo.equals(getResources().getString(R.string.method_crea_vehiculo_remplazo))) {

                if (resultado != null) {

                    String mensaje = resultado.getProperty("mensaje_respuesta").toString();
                    // The server message is always shown; both this success message and the
                    // "already created" one end the step the same way, while any other message
                    // leaves the form editable for another send.
                    u.dialog(mensaje, "OK");

                    // Verificar si es exitoso entonces se realiza el llamado
                    if (mensaje.equals("1-PROCESO TERMINADO CON EXITO")) {
                        mySwitch.setEnabled(false);
                        txtRemplazo.setEnabled(false);
                        btnEnviar.setEnabled(false);
                        btnSiguiente.setEnabled(true);
                        ((AsistenteActividad) getActivity()).tareaEjecutada();
                    } else if (mensaje.equals("2-SERVICIO DE ATENCION VIRTUAL YA CREADO")) {
                        mySwitch.setEnabled(false);
                        txtRemplazo.setEnabled(false);
                        btnEnviar.setEnabled(false);
                        btnSiguiente.setEnabled(true);
                        ((AsistenteActividad) getActivity()).tareaEjecutada();
                    }
                }

            } else if (metodo.equals(getResources().getString(R.string.method_actualizar_observaciones_llamada))) {

                if (resultado != null) {

                    String mensaje = resultado.getProperty("mensaje_respuesta").toString();
                    u.dialog(mensaje, "OK");

                    // Only the plain success message completes the no-claim path, and here the
                    // reason field, not the days field, is locked.
                    if (mensaje.equals("1-PROCESO TERMINADO CON EXITO")) {
                        mySwitch.setEnabled(false);
                        txtPorque.setEnabled(false);
                        btnEnviar.setEnabled(false);
                        btnSiguiente.setEnabled(true);
                        ((AsistenteActividad) getActivity()).tareaEjecutada();
                    }
                }
            } else if (metodo.equals(getResources().getString(R.string.method_consulta_dias_vehiculo))) {

                if (resultado != null) {
                    // Example: properties "3" and "5" give ["0", "3", "5"] and max "5"; a response
                    // with no properties gives ["0"], so max is "0" and the else branch fixes the
                    // field at 0 and disables it.
                    List<String> valores = getDias(resultado);
                    max = valores.get(valores.size() - 1);
                    // With a positive maximum the field gets an InputFilterMinMax built from "0"
                    // and max as its only filter, replacing any earlier filters.
                    if ( Integer.parseInt(max) > 0) {
                        String min = "0";
                        txtRemplazo.setFilters(new InputFilter[]{new InputFilterMinMax(min, max)});
                    } else {
                        txtRemplazo.setText("0");
                        txtRemplazo.setEnabled(false);
                    }
                } else {
                    // No result also leaves no replacement days to enter.
                    txtRemplazo.setText("0");
                    txtRemplazo.setEnabled(false);
                }

            }
        } catch (Exception err) {
        }
    }

    /**
     * Construye la lista de dias, iniciando en "0", con los valores de la respuesta.
     */
    private List<String> getDias(SoapObject result) {

        List<String> resultado = new ArrayList<String>();

        /**
         * obtenemos numero de registros para crear las etiquetas
         */
        int numeroRegistros = result.getPropertyCount();

        // The leading "0" keeps the list non-empty, so the caller can always read its last
        // element.
        resultado.add("0");

        // Each property is taken as text in response order; the caller uses only the last one as
        // the maximum.
        for (int i = 0; i < numeroRegistros; i++) {

            // Objeto añadido
            resultado.add(result.getProperty(i).toString());
        }

        return resultado;
    }

    @Override
    public void Error() {
        // The same message appears whatever request was running; no control state changes here.
        u.dialog("Ocurrio un fallo al enviar informacion del siniestro", "OK");
    }

    private void habilitarRemplazo() {
        /**
         * Habilita campo para vehiculo de remplazo
         * */
        txtRemplazo.setVisibility(View.VISIBLE);
        // max is read at toggle time, so before the days query answers the label shows a limit of
        // 0; with max "5" it reads (Tope 5 dia(s)).
        lblTitulo.setText("Especifique dias de vehiculo de remplazo (Tope " + max + " dia(s))");
        txtPorque.setVisibility(View.GONE);
    }

    private void habilitarPorque() {
        txtRemplazo.setVisibility(View.GONE);
        lblTitulo.setText("Porque");
        txtPorque.setVisibility(View.VISIBLE);
        txtPorque.requestFocus();
    }

    private void crearServicioVirtual() {

        try {
            LlamadoSoap llamado;
            HashMap<String, String> par;

            par = new HashMap<>();
            llamado = new LlamadoSoap();
            llamado.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
            llamado.URL(Constantes.direccionWS);
            llamado.METHOD_NAME(getResources().getString(R.string.method_crea_vehiculo_remplazo));

            par.put(getResources().getString(R.string.param_numero_imei), numeroImeiCodificado);
            par.put(getResources().getString(R.string.param_actividades_servicio), numeroAutorizacion);
            // A non-numeric entry throws here, before the dialog is shown, and only reaches the
            // log; an entry like "007" is sent as "7".
            int dias = Integer.parseInt(txtRemplazo.getText().toString());
            par.put(getResources().getString(R.string.param_numero_dias), String.valueOf(dias));

            llamado.Parametros(par);
            // The SOAP action is the namespace joined directly to the method name, the same rule
            // every request in this class uses.
            llamado.SOAP_ACTION(llamado.NAMESPACE()
                    + llamado.METHOD_NAME());

            progresoDialog.setMessage(getString(R.string.principalRealizandoOperacion));
            progresoDialog.setCancelable(false);
            progresoDialog.show();

            // This fragment is passed as the IWSRespuestaSoap receiver, whose Respuesta picks the
            // handling by method name.
            tarea = new WSConsultaSoap(this, progresoDialog, llamado);
            tarea.execute();
        } catch (Exception err) {
            Log.e("siniestro", String.valueOf(err.getMessage()));
        }
    }

    private void informarNoReclamo() {

        try {
            LlamadoSoap llamado;
            HashMap<String, String> par;

            par = new HashMap<>();
            llamado = new LlamadoSoap();
            llamado.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
            llamado.URL(Constantes.direccionWS);
            llamado.METHOD_NAME(getResources().getString(R.string.method_actualizar_observaciones_llamada));

            par.put(getResources().getString(R.string.param_numero_imei), numeroImeiCodificado);
            par.put(getResources().getString(R.string.param_actividades_servicio), numeroAutorizacion);
            String motivo = txtPorque.getText().toString();
            // Characters | ? * < " : > + [ ] / and ' become underscores, so the reason adds no
            // colons to the colon-separated observation; "no: vuelve/ya" becomes "no_ vuelve_ya".
            motivo = motivo.replaceAll("[|?*<\":>+\\[\\]/']", "_");
            // The observation reads: authorization number, then :ASEGURADO NO RECLAMA:, then the
            // cleaned reason.
            par.put(getResources().getString(R.string.param_observacion), numeroAutorizacion + ":ASEGURADO NO RECLAMA:" + motivo);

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
     * Sends only the IMEI and authorization parameters; the response fills max through getDias in
     * Respuesta.
     */
    private void cargarDias() {
        try {
            LlamadoSoap llamado;
            HashMap<String, String> par;

            par = new HashMap<>();
            llamado = new LlamadoSoap();
            llamado.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
            llamado.URL(Constantes.direccionWS);
            llamado.METHOD_NAME(getResources().getString(R.string.method_consulta_dias_vehiculo));
            par.put(getResources().getString(R.string.param_numero_imei), numeroImeiCodificado);
            par.put(getResources().getString(R.string.param_actividades_servicio), numeroAutorizacion);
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

}
