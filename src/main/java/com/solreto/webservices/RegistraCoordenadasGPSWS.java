/*
 * Sends the device's GPS position and address details to the Registra_Coordenadas_GPS2 SOAP
 * operation and returns the text form of the whole response object. Any exception switches UrlWS
 * to its contingency address and retries recursively while the instance counter intentos stays
 * within Constantes.topeIntentos. After that the exception message is returned.
 * getDatosServiciosList1 is a separate helper that rebuilds Datos_Servicios records by parsing the
 * printed text of a SOAP object.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.actividad.UrlWS;
import com.solreto.dto.Datos_Servicios;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegistraCoordenadasGPSWS {

	/**
	 * Attempt counter for this instance; it only grows, so recursive retries and later calls all
	 * draw on one retry budget.
	 */
	private int intentos = 0;
	
	public String setRegistroCoordenadasGPS(String numeroImei, String numeroCelular,
			String longitud, String latitud, String gpsPrecision,
			String direccion, String textCiudad,
			String textdep, String textBarrio) {
		String respuesta = null; 

		UrlWS url = new UrlWS();
		String nameSpace = "http://siab.org/ServiciosWS/";
		String methodName = "Registra_Coordenadas_GPS2";
		SoapObject request = new SoapObject(nameSpace, methodName);

        request.addProperty("numero_imei", numeroImei);
        request.addProperty("numero_celular" , numeroCelular);
        request.addProperty("gps_longitud" , longitud);
        request.addProperty("gps_latitud" , latitud);
        request.addProperty("gps_precision" , gpsPrecision);
        request.addProperty("ciudad" , textCiudad);
        request.addProperty("departamento" , textdep);
        request.addProperty("barrio" , textBarrio);
        request.addProperty("direccion" , direccion);
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		sobre.setOutputSoapObject(request);

		try {
			// Counted inside the try so the check in the catch includes this attempt.
			intentos = intentos + 1;

			String conexionWs = url.getUrlAsistencia();

			// This request waits up to 15000 ms.
			HttpTransportSE transporte = new HttpTransportSE(conexionWs, 15000);

			transporte.call("http://siab.org/ServiciosWS/Registra_Coordenadas_GPS2", sobre);

			SoapObject response = (SoapObject) sobre.bodyIn;
			
			// The result is ksoap2's text rendering of the whole response, not a single property.
			respuesta = response.toString();


		} catch (Exception e) {
			// Every exception type, not only network errors, leads to a retry here.
			if( intentos <= Constantes.topeIntentos ){
	    		url.setUrlContingencia();
	    		// The retry's answer is the one returned.
	    		return setRegistroCoordenadasGPS(numeroImei, numeroCelular, longitud, latitud, gpsPrecision, direccion, textCiudad, textdep, textBarrio);
			}
			// After retries run out the message is returned, and it may be null.
			respuesta = e.getMessage();
		}
		return respuesta;
	}

	public List<Datos_Servicios> getDatosServiciosList1(SoapObject info) {
		List<Datos_Servicios> lista = new ArrayList<Datos_Servicios>();
		Datos_Servicios cs;

		// A response with no properties gives an empty list.
		if (info.getPropertyCount() > 0) {
			String[] respuesta = new String[info.getPropertyCount()];

			for (int i = 0; i < (info.getPropertyCount()); i++) {
				String nombre = info.getProperty(i).toString();

				// Strips the wrapper name and braces, so an item printed as datos_servicio{a=1;
				// b=x; } becomes "a=1; b=x; ".
				nombre = nombre.replace("datos_servicio", "");
				nombre = nombre.replace("{", "");
				nombre = nombre.replace("}", "");
				
				respuesta[i] = nombre;

			}
			for(int gg=0; gg < info.getPropertyCount();gg++){
				
	        	String consultas[]=respuesta[gg].split(";");
	        	cs = new Datos_Servicios();
	        	// The last split segment is skipped; for "a=1; b=x; " the segments are "a=1", "
	        	// b=x" and " ", and only the first two are read.
	        	for(int h=0;h<consultas.length-1;h++){
					String func=consultas[h];
					String consultasDatos[]=func.split("=");   
					// Keys are trimmed before matching, but values keep any surrounding spaces.
					String v = consultasDatos[0].trim();
					if(v.equals("numero_celular")){
						cs.setNumero_celular(consultasDatos[1]); 
					}
					if(v.equals("codigo_tarea")){
						// A codigo_tarea that is not numeric makes Long.parseLong throw
						// NumberFormatException, which aborts the whole parse.
						cs.setCodigo_tarea(Long.parseLong(consultasDatos[1])); 
					}
					if(v.equals("estado_tarea")){
						cs.setEstado_tarea(consultasDatos[1]);
					}
					if(v.equals("mensaje_tarea")){
						cs.setMensaje_tarea(consultasDatos[1]);
					}
					if(v.equals("numero_autorizacion")){
						cs.setNumero_autorizacion(consultasDatos[1]);
					}
					if(v.equals("respuesta_app")){
						cs.setRespuesta_app(consultasDatos[1]);
					}
					if(v.equals("id_registro")){
						cs.setId_registro(consultasDatos[1]);
					}
				}//fin del for para cada objeto que contiene la respuesta
	        	lista.add(cs);
			}
			

		} //fin de la validacion de LA LONGITUD DEL ARRAY

		return lista;
	}//fin del metodo getDatosServiciosList1
}//fin de la clase
