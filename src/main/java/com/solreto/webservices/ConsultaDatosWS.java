/*
 * Fetches the services assigned to a device with the consulta_asignacion_servicio SOAP call and
 * turns the response into Datos_Servicios records. getDatosServicios runs the query, then returns
 * the datosServicios field, which the query replaces only on a non-fault response. resultado
 * records the outcome for getResultado. Network failures retry recursively through the contingency
 * URL while the per-instance intentos counter allows; other failures store the exception message.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.actividad.UrlWS;
import com.solreto.dto.Datos_Servicios;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConsultaDatosWS 
{
	/**
	 * Starts empty and keeps its previous contents when a query fails or returns a fault, so
	 * callers may see records from an earlier call.
	 */
	List<Datos_Servicios> datosServicios = new ArrayList<Datos_Servicios>();
	/**
	 * Null after a fault response, the success text after parsing, or an exception message after a
	 * failure.
	 */
	private String resultado;
	private int intentos = 0;
    String conexion = Constantes.direccionWS;
	
	public List<Datos_Servicios> getDatosServicios(String imei, String numero_celular, String imsi, String versionApp, String versionSO)
	{
		// The status string returned by the query is dropped here; read it through getResultado.
		getConsultaServicios(imei, numero_celular, imsi, versionApp, versionSO);
		return datosServicios;
	}
		
	public void setDatosServicios(List<Datos_Servicios> datosServicios) 
	{
		this.datosServicios = datosServicios;
	}

	public String getResultado() 
	{
		return resultado;
	}

	public String getConsultaServicios(String imei, String numeroCelular, String dato2, String dato3, String dato4)
	{
		UrlWS url = new UrlWS();	
			
		try
		{	intentos++;
			conexion = url.getUrlAsistencia();
						
			// Cleared first so a fault response leaves it null instead of the previous call's
			// result.
			resultado = null;
			SoapObject request = new SoapObject("http://servicios.example/ServiciosWS/", "consulta_asignacion_servicio");
						
			request.addProperty("numero_imei", imei);
			request.addProperty("numero_celular", numeroCelular);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);				
			envelope.setOutputSoapObject(request);
			
			// Fixed 20-second timeout, unlike the Constantes.TiempoHttp used by the other calls.
			HttpTransportSE transporte = new HttpTransportSE(conexion,20000);
			transporte.debug = true;
			transporte.call("http://servicios.example/ServiciosWS/consulta_asignacion_servicio", envelope);
			
			Object objeto = envelope.bodyIn;
			
			// A fault body is only detected; neither the list nor resultado changes.
			if (objeto instanceof SoapFault) 
			{
				SoapFault response = (SoapFault) envelope.bodyIn;						
				String faultstring = response.faultstring;	
			}
			else
			{
				SoapObject response = (SoapObject) envelope.bodyIn;
					
				datosServicios = getDatoServicioSoap(response);
				resultado = "Transaccion: Consulta realizada con exito exito";						
			}	

		}
		catch(UnknownHostException e)
		{
			// Retry through the contingency URL while intentos ≤ topeIntentos; the retry's
			// resultado is the one returned.
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaServicios(imei, numeroCelular, dato2, dato3, dato4);
			}
			
			// Reached only after the retries are exhausted.
			resultado = e.getMessage();
		}
		catch (ConnectException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaServicios(imei, numeroCelular, dato2, dato3, dato4);
			}
			
			resultado = e.getMessage();
		}
		catch (EOFException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaServicios(imei, numeroCelular, dato2, dato3, dato4);
			}
			
			resultado = e.getMessage();
		}
		catch (SocketTimeoutException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaServicios(imei, numeroCelular, dato2, dato3, dato4);
			}
			
			resultado = e.getMessage();
		}
		catch (SocketException e) 
		{
			if(intentos <= Constantes.topeIntentos)
			{
				url.setUrlContingencia();					
				return getConsultaServicios(imei, numeroCelular, dato2, dato3, dato4);
			}
			
			resultado = e.getMessage();
		}
		catch (Exception e) 
		{
			resultado = e.getMessage();
		}
		return resultado;
	}
	
	public List<Datos_Servicios> getDatoServicioSoap(SoapObject objects)
	{
		List<Datos_Servicios> listDatosServicios = new ArrayList<Datos_Servicios>();
		
		// Expects two levels: each top-level property that is a SoapObject holds record objects,
		// and top-level properties of any other type are skipped.
		int numero = objects.getPropertyCount();
		// A new instance is created for each record.
		Datos_Servicios elemento;
		for (int i = 0; i < numero; i++)
		{
		  Object object = objects.getProperty(i);
		  if (object instanceof SoapObject)
		  {
			  SoapObject objC = (SoapObject) object;
			  int tamCabeza = objC.getPropertyCount();	
			  for (int j = 0; j < tamCabeza; j++)
			  {
				 // This cast sits outside the inner try, so a child that is not a SoapObject ends
				 // the whole parse with an exception, which getConsultaServicios stores in
				 // resultado.
				 SoapObject objD = (SoapObject)objC.getProperty(j);
				 try 
				 {
					 elemento = new Datos_Servicios();
					 elemento.setNumero_celular(objD.getProperty("numero_celular").toString());
					 // codigo_tarea must parse as a long. A missing required property or a bad
					 // number drops only that record, after logging.
					 elemento.setCodigo_tarea(Long.valueOf(objD.getProperty("codigo_tarea").toString()));
					 elemento.setEstado_tarea(objD.getProperty("estado_tarea").toString());
					 elemento.setMensaje_tarea(objD.getProperty("mensaje_tarea").toString());
					 elemento.setNumero_autorizacion(objD.getProperty("numero_autorizacion").toString());
					 elemento.setRespuesta_app(objD.getProperty("respuesta_app").toString());
					 elemento.setId_registro(objD.getProperty("id_registro").toString());
					 // tiempo_respuesta and placa are optional and left unset when absent.
					 if(objD.hasProperty("tiempo_respuesta"))
					 {
						 elemento.setTiempo_respuesta(Float.parseFloat(objD.getProperty("tiempo_respuesta").toString()));
					 }
					 if(objD.hasProperty("placa"))
					{
						elemento.setPlaca(objD.getProperty("placa").toString());
					}
					 listDatosServicios.add(elemento);
				 }
				 catch (Exception ex)
				 {
					 System.out.println("ERROR getDatoServicioSoap"+ex.getMessage());
				 }
		   	}
		   
		 }
		}
		
		return listDatosServicios;
	}
	
}
