/*
 * Fetches the day's service list for an IMEI and phone number from a SOAP service and turns each
 * complex item of the response into a Servicios_diarios holding its label and task message.
 * getServiciosDiarios runs the request, which stores the parsed list in the datosServicios field,
 * and then returns that field. On failure the field keeps its previous contents, which start as an
 * empty list. The request method itself returns a status text or the exception message.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.dto.Servicios_diarios;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ListaServiciosDiariosWS {
	
	/**
	 * Written by the request method and read by getServiciosDiarios; it is replaced as a whole on
	 * success, never appended to.
	 */
	List<Servicios_diarios> datosServicios = new ArrayList<Servicios_diarios>();

	public List<Servicios_diarios> getServiciosDiarios(String numeroImei, String numeroCelular) {
		// The status text returned here is not used; only the field is read back.
		getConsultaServiciosWS(numeroImei,numeroCelular);//llama servicio que hace la consulta
		return datosServicios;
	}

	public void setDatosServicios(List<Servicios_diarios> datosServicios) {
		this.datosServicios = datosServicios;
	}
	
	//metodo que ejecuta el consumo del ws de lista de servicios diarios
		
		public String getConsultaServiciosWS(String numeroImei, String numeroCelular) {

			String respuesta = null;
			// The fixed Constantes.direccionWS address is used, with no contingency address and no
			// retry.
			String conexion = Constantes.direccionWS;
			final String NAMESPACE = "http://siab.org/ServiciosWS/";
			final String METHOD_NAME = "lista_servicios_diarios";  //Nombre del método del WS           
	        final String SOAP_ACTION = "http://siab.org/ServiciosWS/lista_servicios_diarios"; 
			
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); //SoapObject que envía y obtiene los resultados según el webservice  

			request.addProperty("numero_imei", numeroImei);
			request.addProperty("numero_celular", numeroCelular);


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = request;
			// These envelope settings control how ksoap2 serializes the request body.
			envelope.dotNet = false;
	        envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

			try {


		HttpTransportSE transporte = new HttpTransportSE(conexion, Constantes.TiempoHttp);

		// With debug on, ksoap2 keeps the raw request and response text on the transport.
		transporte.debug = true;
				transporte.call(SOAP_ACTION, envelope);


				SoapObject response = (SoapObject) envelope.bodyIn;
				
				datosServicios = getListaServiciosSoap(response);
				
				respuesta = "Transaccion: Consulta realizada con exito exito";

			} catch (Exception e) {
				// Any failure, including a body that is not a SoapObject, returns only the message
				// and leaves datosServicios unchanged.
				respuesta = e.getMessage();
			}
			return respuesta;
		}//fin del metodo getConsultaServiciosWS
		
		//metodo que transforma list SOAP Object en una lista java
		public List<Servicios_diarios> getListaServiciosSoap(SoapObject info) {
			List<Servicios_diarios> lista = new ArrayList<Servicios_diarios>();
			// Only complex (SoapObject) properties become entries; plain values are skipped, so a
			// response with none gives an empty list.
			for (int i = 0; i < info.getPropertyCount(); i++) {
				Object property = info.getProperty(i);

				if (property instanceof SoapObject) {
					Servicios_diarios listaServDiarios = new Servicios_diarios();
					
					SoapObject cs = (SoapObject) property;
					
					// Each item must carry Etiqueta_Servicio and Mensaje_Tarea; if either is
					// missing, the exception aborts the whole parse and the caller returns its
					// message.
					String etiquetaServicio = cs.getProperty("Etiqueta_Servicio").toString();
					String mensajeTarea = cs.getProperty("Mensaje_Tarea").toString();

					listaServDiarios.setEtiquetaServicio(etiquetaServicio);
					listaServDiarios.setMensajeTarea(mensajeTarea);

					lista.add(listaServDiarios);
				}
			}
			return lista;
		}

}
