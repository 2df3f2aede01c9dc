/*
 * Calls the Tiempo_Barra operation of the SOAP service with no parameters at the fixed
 * Constantes.direccionWS address and returns its mensaje_respuesta text. Any failure returns "E".
 * There is no retry or contingency address, and the transport waits up to 40000 ms.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Prueba {

	public String getPrueba() {
		String conexion = Constantes.direccionWS;
		final String NAMESPACE = "http://siab.org/ServiciosWS/";
		final String METHOD_NAME = "Tiempo_Barra";  //Nombre del método del WS           
        final String SOAP_ACTION = "http://siab.org/ServiciosWS/Tiempo_Barra"; 
        String estado = "E";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); //SoapObject que envía y obtiene los resultados según el webservice  

        try{  
        	SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
        	soapEnvelope.setOutputSoapObject(request);  

        	HttpTransportSE androidHttpTransport = new HttpTransportSE(conexion, 40000);  

            androidHttpTransport.call(SOAP_ACTION, soapEnvelope); //Consume el servicio.                 
            SoapObject resultado = (SoapObject)soapEnvelope.bodyIn; //Obtengo la respuesta.       
            // A missing mensaje_respuesta property or a body that is not a SoapObject throws and
            // is reported as "E", just like a network error.
            estado = resultado.getProperty("mensaje_respuesta").toString();

           
        }catch(Exception ex) {
        	System.out.println("PASO POR ERROR 200 estado logeo: "+ex.getMessage());
        	estado = "E";
        	
        }
		return estado;
	}

}
