package com.solreto.asincrono;

import android.os.AsyncTask;

import com.solreto.webservices.RegistraCoordenadasGPSWS;

/**
 * Sends one GPS report. It takes nine string parameters in a fixed order: IMEI, phone number,
 * longitude, latitude, precision, address, city, department and neighbourhood.
 */
public class AsincReporteGPS extends AsyncTask<String, Void, Object
		
	> {

	@Override
	protected String doInBackground(String... params) {
		
		
		// Fewer than nine parameters cause an index error on the background thread.
		String numeroImei = params[0];
		String numeroCelular = params[1]; 
		String longitud = params[2];
		String latitud = params[3];
		String gpsPrecision = params[4];
		String direccion = params[5];
		String ciudad = params[6];
		String departamento = params[7];
		String barrio = params[8];
		
		
		
		RegistraCoordenadasGPSWS wsCoordenas = new RegistraCoordenadasGPSWS();
		String msn = wsCoordenas.setRegistroCoordenadasGPS(numeroImei,
				numeroCelular, longitud, latitud,
				gpsPrecision, direccion, ciudad, departamento, barrio);
		return msn;
	}

}
