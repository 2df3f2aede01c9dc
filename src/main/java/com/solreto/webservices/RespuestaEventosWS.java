/*
 * Reports the app's answer to a service assignment. It takes the last Datos_Servicios in the given
 * list and sends its phone number, task code, authorization number and record id, together with
 * the IMEI, the chosen answer and the GPS position, to respuesta_asignacion_servicio. It returns
 * the response's mensaje_respuesta, or a fixed waiting message when the body is a SOAP fault.
 * Host, connection, end-of-stream and timeout failures switch UrlWS to its contingency address and
 * retry recursively until intentos passes Constantes.topeIntentos. Other failures return the
 * exception message.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.actividad.UrlWS;
import com.solreto.dto.Datos_Servicios;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RespuestaEventosWS {
	
	List<Datos_Servicios> datosServicios = new ArrayList<Datos_Servicios>();

	/**
	 * Attempt counter shared by every call on this instance; recursive retries increment it, so it
	 * bounds the total number of attempts.
	 */
	private int intentos = 0;

	String conexion = Constantes.direccionWS;
	
	public String setRespuestaEventoServicio(List<Datos_Servicios> listado
			,String numeroRespuesta
			,String latitud
			,String longitud
			,String numeroImei){
		UrlWS url = new UrlWS();
		String respuesta = null;
		
		// Resolved before the try, so a failure here is neither caught nor retried.
		conexion = url.getUrlAsistencia();

		try {
			intentos = intentos + 1;
			
			// rutina que obtiene ultimo registro de la lista de servicios
			Datos_Servicios registro = getDatosServiciosList(listado);
			
			final String NAMESPACE = "http://siab.org/ServiciosWS/";
			final String METHOD_NAME = "respuesta_asignacion_servicio";  //Nombre del método del WS           
			final String SOAP_ACTION = "http://siab.org/ServiciosWS/respuesta_asignacion_servicio"; 
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); 

			// With an empty list the record is null and this throws NullPointerException, which
			// the generic catch turns into a returned message.
			String numeroCelular = registro.getNumero_celular();
			// The long task code is sent as decimal text, for example 42 becomes "42".
			String codigoTarea = Long.toString(registro.getCodigo_tarea());
			String numeroAutorizacion = registro.getNumero_autorizacion();
			String id_registro = registro.getId_registro();
	        
			
			
			request.addProperty("numero_imei", numeroImei);
			request.addProperty("numero_celular", numeroCelular);
			request.addProperty("codigo_tarea", codigoTarea);
			request.addProperty("numero_autorizacion", numeroAutorizacion);
			request.addProperty("respuesta_app", numeroRespuesta);
			request.addProperty("id_registro", id_registro);
			request.addProperty("gps_Latitud", latitud);
			request.addProperty("gps_Longitud", longitud);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.setOutputSoapObject(request);

			// This request waits up to 60000 ms.
			HttpTransportSE transporte = new HttpTransportSE(conexion, 60000);

			transporte.call(SOAP_ACTION, envelope);

			// recibe la respuesta y procesa para mostrar
			if (envelope.bodyIn instanceof SoapFault) {
				// The fault is not decoded; the caller only gets this fixed text.
				respuesta = "Proceso ejecutado, espere para ver el resultado";

			} else {
				SoapObject resultado = (SoapObject)envelope.bodyIn; //Obtengo la respuesta.       
				// If mensaje_respuesta is missing, this throws into the generic catch with no
				// retry.
				respuesta = resultado.getProperty("mensaje_respuesta").toString();
			}
        }catch(UnknownHostException e)
	    {
	    	System.out.println("error conexion: 100 "+e.getMessage());
	    	// On retry, the recursive call's answer is returned directly instead of going through
	    	// the final return.
	    	if(intentos <= Constantes.topeIntentos){
	    		url.setUrlContingencia();
	    		// The retry's answer is the one returned.
	    		return setRespuestaEventoServicio(listado, numeroRespuesta, latitud, longitud, numeroImei);
	    	}
	    	respuesta = e.getMessage();
	    }//fin de try...catch
		catch(ConnectException e)
	    {
	    	System.out.println("error acceso: 200 "+e.getMessage());
	    	if(intentos <= Constantes.topeIntentos){
	    		url.setUrlContingencia();
	    		return setRespuestaEventoServicio(listado, numeroRespuesta, latitud, longitud, numeroImei);
	    	}
	    	respuesta = e.getMessage();
	    }//fin de try...catch
		catch(EOFException e)
	    {
	    	System.out.println("error acceso: 300 "+e.getMessage());
	    	if(intentos <= Constantes.topeIntentos){
	    		url.setUrlContingencia();
	    		return setRespuestaEventoServicio(listado, numeroRespuesta, latitud, longitud, numeroImei);
	    	}
	    	// End-of-stream failures that use up the retries return null, while the other network
	    	// cases return the exception message.
	    	respuesta = null;
	    }//fin de catch
		catch(SocketTimeoutException e)
	    {
	    	System.out.println("error acceso: 400 "+e.getMessage());
	    	if(intentos <= Constantes.topeIntentos){
	    		url.setUrlContingencia();
	    		return setRespuestaEventoServicio(listado, numeroRespuesta, latitud, longitud, numeroImei);
	    	}
	    	respuesta = e.getMessage();
	    }// fin de catch
		catch (Exception ex) {
			System.out.println("PASO POR ERROR 200 setRespuestaEventoServicio "+ex.getStackTrace());
			respuesta = ex.getMessage();
		}
		
		return respuesta;
		
	}//fin del metodo setRespuestaEventoServicio
	
	/**
	 * Walks the whole iterator keeping only the last element, so for [a, b, c] it returns c; an
	 * empty list returns null.
	 */
	public Datos_Servicios getDatosServiciosList(List<Datos_Servicios> listadoServicios){
		Datos_Servicios retorno = null;
		Iterator<Datos_Servicios> it = listadoServicios.iterator();
        while(it.hasNext()){
        	retorno = it.next();
        }
		
		return retorno;
	}
}
