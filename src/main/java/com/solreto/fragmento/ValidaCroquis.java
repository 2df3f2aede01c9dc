/*
 * Sends the state of two switches to a SOAP web service for the current service authorization, and
 * unlocks the wizard's shared next button when the service replies with the expected success text.
 * onCreate reads the authorization number, IMEI and current activity from the hosting
 * AsistenteActividad. onCreateView wires the send button to informarCroquis, which builds the call
 * and starts WSConsultaSoap, and the outcome comes back through Respuesta or Error. The next
 * button is looked up in the activity layout, not this fragment's, so its state is shared with the
 * other wizard steps.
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
import android.widget.Switch;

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

public class ValidaCroquis extends Fragment implements IWSRespuestaSoap {


    private Button btnEnviar;
    private Switch mySwitch;
    private Switch mySwitchCarta;
    private Button btnSiguiente;


	private String numeroAutorizacion;
	private String numeroImei;
    private Actividad actividadActual;
    private WSConsultaSoap tarea;
    private ProgressDialog progresoDialog;
    private Util u;


	private OnFragmentInteractionListener mListener;


    public ValidaCroquis() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @return A new instance of fragment ValidaCroquis.
     */
    public static ValidaCroquis newInstance(String parametro1, String parametro2) {
        ValidaCroquis fragment = new ValidaCroquis();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up in the activity's own layout, so the host must already have its view at this
        // point; findViewById gives null if that layout lacks the id.
        btnSiguiente = (Button) getActivity().findViewById(R.id.btnSeguir);
        // Each cast assumes the host is an AsistenteActividad; any other host throws
        // ClassCastException.
        numeroAutorizacion = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumero_autorizacion();
        numeroImei = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumeroIMEI();
        actividadActual = ((AsistenteActividad) getActivity()).getActividadActual();
        u = new Util(getActivity());
        getActivity().setTitle( actividadActual.getNombre() );
        // Created once and reused for every send.
        progresoDialog = new ProgressDialog(getActivity());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_valida_croquis, container, false);
            mySwitch = (Switch) view.findViewById(R.id.mySwitch);
            mySwitchCarta = (Switch) view.findViewById(R.id.mySwitchCarta);
            btnEnviar = (Button) view.findViewById(R.id.btnEnviar);

            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    informarCroquis();

                }
            });

        }catch (Exception e){
            // If the layout cannot be built, the shared next button is enabled so the user can
            // still move past this step; returning null leaves the fragment without a view.
            btnSiguiente.setEnabled(true);
            return null;
        }

        return view;


    }

    private void informarCroquis(){

                try {

                    // Each switch becomes "1" when on and "0" when off; for example, first switch
                    // on and carta switch off send param_opcion as "1" and param_valor_carta as
                    // "0".
                    String swithEstado= mySwitch.isChecked()?"1":"0";
                    String swithCarta= mySwitchCarta.isChecked()?"1":"0";

                    HashMap<String, String> params = new HashMap<String, String>();
                    LlamadoSoap llSoap = new LlamadoSoap();
                    llSoap.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
                    llSoap.URL(Constantes.direccionWS);
                    llSoap.METHOD_NAME(getResources().getString(R.string.method_valida_croquis));


                    params.put(getResources().getString(R.string.param_numero_imei), numeroImei);
                    params.put(getResources().getString(R.string.param_actividades_servicio),numeroAutorizacion);
                    params.put(getResources().getString(R.string.param_opcion),swithEstado);
                    params.put(getResources().getString(R.string.param_valor_carta),swithCarta);

                    llSoap.Parametros(params);
                    // The SOAP action is the namespace and method name joined with no separator.
                    llSoap.SOAP_ACTION(llSoap.NAMESPACE() + llSoap.METHOD_NAME());
                    progresoDialog.setMessage(getString(R.string.principalRealizandoOperacion));
                    progresoDialog.setCancelable(false);
                    // The dialog is shown non-cancelable before the task starts, and is passed to
                    // WSConsultaSoap together with this fragment as the callback.
                    progresoDialog.show();

                    tarea = new WSConsultaSoap(ValidaCroquis.this, progresoDialog, llSoap);
                    tarea.execute();
                }catch (Exception e){
                    // A failure while building the request is only logged; the send button stays
                    // enabled.
                    Log.e("croquis",String.valueOf(e.getMessage()));
                }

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

    @Override
    public void Respuesta(SoapObject resSoap, String operacion) {
        // A null reply is ignored without any message to the user.
        if (resSoap != null) {
            try {
                String resultado = resSoap.getProperty("mensaje_respuesta").toString();
                u.dialog(resultado,"OK");
                // Only this exact text counts as success; any other reply is still shown but
                // leaves send active for another try, while success turns send off so the step
                // cannot be submitted twice.
                if (resultado.equals("1-PROCESO TERMINADO CON EXITO")) {
                    btnEnviar.setEnabled(false);
                    btnSiguiente.setEnabled(true);
                    ((AsistenteActividad) getActivity()).tareaEjecutada();
                }

            } catch (Exception e) {
                Log.e("croquis",String.valueOf(e.getMessage()));

            }
        }
    }

    @Override
    public void Error() {
        // Shows a fixed failure text and changes no button, so send stays available.
        u.dialog("Ocurrio un fallo al enviar informacion del croquis","OK");
    }

    /**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
