/*
 * Looks up what the server holds for an IMEI through consultar_imei_celular and copies
 * numero_celular, clave_seguridad and terminos_ley from the response into a
 * respuestaImeiCelularDTO. Network failures (unknown host, refused connection, end of stream,
 * timeout, other socket errors) switch UrlWS to its contingency address. The result is then
 * replaced by a recursive retry while intentos is within Constantes.topeIntentos. When retries run
 * out, or for any other error, the returned DTO holds whatever was filled before the failure,
 * possibly nothing.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.actividad.UrlWS;
import com.solreto.dto.respuestaImeiCelularDTO;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class consultarImeiCelularWS {

	/**
	 * Per-instance attempt counter; it only grows, so all calls on one instance share the retry
	 * budget.
	 */
	private int intentos = 0;

	String conexion = Constantes.direccionWS;

	public respuestaImeiCelularDTO getConsultarImeiCelular(String numeroImei) {
		UrlWS url = new UrlWS();
		// Created up front so every path returns a non-null object, even when no field was set.
		respuestaImeiCelularDTO respImeiCel = new respuestaImeiCelularDTO();

		// Resolved outside the try, so a failure here is neither caught nor retried.
		conexion = url.getUrlAsistencia();

		try {
			intentos = intentos + 1;
			System.out.println("PASO X100");
			String nameSpace = "http://siab.org/ServiciosWS/";
			String methodName = "consultar_imei_celular";
			SoapObject request = new SoapObject(nameSpace, methodName);

			System.out.println("PASO X200");
			request.addProperty("numero_imei", numeroImei);

			System.out.println("PASO ********* numeroImei " + numeroImei);

			SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			sobre.setOutputSoapObject(request);

			System.out.println("PASO X500");
			HttpTransportSE transporte = new HttpTransportSE(conexion, Constantes.TiempoHttp);
			System.out.println("PASO X600");
			transporte.call("http://siab.org/ServiciosWS/consultar_imei_celular", sobre);
			System.out.println("PASO X700");

			SoapObject response1 = (SoapObject) sobre.bodyIn;
			System.out.println("PASO X800");
			
			// Fields are set one after another; if a later property is missing, the earlier ones
			// stay set in the returned DTO.
			respImeiCel.setNumeroCelular(response1.getProperty("numero_celular").toString());
			System.out.println("PASO X1000 " + response1.getProperty("numero_celular").toString());

			respImeiCel.setClaveSeguridad(response1.getProperty("clave_seguridad").toString());
			System.out.println("PASO X1100");

			respImeiCel.setTerminosLey(response1.getProperty("terminos_ley").toString());
			System.out.println("PASO X1200 " + response1.getProperty("terminos_ley").toString());

		} catch (UnknownHostException e) {
			System.out.println("OJOOOOOO  UnknownHostException " + e.getMessage());
			if (intentos <= Constantes.topeIntentos) {
				url.setUrlContingencia();
				// The retry's DTO replaces this one entirely.
				respImeiCel = getConsultarImeiCelular(numeroImei);
			}
		}
		catch (ConnectException e) {
			System.out.println("OJOOOOOO  ConnectException " + e.getMessage());
			if (intentos <= Constantes.topeIntentos) {
				url.setUrlContingencia();
				respImeiCel = getConsultarImeiCelular(numeroImei);
			}
		}
		catch (EOFException e) {
			System.out.println("OJOOOOOO  EOFException " + e.getMessage());
			if (intentos <= Constantes.topeIntentos) {
				url.setUrlContingencia();
				respImeiCel = getConsultarImeiCelular(numeroImei);
			}
		}

		catch (SocketTimeoutException e) {
			System.out.println("OJOOOOOO  SocketTimeoutException " + e.getMessage());
			if (intentos <= Constantes.topeIntentos) {
				url.setUrlContingencia();
				respImeiCel = getConsultarImeiCelular(numeroImei);
			}
		}// fin de catch
		catch (SocketException e) {
			System.out.println("OJOOOOOO  SocketException " + e.getMessage());
			if (intentos <= Constantes.topeIntentos) {
				url.setUrlContingencia();
				respImeiCel = getConsultarImeiCelular(numeroImei);
			}
		}

		catch (Exception ex) {
			// Other errors are not retried; the DTO is returned as far as it was filled.
			System.out.println("OJOOOOOO  10000 Exception " + ex.getMessage() + " ERROR " + ex.toString());
		}

		return respImeiCel;
	}

}
