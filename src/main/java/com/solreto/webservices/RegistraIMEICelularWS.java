/*
 * Registers an IMEI with a phone number through the registra_imei_celular SOAP operation at the
 * fixed Constantes.direccionWS address. It returns the response's text rendering, or the exception
 * message, with no retry. getNumeroCelular extracts a phone number from such response text and
 * also stores it in a field.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegistraIMEICelularWS {
	
	private String numeroCelular = null;
	
	String conexion = Constantes.direccionWS;

	public String setRegistraIMEICelular(String numeroImei, String numeroCelular) {

		String respuesta = null;

		String nameSpace = "http://siab.org/ServiciosWS/";
		String methodName = "registra_imei_celular";
		SoapObject request = new SoapObject(nameSpace, methodName);

        request.addProperty("numero_imei", numeroImei);
        request.addProperty("numero_celular" , numeroCelular);
        
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		sobre.setOutputSoapObject(request);

		try {


			HttpTransportSE transporte = new HttpTransportSE(conexion, Constantes.TiempoHttp);

			transporte.call("http://siab.org/ServiciosWS/registra_imei_celular", sobre);

			SoapObject response = (SoapObject) sobre.bodyIn;
			
			respuesta = response.toString();


		} catch (Exception e) {

			respuesta = e.getMessage();
		}
		return respuesta;
	}
	public String getNumeroCelular(String lista) {
		String num[] =null;
		// Strips the wrapper name, braces and semicolons, so text like
		// consulta_imei_celularResponse{key=555; } becomes "key=555 ", and trimming the part after
		// '=' gives "555".
		lista = lista.replace("consulta_imei_celularResponse", "");
		lista = lista.replace("{", "");
		lista = lista.replace("}", "");
		lista = lista.replace(";", "");
        
        num = lista.split("=");
        
        // If the text has no '=', the split yields one element and this throws
        // ArrayIndexOutOfBoundsException.
        numeroCelular = num[1].trim();        
        System.out.print("*****************************************************");
		
		return numeroCelular;
	}
	public void setNumeroCelular(String numeroCelular) {
		this.numeroCelular = numeroCelular;
	}

}
