/*
 * Asks a SOAP service whether the device, identified by IMEI and phone number, may log in, and
 * returns the service's mensaje_respuesta text. On network failures it switches UrlWS to its
 * contingency address and calls itself again. The instance field intentos counts the attempts so
 * the recursion stops after Constantes.topeIntentos retries. Once retries run out it returns "C"
 * for host or connection failures and "E" for end-of-stream, timeout or socket failures, and any
 * other exception yields "E" at once.
 */
package com.solreto.webservices;

import android.util.Log;

import com.solreto.actividad.Constantes;
import com.solreto.actividad.UrlWS;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConsultaLogeoWS {

	/**
	 * Counts attempts made through this instance, recursive retries included; it is only ever
	 * incremented, so every call on one instance shares the same retry budget.
	 */
	private int intentos = 0;

	String conexion = Constantes.direccionWS;
	
	public String getEstadoLogeo(String numeroImei, String numeroCelular) {
		UrlWS url = new UrlWS();
		final String NAMESPACE = "http://siab.org/ServiciosWS/";
		final String METHOD_NAME = "Valida_Logeo";  //Nombre del método del WS           
        final String SOAP_ACTION = "http://siab.org/ServiciosWS/Valida_Logeo"; 
        // Default answer, kept when a path does not assign another.
        String estado = "E";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); //SoapObject que envía y obtiene los resultados según el webservice  
        
        try{
        	// Counted before the request so the catch blocks see this attempt; for example with
        	// topeIntentos of 2, attempts 1 and 2 fail and retry (1<=2, 2<=2), and attempt 3 fails
        	// and returns "C" or "E", so there are three calls in total.
        	intentos = intentos + 1;
        	
        	// The address comes from UrlWS, replacing the field's Constantes.direccionWS default.
        	conexion = url.getUrlAsistencia();
        	
				request.addProperty("numero_imei", numeroImei);
				request.addProperty("numero_celular", numeroCelular); 
				
				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                soapEnvelope.setOutputSoapObject(request); 

                // Nos apuntamos al WebService..
                HttpTransportSE androidHttpTransport = new HttpTransportSE(conexion,40000);  
                                                            
                // Blocks on network I/O until the response arrives or the 40000 ms timeout of the
                // transport built above expires.
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope); //Consume el servicio.                 
                SoapObject resultado = (SoapObject)soapEnvelope.bodyIn; //Obtengo la respuesta.       
                // If the response has no mensaje_respuesta property, this throws into the generic
                // catch and the result is "E" with no retry.
                estado = resultado.getProperty("mensaje_respuesta").toString();
			
        }catch(UnknownHostException e)
		    {
		    	System.out.println("error conexion: "+e.getMessage());
		    	// Retry branch; the recursive call's answer becomes this call's answer.
		    	if(intentos <= Constantes.topeIntentos ){
		    		url.setUrlContingencia();
		    		estado = getEstadoLogeo(numeroImei, numeroCelular);
		    	}else{
		    		// "C" marks host or connection failures after the retries are used up, while
		    		// read and timeout failures end as "E".
		    		estado = "C";  
		    	}
		    	
		    }//fin de try...catch
			catch(ConnectException e)
		    {
		    	System.out.println("error acceso: "+e.getMessage());
		    	if(intentos <= Constantes.topeIntentos ){
		    		url.setUrlContingencia();
		    		estado = getEstadoLogeo(numeroImei, numeroCelular);
		    	}else{
		    		estado = "C";  
		    	}
		    }//fin de try...catch
			catch(EOFException e)
		    {
		    	Log.e("consulta","consulta logeo eof");
		    	if(intentos <= Constantes.topeIntentos ){
		    		url.setUrlContingencia();
		    		estado = getEstadoLogeo(numeroImei, numeroCelular);
		    	}else{
		    		estado = "E";  
		    	}
		    }//fin de catch
			catch(SocketTimeoutException e)
		    {
		    	Log.e("consulta","error socket");
		    	if(intentos <= Constantes.topeIntentos ){
		    		url.setUrlContingencia();
		    		estado = getEstadoLogeo(numeroImei, numeroCelular);
		    	}else{
		    		estado = "E";  
		    	}
		    }// fin de catch
			catch (SocketException e) {
				Log.e("consulta","error socket");
				if(intentos <= Constantes.topeIntentos ){
		    		url.setUrlContingencia();
		    		estado = getEstadoLogeo(numeroImei, numeroCelular);
		    	}else{
		    		estado = "E";  
		    	}
			}
			catch (Exception ex) {
				// Any other failure, such as a body that is not a SoapObject, gives "E" without
				// retrying.
				System.out.println("PASO POR ERROR 200 estado logeo: "+ex.getMessage());
				estado = "E";
			}

        return estado;  
	}
}
