/*
 * Sends an IMEI and phone number to terminosLey_imei_celular and returns the response's
 * mensaje_respuesta text. Unknown-host and connection failures switch UrlWS to its contingency
 * address and retry recursively while the instance counter intentos is within
 * Constantes.topeIntentos. After that, or for any other failure, the exception message is
 * returned.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.actividad.UrlWS;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TerminosLeyImeiCelularWS {
	
	/**
	 * Only incremented, so retries and later calls on one instance share a single budget.
	 */
	private int intentos = 0;

	String conexion = Constantes.direccionWS;

	public String ejecutar(String numeroImei, String numeroCelular) {

		String respuesta = null;
		UrlWS url = new UrlWS();

		try {
			
			// The address comes from UrlWS, replacing the field's Constantes.direccionWS default.
			conexion = url.getUrlAsistencia();
			System.out.println(" **************************************************** ");
			// Counts each attempt; with topeIntentos of 1, a first network failure retries (1<=1)
			// and a second returns the message (2>1).
			intentos = intentos + 1;
			String nameSpace = "http://siab.org/ServiciosWS/";
			String methodName = "terminosLey_imei_celular";
			SoapObject request = new SoapObject(nameSpace, methodName);

	        request.addProperty("numero_imei", numeroImei);
	        request.addProperty("numero_celular" , numeroCelular);
	        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			sobre.setOutputSoapObject(request);


			HttpTransportSE transporte = new HttpTransportSE(conexion, Constantes.TiempoHttp);

			transporte.call("http://siab.org/ServiciosWS/terminosLey_imei_celular", sobre);

			SoapObject response = (SoapObject) sobre.bodyIn;
			
			// A missing mensaje_respuesta throws into the generic catch, which returns the message
			// without retrying.
			respuesta = response.getProperty("mensaje_respuesta").toString();;
			
			System.out.println(" TerminosLeyImeiCelularWS res "+respuesta);
			
		}  catch(UnknownHostException e)
	    {
	    	if(intentos <= Constantes.topeIntentos){
	    		url.setUrlContingencia();
	    		// The retry's answer is the one returned.
	    		return ejecutar(numeroImei, numeroCelular);
	    	}
	    	respuesta =e.getMessage();
	    }//fin de try...catch
		catch(ConnectException e)
	    {
	    	if(intentos <= Constantes.topeIntentos){
	    		url.setUrlContingencia();
	    		return ejecutar(numeroImei, numeroCelular);
	    	}
	    	respuesta =e.getMessage();
	    }//fin de try...catch
		catch (Exception ex) {
			respuesta =ex.getMessage();
		}
		return respuesta;
	}

}
