/*
 * Asks the Consulta_Coordenadas_Riesgo SOAP service for the risk point of an authorization and
 * returns it as the destination latitude and longitude of a Datos_GPS. Five network exception
 * types re-invoke the method after switching UrlWS to its contingency URL while intentos is at
 * most topeIntentos, returning the retry's result. Once retries are exhausted, or on any other
 * error, the Datos_GPS is returned as filled so far.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.actividad.UrlWS;
import com.solreto.dto.Datos_GPS;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConsultaCoordenadasRiesgoWS 
{	
	/**
	 * Shared by all calls on this instance and not reset, so the retry budget is consumed across
	 * calls.
	 */
	private int intentos = 0;
    String conexion = Constantes.direccionWS;
    
	public Datos_GPS getConsultaCoordenadasRiesgo(String imei, String autorizacion)
	{			
		UrlWS url = new UrlWS();	
		Datos_GPS gps = new Datos_GPS();
				
		// Each attempt, including each retry, takes its endpoint from a new UrlWS.
		conexion = url.getUrlAsistencia();
		
		try
		{
			intentos++;
			SoapObject request = new SoapObject("http://servicios.example/ServiciosWS/", "Consulta_Coordenadas_Riesgo");
			
			request.addProperty("numero_imei", imei);
			request.addProperty("p_numero_autorizacion", autorizacion);
						
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);				
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE transporte = new HttpTransportSE(conexion,Constantes.TiempoHttp);
			
			transporte.call("http://servicios.example/ServiciosWS/Consulta_Coordenadas_Riesgo", envelope);
			
			SoapObject objects = (SoapObject) envelope.bodyIn;
			// Origin fields are not filled by this method; the risk point goes into the
			// destination fields.
			gps.setLatitud_destino(objects.getProperty("p_latitud_riesgo").toString());
			gps.setLongitud_destino(objects.getProperty("p_longitud_riesgo").toString());					
		}
		catch(UnknownHostException e)
		{
			// Network errors switch to the contingency URL and retry until intentos exceeds
			// topeIntentos; the gps returned is the one from the retry.
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaCoordenadasRiesgo(imei, autorizacion);
			}
		}
		catch (ConnectException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaCoordenadasRiesgo(imei, autorizacion);
			}
		}
		catch (EOFException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaCoordenadasRiesgo(imei, autorizacion);
			}
		}
		catch (SocketTimeoutException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaCoordenadasRiesgo(imei, autorizacion);
			}
		}
		catch (SocketException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaCoordenadasRiesgo(imei, autorizacion);
			}
		}
		catch (Exception e) 
		{
		}

		return gps;
	}

}
