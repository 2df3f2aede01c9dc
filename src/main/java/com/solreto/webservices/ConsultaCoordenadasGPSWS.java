/*
 * Fetches origin and destination coordinates for an authorization through the
 * Consulta_Coordenadas_GPS SOAP call and maps them into a Datos_GPS. getConsultaCoordenadaGPS
 * reads the four named properties from the response object through getRespuestaSoap.
 * getDatosCoordenas parses the same fields from a response rendered as text.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.dto.Datos_GPS;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConsultaCoordenadasGPSWS 
{
private String numeroCelular =null;
	
	public Datos_GPS getConsultaCoordenadaGPS(String imei, String celular, String autorizacion){
		Datos_GPS datosGPS= new Datos_GPS();
		SoapObject mensaje = new SoapObject("http://servicios.example/ServiciosWS/", "Consulta_Coordenadas_GPS");
		
		mensaje.addProperty("numero_imei", imei);
		mensaje.addProperty("pe_numero_celular", celular);
		mensaje.addProperty("pe_numero_autorizacion", autorizacion);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.bodyOut = mensaje;
		envelope.dotNet = false;
		envelope.encodingStyle = SoapSerializationEnvelope.XSD;
		try 
		{
			String wsdl = Constantes.direccionWS;
						
			HttpTransportSE httpTransporte = new HttpTransportSE(wsdl,Constantes.TiempoHttp);
			httpTransporte.debug = true;
			httpTransporte.call("http://servicios.example/ServiciosWS/Consulta_Coordenadas_GPS", envelope);
			SoapObject respuesta = (SoapObject) envelope.bodyIn;
			// Any failure leaves the freshly created Datos_GPS above as the result.
			datosGPS = getRespuestaSoap(respuesta);
			
		} catch (Exception e) 
		{
		}
		
		return datosGPS;
	}
	
	public Datos_GPS getDatosCoordenas(String respuesta)
	{		
		respuesta = respuesta.replace("Consulta_Coordenadas_GPSResponse", "");
		respuesta = respuesta.replace("{", "");
		respuesta = respuesta.replace("}", "");
		// Decimal commas become points, then entries are split on semicolons. For
		// "{ps_latitud_origen=4,6; ps_longitud_origen=-74,1; }" the pieces are
		// "ps_latitud_origen=4.6", " ps_longitud_origen=-74.1" and " ", and the loop bound skips
		// that last piece.
		respuesta = respuesta.replace(",", ".");

		Datos_GPS datosGPS = new Datos_GPS();
		
		String datosRespuesta[]= respuesta.split(";");
		
		for(int i=0; i < datosRespuesta.length-1;i++)
		{
			// Field names are trimmed before comparison; the value after "=" is stored as it is.
			String extraerDato[]= datosRespuesta[i].split("=");
			
			String campo = extraerDato[0].trim();
			
			if(campo.equals("ps_latitud_origen"))				
				datosGPS.setLatitud_origen(extraerDato[1]);
			
			if(campo.equals("ps_longitud_origen"))				
				datosGPS.setLongitud_origen(extraerDato[1]);

			if(campo.equals("ps_latitud_destino"))				
				datosGPS.setLatitud_destino(extraerDato[1]);
			
			if(campo.equals("ps_longitud_destino"))				
				datosGPS.setLongitud_destino(extraerDato[1]);
			
		}
		
		return datosGPS;
	}
	
	public void setNumeroCelular(String celular)
	{
		numeroCelular = celular;
	}
	
	public Datos_GPS getRespuestaSoap(SoapObject objects) 
	{
		Datos_GPS gps = new Datos_GPS();
		
		String origenLatitud = objects.getProperty("ps_latitud_origen").toString();
		String origenLongitud= objects.getProperty("ps_longitud_origen").toString();
		
		String destinoLatitud = objects.getProperty("ps_latitud_destino").toString();
		String destinoLongitud = objects.getProperty("ps_longitud_destino").toString();
		
		gps.setLatitud_origen(origenLatitud);
		gps.setLongitud_origen(origenLongitud);
		gps.setLatitud_destino(destinoLatitud);
		gps.setLongitud_destino(destinoLongitud);
		
		return gps;
	}
}
