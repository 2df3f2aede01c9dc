/*
 * Records, through one switch and one send button, whether the current service in an
 * AsistenteActividad wizard has a recovery. onCreate reads the authorization number, the IMEI and
 * the current activity from the host and sets the screen title. Sending runs one of two SOAP
 * requests through WSConsultaSoap, with this fragment as the callback. Respuesta and Error handle
 * the outcome. Only code 1 locks the switch and send button, enables the host's next button and
 * calls tareaEjecutada.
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

/**
 * Implements IWSRespuestaSoap for the task's callbacks. The progress dialog and task field are
 * shared by both request builders.
 */
public class ValidaRecobro extends Fragment implements IWSRespuestaSoap
{

    private OnFragmentInteractionListener mListener;
    private Button btnEnviar;
    private Util u;
    private WSConsultaSoap tarea;
    /**
     * Found on the host activity's layout rather than on this fragment's view, so the failure path
     * in onCreateView can still enable it.
     */
    private Button btnSiguiente;
    private String numeroAutorizacion;
    private Actividad actividadActual;
    private ProgressDialog progresoDialog;
    private Switch mySwitchRecobro;
    /**
     * Sent as the IMEI parameter of both requests.
     */
    private String numeroImei;


    public static ValidaRecobro newInstance(String param1, String param2)
    {
        ValidaRecobro fragment = new ValidaRecobro();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ValidaRecobro()
    {
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires the activity to already show a view with btnSeguir; otherwise this field is
        // null.
        btnSiguiente = ( Button ) getActivity().findViewById( R.id.btnSeguir );
        // Casting fails with ClassCastException unless the host is an AsistenteActividad.
        numeroAutorizacion = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumero_autorizacion();
        numeroImei  = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumeroIMEI();
        actividadActual = ((AsistenteActividad) getActivity()).getActividadActual();
        u = new Util(getActivity());
        // Throws if the host has no current activity.
        getActivity().setTitle( actividadActual.getNombre() );
        progresoDialog = new ProgressDialog(getActivity() );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{
            // Inflate the layout for this fragment
            View view = inflater.inflate( R.layout.fragment_valida_recobro, container, false );
            mySwitchRecobro = (Switch) view.findViewById( R.id.mySwitchRecobro );
            btnEnviar = ( Button ) view.findViewById( R.id.btnEnviarRecobro );
            btnEnviar.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Switch on sends method_crea_compromiso; switch off sends the observation
                    // update. The return keeps a click from sending both.
                    if( mySwitchRecobro.isChecked() )
                    {
                        informarSiRecobro();
                        return;
                    }

                    informarNoRecobro();
                }
            } );
            return view;
        }
        catch( Exception e )
        {
            // On any failure while building the view, the next button is enabled so the wizard can
            // move on, and no view is returned.
            btnSiguiente.setEnabled( true );
            return null;
        }
    }


    /**
     * Sends only the IMEI and service parameters; an exception while building or starting the
     * request is logged under "recobro" and not shown to the user.
     */
    private void informarSiRecobro()
    {
        try
        {
            HashMap<String, String> params= new HashMap<>();
            LlamadoSoap metodo = new LlamadoSoap();
            metodo.NAMESPACE( getResources().getString( R.string.namespace_appsistencia ) );
            metodo.URL( Constantes.direccionWS );
            metodo.METHOD_NAME( getResources().getString( R.string.method_crea_compromiso ) );

            params.put( getResources().getString( R.string.param_numero_imei ), numeroImei );
            params.put( getResources().getString( R.string.param_actividades_servicio ), numeroAutorizacion );

            metodo.Parametros( params );
            // The action string is the namespace followed directly by the method name, with
            // nothing inserted between them.
            metodo.SOAP_ACTION( metodo.NAMESPACE() + metodo.METHOD_NAME() );

            progresoDialog.setMessage( getString( R.string.principalRealizandoOperacion ) );
            // The dialog cannot be cancelled by the user; it is passed to the task along with this
            // fragment.
            progresoDialog.setCancelable( false );
            progresoDialog.show();
            tarea = new WSConsultaSoap( this, progresoDialog, metodo );
            // Each send creates a new task, and the field holds only the latest.
            tarea.execute();

        }catch (Exception ex)
        {
            Log.e("recobro", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Uses the same observation request as ValidaReclamo's "no claim" path, with a different
     * suffix.
     */
    private void informarNoRecobro()
    {
        try
        {
            HashMap<String, String> params= new HashMap<>();
            LlamadoSoap metodo = new LlamadoSoap();
            metodo.NAMESPACE( getResources().getString( R.string.namespace_appsistencia ) );
            metodo.URL( Constantes.direccionWS );
            metodo.METHOD_NAME( getResources().getString( R.string.method_actualizar_observaciones_llamada ) );

            params.put( getResources().getString( R.string.param_numero_imei ), numeroImei );
            params.put( getResources().getString( R.string.param_actividades_servicio ), numeroAutorizacion );
            // For authorization "123" the observation is "123:ASEGURADO NO REALIZA RECOBRO".
            params.put( getResources().getString( R.string.param_observacion ), numeroAutorizacion + ":ASEGURADO NO REALIZA RECOBRO" );

            metodo.Parametros( params );
            metodo.SOAP_ACTION( metodo.NAMESPACE() + metodo.METHOD_NAME() );

            progresoDialog.setMessage( getString( R.string.principalRealizandoOperacion ) );
            progresoDialog.setCancelable( false );
            progresoDialog.show();
            tarea = new WSConsultaSoap( this, progresoDialog, metodo );
            tarea.execute();

        }catch (Exception ex)
        {
            Log.e("recobro", String.valueOf(ex.getMessage()));
        }
    }



    /**
     * Does nothing unless mListener is set, and onDetach resets it to null.
     */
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

    /**
     * Chooses the branch by comparing tag with each request's method-name resource. This method
     * has no try/catch, so an exception here, such as a null tag, reaches the caller.
     */
    @Override
    public void Respuesta(SoapObject respuesta, String tag) {

        if( tag.equals( getResources().getString( R.string.method_actualizar_observaciones_llamada ) ) )
        {
            if( respuesta != null )
            {
                String mensaje = respuesta.getProperty( "mensaje_respuesta" ).toString();
                // Every non-null reply's message is shown, but only an exact match of the success
                // code ends the step.
                u.dialog( mensaje , "OK" );
                // Any other text, such as "2-SERVICIO DE ATENCION VIRTUAL YA CREADO", leaves the
                // switch and send button enabled.
                if( mensaje.equals( "1-PROCESO TERMINADO CON EXITO" ) )
                {
                    mySwitchRecobro.setEnabled(false);
                    btnEnviar.setEnabled( false );
                    btnSiguiente.setEnabled( true );
                    ((AsistenteActividad) getActivity()).tareaEjecutada();
                }
            }
        }
        else
        {
            // Handled the same way as the observation reply: only code 1 locks the controls.
            if( tag.equals( getResources().getString( R.string.method_crea_compromiso ) ) )
            {
                if( respuesta != null )
                {
                    String mensaje = respuesta.getProperty( "mensaje_respuesta" ).toString();
                    u.dialog( mensaje , "OK" );
                    if( mensaje.equals( "1-PROCESO TERMINADO CON EXITO" ) )
                    {
                        mySwitchRecobro.setEnabled(false);
                        btnEnviar.setEnabled( false );
                        btnSiguiente.setEnabled( true );
                        ((AsistenteActividad) getActivity()).tareaEjecutada();
                    }
                }
            }
        }
    }

    @Override
    public void Error() {
        // Shows a fixed message; the controls stay enabled so the user can send again.
        u.dialog( "Ocurrio un fallo al enviar informacion del recobro", "OK" );
    }

    /**
     * Callback type for mListener, used only through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
