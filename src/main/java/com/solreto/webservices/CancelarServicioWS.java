/*
 * Reports a cancellation through the Cancelar_servicio SOAP call. It takes the phone number, task
 * code, authorization number and record id from a Datos_Servicios and adds the app's answer, GPS
 * coordinates and imei. It always posts to Constantes.direccionWS, with no contingency retry.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.dto.Datos_Servicios;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CancelarServicioWS 
{
	List<Datos_Servicios> datosServicios = new ArrayList<Datos_Servicios>();
	
	public String setRespuestaEventoServicio(Datos_Servicios datosServicio, String respuesta,String _latitud,String _longitud,String imei){
		SoapObject mensaje = new SoapObject("http://servicios.example/ServiciosWS/", "Cancelar_servicio");
		String resultado = "0";
		
		String celular = datosServicio.getNumero_celular();		
		// codigo_tarea is a long and is sent as its decimal string.
		String codTarea = Long.toString(datosServicio.getCodigo_tarea());
		String noAutoriza = datosServicio.getNumero_autorizacion();
		String idRegistro = datosServicio.getId_registro();
		
		mensaje.addProperty("numero_imei", imei);
		mensaje.addProperty("numero_celular", celular);
		mensaje.addProperty("codigo_tarea", codTarea);
		mensaje.addProperty("numero_autorizacion", noAutoriza);
		mensaje.addProperty("respuesta_app", respuesta);
		mensaje.addProperty("id_registro", idRegistro);
		mensaje.addProperty("gps_Latitud", _latitud);
		mensaje.addProperty("gps_Longitud", _longitud);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.bodyOut = mensaje;
		envelope.dotNet = false;
		envelope.encodingStyle = SoapSerializationEnvelope.XSD;
		try {
			String wsdl = Constantes.direccionWS;
			HttpTransportSE httpTransporte = new HttpTransportSE(wsdl,Constantes.TiempoHttp);
			httpTransporte.debug = true;
			httpTransporte.call("http://servicios.example/ServiciosWS/Cancelar_servicio", envelope);
			SoapObject respuestaSoap = (SoapObject) envelope.bodyIn;
			// The whole response object's toString is returned, not a single property, so callers
			// get every property in one string.
			resultado = respuestaSoap.toString();
		} catch (Exception e) {
			System.out.println("PASO POR ERROR CancelarServicioWS "+e.getMessage());
			// On failure the exception message becomes the result and may be null.
			resultado = e.getMessage();
		}				
		
		return resultado;
	}
	
	/**
	 * Walks the list to its end and returns the last element, or null for an empty list.
	 */
	public Datos_Servicios getDatosServiciosList(List<Datos_Servicios> datosServicios){
		Datos_Servicios datoServicios=null;
		
		Iterator<Datos_Servicios> ite = datosServicios.iterator();
		while(ite.hasNext())
		{
			datoServicios = ite.next();
		}
		
		return datoServicios;  
	}
		
}
