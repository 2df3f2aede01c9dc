/*
 * Sends the phone's position on a fixed-rate timer. onStartCommand stores the imei and celular
 * extras and starts one Timer. Its mainTask takes the last known GPS fix, else the network one,
 * reverse-geocodes it and hands every field as a string to AsincReporteGPS. onDestroy cancels that
 * timer.
 */
package com.solreto.actividad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.solreto.asincrono.AsincReporteGPS;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that, every Constantes.tiempoActualizaGPS, sends the phone's last known
 * position (GPS, else network) to Registra_Coordenadas_GPS2 through AsincReporteGPS.
 */
public class ReporteGPS extends Service {

	private Timer timer;
	/**
	 * Empty until a start intent arrives; a sticky restart with a null intent keeps the previous
	 * values.
	 */
	private String imei = "";
	private String celular = "";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			imei = intent.getStringExtra("imei");
			celular = intent.getStringExtra("celular");
		}
		// Later start commands only refresh imei and celular, because the null check keeps a
		// single timer; the zero delay runs the first report at once.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new mainTask(), 0, Constantes.tiempoActualizaGPS);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private class mainTask extends TimerTask {
		public void run() {
			try {
				LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc == null) {
					loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (loc != null) {
					String direccion = "", ciudad = "", departamento = "", barrio = "";
					// A geocoder failure only leaves the four place fields empty; the position is
					// still sent.
					try {
						List<Address> direcciones = new Geocoder(getApplicationContext(), new Locale("es", "ES"))
								.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
						if (direcciones != null && !direcciones.isEmpty()) {
							Address lugar = direcciones.get(0);
							direccion = texto(lugar.getAddressLine(0));
							ciudad = texto(lugar.getLocality());
							departamento = texto(lugar.getAdminArea());
							barrio = texto(lugar.getSubLocality());
						}
					} catch (Exception e) {
						Log.e("gps", "geocoder");
					}
					// Longitude is passed before latitude, then accuracy, so a fix at 4.6482,
					// -74.061 with accuracy 12 goes out as "-74.061", "4.6482", "12.0".
					new AsincReporteGPS().execute(imei, celular, String.valueOf(loc.getLongitude()),
							String.valueOf(loc.getLatitude()), String.valueOf(loc.getAccuracy()),
							direccion, ciudad, departamento, barrio);
				}
			} catch (Exception e) {
				Log.e("gps", "reporte");
			}
		}
	}

	private static String texto(String valor) {
		return valor == null ? "" : valor;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
