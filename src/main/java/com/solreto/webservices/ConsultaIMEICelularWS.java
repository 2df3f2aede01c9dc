/*
 * Looks up the phone number registered for a device identifier with the consulta_imei_celular SOAP
 * call. Network failures re-run the method after switching UrlWS to its contingency URL while
 * intentos allows. Because each run writes numeroCelular, the value returned after a retry is the
 * one the retry left. Other failures, or exhausted retries, return null.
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

public class ConsultaIMEICelularWS 
{
	private String numeroCelular =null;
	
	private int intentos = 0;
    String conexion =Constantes.direccionWS;
	
	public String getConsultaIMEICelular(String imai)
	{
		UrlWS url = new UrlWS();		
		// Cleared on every run so a failed lookup returns null rather than an earlier number.
		numeroCelular = null;

		conexion = url.getUrlAsistencia();

		SoapObject solicitud = new SoapObject(
				"http://servicios.example/ServiciosWS/","consulta_imei_celular");

		solicitud.addProperty("numero_imai", imai);

		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		sobre.setOutputSoapObject(solicitud);

		try 
		{ 
			// Incremented inside the try, after the request is built, and never reset here, so the
			// retry budget spans all calls on the instance.
			intentos++;			
			// A 30-second timeout, fixed for this call.
			HttpTransportSE transporte = new HttpTransportSE(conexion,30000);
			transporte.call("http://servicios.example/ServiciosWS/consulta_imei_celular", sobre);
			SoapObject respuesta = (SoapObject) sobre.bodyIn;
			numeroCelular = getRespuestaSoap(respuesta);
			
		}
		catch(UnknownHostException e)
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				// The retry's return value is not used; the number reaches the caller through the
				// numeroCelular field that the retry sets.
				getConsultaIMEICelular(imai);
			}
		}
		catch (ConnectException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				getConsultaIMEICelular(imai);
			}
		}
		catch (EOFException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				getConsultaIMEICelular(imai);
			}
		}
		catch (SocketTimeoutException e) 
		{
			Log.e("consulta", "error getimei socket timeout");
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				getConsultaIMEICelular(imai);
			}
		}
		catch (SocketException e) 
		{
			Log.e("consulta", "error socket imei ");
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				getConsultaIMEICelular(imai);
			}
		}
		catch (Exception e) 
		{			
			System.out.println("PASO POR ERROR 200 getConsultaIMEICelular: " + e.getMessage());
		}
		return numeroCelular;
	}

	public String getRespuestaSoap(SoapObject objects) {
		String celular = objects.getProperty("numero_celular").toString();
		return celular;
	}
}
