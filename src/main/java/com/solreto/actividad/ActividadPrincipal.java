/*
 * Runs the main screen for a technician who takes service assignments. onCreate first gets the
 * device identifier once the phone-state permission is granted and wires the five action buttons.
 * It then either resumes from a notification intent or starts a chain of background tasks: phone
 * lookup, login-state check and GPS-code login, ending in IniciarProceso, which starts the
 * background services. Service data and stage flags live in static fields shared by the button
 * handlers, MyResultReceiver and ComportamientoGeneral. ComportamientoGeneral rebuilds buttons,
 * spoken prompts, the countdown bar and the repeating alarm from datosServicio each time new data
 * arrives. Event submissions go through BackgroundRespuestaServicio, which reads the codigoEvento
 * set by the clicked button, and activity lists come back over SOAP into Respuesta.
 */
package com.solreto.actividad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.com.zalrerio.library.MapActivity;
import co.com.zalrerio.library.web.WebViewInterface;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solreto.Servicios.R;
import com.solreto.asincrono.IWSRespuestaSoap;
import com.solreto.asincrono.WSConsultaSoap;
import com.solreto.bd.ActividadesServicioDataSource;
import com.solreto.bd.ImagenesDataSource;
import com.solreto.dto.ActividadesServicio;
import com.solreto.dto.Datos_GPS;
import com.solreto.dto.Datos_Servicios;
import com.solreto.dto.LlamadoSoap;
import com.solreto.dto.Servicios_diarios;
import com.solreto.dto.respuestaImeiCelularDTO;
import com.solreto.utilidades.Util;
import com.solreto.webservices.AutenticarWS;
import com.solreto.webservices.ConsultaCoordenadasRiesgoWS;
import com.solreto.webservices.ConsultaLogeoWS;
import com.solreto.webservices.ListaServiciosDiariosWS;
import com.solreto.webservices.RegistraIMEICelularWS;
import com.solreto.webservices.RespuestaEventosWS;
import com.solreto.webservices.TerminosLeyImeiCelularWS;
import com.solreto.webservices.consultarImeiCelularWS;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own SOAP reply handler: buscarActividadesServicio hands this instance to
 * WSConsultaSoap, and Respuesta and Error are the IWSRespuestaSoap methods that take the outcome.
 */
public class ActividadPrincipal extends AppCompatActivity  implements IWSRespuestaSoap {

	/**
	 * Set true in onStart and false in onStop. onCreate uses it to choose whether a notification
	 * intent reloads the service data from its extras (screen not visible) or only refreshes from
	 * preferences (screen already visible).
	 */
	static boolean active;

	public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;

	private ProgressBar progressBar;
	private TextView textCounter;
	private ImageView ivRed;
	/**
	 * The static view references here and below outlive a single instance; onCreate reassigns them
	 * every time the layout is inflated, so they point at the newest screen.
	 */
	static TextView tvMensajeServicio;
	TextView tvNumeroAutorizacion;
	TextView tvVersion;
	TextView tvNumeroCelular;
	/**
	 * Used as the context source for most dialogs. The arrived and finish handlers replace it with
	 * the clicked button, so later dialogs take that view's context.
	 */
	static  View v_view;
	static Button btnFoto;
	/**
	 * Request code that onActivityResult matches to register a captured photo.
	 */
	static final int CAMERA_PIC_REQUEST = 1337;
	/**
	 * Target file handed to the camera app. It is written to the saved instance state so it
	 * survives a recreation of this screen while the camera is in front.
	 */
	private File photofile;

	/**
	 * Current service list; element 0 is treated as the active service everywhere. It is replaced
	 * by notification extras or by MyResultReceiver, and onCreate only creates an empty list when
	 * it is still null.
	 */
	static List<Datos_Servicios> datosServicio;
	/**
	 * Filled by BackGraListaServiciosDia just before ListadoServiciosDiarios is started.
	 */
	static List<Servicios_diarios> listaServicio;
	static RespuestaEventosWS respuestaEvento = new RespuestaEventosWS();
	/**
	 * Last known position as text, "0" until mostrarPosicion fills them. They go out with every
	 * event response and become the map origin in BackgroundConsultaCoordenadaRiesgo.
	 */
	static String gpsLatitud = "0";
	static String gpsLongitud = "0";
	static String gpsPrecision = "0";

	/**
	 * Also used as the request code when the location settings screen is opened from
	 * activarGeolocalizacion; onActivityResult has no branch for it.
	 */
	static final int REQ_CODE_SPEECH_INPUT = 100;


	private ImagenesDataSource datasource;

	/**
	 * Stage flags recomputed on every ComportamientoGeneral pass. llegaSitio also gates the
	 * cancel-service menu entry and inactivaBarra.
	 */
	public static boolean confirmaServicio;
	public static boolean llegaSitio;
	public static boolean finalizaServicio;
	/**
	 * Guards against scheduling the repeating alarm twice; only DesactivarAlarma clears it.
	 */
	private static boolean activarAlarma;

	/**
	 * Starts as ten zeros and is replaced from preferences, notification extras or the phone
	 * lookup; it is sent to the background services and to the web calls.
	 */
	private static String numeroCelular="0000000000";

	/**
	 * Base64 form of the device identifier, set in onCreate; this is the form sent to every web
	 * service and service intent.
	 */
	private static String numeroIMEICodificado;

	private String numeroIMEI;

	/**
	 * The authentication key is built from the raw identifier and the decoded security key; see
	 * claveAutenticacionEncriptada.
	 */
	private  String claveAutenticacion;
	
	private  String claveAutenticacionEncriptada;

	private String  claveSeguridadEncriptada;
	private String claveSeguridadDecodificada;


	public static String getNumeroIMEICodificado() {
		return numeroIMEICodificado;
	}

	/**
	 * Starts as the invalid constant and is refreshed from the authorization label in
	 * ComportamientoGeneral. It blocks photos and the map while invalid, prefixes photo file names
	 * and keys the local activity store.
	 */
	private static String numeroAutorizacion=Constantes.numeroAutorizacionInvalida;


	private LocationManager locManager;
	private LocationListener locListener;
	private String respuesta;
    private ActividadesServicioDataSource actividadesDatasource;

    private AlertDialog alertDialogCodigoGps;
    private EditText codigoGPS;
    /**
     * GPS code typed by the technician; an empty string means none is known yet. It is persisted
     * as a preference and sent with login and logout.
     */
    private String sCodigoGPS = "";

	private ProgressDialog progresoDialog;
	/**
	 * Becomes true once an activity reply without error arrives, so ComportamientoGeneral stops
	 * requesting activities again.
	 */
	private boolean consultaActividades = false;

	private WSConsultaSoap tarea;
	private ActividadesServicio actividadesServicio;
	private Tracker t;

	private int mBindFlag;
	private Messenger mServiceMessenger;

	boolean msjAlerta = false;
	SoundManager sound;
	int alarma01;

	Datos_GPS RespuestaGPS = new Datos_GPS();

	private TextToSpeech textVoz;
	/**
	 * Interval in milliseconds for the repeating alarm. It is 30000 by default and switches to
	 * TiempoLlegaSitio or TiempoFinalizaServicio by stage, but it only matters when
	 * ActivarAlarmaNotificacion schedules a new alarm.
	 */
	long tiempoEjecucionAlarma = 30000L;
	private Context context = this;

	GestionEventos eventos = new GestionEventos();

	private Util u = new Util(this);

	static final Integer PHONESTATS = 1;

	String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh instance this field is still null, so it starts as "N". The shared copy in
		// Comportamiento is only seeded when nothing has set it yet, so a value from an earlier
		// pass is kept.
		if (terminosCondicionesLey == null) {
			terminosCondicionesLey = "N";
			if (Comportamiento.terminosCondicionesLey == null) {
				Comportamiento.terminosCondicionesLey = terminosCondicionesLey;
			}
		}

		imei = consultarPermiso(Manifest.permission.READ_PHONE_STATE, PHONESTATS);
		// Without the phone-state permission there is no identifier yet: the screen starts again
		// once it is granted.
		if (imei == null) return;

		t = ((APPasignacionServiciosVFApp) getApplication())
				.getTracker(APPasignacionServiciosVFApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName("MenuPpal");
		t.send(new HitBuilders.AppViewBuilder().build());


		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.logoasistencia);


		datasource = new ImagenesDataSource(this);

		actividadesDatasource = new ActividadesServicioDataSource(this);

		
		// The layout is set only after the permission check passes, so every view lookup below
		// depends on reaching this point.
		setContentView(R.layout.servicioproveedor);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		progressBar.setProgress(0);
		
		textCounter = (TextView) findViewById(R.id.textViewTime);
		
		ivRed = (ImageView) findViewById(R.id.imageViewRed);
		tvNumeroCelular= (TextView) findViewById(R.id.txtNumCelular);


		// Resets the static flag so the countdown bar can start again for this instance.
		activaBarraLLegadaSitio = false;
		
		enciendeGPS();


		Locale spanishActivity = new Locale("es", "ES");

		// The Spanish locale is applied unless initialisation failed, and the greeting is spoken
		// only on SUCCESS; HablarTexto calls made before init completes reach an engine that is
		// not ready yet.
		textVoz = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if(status != TextToSpeech.ERROR){
							textVoz.setLanguage(spanishActivity);
						}
						if (status == TextToSpeech.SUCCESS) {
							textVoz.speak("Iniciando Pantalla", TextToSpeech.QUEUE_FLUSH, null);
						}
					}
				});


		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		

		  System.out.println("***********************************************************************************************");
		  numeroIMEI = imei ;

		  System.out.println("imei "+numeroIMEI);

	    // The security key has not been fetched at this point; BackGetIMEICelular and
	    // BackTerminosLeyIMEICelular recompute the authentication key once the lookup returns it.
	    numeroIMEICodificado= Util.base64Encode(numeroIMEI);
	     
	   claveAutenticacionEncriptada = claveAutenticacionEncriptada();


		sound = new SoundManager(getApplicationContext());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		alarma01 = sound.load(R.raw.alarma01);
		
		tvMensajeServicio = (TextView) findViewById(R.id.txtMensajeServicio);
		tvNumeroAutorizacion = (TextView) findViewById(R.id.txtNumeroAutorizacion);

		// Keeps a list restored from an earlier instance or notification; only a missing list is
		// created empty.
		if (datosServicio == null) {
			datosServicio = new ArrayList<>();
		}
		tvMensajeServicio.setText(R.string.msjEspera);


		btnFinalizaServicio = (Button) findViewById(R.id.btnFinalizaServicio);
		btnLlegoSitio = (Button) findViewById(R.id.btnLlegoSitio);
		btnFoto = (Button) findViewById(R.id.btnFoto);
		btnAceptaServicio = (Button) findViewById(R.id.btnAceptaServicio);
		btnRechazaServicio = (Button) findViewById(R.id.btnRechazaServicio);



		// The buttons are bundled in objBtn because that is what the Comportamiento click handlers
		// receive.
		objBtn.setBtnLlegoSitio(btnLlegoSitio);
		objBtn.setBtnFinalizaServicio(btnFinalizaServicio);
		objBtn.setBtnFoto(btnFoto);
		objBtn.setBtnAceptaServicio(btnAceptaServicio);
		objBtn.setBtnRechazaServicio(btnRechazaServicio);

		tiempoEjecucionAlarma = 30000;
		
		
		v_view = tvMensajeServicio.getRootView();

		// codigoEvento is set before the task starts because BackgroundRespuestaServicio reads it
		// in doInBackground. The "" argument makes the result appear as a dialog rather than be
		// spoken.
		btnAceptaServicio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				codigoEvento = "A";
				Comportamiento.onClickBtnAceptaServicio(v, objBtn, datosServicio);
				new BackgroundRespuestaServicio().execute("");
			}
		});

		btnRechazaServicio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				codigoEvento = "R";
				Comportamiento.onClickBtnRechazaServicio(v, objBtn, datosServicio);
				new BackgroundRespuestaServicio().execute("");
			}
		});
		
		// Arrival: the button is disabled straight away against double taps and re-enabled only
		// when the technician answers NO.
		btnLlegoSitio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				v_view = v;

				codigoEvento = "LL";

				btnLlegoSitio.setEnabled(false);


				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setMessage(getResources().getString(R.string.msjAceptaCancelaTransaccion))
						.setTitle("Advertencia").setCancelable(false)
						.setPositiveButton("SI",
								new DialogInterface.OnClickListener() {
									// Disabling the positive button keeps a second tap from
									// sending the event twice before the dialog closes.
									public void onClick(DialogInterface dialog,
											int id) {
										((AlertDialog) dialog).getButton(
												AlertDialog.BUTTON_POSITIVE).setEnabled(
												false);
										if (u.isOnline()) {

											datosServicio.get(0).getNumero_autorizacion();
											

											Comportamiento.onClickLlegoSitio(
													v_view,
													objBtn, datosServicio);
											// Switches to the finish-stage interval and cancels
											// the running alarm, so the next
											// ActivarAlarmaNotificacion call schedules a fresh
											// alarm with the new interval.
											tiempoEjecucionAlarma = Constantes.TiempoFinalizaServicio;
											DesactivarAlarma();

                                            // The cached activity object, present only after a
                                            // successful Respuesta, is stamped with the current
                                            // service, event and position.
                                            if (actividadesServicio != null) {
                                            actividadesServicio.setDatosServicio(datosServicio);
                                            actividadesServicio.setCodigoEvento(codigoEvento);
                                            actividadesServicio.setGpsLatitud(gpsLatitud);
                                            actividadesServicio.setGpsLongitud(gpsLongitud);
                                            }

                                               new BackgroundRespuestaServicio().execute("");
                                                msjAlerta = true;


										} else {
											// Without a connection nothing is sent and the button
											// stays disabled.
											dialog.cancel();
											u.dialog("No hay conexión a internet, " +
													"no se puede trabajar en el aplicativo, intente mas tarde",
													getResources().getString((R.string.dialogNoLoginPositive)));
										}
									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Answering NO re-enables the button so the event can be
										// tried again.
										msjAlerta = false;
										btnLlegoSitio.setEnabled(true);
										dialog.cancel();
									}
								});
				builder.show();
			}
		});

		// Finish: before confirming, the local store is checked for unfinished activities of this
		// authorization. With none pending the confirmation dialog follows; otherwise
		// preguntaActividadesPendientes offers to complete them. The store is closed before any
		// dialog button is pressed, and neither dialog reads it.
		btnFinalizaServicio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				v_view = v;
				codigoEvento = "F";
				btnFinalizaServicio.setEnabled(false);

				
				actividadesDatasource.open();
				
				if(!actividadesDatasource.existeActividadesServicioPendientes(numeroAutorizacion)) {
					
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						v.getContext());
				builder.setMessage(getResources().getString(R.string.msjAceptaCancelaTransaccion))
						.setTitle("Advertencia").setCancelable(false)
						.setPositiveButton("SI",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										((AlertDialog) dialog).getButton(
												AlertDialog.BUTTON_POSITIVE).setEnabled(
												false);

										if (u.isOnline()) {


											Comportamiento.onClickFinalizaServicio(
													v_view,
													objBtn, datosServicio);
											// Puts the alarm interval back to the default before
											// the current alarm is cancelled.
											tiempoEjecucionAlarma = 30000;
											DesactivarAlarma();


                                               new BackgroundRespuestaServicio().execute("");
                                                msjAlerta = true;

										} else {
											dialog.cancel();
											u.dialog("No hay conexión a internet, " +
													"no se puede trabajar en el aplicativo, intente mas tarde",
													getResources().getString((R.string.dialogNoLoginPositive)));
										}
									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										msjAlerta = false;
										btnFinalizaServicio.setEnabled(true);
										dialog.cancel();
									}
								});
				builder.show();
				
				}else{
				
				preguntaActividadesPendientes();
				}
				
				actividadesDatasource.close();
			}
		});

		btnFoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Photos need a real authorization: "000000" and the invalid constant both stop
				// here.
				if(numeroAutorizacion.equals("000000") || numeroAutorizacion.equals(Constantes.numeroAutorizacionInvalida))
				{
					u.dialog(getString(R.string.principalFotoSinAutorizacion), "Ok");
					return;
				}

				
				// Installing a fresh VmPolicy with no detections turns off file-URI exposure
				// checks, which lets the file Uri below be handed to the camera app on newer
				// Android versions.
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());

				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			    // File name example: authorization 1974376 gives 1974376_<current millis>.png in
			    // the public Pictures folder.
			    photofile = new
				File(path,
						numeroAutorizacion + "_" + System.currentTimeMillis() + ".png");
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photofile));
				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				}
		});
		
		
		// A launch from a notification carries "notificacion" = true. When the screen is not
		// visible, the service list and phone come from the extras, and tiempoExtra becomes the
		// milliseconds since the notification's date. For example, a date 90 s ago gives 90000,
		// which the countdown later subtracts. A missing or unreadable date falls into the catch
		// and leaves 0.
		Intent  respuestaIntent = getIntent();
		
		boolean bnd = false;
		
		if(respuestaIntent!=null){
			bnd = respuestaIntent.getBooleanExtra("notificacion", false);
			
			if(bnd){
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					
					if(!active){
					
					datosServicio = (List<Datos_Servicios>) respuestaIntent.getSerializableExtra("notificacionServicio");
					numeroCelular = respuestaIntent.getStringExtra("celular");	
				
					sCodigoGPS = sharedPrefs.getString("codigoGPS", "");
										
					try{
						Date date = (Date) respuestaIntent.getSerializableExtra("date");					
						Date todaysDate = new Date();
						tiempoExtra = todaysDate.getTime()-date.getTime();
					}catch(Exception e){
						tiempoExtra = 0;
					}
	
					System.out.println("proceso notificacion");
					IniciarProcesoNotificacion();
					}
					else{
						// Already visible: nothing is subtracted, and the phone and GPS code come
						// from preferences before the screen state is recomputed.
						tiempoExtra = 0;
						sCodigoGPS = sharedPrefs.getString("codigoGPS", "");
						numeroCelular = sharedPrefs.getString(getString(R.string.principalConCelular), "");
						ComportamientoGeneral();
					}
										
			}
		}
		

		// Terms not accepted yet: the server record is fetched, and BackTerminosLeyIMEICelular
		// opens the terms screen if it still shows no acceptance.
		if(!Comportamiento.terminosCondicionesLey.equals(Constantes.terminosLeyAcepta)){
			new BackTerminosLeyIMEICelular().execute("");
		}
		if (!Comportamiento.terminosCondicionesLey.equals(Constantes.terminosLeyAcepta)) {
			HablarTexto(Constantes.alertTerminosLey);
			if( Comportamiento.terminosCondicionesLey.equals(Constantes.terminosLeyAcepta)){
			}else
			terminosCondicionesLey = Comportamiento.terminosCondicionesLey;
		}

		// Normal launch. The GPS-code dialog is built here but shown later by
		// BackgroundConsultaInicial. Without a saved phone the phone is looked up by identifier
		// first; otherwise the login state is checked directly.
		if(!bnd){
			
			tiempoExtra = 0;
			
			ConfigurarDialogCodigoGPS();

			if (u.isOnline()) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				String conCelular = sharedPrefs.getString(getString(R.string.principalConCelular), "");
				if(conCelular.equals(""))
				{
					new BackGetIMEICelular().execute("");
				}else{
					numeroCelular = conCelular;
					new BackgroundConsultaInicial().execute("");
				}

				// This runs before either task's onPostExecute, which runs later on the main
				// thread and cancels this same dialog.
				progresoDialog = ProgressDialog.show(v_view.getContext(),
						Constantes.msjEspere, Constantes.msjConsultadoCelular, true,
						false);
			}else{
				// Offline at launch the app cannot continue, so only the exit dialog is offered.
				u.dialogSalir(getString(R.string.principalSinInternet), getResources()
						.getString((R.string.dialogNoLoginPositive)));
			}

		}
	}

	/**
	 * Starts ReporteGPS with the encoded identifier and phone; a failure to start only shows a
	 * toast.
	 */
	protected void IniciarServicioGPS() {
		try {
			Intent intent = new Intent(context, ReporteGPS.class);
			intent.putExtra("imei", numeroIMEICodificado);
			intent.putExtra("celular", numeroCelular);
			context.startService(intent);
		} catch (Exception e) {
			u.toast(getString(R.string.principalErrorGps));
		}

	}
	protected void IniciarServicioSubirImagen() {
		try {
			Intent intent = new Intent(context, SubirImagenes.class);
			context.startService(intent);
		} catch (Exception e) {
			u.toast(getString(R.string.principalFalloSubida));
		}
	}

	/**
	 * Returning from the terms screen without acceptance closes this screen. A successful camera
	 * result records the photo path under the authorization with pending status. Every exception
	 * here is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{

			if(requestCode == Constantes.actividadTerminoLey
					&& !Comportamiento.terminosCondicionesLey.equals(Constantes.terminosLeyAcepta))
			{
				finish();
			}

			if (resultCode == RESULT_OK && requestCode == CAMERA_PIC_REQUEST) {

				if (photofile != null) {
					datasource.open();

					datasource.createImagen(numeroAutorizacion,photofile.getPath(),Constantes.imagenesPendientes);

					datasource.close();

				}else{
					u.toast("No se pudo tomar la foto");
				}
			}
		}catch (Exception e){}
	}

	/**
	 * Builds the login GPS-code dialog without showing it. The buttons get null listeners and are
	 * replaced in onShow, because listeners set through the builder always dismiss the dialog.
	 * This way an empty code can keep the dialog open with an error.
	 */
	private void ConfigurarDialogCodigoGPS()
	{
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.modal_codigo_gps, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialogGPSAceptar), null);
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), null);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(promptsView);

		codigoGPS = (EditText) promptsView.findViewById(R.id.editTextCodigoGPS);

		alertDialogCodigoGps = alertDialogBuilder.create();


		alertDialogCodigoGps.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button b = alertDialogCodigoGps.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						codigoGPS.setError("");
						// A non-empty code is saved, terms acceptance is sent if needed, and the
						// login task runs; an empty code only sets the error.
						sCodigoGPS = codigoGPS.getText().toString();
						if (sCodigoGPS.equals("")) {
							codigoGPS.setError(getResources().
									getString((R.string.dialogGPSValidarCodigo)));
						}else {

							try
							{
								u.savePreference(getString(R.string.PrincipalCodigoGPS), sCodigoGPS);
							}catch (Exception e){
								u.toast(getString(R.string.principalErrorGPS));
							}

							registraTerminosLey();

							alertDialogCodigoGps.dismiss();

								new Backgroundlogueo().execute();
						}
					}
				});

				Button c = alertDialogCodigoGps.getButton(AlertDialog.BUTTON_NEGATIVE);
				c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancelling the login code ends the whole process, since nothing can work
						// without a session.
						alertDialogCodigoGps.cancel();
						System.exit(0);
					}
				});
			}
		});


	}

	/**
	 * Sends acceptance only when the shared value differs from what the server last reported and
	 * equals the accept constant. For example, server "N" and the user now accepted sends it;
	 * server already accepted sends nothing.
	 */
	private void registraTerminosLey() {
		if (!Comportamiento.terminosCondicionesLey
				.equals(terminosCondicionesLeyDB)) {
			if (Comportamiento.terminosCondicionesLey
					.equals(Constantes.terminosLeyAcepta)) {
				new BackGrabaTerminosIMEICelular().execute("");

			}
		}
	}

	public static String getNumeroCelular() {
		return numeroCelular;
	}

	/**
	 * Recomputes the screen from datosServicio. All five buttons go to deshabilitarBotones before
	 * the stage checks, and each check receives the buttons and labels it may change. The order
	 * is: active user, no services, confirmation pending, arrival, finish. The last two also set
	 * the alarm interval. Exceptions are swallowed and the returned text is fixed.
	 */
	public String ComportamientoGeneral() {
		try {
			tvNumeroCelular.setText(numeroCelular);
			tiempoEjecucionAlarma = 30000;
			Comportamiento.deshabilitarBotones(btnFinalizaServicio, btnLlegoSitio, btnFoto, btnAceptaServicio, btnRechazaServicio);

			boolean usuarioActivo = eventos.isUsuarioActivo(datosServicio, tvMensajeServicio);

			if (usuarioActivo) {
				sinServicios = Comportamiento.isSinServicios(datosServicio, tvNumeroAutorizacion, tvMensajeServicio);
				// With no service, the countdown is stopped and the address-repeat counter reset,
				// so the next service starts clean; a cancelled service has its message spoken.
				if (sinServicios) {
					if (Comportamiento.getEventoServicio().getCodigo_tarea().equals(Constantes.servicioCancelado)) {
						HablarTexto(Comportamiento.getEventoServicio().getMensaje_tarea());
					}
					tiempoExtra = 0;
					inactivaBarra();
					repetirDir = 0;
				}
			}

			confirmaServicio = false;
			llegaSitio = false;

			if (usuarioActivo && !sinServicios) {
				confirmaServicio = Comportamiento.isConfirmaServicio(datosServicio, btnAceptaServicio, btnRechazaServicio,
						tvNumeroAutorizacion, tvMensajeServicio);
			}

			if (usuarioActivo && !sinServicios) {
				// repetirDir is passed in, and the arrival branch below also starts the countdown
				// once and requests the activity list until one arrives.
				llegaSitio = Comportamiento.isLlegaSitio(datosServicio, btnLlegoSitio, tvNumeroAutorizacion,
						tvMensajeServicio, btnFoto, activaBarraLLegadaSitio, repetirDir);
				if (llegaSitio) {
					try {
						// la direccion del servicio se anuncia por voz como maximo tres veces
						if (repetirDir < 3) {
							String mensajeTarea = datosServicio.get(0).getMensaje_tarea();
							if (!mensajeTarea.equals("")) {
								String direccion = u.getDireccion(mensajeTarea);
								if (!direccion.equals("")) {
									repetirDir++;
									HablarTexto(Constantes.alertaServiucio + direccion);
								}
							}
							if (!consultaActividades) {
								// The authorization is read from the label first because
								// buscarActividadesServicio sends it.
								numeroAutorizacion = tvNumeroAutorizacion.getText().toString();
								buscarActividadesServicio();
							}
						}
						// Runs on every arrival pass, but the static flag inside lets the
						// countdown start only once.
						activaBarraLLegadaSitio();
					} catch (Exception e) {}
					tiempoEjecucionAlarma = Constantes.TiempoLlegaSitio;
				}
			}

			finalizaServicio = false;

			if (usuarioActivo && !sinServicios) {
				finalizaServicio = Comportamiento.isFinalizaServicio(datosServicio, btnFinalizaServicio,
						tvNumeroAutorizacion, tvMensajeServicio, btnFoto);
				if (finalizaServicio) {
					tiempoEjecucionAlarma = Constantes.TiempoFinalizaServicio;
				}
			}

			if (!usuarioActivo) {
				Comportamiento.msg(tvMensajeServicio, tvMensajeServicio.getText().toString());
			}

			// Taken from the label that the stage checks just updated, then used for the alarm
			// decision and for later photo and map checks.
			numeroAutorizacion = tvNumeroAutorizacion.getText().toString();
			ActivarAlarmaNotificacion();
		} catch (Exception e) {}
		return "Comprotamiento";
	}

	/**
	 * Phone registration dialog. An invalid number shows a message and opens the dialog again. A
	 * valid one is sent by BackGrabaIMEICelular behind a progress dialog, together with terms
	 * acceptance. Cancelling leads to the exit dialog.
	 */
	public void setDatosIMAICelular() {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.registro_celular, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);

		EditText userInput = (EditText) promptsView.findViewById(R.id.editTextNumeroCelular);

		alertDialogBuilder.setTitle("Registro de Celular").setCancelable(false)
				.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String celular = userInput.getText().toString();
						if (!Comportamiento.validaCelular(celular)) {
							Comportamiento.msg(promptsView.getRootView(),
									Constantes.msjValidacionCelular + " su Numero de celular es: " + celular);
							setDatosIMAICelular();
						}
						numeroCelular = celular;
						if (Comportamiento.validaCelular(celular)) {
							new BackGrabaIMEICelular().execute("");
							progresoDialog = ProgressDialog.show(v_view.getContext(),
									Constantes.msjEspere, "Grabando... el numero de celular", true, false);
							registraTerminosLey();
						}
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						u.dialogSalir("Debe registrar el numero de celular para continuar", "salir");
					}
				});

		alertDialogBuilder.create().show();
	}

	String getIDIMEI(TelephonyManager telephonyManager) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			System.out.println("si permiso");
			return "";
		}
		System.out.println("no permiso");
		return "0000000000";
	}

	/**
	 * When the permission is missing, it is requested together with both location permissions and
	 * external write under requestCode, and null is returned. The answer arrives in
	 * onRequestPermissionsResult. When granted, read access to storage is requested if needed and
	 * the identifier is returned.
	 */
	private String consultarPermiso(@NonNull String permission, Integer requestCode) {
		System.out.println("pasa -");
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{permission,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, requestCode);

			} else {
				ActivityCompat.requestPermissions(this, new String[]{permission,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, requestCode);
			}
			return null;
		} else {
			Toast.makeText(ActividadPrincipal.this, permission + " El permiso a la aplicación esta concedido.", Toast.LENGTH_SHORT).show();
			validaPermisosLecturaArchivos();
			return obtenerIMEI();
		}
	}

	/**
	 * Request code 2 matches the second case in onRequestPermissionsResult.
	 */
	private void validaPermisosLecturaArchivos() {
		if (ContextCompat.checkSelfPermission(getBaseContext(),
				android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
						2);
		}
	}

	/**
	 * Case 1 matches PHONESTATS. grantResults[0] belongs to the phone-state permission because it
	 * was first in the requested array. On grant, the activity restarts itself so onCreate runs
	 * again with the permission in place.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					imei = obtenerIMEI();
					startActivity(getIntent());
					finish();
				} else {
					Toast.makeText(ActividadPrincipal.this, "Has negado el permiso a la aplicación", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					System.out.println("si permisos a archivos");
				}else {
					Toast.makeText(ActividadPrincipal.this, "Has negado el permiso a la los archivos", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * API 26 and later use getImei, with "000000" when the permission is absent; older versions
	 * use getDeviceId.
	 */
	private String obtenerIMEI() {
		String imei = "";
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				System.out.println("Sie ntra hasta aca");
				imei = telephonyManager.getImei();
			}else{
				System.out.println("no permisos");
				imei = "000000";
			}

		}else {
			System.out.println("viejos");
			imei = telephonyManager.getDeviceId();
		}
		return imei;
	}
	/**
	 * Clearing the flag lets the next ActivarAlarmaNotificacion call schedule again; cancelling
	 * needs the PendingIntent created there.
	 */
	private void DesactivarAlarma()
	{
		activarAlarma = false;
		AlarmManager manager;
		manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (pendingIntent != null)
		manager.cancel(pendingIntent);
	}
	/**
	 * Static so that a later instance can still cancel an alarm scheduled by an earlier one.
	 */
	private static PendingIntent pendingIntent;
	/**
	 * Schedules only in the arrival or finish stage; if both flags are set, the finish interval
	 * wins. For example, 30000 ms first fires 30 s from now and then every 30 s, waking the
	 * device. A second call does nothing until DesactivarAlarma clears the flag.
	 */
	private void ActivarAlarmaNotificacion() {

		if (llegaSitio == true) {
			tiempoEjecucionAlarma = Constantes.TiempoLlegaSitio;
		}

		if (finalizaServicio == true) {
			tiempoEjecucionAlarma = Constantes.TiempoFinalizaServicio;
		}

		if ((llegaSitio == true) || (finalizaServicio == true)) {

				if(!activarAlarma)
				{
					Intent i = new Intent(this, alarmChequeo.class);
					pendingIntent = PendingIntent.getService(this, 0, i, 0);

					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());


					calendar.add(Calendar.MILLISECOND, (int) tiempoEjecucionAlarma);
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), tiempoEjecucionAlarma, pendingIntent);
					activarAlarma = true;

				}

		}


	}

	/**
	 * Reads the allowed location providers and sends the broadcast below only when "gps" is not
	 * among them.
	 */
	private void enciendeGPS(){
		String provider = Settings.Secure.getString(getContentResolver(), 
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);  
		  
		if(!provider.contains("gps")){
		    final Intent poke = new Intent();  
		    poke.setClassName("com.android.settings",   
		        "com.android.settings.widget.SettingsAppWidgetProvider");   
		    poke.addCategory(Intent.CATEGORY_ALTERNATIVE);   
		    poke.setData(Uri.parse("3")); 
		    sendBroadcast(poke);  
		} 
	}
	
	/**
	 * Takes an initial position through obtenerMejorPosicion and registers for GPS updates every
	 * 30 s. onLocationChanged is empty, so the position fields change only when
	 * obtenerMejorPosicion runs, here and before each event submission. Losing the GPS provider
	 * shows the activation dialog once per instance.
	 */
	private void comenzarLocalizacion()
	{
		System.out.println("comenzr localiozacion");
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		
		obtenerMejorPosicion();
		
		locListener = new LocationListener() { 
	    	public void onLocationChanged(Location cualpos) { 
	    	
	    	}
	      	public void onProviderDisabled(String proveedor){

	      		if(!GPSmodal){
	      		activarGeolocalizacion();
	      		}
	      		GPSmodal = true;

	      	} 
	     	public void onProviderEnabled(String proveedor){

			}
	     	public void onStatusChanged(String proveedor, int estado, Bundle extras){}	};


			
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locListener);
		}
	}

	private boolean GPSmodal = false;

	/**
	 * Aceptar opens the location settings screen; Cancelar ends the app through SalirSistema.
	 */
	private void activarGeolocalizacion()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Geolocalizacion apagada (Si no acepta no podra continuar), desea activarla?");
		builder.setCancelable(false);
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
				startActivityForResult(myIntent, REQ_CODE_SPEECH_INPUT);

			}
		});
		builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SalirSistema();
			}
		});

		builder.show();
	}

	/**
	 * Prefers the last GPS fix and falls back to the network fix when GPS has none or reports
	 * exactly (0,0). For example, GPS (0,0) with network (1.5, 2.5) reports the network fix. With
	 * no permission or no fix at all, the fields keep their previous values.
	 */
	private void obtenerMejorPosicion() {
		System.out.println("posiicione");
		if (locManager != null) {
			System.out.println("slicita permisos");
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				System.out.println("no permisos");
			} else {
				Location localizacion = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Location localizacionNetwork = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				System.out.println("donde se va");
				if (localizacion != null) {
					if(localizacion.getLatitude() == 0 && localizacion.getLongitude() ==0)
					{
						if(localizacionNetwork != null) {
							mostrarPosicion(localizacionNetwork);
						}
					}else{
						mostrarPosicion(localizacion);
					}
					System.out.println("donde se va GPS");
				}else{
					System.out.println("donde se va NET");

					if(localizacionNetwork != null) {
						mostrarPosicion(localizacionNetwork);
					}
				}
			}
		}
	}

	/**
	 * All three fields reset to "0" first, then take latitude, longitude and the accuracy radius
	 * in meters.
	 */
	private void mostrarPosicion(Location loc) {
		
		 gpsLatitud = "0";
		 gpsLongitud = "0";
		 gpsPrecision = "0";
		
		System.out.println("***********************************************");
				System.out.println(loc.getLatitude()+" - "+loc.getLongitude());

		if (loc != null) {
					gpsLatitud = String.valueOf( loc.getLatitude());
					gpsLongitud = String.valueOf( loc.getLongitude());					
					gpsPrecision = String.valueOf( loc.getAccuracy());
									
				}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Cancelling a service is allowed only after arrival. Finishing the shift needs a GPS code,
	 * taken from the field, then from preferences, otherwise asked for; it is confirmed before
	 * logout. Handled items return false, and the default case returns true for items without a
	 * submenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.MenuAccionCancelaServicio: {

			if (!llegaSitio) {
				Comportamiento.msg(tvMensajeServicio,Constantes.mensajeCancelacionServicio);
				return true;
			}

			startActivity(new Intent(this, CancelaServicioActivity.class));
			break;
		}
		case R.string.MenuAccionListaHist: {
			new BackGraListaServiciosDia().execute("");
			progresoDialog = ProgressDialog.show(context,
					Constantes.msjEspere, Constantes.msjListaServicioDiario, false,
					true);
			progresoDialog.cancel();
			break;
		}
		case R.string.MenuAccionMapa: {
			new BackgroundConsultaCoordenadaRiesgo().execute();
			break;
		}
		case R.string.MenuFinalizarTurno:

				if(sCodigoGPS.equals("")){
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					sCodigoGPS = sharedPrefs.getString(getString(R.string.PrincipalCodigoGPS), "");
				}

			if(sCodigoGPS.equals(""))
				showDialogCodigoGPSDeslogueo();
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(v_view.getContext());

				builder.setMessage("Desea finalizar el turno?")
						.setTitle("Finalizar turno").setCancelable(false)
						.setPositiveButton("SI", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new BackgroundDeslogueo().execute();


							}
						}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.show();
			}
			break;
		case R.string.MenuImagenes:
			startActivity(new Intent(this, ImageStateList.class));
			break;
		default:
			if(!item.hasSubMenu()) {
				return true;
			}
			break;
		}
		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Consumes the back key, so this screen cannot be left with it; other keys get the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void revisaInactividadCelular() {
		AlertDialog alertDialog = new AlertDialog.Builder(v_view.getContext()).create();
		alertDialog.setTitle(Constantes.msjAlerta);
		alertDialog.setMessage(getResources().getString(R.string.msjCelularInvalido));
		alertDialog.show();

	}

	/**
	 * Full start after the server confirms the login: location, the consulting service with its
	 * receiver, GPS reporting, image upload and voice service. Then the screen state is computed
	 * and the two periodic timers start.
	 */
	private void IniciarProceso() {
			comenzarLocalizacion();
			IniciarServicioConsulta();
			IniciarServicioGPS();
			IniciarServicioSubirImagen();
			startService(new Intent(context, ReconocimientoVoz.class));
			ComportamientoGeneral();
			new BackActulizaVersion().execute("");
			new BackRestableceUrl().execute("");

	}

	/**
	 * A notification restart only needs location, screen state and the consulting service; the
	 * other services are not started again here.
	 */
	private void IniciarProcesoNotificacion() {
		comenzarLocalizacion();
		ComportamientoGeneral();
		IniciarServicioConsulta();
	}

	MyResultReceiver resultReceiver;
	
	/**
	 * The receiver gets no Handler, so onReceiveResult runs on whatever thread sends the result;
	 * that is why MyResultReceiver posts every update through runOnUiThread.
	 */
	private void IniciarServicioConsulta()
	{
		resultReceiver = new MyResultReceiver(null);
		Intent intent = new Intent(this,ConsultaActividad.class);
		
		intent.putExtra("imei",numeroIMEICodificado);
		intent.putExtra("numeroIMEICodificado",numeroIMEICodificado);
		u.savePreference("numeroIMEICodificado", numeroIMEICodificado);
		intent.putExtra("celular",numeroCelular);
		intent.putExtra("receiver", resultReceiver);
		
		startService(intent);
	}
	
	private void CerrarNotificaciones()
	{

		NotificationManager ns =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ns.cancel(500);
		ns.cancel(alarmChequeo.APP_ID_NOTIFICATION);

	}

	/**
	 * Stops the four services that IniciarProceso starts.
	 */
	private void CerrarServicios()
	{
				
		stopService(new Intent(context, ReporteGPS.class));

		stopService(new Intent(context,ConsultaActividad.class));
		
		stopService(new Intent(context, SubirImagenes.class));

		stopService(new Intent(context, ReconocimientoVoz.class));

	}

	/**
	 * Hands origin and destination to WebViewInterface, then opens MapActivity only when the
	 * authorization is valid and numerically non-zero and no coordinate equals coordenadaCero. For
	 * example, "000000" parses to 0, so only the message appears. A parse failure or missing
	 * coordinate also ends in the message.
	 */
	private void LoadMapa() {

		WebViewInterface.setStartLatitude(RespuestaGPS.getLatitud_origen());
		WebViewInterface.setStartLongitude(RespuestaGPS.getLongitud_origen());
		WebViewInterface.setRiskLatitude(RespuestaGPS.getLatitud_destino());
		WebViewInterface.setRiskLongitude(RespuestaGPS.getLongitud_destino());
		boolean mapaMostrado = false;

			try{
				if ((!numeroAutorizacion.equals(Constantes.numeroAutorizacionInvalida)) && (Integer.parseInt(numeroAutorizacion) != 0)
						&& (!RespuestaGPS.getLatitud_origen().equals(Constantes.coordenadaCero))
						&& (!RespuestaGPS.getLongitud_origen().equals(Constantes.coordenadaCero))
						&& (!RespuestaGPS.getLatitud_destino().equals(Constantes.coordenadaCero))
						&& (!RespuestaGPS.getLongitud_destino().equals(Constantes.coordenadaCero))) {
					startActivity(new Intent(this, MapActivity.class));
					mapaMostrado = true;
				}
			}catch(Exception e){}

			if(!mapaMostrado){
				Comportamiento.msg(v_view,"No hay COORDENADAS validas para mostrar el MAPA.");
			}
	}

	/**
	 * Same non-dismissing button pattern as ConfigurarDialogCodigoGPS, but the positive button is
	 * relabelled to finish the shift and cancelling only closes the dialog.
	 */
	private void showDialogCodigoGPSDeslogueo()
	{
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.modal_codigo_gps, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialogGPSAceptar), null);
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), null);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(promptsView);

		codigoGPS = (EditText) promptsView.findViewById(R.id.editTextCodigoGPS);

		alertDialogCodigoGpsSalida = alertDialogBuilder.create();

		alertDialogCodigoGpsSalida.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button b = alertDialogCodigoGpsSalida.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setText(getString(R.string.principalFinalizarTurno));
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						codigoGPS.setError("");
						sCodigoGPS = codigoGPS.getText().toString();
						if (sCodigoGPS.equals("")) {
							codigoGPS.setError(getResources().
									getString((R.string.dialogGPSValidarCodigo)));
						}else {
							alertDialogCodigoGpsSalida.dismiss();
							new BackgroundDeslogueo().execute();
						}
					}
				});

				Button c = alertDialogCodigoGpsSalida.getButton(AlertDialog.BUTTON_NEGATIVE);
				c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialogCodigoGpsSalida.cancel();
					}
				});
			}
		});

		alertDialogCodigoGpsSalida.show();
	}

	private List<Datos_Servicios> getPrueba() {
		List<Datos_Servicios> datosServicio = new ArrayList<Datos_Servicios>();

		Datos_Servicios dato1 = new Datos_Servicios();
		dato1.setCodigo_tarea(Constantes.finalizaServicio);
		dato1.setId_registro("AAA+teAAPAAJH4uAAA");
		dato1.setNumero_autorizacion("1974376");
		dato1.setMensaje_tarea("Serv. : 1974376 Ubic. AV EJEMPLO N/S FRENTE A PARQUE CL 00 ,"
				+ "Placa: ABC123 ,Conduc: ANA PEREZ ,Col: PLATA ,Marca: NISSAN VERSA ADVANCE MT 1600CC");
		dato1.setEstado_tarea("N");
		dato1.setGpsLatitud("0");
		dato1.setGpsLongitud("0");

		datosServicio.add(dato1);

		return datosServicio;

	}
	
	
	/**
	 * Maps service results to screen updates. Codes 100 and 200 pass their start or end text. Code
	 * 900 replaces the service list and triggers the hands-free accept. Any other code replaces
	 * the list and passes "resultado". A failed cast sends "error".
	 */
	@SuppressLint("ParcelCreator")
	class MyResultReceiver extends ResultReceiver 
	{

		public MyResultReceiver(Handler handler) {
                super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 100) {
                        runOnUiThread(new UpdateUI(resultData.getString("start")));
                }else if (resultCode == 200) {
                        runOnUiThread(new UpdateUI(resultData.getString("end")));
                }else if (resultCode == 900){

					try{
						datosServicio = (List<Datos_Servicios>) resultData.getSerializable("servicio");
						runOnUiThread(new UpdateUI("manoslibres"));

					}catch(Exception e){
						runOnUiThread(new UpdateUI("error"));
					}

			}
			else{

					try{

						datosServicio = (List<Datos_Servicios>) resultData.getSerializable("servicio");
						runOnUiThread(new UpdateUI(resultData.getString("resultado")));
					}catch(Exception e){
						runOnUiThread(new UpdateUI("error"));
					}

                }
        }        
}

	static Button btnFinalizaServicio;
	static Button btnLlegoSitio;
	Button btnAceptaServicio;
	Button btnRechazaServicio;

	ObjetosPantallaBtn objBtn = new ObjetosPantallaBtn();
	/**
	 * "Z" until a button sets "A", "R", "LL" or "F"; read by BackgroundRespuestaServicio.
	 */
	String codigoEvento = "Z";

	/**
	 * True while an event response task runs; UpdateUI then skips ComportamientoGeneral so the
	 * screen is not rebuilt mid-submission.
	 */
	private Boolean ejecutando = false;

	private AlertDialog alertDialogCodigoGpsSalida;

	
	/**
	 * Only the exact success text shows the connected icon and recomputes the screen.
	 * "manoslibres" accepts the service hands-free with task argument "1", so the result is spoken
	 * instead of shown. Any other text, including "error", shows the disconnected icon, disables
	 * three buttons and shows the text. Null or an exception does the same without a message.
	 */
	class UpdateUI implements Runnable
	{
        String updateString;
        public UpdateUI(String updateString) {
                this.updateString = updateString;
        }
        @Override
        public void run() {
				try {

					if (updateString != null) {
						if (updateString.equals("Transaccion: Consulta realizada con exito exito")) {
							ivRed.setImageResource(R.drawable.conred);
							if (false == ejecutando) {
								ComportamientoGeneral();
							}
						} else if (updateString.equals("manoslibres")) {
							if (u.isOnline()) {
								codigoEvento = "A";
								respuesta = Comportamiento.onClickBtnAceptaServicio(v_view,
										objBtn, datosServicio);
								HablarTexto("procesando");

								tiempoEjecucionAlarma = Constantes.TiempoLlegaSitio;

								new BackgroundRespuestaServicio().execute("1");
								msjAlerta = true;
							} else {
								HablarTexto("No hay internet, vuelva a intentarlo");
							}
						} else {
							ivRed.setImageResource(R.drawable.sinred);
							Comportamiento.deshabilitarBotones(btnFinalizaServicio, btnLlegoSitio, btnFoto);
							tvMensajeServicio.setText("No se pudo conectar, espere unos momentos para volver a intentar" + updateString);
						}
					} else {
						ivRed.setImageResource(R.drawable.sinred);
						Comportamiento.deshabilitarBotones(btnFinalizaServicio, btnLlegoSitio, btnFoto);
					}
				} catch (Exception e) {
					ivRed.setImageResource(R.drawable.sinred);
					Comportamiento.deshabilitarBotones(btnFinalizaServicio, btnLlegoSitio, btnFoto);
				}
        }
	}
	

	/**
	 * QUEUE_FLUSH cuts off whatever is being spoken; nothing is said while the engine is missing.
	 */
	private void HablarTexto(String mensajeHablado) {

				if (textVoz != null) {
					textVoz.speak(mensajeHablado, TextToSpeech.QUEUE_FLUSH, null);
				}
	}

	private int conteoVozDireccion=0;

	
	/**
	 * Counts spoken address announcements for the current service; reset when no service remains.
	 */
	private int repetirDir=0;


	private boolean sinServicios;


	/**
	 * Clears the saved phone so the next launch looks it up again, cancels the alarm, stops
	 * location updates and ends the process; any failure is only logged.
	 */
	private void SalirSistema() {
		try {
			if(datasource!=null){
				datasource.close();
			}

			u.savePreference(getString(R.string.principalConCelular),"");

			DesactivarAlarma();
			this.setResult(RESULT_OK);
			
			if(locManager != null)
			locManager.removeUpdates(locListener);
			
			System.exit(0);
		} catch (Exception e) {
			Log.e("salir", String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locManager != null)
			locManager.removeUpdates(locListener);
		if (textVoz != null) {
			textVoz.stop();
			textVoz.shutdown();
		}
	}

	/**
	 * Builds an analytics event from category, action and label; it is skipped when onCreate
	 * returned before the tracker was assigned.
	 */
	private void enviarEvento(String categoria, String accion, String etiqueta) {
		try {
			if (t != null) {
				t.send(new HitBuilders.EventBuilder().setCategory(categoria).setAction(accion)
						.setLabel(etiqueta).build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SOAP request for the activity list of the current authorization: identifier and
	 * authorization as parameters, action made of namespace plus method name. The reply comes back
	 * to Respuesta or Error on this instance.
	 */
	private void buscarActividadesServicio() {
		HashMap<String, String> parametros = new HashMap<>();
		LlamadoSoap llamadoSoap = new LlamadoSoap();
		llamadoSoap.NAMESPACE("");
		llamadoSoap.NAMESPACE(getResources().getString(R.string.namespace_appsistencia));
		llamadoSoap.URL(Constantes.direccionWS);
		llamadoSoap.METHOD_NAME(getResources().getString(R.string.method_actividades_servicio));
		parametros.put(getResources().getString(R.string.param_numero_imei), numeroIMEICodificado);
		parametros.put(getResources().getString(R.string.param_actividades_servicio), numeroAutorizacion);
		llamadoSoap.Parametros(parametros);
		llamadoSoap.SOAP_ACTION(llamadoSoap.NAMESPACE() + llamadoSoap.METHOD_NAME());
		tarea = new WSConsultaSoap(this, llamadoSoap);
		tarea.execute();
	}

	 
	private class BackgroundLoginCtera extends AsyncTask<String, Void, Object> {
	 
		private final ProgressDialog dialog = new ProgressDialog(
				ActividadPrincipal.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Login ctera..");
			dialog.setCancelable(false);
			dialog.show();
		}
	 
		@Override
		protected String doInBackground(String... params) {
					try {
					    String cterastaff = "USERNAME_PLACEHOLDER";
					    String pwd = "PASSWORD_PLACEHOLDER";
					    String cterastaffURL = "http://ctera.example" + "/staff" ;
					    
						String httpurl = cterastaffURL + "/login?username=" + cterastaff + "&password=" + pwd;
						URL url = new URL(httpurl);
						
						HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
						
							urlCon.setRequestMethod("GET");
							urlCon.setRequestProperty("Content-length", "0");
							urlCon.setUseCaches(false);
						 	urlCon.setAllowUserInteraction(false);
						
						 	urlCon.setConnectTimeout(2000);
						 	urlCon.setReadTimeout(2000);
							urlCon.setReadTimeout(2000);
							urlCon.connect();
						
									    
							if (urlCon.getResponseCode() == 200) {
								BufferedReader rd = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
								StringBuilder sb = new StringBuilder();
								String line = null;
							    while ((line = rd.readLine()) != null) {
							        sb.append(line + "\n");
							    }
							    rd.close();

					 			return "-100";
							}

					} catch (Exception e) {
					}
					return "-100";
			}
	 
		@Override
		protected void onPostExecute(Object result) {
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
		}
	}


	/**
	 * Fetches the destination coordinates for this authorization, then replaces the origin with
	 * the device's own last position before LoadMapa opens the map.
	 */
	private class BackgroundConsultaCoordenadaRiesgo extends AsyncTask<String, Void, Object> {

		private final ProgressDialog dialog = new ProgressDialog(
				ActividadPrincipal.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Consultando Mapa..");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			ConsultaCoordenadasRiesgoWS cId = new ConsultaCoordenadasRiesgoWS();
			RespuestaGPS = cId.getConsultaCoordenadasRiesgo(numeroIMEICodificado, numeroAutorizacion);
			RespuestaGPS.setLatitud_origen(gpsLatitud);
			RespuestaGPS.setLongitud_origen(gpsLongitud);
			return RespuestaGPS;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			LoadMapa();
			setTvVersion();
		}
	}


	/**
	 * Logout with the logout code. The exact "active service" reply leaves everything running and
	 * only shows the message. The exact success reply stops services, clears the saved phone,
	 * deletes executed activities and exits. Any other reply stops services, clears the phone and
	 * ends the process from a dialog. Notifications are cleared in every case.
	 */
	private class BackgroundDeslogueo extends AsyncTask<String, Void, Object> {

		private final ProgressDialog dialog = new ProgressDialog(
				ActividadPrincipal.this);


		@Override
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.principalCargando));

			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {


			String value = null;


			AutenticarWS pxWs = new AutenticarWS();
			value = pxWs.ejecutar(claveAutenticacionEncriptada,
									numeroCelular,
					sCodigoGPS,
							getString(R.string.principalcodigodeslogeo)
			);
			return value;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			CerrarNotificaciones();

			if(result != null && result.equals("4-INFORMACION: No se puede deslogear, porque tiene un servicio Activo ") )
			{
				u.dialog(result.toString(), "Ok");
				return;
			}

			if(result != null && result.equals("0-INFORMACION: Proceso de deslogeo de tecnico EXITOSA") )
			{
				CerrarServicios();

				try
				{
					u.savePreference(getString(R.string.principalConCelular),"");
				}catch (Exception  e){
					u.toast(getString(R.string.principalErrorGuardarCelular));
				}

				actividadesDatasource.open();
				actividadesDatasource.deleteEjecutadas();
				actividadesDatasource.close();

				SalirSistema();
			}else{
				CerrarServicios();

				try {
					u.savePreference(getString(R.string.principalConCelular), "");
				}catch (Exception e){
					u.toast(getString(R.string.principalErrorGuardarCelular));
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(ActividadPrincipal.this);
				builder.setCancelable(false);
				builder.setTitle("Finalizar turno");
				builder.setMessage("No se pudo realizar el deslogueo, por favor realizalo desde el #000");
				builder.setPositiveButton(getResources().getString((R.string.dialogNoLoginPositive))
						,new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
				builder.show();
			}


		}
	}


	/**
	 * Login with code "1"; an exact match on the reply text below re-runs the login-state check
	 * and sends a version event, and anything else offers only the exit.
	 */
	private class Backgroundlogueo extends AsyncTask<String, Void, Object> {

		private final ProgressDialog dialog = new ProgressDialog(
				ActividadPrincipal.this);


		@Override
		protected void onPreExecute() {
			dialog.setMessage("Procesando..");

			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {


			String value = null;


			AutenticarWS pxWs = new AutenticarWS();
			value = pxWs.ejecutar(claveAutenticacionEncriptada,
					numeroCelular,
					sCodigoGPS,
					"1"
			);
			return value;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			System.out.println(" OJOOOOOO RESULTADO "+result);

			if(result != null && result.equals("0-INFORMACION: Proceso de deslogeo de tecnico EXITOSA"))
			{
				new BackgroundConsultaInicial().execute("");
				enviarEvento("Version", numeroCelular, getResources().getString(R.string.principalVersion));

			}else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(v_view.getContext());

				builder.setMessage(" No se pudo autenticar, salga y vuelva a intentarlo "+"result "+result)
						.setTitle("Iniciar turno").setCancelable(false)
						.setPositiveButton(getResources().getString((R.string.dialogNoLoginPositive))
								,new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								SalirSistema();
								finish();

							}
						});
				builder.show();
			}


			setTvVersion();
		}
	}


	/**
	 * Decides the next step from the login state. "N" or validaLogueo asks for the GPS code, "S"
	 * starts everything, "C" shows a toast, and anything else offers exit. It relies on
	 * progresoDialog having been shown by its caller.
	 */
	private class BackgroundConsultaInicial extends AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
			tvMensajeServicio.setText("Consultando...");
		}

		@Override
		protected String doInBackground(String... params) {
			ConsultaLogeoWS cId = new ConsultaLogeoWS();
			return cId.getEstadoLogeo(numeroIMEICodificado, numeroCelular);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progresoDialog.cancel();

			if (result.equals("N") || result.equals(Constantes.validaLogueo)) {
				alertDialogCodigoGps.show();
			} else if (result.equals("S")) {
				IniciarProceso();
			} else if (result.equals("C")) {
				Toast.makeText(context, Constantes.msjCont, Toast.LENGTH_LONG).show();
			} else {
				u.dialogSalir(Constantes.msjErrorConexion + " result " + result, "Salir");
			}

			setTvVersion();
		}
	}


	/**
	 * Sends the event in codigoEvento with the current position. onPreExecute refreshes the
	 * position first. The argument chooses the feedback: "" shows dialogs, anything else speaks
	 * the result.
	 */
	private class BackgroundRespuestaServicio extends
			AsyncTask<String, Void, Object> {

		private final ProgressDialog dialog = new ProgressDialog(ActividadPrincipal.this);
		String respuesta;
		String parametro;

		@Override
		protected void onPreExecute() {
			obtenerMejorPosicion();

			dialog.setMessage(getString(R.string.principalRealizandoOperacion));


			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			parametro = params[0];
			ejecutando = true;

			// Stopping the countdown during submission also clears the bar; the bar reset goes
			// through runOnUiThread because doInBackground is off the main thread.
			if(myCountDownTimer != null) {
				myCountDownTimer.cancel();

				setProgressBarZero();

				tiempoExtra = 0;
			}

			// Arrival with cached activities skips the server call here and reports the success
			// text locally; without them the arrival goes to the server like every other event.
			if(codigoEvento.equals("LL") && conActividad()) {
                respuesta = "0-INFORMACION: Respuesta procesada con EXITO...";
            }

			if(codigoEvento.equals("LL") && !conActividad()) {
			respuesta = respuestaEvento.setRespuestaEventoServicio(
					datosServicio, codigoEvento, gpsLatitud, gpsLongitud,numeroIMEICodificado);
			}

			if(!codigoEvento.equals("LL"))
			{
				respuesta = respuestaEvento
						.setRespuestaEventoServicio(datosServicio, codigoEvento, gpsLatitud, gpsLongitud,numeroIMEICodificado);
			}

			return respuesta;
		}

		private void setProgressBarZero() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(0);
					textCounter.setText("");
				}
			});
		}

		@Override
		protected void onPostExecute(Object result) {
			ejecutando = false;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if(parametro.equals(""))
			{
				if (respuesta != null) {
					if (respuesta.equals("0-INFORMACION: Respuesta procesada con EXITO...")) {
						// A successful arrival leads to the activity wizard: directly when
						// activities are cached, otherwise after the result dialog, which opens it
						// only if activities have arrived by then.
						if (codigoEvento.equals("LL")) {


                            if( conActividad()){
                                validacionActividades(respuesta);
							}
                            if( !(conActividad()) ){
                                dialogValidacionActividades(respuesta);
							}


						} else {

							u.dialog(respuesta, "ok");

						}
					} else {

						u.dialog(respuesta, "ok");

					}
				} else {
					u.dialog("Tienes internet pero con baja señal, espera unos momentos para mirar en que estado quedo el proceso", "ok");
				}
			}else{
				if (respuesta != null) {
					HablarTexto(respuesta);
				}else{
					HablarTexto("Espera unos momentos para ver el resultado");
				}
			}
			
			setTvVersion();
			
				
			// After any submission, three buttons are disabled until the next
			// ComportamientoGeneral pass and notifications are cleared.
			Comportamiento.deshabilitarBotones(btnFinalizaServicio,
					btnLlegoSitio, btnFoto);
				CerrarNotificaciones();

			
		}
	}


			/**
			 * Loads the day's services into the static list, then opens the list screen.
			 */
			private class BackGraListaServiciosDia extends
					AsyncTask<String, Void, Object> {

		@Override
		protected Integer doInBackground(String... params) {


			ListaServiciosDiariosWS cId = new ListaServiciosDiariosWS();
			listaServicio = cId.getServiciosDiarios(numeroIMEICodificado, getNumeroCelular());

			return 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			progresoDialog.cancel();
			Intent intent = new Intent(ActividadPrincipal.this, ListadoServiciosDiarios.class);
			ActividadPrincipal.this.startActivity(intent);
			setTvVersion();
			super.onPostExecute(result);
		}
	}

			private String terminosCondicionesLey;



	/**
	 * Records terms acceptance on the server and stores the reply in respuesta; it cancels
	 * progresoDialog, so that dialog must already exist.
	 */
	private class BackGrabaTerminosIMEICelular extends
			AsyncTask<String, Void, Object> {

		@Override
		protected Integer doInBackground(String... params) {
			TerminosLeyImeiCelularWS cId;
			cId = new TerminosLeyImeiCelularWS();
			ActividadPrincipal.this.respuesta = cId.ejecutar(numeroIMEICodificado, numeroCelular);
			return 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			progresoDialog.cancel();
			setTvVersion();
		}
	}

	/**
	 * Any non-null reply means the app must be restarted; null asks for a retry. Both end in the
	 * exit dialog.
	 */
	private class BackGrabaIMEICelular extends
			AsyncTask<String, Void, Object> {

		@Override
		protected Integer doInBackground(String... params) {
			RegistraIMEICelularWS cId = new RegistraIMEICelularWS();
			ActividadPrincipal.this.respuesta = cId.setRegistraIMEICelular(numeroIMEICodificado, numeroCelular);
			return 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			progresoDialog.cancel();
			if (respuesta != null) {
				Comportamiento.msg(tvMensajeServicio, "Respuesta de la transaccion " + respuesta);
				u.dialogSalir("Debe salir del aplicativo, y volverlo a iniciar para continuar", "Aceptar");
			} else {
				u.dialogSalir("No se pudo registrar el celular, cierre el aplicativo y vuelva a intentarlo", "Aceptar");
			}
			setTvVersion();
		}
	}

	private Boolean tieneActividades = false;


	/**
	 * Wraps the reply for the current authorization. When a service is present, it adds the plate
	 * and identifier and stores the activities locally only if none exist yet for that
	 * authorization, so repeated replies add no duplicates. Store errors are logged. Only an
	 * error-free reply stops further requests.
	 */
	@Override
	public void Respuesta(SoapObject resultsRequestSOAP, String metodo) {

		actividadesServicio = new ActividadesServicio(numeroAutorizacion, resultsRequestSOAP);
        if(datosServicio.size()>0) {
            actividadesServicio.setPlaca(datosServicio.get(0).getPlaca());
			actividadesServicio.setNumeroIMEI(numeroIMEICodificado);
            try{
				actividadesDatasource.open();
			if(!actividadesDatasource.existeActividadesServicio(numeroAutorizacion))
				actividadesDatasource.InsertarActividades(actividadesServicio);

				actividadesDatasource.close();
			}catch (Exception e) {
				Log.i("actividadesDatasource", String.valueOf(e.getMessage()) );
			}
        }

		if(!actividadesServicio.isError()) {
			consultaActividades= true;
	}
	}
	

	/**
	 * Nothing changes on error; consultaActividades stays false, so the next arrival-stage pass
	 * asks again.
	 */
	@Override
	public void Error() {
	}

    /**
     * OK opens the activity wizard only when activities are cached and the device is online;
     * otherwise the dialog just closes.
     */
    private void dialogValidacionActividades(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v_view.getContext());
        builder.setMessage( message)
                .setTitle("Resultado").setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
								if( (actividadesServicio != null) && actividadesServicio.getActividades().size()>0)
								{
									((AlertDialog) dialog).getButton(
											AlertDialog.BUTTON_POSITIVE).setEnabled(
											false);
									if (u.isOnline()) {

										Intent mIntent = new Intent(ActividadPrincipal.this, AsistenteActividad.class);
										mIntent.putExtra("ActividadesServicio", actividadesServicio);
										startActivity(mIntent);

									} else {
										dialog.cancel();
										u.dialog("No hay conexi\u00F3n a internet, no se puede trabajar en el aplicativo, intente mas tarde",
												getResources().getString((R.string.dialogNoLoginPositive)));
									}
								}else{
									dialog.cancel();
								}
                            }
                        });
        builder.show();
    }


	/**
	 * Loads the cached activities for this authorization, adds the plate from the current service,
	 * and opens the wizard only when at least one activity exists.
	 */
	private void actividadesPendientes() {
		actividadesDatasource.open();	
		
		actividadesServicio = actividadesDatasource.getActividadesServicio(numeroAutorizacion);
		
		actividadesDatasource.close();
		
		if(actividadesServicio.getActividades().size() > 0) {
				if (datosServicio != null) {
					if(datosServicio.size()>0) {
						actividadesServicio.setPlaca(datosServicio.get(0).getPlaca());
					}
				}
				Intent mIntent = new Intent(this, AsistenteActividad.class);
				mIntent.putExtra("ActividadesServicio", actividadesServicio);
				startActivity(mIntent);
		}
	}

	/**
	 * NO re-enables the finish button that its click handler disabled.
	 */
	private void preguntaActividadesPendientes() {
		AlertDialog.Builder builder = new AlertDialog.Builder(v_view.getContext());
		builder.setMessage("Tiene actividades pendientes por realizar, desea completarlas ahora?")
				.setTitle("Advertencia").setCancelable(false)
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						actividadesPendientes();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						btnFinalizaServicio.setEnabled(true);
					}
				});
		builder.show();
	}

	/**
	 * doInBackground does nothing, so the task only defers RestableceUrl to onPostExecute on the
	 * main thread.
	 */
	private class BackRestableceUrl extends AsyncTask<String, Void, Object> {

			@Override
			protected Integer doInBackground(String... params) {
				return 1;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				RestableceUrl();
			}
	}

	private class BackActulizaVersion extends AsyncTask<String, Void, Object> {

		@Override
		protected Integer doInBackground(String... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ActualizaVersion();
		}
	}


	UrlWS urlWS = new UrlWS();


	Timer timerUrl;
	TimerTask taskUrl;


	/**
	 * Fixed-rate timer, first run immediately and then every tiempoActualizaURL ms. Each run
	 * restores the original web service address and refreshes the version label on the main
	 * thread.
	 */
	public void RestableceUrl() {
		timerUrl = new Timer();
		taskUrl = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						urlWS.setUrlOriginal();
						setTvVersion();
					}
				});
			}
		};
		timerUrl.scheduleAtFixedRate(taskUrl, 0, Constantes.tiempoActualizaURL);
	}

	/**
	 * Same timer pattern, refreshing only the version label every tiempoActualizaVersion ms; it
	 * reuses the timer fields of RestableceUrl.
	 */
	public void ActualizaVersion() {
		timerUrl = new Timer();
		taskUrl = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setTvVersion();
					}
				});
			}
		};
		timerUrl.scheduleAtFixedRate(taskUrl, 0, Constantes.tiempoActualizaVersion);
	}

	/**
	 * The label shows the version constant followed by the contingency constant.
	 */
	public void setTvVersion()
	{
		tvVersion= (TextView) findViewById(R.id.txtVersion);
		tvVersion.setText(Constantes.txtVersion+Constantes.inciaContingencia);
	}

	private void validacionActividades( String message )
	{
		if( (actividadesServicio != null) && actividadesServicio.getActividades().size()>0) {

			Intent mIntent = new Intent(this, AsistenteActividad.class);
			mIntent.putExtra("ActividadesServicio", actividadesServicio);
			startActivity(mIntent);

		}

	}

	public Boolean getBoConfirmaLLegadaSitio() {
		return boConfirmaLLegadaSitio;
	}

	public void setBoConfirmaLLegadaSitio(Boolean boConfirmaLLegadaSitio) {
		this.boConfirmaLLegadaSitio = boConfirmaLLegadaSitio;
	}


	private Boolean boConfirmaLLegadaSitio;

	/**
	 * Uses the raw identifier, not the encoded one. For example, identifier "123" and decoded key
	 * "abc" give "123_abc" before Base64 encoding.
	 */
	public String claveAutenticacionEncriptada()
	{
		claveAutenticacion = numeroIMEI + "_" + claveSeguridadDecodificada;
		return	Util.base64Encode(claveAutenticacion);
	}

	
	/**
	 * True only when activities are cached and the list is not empty.
	 */
	private Boolean conActividad() {
		Boolean Resultado = false;

		if ((actividadesServicio != null) && actividadesServicio.getActividades().size() > 0) {
			Resultado = true;
		}

		return Resultado;
	}


    /**
     * The bar starts full and ticks once per second for segundos seconds.
     */
    private void iniciarConteo() {
		progressBar.setProgress(100);
		myCountDownTimer = new MyCountDownTimer(segundos * 1000, 1000);
		myCountDownTimer.start();
	}

	/**
	 * Default length of the arrival countdown, 270 s, when the service gives no response time.
	 */
	private int segundos=270;
	private MyCountDownTimer myCountDownTimer;

	float tiempoServicio = 0;

	public static boolean activaBarraLLegadaSitio;

	/**
	 * Starts the arrival countdown once until inactivaBarra clears the flag. The length is the
	 * service response time in minutes times 60 minus 30 seconds; for example, 10 gives 570 s. A
	 * zero or unreadable time keeps the previous value of segundos.
	 */
	public void activaBarraLLegadaSitio() {

		if(!activaBarraLLegadaSitio)
		{
			try {

				tiempoServicio = datosServicio.get(0).getTiempo_respuesta();

				if (tiempoServicio != 0) {
                    segundos = (Math.round((tiempoServicio * 60) - (30)));
                }
			}catch(Exception e)
			{

			}

			iniciarConteo();
			activaBarraLLegadaSitio = true;
		}

	}
	
	/**
	 * Acts only outside the arrival stage and when a countdown exists; clearing the flag lets the
	 * next service's arrival start a new countdown.
	 */
	public void inactivaBarra() {

		if (llegaSitio == false) {
			if (myCountDownTimer != null) {
				progressBar.setProgress(0);
				myCountDownTimer.cancel();
				activaBarraLLegadaSitio = false;
			}
		}
	}

	/**
	 * Milliseconds between the notification's date and the screen opening; every tick subtracts it
	 * so the bar reflects the time already spent.
	 */
	private long tiempoExtra = 0;

	private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long inicial, long intervalo) {
            super(inicial, intervalo);
        }

        @Override
        public void onTick(long millisUntilFinished) {

			// descuenta el tiempo transcurrido desde que llego la notificacion
			if(tiempoExtra > 0 )
				millisUntilFinished = millisUntilFinished - tiempoExtra;


			String v;

			if(millisUntilFinished>=0) {
				v = String.format("%d m, %d s", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
			}else
				v = "0" + " m,"+ "0" + " s";
            textCounter.setText(v);

            // Total milliseconds are segundos*1000, so dividing by segundos*10 gives a percentage.
            // For example, 285000 ms left of 570 s gives 50, which shows the red drawable; 60 and
            // above show the normal one.
            int progreso = (int) ((millisUntilFinished / (segundos*10)));

            progressBar.setProgress(progreso);

            Resources res = getResources();

            if (progreso >= 60) {
                Drawable drawable = res.getDrawable(R.drawable.progress);
                progressBar.setProgressDrawable(drawable);
            } else {
                Drawable drawable_rojo = res.getDrawable(R.drawable.progressred);
                progressBar.setProgressDrawable(drawable_rojo);
            }

        }

        @Override
        public void onFinish() {
            textCounter.setText("0 m" + "," + "0 s");
            progressBar.setProgress(0);

        }
        
    }


	/**
	 * Looks up the phone, security key and terms value by identifier, then rebuilds the
	 * authentication key. Any result other than the unregistered marker, including the inactive
	 * one, is saved under both phone keys and followed by the login-state check. A null phone
	 * closes the progress dialog and offers only exit.
	 */
	private class  BackGetIMEICelular extends AsyncTask<String, Void, Object> {

		@Override
		protected Integer doInBackground(String... params) {

			consultarImeiCelularWS cId;
			cId = new consultarImeiCelularWS();
			setRespuestaImeiCelular(cId.getConsultarImeiCelular(numeroIMEICodificado));

			numeroCelular = getRespuestaImeiCelular().getNumeroCelular();
			claveSeguridadEncriptada = getRespuestaImeiCelular().getClaveSeguridad();
			claveSeguridadDecodificada = Util.base64Decode(claveSeguridadEncriptada);
			claveAutenticacionEncriptada = claveAutenticacionEncriptada();

			terminosCondicionesLey = getRespuestaImeiCelular().getTerminosLey();

			Comportamiento.terminosCondicionesLey = terminosCondicionesLey;
			
			return 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			setTvVersion();
			if (numeroCelular != null) {
				// 7777777777: celular sin registrar, 8888888888: celular inactivo
				if (numeroCelular.equals(Constantes.numeroCelularSinRegistrar)) {
					setDatosIMAICelular();

				}
				if (numeroCelular.equals(Constantes.numeroCelularInactivo)) {
					revisaInactividadCelular();
				}

				if (!numeroCelular.equals(Constantes.numeroCelularSinRegistrar)) {

					try
					{
						u.savePreference("celular",numeroCelular);
						u.savePreference("conCelular", numeroCelular);
					}catch (Exception e)
					{
						u.toast(getString(R.string.principalErrorGuardarCelular));
					}

					new BackgroundConsultaInicial().execute("");

				}

			} else {
				progresoDialog.cancel();
				u.dialogSalir(Constantes.msjEIMEI
								+ " numero celular " + numeroCelular, "salir");
			}

			setTvVersion();


		}
	}

	/**
	 * Terms value as last read from the server; registraTerminosLey compares the shared value
	 * against it.
	 */
	private String terminosCondicionesLeyDB;

	private respuestaImeiCelularDTO respuestaImeiCelular;

	public respuestaImeiCelularDTO getRespuestaImeiCelular() {
		return respuestaImeiCelular;
	}

	public void setRespuestaImeiCelular(
			respuestaImeiCelularDTO respuestaImeiCelular) {
		this.respuestaImeiCelular = respuestaImeiCelular;
	}

	/**
	 * Same lookup as BackGetIMEICelular, but it also keeps the server's terms value and opens the
	 * terms screen when acceptance is missing.
	 */
	private class BackTerminosLeyIMEICelular extends AsyncTask<String, Void, Object> {

		@Override
		protected Integer doInBackground(String... params) {

			consultarImeiCelularWS cId;
			cId = new consultarImeiCelularWS();
			setRespuestaImeiCelular(cId.getConsultarImeiCelular(numeroIMEICodificado));

			numeroCelular = getRespuestaImeiCelular().getNumeroCelular();
			claveSeguridadEncriptada = getRespuestaImeiCelular()
					.getClaveSeguridad();
			claveSeguridadDecodificada = Util.base64Decode(claveSeguridadEncriptada);
			claveAutenticacionEncriptada = claveAutenticacionEncriptada();
			terminosCondicionesLey = getRespuestaImeiCelular()
					.getTerminosLey();

			Comportamiento.terminosCondicionesLey = terminosCondicionesLey;

			return 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("onPostExecute Comportamiento.terminosCondicionesLey " + Comportamiento.terminosCondicionesLey);
			terminosCondicionesLeyDB = getRespuestaImeiCelular().getTerminosLey();
			System.out.println("DESPUES terminosCondicionesLeyDB " + terminosCondicionesLeyDB);
			if (!Comportamiento.terminosCondicionesLey
					.equals(Constantes.terminosLeyAcepta)) {
				llamaCondicionesLey();
			}
			setTvVersion();
		}
	}
	

	public String getTerminosCondicionesLey() {
		return terminosCondicionesLey;
	}

	public void setTerminosCondicionesLey(String terminosCondicionesLey) {
		this.terminosCondicionesLey = terminosCondicionesLey;
	}

	/**
	 * Its result is checked in onActivityResult with request code actividadTerminoLey, where a
	 * missing acceptance closes this screen.
	 */
	public void llamaCondicionesLey() {

		Intent intent = new Intent(this, TerminosLey.class);

		intent.putExtra("terminosCondicionesLey", terminosCondicionesLey);

		startActivityForResult(intent, Constantes.actividadTerminoLey);

		terminosCondicionesLey = Comportamiento.terminosCondicionesLey;
	}


	/**
	 * Phone, authorization and photo file are kept across recreation, so a camera result can still
	 * be registered under the right authorization.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("celular", numeroCelular);
		outState.putString("autorizacion", numeroAutorizacion);
		outState.putSerializable("foto", photofile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		numeroCelular = savedInstanceState.getString("celular");
		numeroAutorizacion = savedInstanceState.getString("autorizacion");

		photofile = (File)savedInstanceState.getSerializable("foto");
	}
	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}
	@Override
	public void onStart() {
		super.onStart();
		active = true;
	}
}
