package com.solreto.actividad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import serviciosws.ServiciosWS;

/**
 * The phone and the company around the app: the web service stand-in on this machine, the
 * permissions, IMEI, position and Settings a technician's phone has, and a guard that records
 * System.exit instead of ending the JVM.
 */
public class Telefono {

    public static final String IMEI_ACTIVO = "356938035643809";
    public static final String IMEI_SIN_TERMINOS = "356938035643817";
    public static final String IMEI_INACTIVO = "356938035643825";

    public final ServiciosWS ws = new ServiciosWS();
    public final Application app = RuntimeEnvironment.getApplication();
    public volatile int salidas;
    private ServiceController<ConsultaActividad> consulta;
    /** The last main screen opened. */
    public ActivityController<ActividadPrincipal> pantalla;

    public Telefono(String imei) throws Exception {
        ws.cargar(new String(Files.readAllBytes(Paths.get("stubs", "serviciosws", "seed.txt")), StandardCharsets.UTF_8));
        String url = "http://127.0.0.1:" + ws.iniciar(0) + "/ServiciosWS";
        Constantes.direccionWS = url;
        Constantes.direccionWSBackup = url;
        Constantes.direccionWSbase = "";
        Constantes.inciaContingencia = ".";
        Comportamiento.terminosCondicionesLey = null;
        ActividadPrincipal.datosServicio = null;
        ReflectionHelpers.setStaticField(ActividadPrincipal.class, "activarAlarma", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(imei);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(4.6482);
        posicion.setLongitude(-74.0610);
        posicion.setAccuracy(12f);
        posicion.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicion);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                salidas++;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    /** Launches the app as the launcher does. */
    public ActividadPrincipal abrir() {
        pantalla = Robolectric.buildActivity(ActividadPrincipal.class).setup();
        return pantalla.get();
    }

    /** Starts the app on the seed's active technician and starts the shift with the right code. */
    public ActividadPrincipal enTurno() {
        ActividadPrincipal principal = abrir();
        InicioTurnoTest.escribirCodigoGPS("1234");
        esperar(() -> ws.tecnicos.get(IMEI_ACTIVO).enTurno && shadowOf(app).peekNextStartedService() != null);
        return principal;
    }

    /** In shift with the first service at the given task, after the polling service's first poll. */
    public ActividadPrincipal sondeado(long tarea) {
        ws.servicios.get(0).tarea = tarea;
        ActividadPrincipal principal = enTurno();
        Intent pedido = shadowOf(app).getNextStartedService();
        // Robolectric runs the main looper between onCreate and onStartCommand, which Android does not:
        // the receiver that onStartCommand would hand on is there before the first poll answers.
        ConsultaActividad.resultReceiver = pedido.getParcelableExtra("receiver");
        consulta = Robolectric.buildService(ConsultaActividad.class, pedido).create().startCommand(0, 1);
        esperar(() -> ConsultaActividad.datosServicio != null && !ConsultaActividad.datosServicio.isEmpty()
                && ActividadPrincipal.datosServicio == ConsultaActividad.datosServicio);
        return principal;
    }

    public void apagar() {
        if (consulta != null) {
            consulta.destroy();
        }
        System.setSecurityManager(null);
        ws.detener();
    }

    /** Runs the main looper, while background tasks and the stand-in work, until the condition holds. */
    public static void esperar(BooleanSupplier listo) {
        long fin = System.currentTimeMillis() + 20000;
        while (!listo.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("the app did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
