package com.solreto.actividad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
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
        ActivityController<ActividadPrincipal> controller = Robolectric.buildActivity(ActividadPrincipal.class).setup();
        return controller.get();
    }

    public void apagar() {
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
