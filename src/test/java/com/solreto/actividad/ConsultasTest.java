/*
 * Checks the day's list, the map, the GPS report, voice commands and the web-service clients. Most
 * tests start from telefono.enTurno or telefono.sondeado and follow the intents the app starts
 * into activities or services built from those same intents. They read the results from views,
 * toasts and telefono.ws. Two tests call the web-service classes directly: one with a hand-built
 * SOAP answer, one with Constantes.direccionWS set to an address nothing answers.
 */
package com.solreto.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.com.zalrerio.library.MapActivity;
import co.com.zalrerio.library.web.WebViewInterface;

import com.solreto.Servicios.R;
import com.solreto.dto.Datos_Servicios;
import com.solreto.dto.Servicios_diarios;
import com.solreto.utilidades.Util;
import com.solreto.webservices.AutenticarWS;
import com.solreto.webservices.ConsultaCoordenadasRiesgoWS;
import com.solreto.webservices.ConsultaDatosWS;
import com.solreto.webservices.ListaServiciosDiariosWS;
import com.solreto.webservices.RegistraCoordenadasGPSWS;
import com.solreto.webservices.RespuestaEventosWS;
import com.solreto.webservices.TerminosLeyImeiCelularWS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import serviciosws.ServiciosWS;

/** Jobs 15, 16, 18 and 20: day's services, map, GPS report and voice commands. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasTest {

    private Telefono telefono;

    @Before
    public void preparar() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
    }

    @After
    public void apagar() {
        telefono.apagar();
    }

    /** The service the app started whose class is the one asked for. */
    private Intent iniciado(Class<?> clase) {
        // Consumes the queue of started services, discarding each non-matching intent, so a later
        // call will not see services skipped here; AssertionError if none matches.
        for (Intent intent = shadowOf(telefono.app).getNextStartedService(); intent != null;
             intent = shadowOf(telefono.app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(clase.getName())) {
                return intent;
            }
        }
        throw new AssertionError(clase.getName() + " was not started");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void serviciosDelDiaSeListanYSeDespliegan() {
        ActividadPrincipal principal = telefono.enTurno();

        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuAccionListaHist));
        // esperar polls until the menu item has started an activity, then the list is built from
        // that intent.
        Telefono.esperar(() -> shadowOf(principal).peekNextStartedActivity() != null);
        ListadoServiciosDiarios lista = Robolectric.buildActivity(ListadoServiciosDiarios.class,
                shadowOf(principal).getNextStartedActivity()).setup().get();
        ListView filas = lista.getListView();
        // populateItems lays out the adapter's rows so getChildAt returns them; it is repeated
        // after the click to lay out the updated rows.
        shadowOf(filas).populateItems();
        assertEquals(1, filas.getCount());
        LinearLayout fila = (LinearLayout) filas.getChildAt(0);
        // Each row's second child holds the message and starts GONE; a click on row 0 makes it
        // VISIBLE with the first service's mensaje.
        assertEquals(View.GONE, fila.getChildAt(1).getVisibility());

        filas.performItemClick(fila, 0, 0);
        // Idling the main looper runs what the click posted before the rows are read again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(filas).populateItems();
        LinearLayout abierta = (LinearLayout) filas.getChildAt(0);
        assertEquals(View.VISIBLE, abierta.getChildAt(1).getVisibility());
        assertEquals(telefono.ws.servicios.get(0).mensaje, ((android.widget.TextView) abierta.getChildAt(1)).getText().toString());
        // A fresh TextView in the same activity gives the default size at the xhdpi density set
        // above; the expanded message must match it exactly.
        assertEquals(new android.widget.TextView(lista).getTextSize(), ((android.widget.TextView) abierta.getChildAt(1)).getTextSize(), 0f);
    }

    @Test
    public void mapaMuestraInicioYRiesgoPorElPuente() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.llegaSitio);

        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuAccionMapa));
        Telefono.esperar(() -> shadowOf(principal).peekNextStartedActivity() != null);
        Intent pedido = shadowOf(principal).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), pedido.getComponent().getClassName());
        MapActivity mapa = Robolectric.buildActivity(MapActivity.class, pedido).setup().get();
        WebView web = (WebView) mapa.findViewById(R.id.mapWebView);
        // The map page is loaded from the app's raw resources and reads its data through the
        // JavaScript interface registered as WebViewInterface.
        assertEquals("file:///android_res/raw/index.html", shadowOf(web).getLastLoadedUrl());
        WebViewInterface puente = (WebViewInterface) shadowOf(web).getJavascriptInterface("WebViewInterface");
        // Start is the phone's position, 4.6482, -74.061, the same fix the GPS report test sends;
        // risk is 4.6486, -74.0615, all as strings.
        assertEquals("4.6482", puente.getStartLatitude());
        assertEquals("-74.061", puente.getStartLongitude());
        assertEquals("4.6486", puente.getRiskLatitude());
        assertEquals("-74.0615", puente.getRiskLongitude());

        puente.showRouteToast();
        assertEquals(mapa.getString(R.string.web_interface_toast_route), ShadowToast.getTextOfLatestToast());
        // showRouteToast shows its toast and finishes the map; showCoordinatesToast still shows
        // its toast on the finishing activity.
        assertTrue(mapa.isFinishing());
        puente.showCoordinatesToast();
        assertEquals(mapa.getString(R.string.web_interface_toast_coordinates), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapaConCoordenadasEnCeroSoloAvisa() {
        // A latitude of "0" on the service makes the map item show CoordenadasInvalida and start
        // nothing.
        telefono.ws.servicios.get(0).latitud = "0";
        ActividadPrincipal principal = telefono.sondeado(Constantes.llegaSitio);

        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuAccionMapa));
        Telefono.esperar(() -> Constantes.CoordenadasInvalida.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(principal).peekNextStartedActivity());
    }

    @Test
    public void reporteGPSEnviaLaPosicionDelTelefono() {
        telefono.enTurno();
        // Built from the intent the app itself started, so imei and celular come from the app;
        // startCommand fires the first report at once.
        ServiceController<ReporteGPS> reporte = Robolectric.buildService(ReporteGPS.class, iniciado(ReporteGPS.class))
                .create().startCommand(0, 1);

        ServiciosWS.Tecnico tecnico = telefono.ws.tecnicos.get(Telefono.IMEI_ACTIVO);
        Telefono.esperar(() -> tecnico.latitud != null);
        // Destroying the service cancels its timer once a report has arrived.
        reporte.destroy();
        assertEquals("4.6482", tecnico.latitud);
        assertEquals("-74.061", tecnico.longitud);
        // Accuracy is a float, so 12 becomes "12.0" through String.valueOf.
        assertEquals("12.0", tecnico.precision);
    }

    /** Recognises the given alternatives on the voice service the app started and returns the toast. */
    private String reconocer(String... alternativas) {
        // Each call starts the ReconocimientoVoz service the app requested, which consumes that
        // intent from the queue.
        Robolectric.buildService(ReconocimientoVoz.class, iniciado(ReconocimientoVoz.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle resultados = new Bundle();
        // The alternatives are delivered in the given order under RESULTS_RECOGNITION, and the
        // second idle lets the app's toast be posted before it is read.
        resultados.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(alternativas)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(resultados);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void vozReconoceAceptar() {
        telefono.enTurno();
        assertEquals("opcion Aceptar", reconocer("Aceptar"));
    }

    @Test
    public void vozTomaLaPrimeraCoincidenciaExacta() {
        telefono.enTurno();
        // "aceptarlo" is not an exact match but "cancelar" is, so it wins even though "aceptar"
        // also matches later.
        assertEquals("opcion Cancelar", reconocer("aceptarlo", "cancelar", "aceptar"));
    }

    @Test
    public void listaDiariaLeeCadaServicio() {
        // The answer holds one servicio object and one plain string property; only the object
        // becomes a list entry, hence size 1.
        SoapObject respuesta = new SoapObject("", "lista_servicios_diariosResponse")
                .addProperty("servicio", new SoapObject("", "servicio").addProperty("Etiqueta_Servicio", "Servicio 1")
                        .addProperty("Mensaje_Tarea", "Serv. : 1"))
                .addProperty("nota", "texto suelto");

        List<Servicios_diarios> lista = new ListaServiciosDiariosWS().getListaServiciosSoap(respuesta);

        assertEquals(1, lista.size());
        assertEquals("Servicio 1", lista.get(0).getEtiquetaServicio());
        assertEquals("Serv. : 1", lista.get(0).getMensajeTarea());
    }

    @Test
    public void conLaDireccionPrincipalCaidaRespondeLaDeContingencia() {
        // Nothing listens on this port of the local host, so every call below must get its answer
        // from the contingency address.
        String caida = "http://127.0.0.1:1/ServiciosWS";
        String imei = Util.base64Encode(Telefono.IMEI_ACTIVO);
        Datos_Servicios servicio = new Datos_Servicios();
        servicio.setNumero_celular("3001234567");
        servicio.setCodigo_tarea(2L);
        servicio.setNumero_autorizacion("1974376");

        // Reassigned before each call so every client starts from the unreachable address rather
        // than whatever the previous call left in Constantes.direccionWS.
        Constantes.direccionWS = caida;
        assertEquals(ServiciosWS.EXITO_TURNO, new AutenticarWS().ejecutar(Util.base64Encode(Telefono.IMEI_ACTIVO + "_Kx92"), "3001234567", "1234", "1"));
        Constantes.direccionWS = caida;
        assertEquals("0-INFORMACION: Terminos de ley registrados", new TerminosLeyImeiCelularWS().ejecutar(imei, "3001234567"));
        Constantes.direccionWS = caida;
        // Coordinates are sent longitude first, "-74.06", "4.64", yet the answer lists them
        // latitude first as "4.64,-74.06".
        assertTrue(new RegistraCoordenadasGPSWS().setRegistroCoordenadasGPS(imei, "3001234567", "-74.06", "4.64", "12",
                "CL 100", "Bogota", "Cundinamarca", "Chico").contains("Coordenadas registradas 4.64,-74.06"));
        Constantes.direccionWS = caida;
        assertEquals("4.6486", new ConsultaCoordenadasRiesgoWS().getConsultaCoordenadasRiesgo(imei, "1974376").getLatitud_destino());
        Constantes.direccionWS = caida;
        assertEquals(ServiciosWS.EXITO_RESPUESTA, new RespuestaEventosWS().setRespuestaEventoServicio(Arrays.asList(servicio), "A", "4.64", "-74.06", imei));
        Constantes.direccionWS = caida;
        assertEquals("Transaccion: Consulta realizada con exito exito", new ConsultaDatosWS().getConsultaServicios(imei, "3001234567", "", "", ""));
    }
}
