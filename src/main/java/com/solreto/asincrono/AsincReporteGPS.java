package com.solreto.asincrono;

import android.os.AsyncTask;

import com.solreto.webservices.RegistraCoordenadasGPSWS;

/**
 * Sends one GPS report. It takes nine string parameters in a fixed order: temperature, battery,
 * network, GPS, dual SIM and retry errors, then vehicle id, longitude and latitude.
 */
public class AsincReporteGPS extends AsyncTask<String, Void, Object
		
	> {

	@Override
	protected String doInBackground(String... params) {
		
		
		// Fewer than nine parameters cause an index error on the background thread.
		String errTemp = params[0];
		String errPila = params[1]; 
		String errRed = params[2];
		String errGPS = params[3];
		String errDobleSim = params[4];
		String errReint = params[5];
		String idVehiculo = params[6];
		String lon = params[7];
		String lat = params[8];
		
		
		
		RegistraCoordenadasGPSWS wsCoordenas = new RegistraCoordenadasGPSWS();
		String msn = wsCoordenas.setRegistroCoordenadasGPS(errTemp,
				errPila, errRed, errGPS,
				errDobleSim, errReint, idVehiculo, lon, lat);
		return msn;
	}

}
