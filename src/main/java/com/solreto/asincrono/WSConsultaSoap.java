/*
 * Runs one SOAP 1.1 call off the UI thread as described by a LlamadoSoap and reports back to the
 * owning Activity or Fragment, which must implement IWSRespuestaSoap. doInBackground builds the
 * request, calls the endpoint and stores the body in resSoap; onPostExecute dismisses the optional
 * progress dialog and calls Respuesta with the method name, or Error on failure. Arguments passed
 * to execute are ignored.
 */
package com.solreto.asincrono;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.solreto.dto.LlamadoSoap;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSConsultaSoap extends AsyncTask<String, Integer, Boolean>{
	
	private Activity actividad;
	private Fragment fragmento;
	private ProgressDialog progress;
	SoapObject resSoap;
	LlamadoSoap varSoap;

    public WSConsultaSoap(Fragment activity, ProgressDialog progress, LlamadoSoap varSoap) {
		this.fragmento = activity;
		this.progress = progress;
		this.varSoap = varSoap;
	}	
	
    public WSConsultaSoap(Activity activity, ProgressDialog progress, LlamadoSoap varSoap) {
		this.actividad = activity;
		this.progress = progress;
		this.varSoap = varSoap;
	}

    /**
     * Leaves progress null, so no dialog is dismissed for calls made this way.
     */
    public WSConsultaSoap(Activity activity, LlamadoSoap varSoap) {
		this.actividad = activity;
		this.varSoap = varSoap;
	}	
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		try {
			String NAMESPACE = varSoap.NAMESPACE();
			String URL = varSoap.URL();
			String METHOD_NAME = varSoap.METHOD_NAME();
			String SOAP_ACTION = varSoap.SOAP_ACTION();
			
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			Map<String, String> Parametros = varSoap.Parametros();
			
			// Each map entry becomes one request property, in the map's iteration order.
			Iterator<Entry<String, String>> it = Parametros.entrySet().iterator();
			while(it.hasNext()) {
		        Entry<String, String> e = it.next();
		        request.addProperty(e.getKey() , e.getValue());
		    }
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);			
			
			// Timeout of 20000 ms.
			HttpTransportSE transporte = new HttpTransportSE(URL,20000);
		
	        transporte.call(SOAP_ACTION, envelope);
	        
	        // A body that is not a SoapObject makes this cast throw, which the catch turns into a
	        // false result.
	        resSoap = (SoapObject)envelope.bodyIn;	          
	        
	        return true;
			
		} catch (Exception ex) {

			if(progress != null)
	        {	   
				progress.dismiss();
	        }
			return false;
			
		}

	}	
	
	protected void onPostExecute(Boolean result) {
		
		
		try {

		    if(result)
			{
		        if(progress != null)
		        {	   
		            progress.dismiss();
		        }
		        
		        // If Respuesta throws, the catch below also calls enviaError, so the receiver can
		        // get Respuesta followed by Error.
		        enviaRespuesta();
			}
			else
				enviaError();
		}
		catch (Exception E)
		{	   
            if(progress != null)
            {	   
                progress.dismiss();
            }
            
            enviaError();
		}
	}
	
	private void enviaRespuesta()
	{
	    // The Activity takes precedence; the Fragment is used only when the Fragment constructor
	    // was called.
	    if(actividad != null){
            ((IWSRespuestaSoap)actividad).Respuesta(resSoap, varSoap.METHOD_NAME());
        }else{
            ((IWSRespuestaSoap)fragmento).Respuesta(resSoap, varSoap.METHOD_NAME());
        }

	}

	private void enviaError()
	{
	    try {

	        if(actividad != null){

                ((IWSRespuestaSoap)actividad).Error();
            }else{

                ((IWSRespuestaSoap)fragmento).Error();
            }

        } catch(Exception e){
            // Errors while reporting failure are only printed, not rethrown.
            System.out.println("PASO POR ERROR 500 enviaError: " + e.getMessage());
            System.out.println("************************************************************");
        }
	}	

	public SoapObject getResSoap() {
		return resSoap;
	}

	public void setResSoap(SoapObject resSoap) {
		this.resSoap = resSoap;
	}
}
