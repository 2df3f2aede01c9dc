/*
 * Sends the Autenticar_Usuario SOAP call with the key, the option, the phone number and the value
 * passed as imei, and returns the server's mensaje_respuesta text. Host-lookup and connection
 * failures re-invoke ejecutar after switching UrlWS to its contingency URL. Any other failure
 * returns the exception message.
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

/**
 * Clase que consulta el WS Autenticar_Usuario
 */

public class AutenticarWS
{
      /**
       * Counts attempts across every ejecutar call on this instance and is never reset here, so a
       * reused instance has fewer retries left.
       */
      private int intentos = 0;
      String conexion = Constantes.direccionWS;
		
		public String ejecutar(String clave, String celular, String imei, String opcion)
		{
			String res = "";
			UrlWS url = new UrlWS();
			
			try
			{
				SoapObject request;
				SoapSerializationEnvelope envelope;
				
				// Each attempt reads its endpoint from a fresh UrlWS, replacing the
				// Constantes.direccionWS default.
				conexion = url.getUrlAsistencia();
				intentos++;
				request = new SoapObject("http://servicios.example/ServiciosWS/", "Autenticar_Usuario");
				
				request.addProperty("clave_autenticacion", clave);
				request.addProperty("respuesta_opcion", opcion);
				request.addProperty("numero_celular", celular);
				request.addProperty("var_gps",imei);
				
				System.out.print("*********************************************");
				System.out.print(" operacion " +opcion);
				System.out.print(" numero_celular " +celular);
				System.out.print(" var_gps " +imei);
				System.out.print("*********************************************");
				
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);				
				envelope.setOutputSoapObject(request);
				
				System.out.print(" paso 1000 ");
				
				HttpTransportSE transporte = new HttpTransportSE(conexion,Constantes.TiempoHttp);
				
				System.out.print(" paso 2000 ");
				transporte.call("http://servicios.example/ServiciosWS/Autenticar_Usuario", envelope);
				
				
				System.out.print(" paso 3000 ");
				
				// Anything other than a SoapObject in bodyIn makes this cast throw
				// ClassCastException, and the generic catch turns that into its message.
				SoapObject response = (SoapObject) envelope.bodyIn;
				
				res = response.getProperty("mensaje_respuesta").toString();
				
				System.out.print(" OJOOOO res " + res);
			}
			catch(UnknownHostException e)
			{
				res = e.getMessage();
				// Only host and connection errors switch URL and retry, while the counter stays at
				// or below topeIntentos; the retry's answer is the one returned.
				if(intentos <= Constantes.topeIntentos)
				{
					url.setUrlContingencia();					
					res = ejecutar(clave, celular, imei, opcion);
				}
			}
			catch (ConnectException e) 
			{
				res = e.getMessage();
				if(intentos <= Constantes.topeIntentos)
				{
					url.setUrlContingencia();					
					res = ejecutar(clave, celular, imei, opcion);
				}
			}
			catch(Exception e)
			{
					res = e.getMessage();
			}
			
			// Either the server text or an exception message, which may be null.
			return res;  // devuelve el mensaje de respuesta
		}
	
}
