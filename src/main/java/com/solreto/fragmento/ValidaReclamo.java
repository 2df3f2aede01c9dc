/*
 * Records, through one switch and one send button, whether the current service in an
 * AsistenteActividad wizard gets a claim. onCreate copies the encoded IMEI, the authorization
 * number and the current activity from the host and sets the screen title. Pressing send builds
 * one of two SOAP requests and runs it through WSConsultaSoap, with this fragment as the callback.
 * WSConsultaSoap then calls Respuesta or Error. A success code locks the switch and send button,
 * enables the host's next button and calls tareaEjecutada on the host.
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
 * Implements IWSRespuestaSoap so the task can report back. Both requests share one task field and
 * one progress dialog, so only the latest send is tracked.
 */
public class ValidaReclamo extends Fragment implements IWSRespuestaSoap
{


    private OnFragmentInteractionListener mListener;
    private Button btnEnviar;
    private Util u;
    private WSConsultaSoap tarea;
    /**
     * Read once in onCreate and sent unchanged as the IMEI parameter of both requests.
     */
    private String numeroImeiCodificado;
    /**
     * Sent as the service parameter of both requests and also used as the prefix of the
     * observation text.
     */
    private String numeroAutorizacion;
    /**
     * Looked up on the host activity, not on this fragment's inflated view, so onCreateView's
     * failure path can still reach it.
     */
    private Button btnSiguiente;
    private Actividad actividadActual;
    /**
     * Created once in onCreate and reused for every send.
     */
    private ProgressDialog progresoDialog;
    private Switch mySwitch;

    public static ValidaReclamo newInstance(String param1, String param2)
    {
        ValidaReclamo fragment = new ValidaReclamo();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ValidaReclamo()
    {

    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Searches the activity's own layout, so the activity must already show a view containing
        // btnSeguir; otherwise this field is null.
        btnSiguiente = (Button) getActivity().findViewById( R.id.btnSeguir );

        // The host must be an AsistenteActividad, or these casts throw ClassCastException inside
        // onCreate.
        numeroImeiCodificado = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumeroIMEI();
        numeroAutorizacion = ((AsistenteActividad) getActivity()).getActividadesServicio().getNumero_autorizacion();
        actividadActual = ((AsistenteActividad) getActivity()).getActividadActual();
        u = new Util( getActivity() );
        // actividadActual must be non-null here, or onCreate throws.
        getActivity().setTitle( actividadActual.getNombre() );
        progresoDialog = new ProgressDialog( getActivity() );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        try{
            // Inflate the layout for this fragment
            View view = inflater.inflate( R.layout.fragment_valida_reclamo, container, false );
            mySwitch = (Switch) view.findViewById( R.id.mySwitch );
            btnEnviar = ( Button ) view.findViewById( R.id.btnEnviar );
            btnEnviar.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Switch on sends method_crea_vehiculo_remplazo; switch off sends the
                    // observation update. The return stops one click from sending both.
                    if( mySwitch.isChecked() )
                    {
                        crearServicioVirtual();
                        return;
                    }

                    informarNoReclamo();
                }
            } );
            return view;
        }
        catch( Exception e )
        {
            // If inflation or a lookup fails, the next button is enabled so the wizard can
            // continue, and the null view leaves this fragment without UI.
            btnSiguiente.setEnabled( true );
            return null;
        }
    }



    /**
     * Forwards only when mListener is set; onDetach clears it, so calls after detaching do
     * nothing.
     */
    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }


    /**
     * Tells the two requests apart by comparing tag with the method-name resource each request was
     * built with, so the task must pass that exact name. A null response changes nothing. Any
     * exception while handling is caught and dropped, and the controls stay as they were.
     */
    @Override
    public void Respuesta(SoapObject respuesta, String tag )
    {
        try
        {
            if( tag.equals( getResources().getString( R.string.method_crea_vehiculo_remplazo ) ) )
            {
                if( respuesta != null )
                {
                    String mensaje = respuesta.getProperty( "mensaje_respuesta" ).toString();
                    // The server message is shown whatever it says; only the exact codes checked
                    // below change the controls.
                    u.dialog( mensaje , "OK" );
                    // Exact string match: "1-PROCESO TERMINADO CON EXITO" ends the step, while any
                    // other text, even with different case or spacing, leaves switch and send
                    // enabled for another try.
                    if( mensaje.equals( "1-PROCESO TERMINADO CON EXITO" ) )
                    {
                        mySwitch.setEnabled(false);
                        btnEnviar.setEnabled( false );
                        btnSiguiente.setEnabled( true );
                        ((AsistenteActividad) getActivity()).tareaEjecutada();
                    }
                    else{
                        // A virtual service that already exists also completes the step
                        if( mensaje.equals( "2-SERVICIO DE ATENCION VIRTUAL YA CREADO" ) ){
                            mySwitch.setEnabled(false);
                            btnEnviar.setEnabled( false );
                            btnSiguiente.setEnabled( true );
                            ((AsistenteActividad) getActivity()).tareaEjecutada();
                        }
                    }

                }
            }
            else
            {
                // This request ends the step only on code 1; it has no already-created case.
                if( tag.equals( getResources().getString( R.string.method_actualizar_observaciones_llamada ) ) )
                {
                    if( respuesta != null )
                    {
                        String mensaje = respuesta.getProperty( "mensaje_respuesta" ).toString();
                        u.dialog( mensaje , "OK" );
                        if( mensaje.equals( "1-PROCESO TERMINADO CON EXITO" ) )
                        {
                            mySwitch.setEnabled(false);
                            btnEnviar.setEnabled( false );
                            btnSiguiente.setEnabled( true );
                            ((AsistenteActividad) getActivity()).tareaEjecutada();
                        }


                    }
                }
            }

        }
        catch (Exception e)
        {

        }


    }

    @Override
    public void Error()
    {
        // Only informs the user; the switch and send button stay enabled so the request can be
        // sent again.
        u.dialog( "Ocurrio un fallo al enviar informacion del reclamo", "OK" );
    }



    /**
     * Builds the request in a LlamadoSoap and starts a task. An exception while building or
     * starting is only logged under "siniestro", and the user sees nothing.
     */
    private void crearServicioVirtual()
    {
        try
        {
            HashMap<String, String> params=new HashMap<String, String>();
            LlamadoSoap metodo = new LlamadoSoap();
            metodo.NAMESPACE( getResources().getString( R.string.namespace_appsistencia ) );
            metodo.URL( Constantes.direccionWS );
            metodo.METHOD_NAME( getResources().getString( R.string.method_crea_vehiculo_remplazo ) );

            params.put( getResources().getString( R.string.param_numero_imei ), numeroImeiCodificado );
            params.put( getResources().getString( R.string.param_actividades_servicio ), numeroAutorizacion );
            // The day count is always sent as the string "0".
            params.put( getResources().getString( R.string.param_numero_dias ), "0" );

            metodo.Parametros( params );
            // The SOAP action is the namespace followed directly by the method name, with no
            // separator added: namespace "ns/" and method "M" give "ns/M".
            metodo.SOAP_ACTION( metodo.NAMESPACE() + metodo.METHOD_NAME() );

            progresoDialog.setMessage( getString( R.string.principalRealizandoOperacion ) );
            // Not cancelable, so the user cannot dismiss it while it shows. It is passed to the
            // task together with this fragment as the callback receiver.
            progresoDialog.setCancelable( false );
            progresoDialog.show();
            tarea = new WSConsultaSoap( this, progresoDialog, metodo );
            // A new task is created for each send, and this field keeps only the latest one.
            tarea.execute();

        }catch (Exception ex)
        {
            Log.e("siniestro", String.valueOf(ex.getMessage()));
        }
    }


    /**
     * Sends method_actualizar_observaciones_llamada with the same IMEI and service parameters as
     * crearServicioVirtual, plus an observation text.
     */
    private void informarNoReclamo()
    {
        try
        {
            HashMap<String, String> params= new HashMap<>();
            LlamadoSoap metodo = new LlamadoSoap();
            metodo.NAMESPACE( getResources().getString( R.string.namespace_appsistencia ) );
            metodo.URL( Constantes.direccionWS );
            metodo.METHOD_NAME( getResources().getString( R.string.method_actualizar_observaciones_llamada ) );

            params.put( getResources().getString( R.string.param_numero_imei ),  numeroImeiCodificado );
            params.put( getResources().getString( R.string.param_actividades_servicio ), numeroAutorizacion );
            // The observation is the authorization number followed by a fixed suffix: for "123" it
            // becomes "123:ASEGURADO NO RECLAMA".
            params.put( getResources().getString( R.string.param_observacion ), numeroAutorizacion + ":ASEGURADO NO RECLAMA" );

            metodo.Parametros( params );
            metodo.SOAP_ACTION( metodo.NAMESPACE() + metodo.METHOD_NAME() );

            progresoDialog.setMessage( getString( R.string.principalRealizandoOperacion ) );
            progresoDialog.setCancelable( false );
            progresoDialog.show();
            tarea = new WSConsultaSoap( this, progresoDialog, metodo );
            tarea.execute();

        }catch (Exception ex)
        {
            Log.e("siniestro", String.valueOf(ex.getMessage()));
        }
    }



    /**
     * Callback type for mListener, used only through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
