/*
 * A sticky foreground service polls a web service on a timer, keeps the latest list of service
 * records in a static field, and alerts the user when the confirm-service record is in task state
 * "N". onCreate loads the device id and phone number and starts the timer, text-to-speech,
 * media-button registration and analytics tracker, while onStartCommand puts the service in the
 * foreground and takes the ResultReceiver sent by the caller. Each tick starts a background poll
 * unless one is still running; the poll's result reaches the receiver with code 500 and may raise
 * a notification and a spoken message. The static button receiver reads the same list, so a
 * headset press opens or signals the main activity with code 900. Most errors go out as analytics
 * events.
 */
package com.solreto.actividad;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solreto.Servicios.R;
import com.solreto.dto.Datos_Servicios;
import com.solreto.utilidades.Util;
import com.solreto.webservices.ConsultaDatosWS;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ConsultaActividad extends Service {
	/**
	 * Shared between the service and the static button receiver; null until the first poll
	 * returns, and written from the background thread.
	 */
	static List<Datos_Servicios> datosServicio;
	/**
	 * Static so the button receiver can reach it; every send checks for null. Codes seen here: 100
	 * when a timer task is built, 500 after each poll, 900 on a button press, 200 on destroy.
	 */
	public static ResultReceiver resultReceiver;

	/**
	 * One timer for the class, so a restarted service schedules on the fresh timer that onDestroy
	 * leaves behind.
	 */
	private static Timer timer = new Timer();
	private String celular = "";
	private String gpsLatitud = "0.0",
			gpsLongitud = "0.0",
			gpsPrecision = "0.0";
	private String numeroIMEICodificado;
	private String imei;
	private Util u = new Util();
	/**
	 * Last authorization number that raised a notification; the date sent to the activity changes
	 * only when this does.
	 */
	private String autorizacion = "0";
	/**
	 * Keeps ticks from overlapping: set when the poll starts, cleared in onPostExecute on both the
	 * success and the error path.
	 */
	private boolean consultando = false;
	private TextToSpeech textVoz;
	private Date date;
	private ComponentName mReceiverComponent;
	private AudioManager mAudioManager;
	private Tracker tc;

	public static class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {
		public MediaButtonIntentReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
					KeyEvent keyEvent = intent
							.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

					// Only the down event acts, so one press gives one action rather than one for
					// down and one for up.
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						if (datosServicio != null) {
							GestionEventos gestion = new GestionEventos();
							Datos_Servicios evento = gestion.ConfirmaServicio(datosServicio);
							if (evento != null) {
								if (evento.getEstado_tarea().equals("N")) {
									// When the main activity is already on top it only gets code
									// 900; otherwise it is started first and then signalled.
									if (isForegroundStatic("com.solreto.actividad.ActividadPrincipal", context)) {
										if (resultReceiver != null) {
											Bundle bundle = new Bundle();
											bundle.putSerializable("servicio", (Serializable) datosServicio);
											resultReceiver.send(900, bundle);
										}

									} else {
										//abrir activity
										Intent intentActividad = new Intent(context.getApplicationContext(), ActividadPrincipal.class);
										intentActividad.addFlags(
												Intent.FLAG_ACTIVITY_NEW_TASK |
														Intent.FLAG_ACTIVITY_CLEAR_TOP);
										context.startActivity(intentActividad);

										if (resultReceiver != null) {
											Bundle bundle = new Bundle();
											bundle.putSerializable("servicio", (Serializable) datosServicio);
											resultReceiver.send(900, bundle);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * The system may restart a sticky service with a null intent, so the extras are read only when
	 * present and the values from onCreate stay otherwise. imei ends up holding the encoded id,
	 * which is what the poll sends.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		iniciarForeground();
		if (intent != null) {
			imei = intent.getStringExtra("imei");
			numeroIMEICodificado = intent.getStringExtra("numeroIMEICodificado");
			imei = numeroIMEICodificado;
			resultReceiver = intent.getParcelableExtra("receiver");
		}
		return START_STICKY;
	}

	public void onCreate() {
		super.onCreate();
		try {
			// The id and phone number are loaded before startService because the first tick runs
			// at once and reads them. The tracker starts last, so an error in an earlier step
			// reaches enviarEvento while tc is still null and is not sent.
			consultarIMEICelular();
			consultarNumeroCelular();
			startService();
			iniciarTexto();
			startButtons();
			startTracker();

		} catch (Exception e) {
			enviarEvento("Error", "Consulta_onCreate", e.getMessage());
		}
	}

	private void startTracker() {
		final APPasignacionServiciosVFApp application = ((APPasignacionServiciosVFApp) getApplication());
		tc = application.getTracker(APPasignacionServiciosVFApp.TrackerName.GLOBAL_TRACKER);
	}

	private void iniciarTexto() {
		final Locale spanish = new Locale("es", "ES");
		textVoz = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// Initialization is asynchronous; the Spanish locale is applied only if the engine
				// did not report an error.
				if (status != TextToSpeech.ERROR) {
					textVoz.setLanguage(spanish);
				}
			}
		});
	}

	public String getNumeroIMEICodificado() {
		return numeroIMEICodificado;
	}

	public void setNumeroIMEICodificado(String numeroIMEICodificado) {
		this.numeroIMEICodificado = numeroIMEICodificado;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * The preference holds the encoded id; when it is empty the id is read from telephony and
	 * base64-encoded, so imei always carries the encoded form. The new value is not written back
	 * here, so this repeats on the next create.
	 */
	private void consultarIMEICelular() {
		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(this);
		imei = manager.getString("numeroIMEICodificado", "");
		try {
			TelephonyManager telefonoManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (imei.equals("")) {
				imei = u.getIDIMEI(telefonoManager);
				numeroIMEICodificado = Util.base64Encode(imei);
				imei = numeroIMEICodificado;
			}
		} catch (Exception eee) {
			enviarEvento("Error", "Consulta_IMEI", eee.getMessage());
		}
	}

	private void consultarNumeroCelular() {
		try {
			SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(this);
			celular = manager.getString("celular", "");
		} catch (Exception eee) {
			enviarEvento("Error", "Consulta_Celular", eee.getMessage());
		}

	}

	private void startService() {
		// The first run has no delay, and later runs start every 30 s from the first run's start.
		timer.scheduleAtFixedRate(new mainTask(), 0, Constantes.TiempoEjecionProcesoWScorto);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The timer is stopped first so no new poll starts while the receiver, button
			// registration and speech engine are being released.
			timer.cancel();
			// a cancelled timer cannot be scheduled again when the service restarts
			timer = new Timer();

			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putString("end", "Timer Stopped....");
				resultReceiver.send(200, bundle);
			}

			// Non-null only when startButtons got far enough to build the component.
			if (mReceiverComponent != null)
				mAudioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);

			if (textVoz != null) {
				textVoz.stop();
				textVoz.shutdown();
			}
		} catch (Exception e) {
			enviarEvento("Error", "Consulta_destroy", e.getMessage());
		}
	}

	private class mainTask extends TimerTask {
		/**
		 * Runs when the task is scheduled from onCreate, before onStartCommand sets a receiver, so
		 * code 100 is sent only if a receiver is left from an earlier instance.
		 */
		public mainTask() {
			Bundle bundle = new Bundle();
			bundle.putString("start", "Timer Started....");
			if (resultReceiver != null) {
				resultReceiver.send(100, bundle);
			}
		}

		public void run() {
			// A tick that finds a poll still running is skipped rather than queued.
			if (!consultando) {
				new BackgroundConsultaServicios().execute(imei, celular, gpsLongitud, gpsLatitud, gpsPrecision);
			}
		}
	}

	private class BackgroundConsultaServicios extends AsyncTask<String, Void, Object> {
		@Override
		protected String doInBackground(String... params) {
			consultando = true;
			try {
				ConsultaDatosWS datos = new ConsultaDatosWS();
				// celular , datos GPS
				datosServicio = datos.getDatosServicios(imei, celular, gpsLongitud, gpsLatitud, gpsPrecision);
				return datos.getResultado();
			} catch (Exception rde) {
				enviarEvento("Error", "Consulta_doinbackground", rde.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// The fallback text is sent when either the result or the list is null, e.g. after
				// the web call threw.
				String salida = "no funciono";
				if (result != null && datosServicio != null) {
					salida = (String) result;
				}
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("resultado", salida);
					bundle.putSerializable("servicio", (Serializable) datosServicio);
					resultReceiver.send(500, bundle);
				}

				// True only when the confirm-service record exists and its state is "N".
				Boolean hayServicio = false;
				if (datosServicio != null) {
					GestionEventos gestion = new GestionEventos();
					Datos_Servicios evento = gestion.ConfirmaServicio(datosServicio);
					if (evento != null) {
						if (evento.getEstado_tarea().equals("N")) {
							hayServicio = true;
						}
					}
				}

				if (hayServicio) {
					//generar notificacion
					generarNotificacion();
				}
				consultando = false;
			} catch (Exception ex) {
				consultando = false;
				enviarEvento("Error", "Consulta_onpost", ex.getMessage());
			}
		}
	}

	private void generarNotificacion() {
		//abrir activity
		Intent intentActividad = new Intent(this, ActividadPrincipal.class);
		intentActividad.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Uri soundUri2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (datosServicio != null) {
			intentActividad.putExtra("notificacion", true);
			intentActividad.putExtra("celular", celular);
			intentActividad.putExtra("notificacionServicio", (Serializable) datosServicio);
			String autorizacionNueva = "00";
			try {
				// An empty list throws, caught below, leaving "00". Example: the first
				// notification compares "0" with "00", they differ, so date is set; later polls
				// with the same number keep that first date.
				autorizacionNueva = datosServicio.get(0).getNumero_autorizacion();
			} catch (Exception e) {

			}
			if (!autorizacion.equals(autorizacionNueva)) {
				date = new Date();
				autorizacion = autorizacionNueva;
			}
			intentActividad.putExtra("date", date);
		}

		//crear notificacion
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentActividad, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification noti = new Notification.Builder(this)
				.setContentTitle("Asignacion servicio")
				.setContentText("Tienes algunos minutos para rechazar o cancelar")
				.setSmallIcon(R.drawable.logoasistencia)
				.setContentIntent(contentIntent)
				.setSound(soundUri2)
				.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
				.setAutoCancel(true).build();
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 500 replaces the previous alert instead of stacking a new one on each poll.
		notificationManager.notify(500, noti);


		if (textVoz != null) {
			textVoz.speak("Se le ha asignado un servicio, por favor acéptelo", TextToSpeech.QUEUE_FLUSH, null);
		} else {
			// With no engine this alert stays silent; the engine is created so a later alert can
			// speak.
			iniciarTexto();
		}
	}

	private void startButtons() {
		try {
			mAudioManager = (AudioManager) getSystemService(ConsultaActividad.AUDIO_SERVICE);
			mReceiverComponent = new ComponentName(this, MediaButtonIntentReceiver.class);
			// The component points at the static receiver class, which runs without a reference to
			// this service and reads only static fields.
			mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);

		} catch (Exception ex) {
			Log.e("blue", String.valueOf(ex.getMessage()));
			enviarEvento("Error", "Consulta_startbutton", ex.getMessage());
		}
	}

	private void iniciarForeground() {
		Intent intentActividad = new Intent(this, ActividadPrincipal.class);
		intentActividad.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentActividad, 0);

		Notification notification = new Notification.Builder(this)
				.setContentTitle("APPSISTENCIA")
				.setContentText("Reportando")
				.setSmallIcon(R.drawable.ic_launcher1)
				.setContentIntent(pIntent)
				.setAutoCancel(true).build();

		// The ongoing notification uses id 1337, apart from the 500 used for service alerts.
		startForeground(1337, notification);
	}

	/**
	 * Compares the full class name of the top activity in the most recent task with the argument;
	 * the parameter holds a class name, not a package.
	 */
	public static boolean isForegroundStatic(String myPackage, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
		if (componentInfo.getClassName().equals(myPackage))
			return true;
		return false;
	}

	/**
	 * Does nothing until startTracker has set tc, and a failure while sending is only printed.
	 */
	private void enviarEvento(String categ, String acc, String lab) {
		try {
			if (tc != null) {
				tc.send(new HitBuilders.EventBuilder()
						.setCategory(categ)
						.setAction(acc)
						.setLabel(lab)
						.build());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
