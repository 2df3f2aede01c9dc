/*
 * Checks the vehicle plate typed by the user against the plate stored for the current service,
 * requires a photo of the plate, and reports to a SOAP web service either arrival at the site on a
 * match or the mismatch otherwise. The first three characters of the stored plate are shown as a
 * fixed prefix and the user types the rest. A verify press runs validatePlaca, compararPlaca, then
 * confirmaLLegadaSitio or reportarPlacasNoRegistradas, and finally validaFotoPlaca, enabling or
 * disabling the host's shared next button along the way. cargaFoto launches the camera and
 * onActivityResult stores the image and sets fotoTomada, which Respuesta requires before it acts
 * on any reply.
 */
package com.solreto.fragmento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solreto.Servicios.R;
import com.solreto.actividad.AsistenteActividad;
import com.solreto.actividad.Constantes;
import com.solreto.asincrono.IWSRespuestaSoap;
import com.solreto.asincrono.WSConsultaSoap;
import com.solreto.bd.ActividadesServicioDataSource;
import com.solreto.bd.ImagenesDataSource;
import com.solreto.dto.Actividad;
import com.solreto.dto.Datos_Servicios;
import com.solreto.dto.LlamadoSoap;
import com.solreto.utilidades.Util;
import com.solreto.webservices.RespuestaEventosWS;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ValidaPlaca extends Fragment implements View.OnClickListener, IWSRespuestaSoap{

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    static final int CAMERA_PIC_REQUEST = 1337;
    /**
     * Static fields are shared by every instance of this class and overwritten by whichever
     * instance runs onCreate last.
     */
    static List<Datos_Servicios> datosServicio;
    static RespuestaEventosWS respuestaEvento = new RespuestaEventosWS();

    /**
     * Coordinates are sent as "0" unless onCreate replaces them.
     */
    static String gpsLatitud="0";
    static  String gpsLongitud="0";
    /**
     * Sent unchanged as respuesta_app in the arrival confirmation.
     */
    static  String respuestaApp ="LL";

    private Button btnVerificar;
    private Button btnVolver;
    private EditText txtPlaca;
    private TextView lbResultado;
    private TextView lbPlacaLetras;
    private TextView lbFotoPlaca;
    private Button btnSiguiente;

    private String placaSiab;
    private String placaSiabLetras;
    private String placaAppsistencia;
    private String numeroAutorizacion;
    private String numeroIMEI;
    private File photofile;
    private Button btnFotoPlaca;
    private ImagenesDataSource datasource;
    private ActividadesServicioDataSource actividadesDatasource;
    private Actividad actividadActual;
    private WSConsultaSoap tarea;
    private ProgressDialog progresoDialog;
    private Util u;
    final String expresionPlaca = "[0-9a-zA-Z]";
    private boolean boValidacionPlaca;
    /**
     * Set only after the arrival confirmation was started without exception, so a match sends at
     * most one confirmation per fragment instance; a failed attempt leaves it false and the next
     * verify press tries again.
     */
    private boolean boConfirmaLLegadaSitio;
    /**
     * True when the last compararPlaca found a match; Respuesta uses it to keep verify disabled.
     */
    boolean placaValida;

    private OnFragmentInteractionListener mListener;
    private ValidaPlaca context = this;
    String codigoEvento ;

    public ValidaPlaca() {
        // Required empty public constructor

        codigoEvento = "Z";
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     * The parameters are not used.
     *
     * @return A new instance of fragment ValidaPlaca.
     */
    public static ValidaPlaca newInstance(String parametro1, String parametro2) {
        return new ValidaPlaca();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            AsistenteActividad principal = (AsistenteActividad) getActivity();
            // Starts with no photo; verify keeps next disabled until onActivityResult sets this.
            setFotoTomada(false);

            datasource = new ImagenesDataSource(principal);
            actividadesDatasource = new ActividadesServicioDataSource(principal);
            btnSiguiente = (Button) getActivity().findViewById(R.id.btnSeguir);
            placaSiab= ((AsistenteActividad) getActivity()).getActividadesServicio().getPlaca();
            // The first three characters of the stored plate become the fixed prefix; a plate
            // shorter than three characters throws here.
            placaSiabLetras= ((AsistenteActividad) getActivity()).getActividadesServicio().getPlaca().substring(0,3);
            numeroAutorizacion= ((AsistenteActividad) getActivity()).getActividadesServicio().getNumero_autorizacion();
            numeroIMEI= ((AsistenteActividad) getActivity()).getActividadesServicio().getNumeroIMEI();
            datosServicio =((AsistenteActividad) getActivity()).getActividadesServicio().getDatosServicio();
            codigoEvento =((AsistenteActividad) getActivity()).getActividadesServicio().getCodigoEvento();
            gpsLatitud = ((AsistenteActividad) getActivity()).getActividadesServicio().getGpsLatitud();
            gpsLongitud = ((AsistenteActividad) getActivity()).getActividadesServicio().getGpsLongitud();
            actividadActual = ((AsistenteActividad) getActivity()).getActividadActual();
            u = new Util(getActivity());
            getActivity().setTitle( actividadActual.getNombre() );

            progresoDialog = new ProgressDialog(getActivity());
        }catch (Exception e){

        }}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try{
            view = inflater.inflate(R.layout.fragment_valida_placa, container, false);
            // Plate and authorization are read again from the first entry of the service data
            // list, replacing what onCreate took from the service itself; an empty list throws and
            // the catch returns no view.
            datosServicio =((AsistenteActividad) getActivity()).getActividadesServicio().getDatosServicio();
            placaSiab= datosServicio.get(0).getPlaca();
            placaSiabLetras= datosServicio.get(0).getPlaca().substring(0, 3);
            numeroAutorizacion= datosServicio.get(0).getNumero_autorizacion();
            numeroIMEI= ((AsistenteActividad) getActivity()).getActividadesServicio().getNumeroIMEI();
            btnVerificar = (Button) view.findViewById(R.id.btnVerificar);
            btnVolver = (Button) view.findViewById(R.id.btnVolver);

            txtPlaca = (EditText) view.findViewById(R.id.txtPlaca);
            lbPlacaLetras = (TextView) view.findViewById(R.id.lbPlacaLetras);
            // For a stored plate abc123 this shows abc, and the user types 123.
            lbPlacaLetras.setText(placaSiabLetras);

            lbResultado = (TextView) view.findViewById(R.id.lbResultado);

            lbFotoPlaca = (TextView) view.findViewById(R.id.lbFotoPlaca);
            lbFotoPlaca.setText("");

            btnVerificar.setOnClickListener(this);
            btnVolver.setOnClickListener(this);
            btnFotoPlaca = (Button) view.findViewById(R.id.btnFotoPlaca);
            btnFotoPlaca.setOnClickListener(this);
            // The photo button stays off until a verify press finds no photo yet.
            btnFotoPlaca.setEnabled(false);

            btnSiguiente.setEnabled(false);

        }catch (Exception e){
            // On any setup failure next stays disabled and no view is returned.
            btnSiguiente.setEnabled(false);
            return null;
        }

        return view;
    }


    private boolean validatePlaca(){

        // Only the typed part is checked; the fixed three-letter prefix is always there.
        final String p = txtPlaca.getEditableText().toString();

        // Turned off on every check; validaFotoPlaca turns it back on when no photo exists.
        btnFotoPlaca.setEnabled(false);

        // Only an empty field fails; any other text, such as spaces or symbols, passes here and is
        // judged by compararPlaca.
        if(p.equals("")){
            lbResultado.setTextColor(getResources().getColor(R.color.amarillo));
            lbResultado.setText(R.string.validacion_campo_vacio);
            txtPlaca.requestFocus();
            return false;
        }

        return true;
    }


    /**
     * Returns whether a photo is recorded; on false it enables the photo button and shows the
     * photo prompt, on true it clears the prompt and keeps the button off.
     */
    private boolean validaFotoPlaca(){

        final Boolean p = isFotoTomada();
        btnFotoPlaca.setEnabled(false);

        if(!p){
            btnFotoPlaca.setEnabled(true);
            lbFotoPlaca.setTextColor(getResources().getColor(R.color.amarillo));
            lbFotoPlaca.setText(Constantes.lbValidacion_foto_placa);
            return false;
        }

        lbFotoPlaca.setText("");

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


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnFotoPlaca:
                cargaFoto();
                break;
            case R.id.btnVerificar:
                // Next starts disabled on every verify press and stays enabled only if the checks
                // below pass.
                btnSiguiente.setEnabled(false);
                if (validatePlaca()) {
                    btnSiguiente.setEnabled(true);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtPlaca.getWindowToken(), 0);
                    if (compararPlaca()) {
                        // The arrival confirmation and tareaEjecutada run only on the first match;
                        // later presses only lock the field.
                        if (!boConfirmaLLegadaSitio) {

                            confirmaLLegadaSitio();
                            ((AsistenteActividad) getActivity()).tareaEjecutada();
                        }

                        // Locks the input after a match so the verified plate cannot be edited.
                        txtPlaca.setEnabled(false);
                    } else {
                        btnSiguiente.setEnabled(false);
                        // A mismatch is reported to the service on every press, and the field
                        // stays editable.
                        reportarPlacasNoRegistradas();
                    }

                    // Runs after the plate check in both branches, so a matching plate without a
                    // photo still leaves next disabled; a confirmation already sent above is not
                    // undone.
                    if (!validaFotoPlaca()) {
                        btnSiguiente.setEnabled(false);
                    }

                }
                break;

            case R.id.btnVolver:
                // Re-enables verify, which Respuesta may have disabled, and resets the result
                // text; the input field stays as it was.
                btnVerificar.setEnabled(true);
                btnSiguiente.setEnabled(false);
                lbResultado.setText("Volver a intentar");
                break;

            case R.id.btnSeguir:
                u.toast("BORRAR PASO POR SEGUIR");
                break;


            default:
                break;
        }

    }


    @Override
    public void Respuesta(SoapObject resSoap,  String operacion) {

       try{

            // Replies are ignored until a photo has been taken, so a reply that arrives before the
            // photo shows no dialog.
            if (isFotoTomada()) {
                    if (resSoap != null ) {
                                final String resultado = resSoap.getProperty("mensaje_respuesta").toString();                                ;
                                // Position of "EXITO" inside the uppercased reply, -1 when the
                                // reply does not report success.
                                int posicionExito = resultado.toUpperCase().indexOf("EXITO");
                                u.dialog(resultado,"OK");
                                // For example, a reply "Verificacion exitosa" uppercases to
                                // VERIFICACION EXITOSA, where EXITO is found at index 13, so it
                                // counts as success.
                                if((resultado.equals("1-VERIFICACION DE PLACA TERMINADA CON EXITO"))||(resultado.equals("1-PROCESO TERMINADO CON EXITO"))||(posicionExito!=-1)){
                                    // Verify ends enabled after a successful reply for a
                                    // mismatched plate and disabled after one for a matching
                                    // plate.
                                    btnVerificar.setEnabled(true);
                                    if (placaValida) {
                                        btnVerificar.setEnabled(false);
                                    }
                                    ((AsistenteActividad) getActivity()).tareaEjecutada();
                                }
                    }
                }
        }catch (Exception e) {
                    Log.e("placa", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void Error() {
        // Shows a fixed failure text; buttons keep the state the verify press left them in.
        u.dialog("Ocurrio un fallo al comparar las placas, vuelva a intentar","OK");
    }


    private boolean compararPlaca() {

        // Joins prefix and typed part, both uppercased, and compares with the uppercased stored
        // plate: stored abc123 with 123 typed gives ABC123 on both sides and a match, while 124
        // typed gives ABC124 and a mismatch.
        placaAppsistencia = lbPlacaLetras.getText().toString().toUpperCase() + txtPlaca.getText().toString().toUpperCase();
        placaSiab = placaSiab.toUpperCase();
        boolean coincide = true;

        // Reset before comparing so an earlier match does not carry over.
        placaValida = false;

        if(!placaSiab.equals(placaAppsistencia)){
            lbResultado.setTextColor(getResources().getColor(R.color.amarillo));
            lbResultado.setText("Resultado : Placa ("+placaAppsistencia+") NO Registrada");
            btnSiguiente.setEnabled(false);
            coincide = false;
        }else{
            lbResultado.setTextColor(getResources().getColor(R.color.verde_claro));
            lbResultado.setText("Resultado : Placa ("+placaAppsistencia+") Registrada");
            placaValida = true;
        }

        return coincide;
    }

    private void reportarPlacasNoRegistradas(){

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            LlamadoSoap llSoap = new LlamadoSoap();
            llSoap.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
            llSoap.URL(Constantes.direccionWS);
            llSoap.METHOD_NAME(getResources().getString(R.string.method_mensaje_compara_placa));
            params.put(getResources().getString(R.string.param_numero_imei), numeroIMEI);
            params.put(getResources().getString(R.string.param_actividades_servicio),numeroAutorizacion);
            params.put(getResources().getString(R.string.param_placa_siab),placaSiab);
            params.put(getResources().getString(R.string.param_placa_appsistencia),placaAppsistencia);
            // The observation embeds the authorization and both plates, e.g. A1:PLACAS NO
            // COINCIDEN ENTRE SIAB (ABC123) Y APP(ABC124).
            params.put(getResources().getString(R.string.param_observacion),numeroAutorizacion+":PLACAS NO COINCIDEN ENTRE SIAB ("+placaSiab+") Y APP("+placaAppsistencia+").");

            llSoap.Parametros(params);
            llSoap.SOAP_ACTION(llSoap.NAMESPACE() + llSoap.METHOD_NAME());
            progresoDialog.setMessage(getString(R.string.principalRealizandoOperacion));
            progresoDialog.setCancelable(false);
            progresoDialog.show();

            // The reply comes back to Respuesta, the same callback used for the arrival
            // confirmation.
            tarea = new WSConsultaSoap(this, progresoDialog, llSoap);
            tarea.execute();
        }catch (Exception e){
            Log.e("placa",String.valueOf(e.getMessage()));
        }
    }


    private void cargaFoto() {


        try {

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The name joins Constantes.lbFotoPlaca, the authorization number, an underscore, the
            // current time in milliseconds and .png, giving each capture a new path in the public
            // Pictures directory.
            photofile = new File(dir, Constantes.lbFotoPlaca + numeroAutorizacion + "_" + System.currentTimeMillis() + ".png");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full image to this file; the returned Intent is not read.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photofile));
            startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);

        }catch (Exception e){
            Log.e("siniestro",String.valueOf(e.getMessage()));
        }
    }
    /**
     * Set only by onActivityResult after the image row is stored, and cleared in onCreate and at
     * the start of each result.
     */
    boolean fotoTomada;
    public boolean isFotoTomada() {
        return fotoTomada;
    }

    public void setFotoTomada(boolean fotoTomada) {
        this.fotoTomada = fotoTomada;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Cleared before each result is handled, so a cancelled retake clears the flag set by an
        // earlier photo.
        setFotoTomada(false);
        // A cancelled capture is checked before the request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            try {
                lbFotoPlaca.setTextColor(getResources().getColor(R.color.amarillo));
                lbFotoPlaca.setText(Constantes.lbNoTomo_foto_placa);

            } catch (Exception e) {

            }
        } else if (requestCode == CAMERA_PIC_REQUEST) {
            try {
                    // photofile is null when cargaFoto has not created it in this instance; then
                    // the no-photo text is shown.
                    if(photofile!=null){
                        datasource.open();
                        // Stores the image path under the authorization number with the status
                        // Constantes.imagenesPendientes; open and close bracket this single
                        // insert.
                        datasource.createImagen(numeroAutorizacion, this.photofile.getPath(), Constantes.imagenesPendientes);
                        datasource.close();
                        setFotoTomada(true);

                        lbFotoPlaca.setTextColor(getResources().getColor(R.color.amarillo));
                        lbFotoPlaca.setText("");

                        // Next is not enabled here, so after the photo another verify press is
                        // needed to unlock it.
                        btnFotoPlaca.setEnabled(false);
                    }else{

                        lbFotoPlaca.setTextColor(getResources().getColor(R.color.amarillo));
                        lbFotoPlaca.setText(Constantes.lbNoTomo_foto_placa);
                    }
            } catch (Exception e) {

            }
        }
    }


    private void confirmaLLegadaSitio(){

        try {
            String _numeroCelular;
            String _codigoTarea;
            String _numeroAutorizacion;
            String _idRegistro;

            HashMap<String, String> params = new HashMap<String, String>();
            LlamadoSoap llSoap = new LlamadoSoap();
            llSoap.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
            llSoap.URL(Constantes.direccionWS);
            llSoap.METHOD_NAME(getResources().getString(R.string.method_respuesta_asignacion_servicio));


            // The single Datos_Servicios returned for the service data list supplies the phone,
            // task code, authorization and record id sent below.
            datosServiciosFinal = respuestaEvento.getDatosServiciosList(datosServicio);
            _numeroCelular =  datosServiciosFinal.getNumero_celular();
            // The numeric task code is sent as decimal text, e.g. 42 becomes "42".
            _codigoTarea =  Long.toString(datosServiciosFinal.getCodigo_tarea()) ;
            _numeroAutorizacion = datosServiciosFinal.getNumero_autorizacion();
            _idRegistro = datosServiciosFinal.getId_registro();

            params.put(getResources().getString(R.string.param_numero_imei), numeroIMEI);
            // These keys are literal strings, unlike the resource-based IMEI key above.
            params.put("numero_celular",_numeroCelular);
            params.put("codigo_tarea",_codigoTarea);
            params.put("numero_autorizacion",_numeroAutorizacion);
            params.put("respuesta_app",respuestaApp);
            params.put("id_registro",_idRegistro);
            params.put("gps_Latitud",gpsLatitud);
            params.put("gps_Longitud",gpsLongitud);

            llSoap.Parametros(params);
            llSoap.SOAP_ACTION(llSoap.NAMESPACE() + llSoap.METHOD_NAME());
            progresoDialog.setMessage(getString(R.string.principalRealizandoOperacion));
            progresoDialog.setCancelable(false);
            progresoDialog.show();
            tarea = new WSConsultaSoap(this, progresoDialog, llSoap);
            tarea.execute();
            boConfirmaLLegadaSitio = true;

        }catch (Exception e){
            Log.e("siniestro",String.valueOf(e.getMessage()));
            System.out.println(" PASO POR ERROR  Exception " + e.getMessage());
        }

    }

    /**
     * Filled by confirmaLLegadaSitio and kept on the instance after the call.
     */
    Datos_Servicios datosServiciosFinal;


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
