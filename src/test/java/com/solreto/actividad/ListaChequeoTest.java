/*
 * Runs the activity wizard AsistenteActividad for the first service in telefono.ws, with the
 * fragment names each test supplies, and checks what every step reports into servicio.informes,
 * keyed by operation name. preparar builds a fresh Telefono per test and apagar shuts it down.
 * abrirAsistente must run first in each test: it adds the fragments, arrives on site, confirms,
 * and builds the wizard from the intent the main screen starts. The helpers informe and
 * esperarSeguir wait for a report to appear and for the Seguir button to become enabled.
 */
package com.solreto.actividad;

import static com.solreto.actividad.InicioTurnoTest.dialogoConMensaje;
import static com.solreto.actividad.InicioTurnoTest.pulsarSi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.solreto.Servicios.R;
import com.solreto.bd.ImagenesDataSource;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import serviciosws.ServiciosWS;

/** Job 9: arriving on a service with activities opens the wizard; each step reports to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListaChequeoTest {

    private Telefono telefono;
    /**
     * First service of telefono.ws; tests change its fields before the wizard opens and read its
     * informes afterwards.
     */
    private ServiciosWS.Servicio servicio;
    private ActividadPrincipal principal;
    /**
     * Null until abrirAsistente runs.
     */
    private AsistenteActividad asistente;

    @Before
    public void preparar() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        servicio = telefono.ws.servicios.get(0);
    }

    @After
    public void apagar() {
        telefono.apagar();
    }

    /** Arrives on the first service with these activities and opens the wizard the app starts. */
    private void abrirAsistente(String... fragmentos) {
        // Names are appended, so giving one twice makes two steps of the same kind, run one after
        // the other.
        servicio.actividades.addAll(Arrays.asList(fragmentos));
        // The main screen comes from telefono.sondeado with the llegaSitio task.
        principal = telefono.sondeado(Constantes.llegaSitio);
        // The arrive button is pressed only after the screen has loaded its private
        // actividadesServicio field, read by reflection.
        Telefono.esperar(() -> ReflectionHelpers.getField(principal, "actividadesServicio") != null);
        principal.findViewById(R.id.btnLlegoSitio).performClick();
        // Confirming the arrival dialog and idling the looper lets the app start the wizard.
        pulsarSi(dialogoConMensaje(principal.getString(R.string.msjAceptaCancelaTransaccion)));
        Telefono.esperar(() -> shadowOf(principal).peekNextStartedActivity() != null);
        // The started intent is set up as AsistenteActividad, so the wizard receives the extras
        // the main screen put in it.
        asistente = Robolectric.buildActivity(AsistenteActividad.class, shadowOf(principal).getNextStartedActivity()).setup().get();
    }

    private Map<String, String> informe(String operacion) {
        // Reports arrive asynchronously, so wait until the operation key is present.
        Telefono.esperar(() -> servicio.informes.containsKey(operacion));
        return servicio.informes.get(operacion);
    }

    private void esperarSeguir() {
        Telefono.esperar(() -> asistente.findViewById(R.id.btnSeguir).isEnabled());
    }

    private void enviar(int boton) {
        asistente.findViewById(boton).performClick();
    }

    @Test
    public void placaErradaSeReportaYLaCorrectaConFotoConfirmaLaLlegada() {
        // The plate letters ABC come from the service; only the digits are typed.
        abrirAsistente("ValidaPlaca");
        assertEquals("ABC", ((TextView) asistente.findViewById(R.id.lbPlacaLetras)).getText().toString());
        EditText placa = (EditText) asistente.findViewById(R.id.txtPlaca);

        placa.setText("999");
        enviar(R.id.btnVerificar);
        assertTrue(((TextView) asistente.findViewById(R.id.lbResultado)).getText().toString().contains("NO Registrada"));
        // A wrong 999 is still reported, as letters plus digits ABC999, and Seguir stays off.
        assertEquals("ABC999", informe("mensaje_compara_placa").get("placa_appsistencia"));
        assertFalse(asistente.findViewById(R.id.btnSeguir).isEnabled());

        enviar(R.id.btnVolver);
        placa.setText("123");
        enviar(R.id.btnVerificar);
        // The correct 123 moves the task to finalizaServicio with answer LL, yet Seguir stays off
        // until the plate photo is taken.
        Telefono.esperar(() -> servicio.tarea == Constantes.finalizaServicio);
        assertEquals("LL", servicio.respuestaApp);
        assertFalse(asistente.findViewById(R.id.btnSeguir).isEnabled());
        assertTrue(asistente.findViewById(R.id.btnFotoPlaca).isEnabled());

        enviar(R.id.btnFotoPlaca);
        Intent camara = shadowOf(asistente).getNextStartedActivityForResult().intent;
        // The camera returns RESULT_OK without data; the newest stored image must carry the
        // service's autorizacion.
        shadowOf(asistente).receiveResult(camara, Activity.RESULT_OK, null);
        ImagenesDataSource imagenes = new ImagenesDataSource(asistente);
        imagenes.open();
        assertEquals(servicio.autorizacion, imagenes.getTopImagen().getAutorizacion());
        imagenes.close();
        // Verifying again after the photo enables Seguir.
        enviar(R.id.btnVerificar);
        assertTrue(asistente.findViewById(R.id.btnSeguir).isEnabled());
    }

    @Test
    public void croquisSeEnviaYAlTerminarNoQuedanPendientes() {
        abrirAsistente("ValidaCroquis");
        ((Switch) asistente.findViewById(R.id.mySwitch)).setChecked(true);

        enviar(R.id.btnEnviar);
        // With the switch on, the croquis report carries opcion 1 and valor_carta 0.
        assertEquals("1", informe("valida_croquis").get("opcion"));
        assertEquals("0", servicio.informes.get("valida_croquis").get("valor_carta"));
        esperarSeguir();

        enviar(R.id.btnSeguir);
        // Seguir on the last step finishes the wizard, after which the end button asks for
        // confirmation.
        assertTrue(asistente.isFinishing());
        principal.findViewById(R.id.btnFinalizaServicio).performClick();
        dialogoConMensaje(principal.getString(R.string.msjAceptaCancelaTransaccion));
    }

    @Test
    public void reclamoCreaVehiculoDeRemplazo() {
        abrirAsistente("ValidaReclamo");
        ((Switch) asistente.findViewById(R.id.mySwitch)).setChecked(true);

        enviar(R.id.btnEnviar);
        // With the switch on, a replacement vehicle is requested with 0 days.
        assertEquals("0", informe("crea_vehiculo_remplazo").get("numero_dias"));
        esperarSeguir();
    }

    @Test
    public void reclamoApagadoInformaQueNoReclama() {
        abrirAsistente("ValidaReclamo");

        enviar(R.id.btnEnviar);
        // With the switch left off, the observation is autorizacion followed by :ASEGURADO NO
        // RECLAMA.
        assertEquals(servicio.autorizacion + ":ASEGURADO NO RECLAMA", informe("actualizar_observaciones_llamada").get("observacion"));
        esperarSeguir();
    }

    @Test
    public void recobroCreaCompromisoOInformaQueNoRecobra() {
        // Two recobro steps: the first, switch on, creates a compromise; the second, switch off,
        // reports that no recobro is made.
        abrirAsistente("ValidaRecobro", "ValidaRecobro");
        ((Switch) asistente.findViewById(R.id.mySwitchRecobro)).setChecked(true);
        enviar(R.id.btnEnviarRecobro);
        informe("crea_compromiso");
        esperarSeguir();

        enviar(R.id.btnSeguir);
        // Idling runs the work posted by the Seguir click before the next step's button is
        // pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        enviar(R.id.btnEnviarRecobro);
        assertEquals(servicio.autorizacion + ":ASEGURADO NO REALIZA RECOBRO", informe("actualizar_observaciones_llamada").get("observacion"));
        esperarSeguir();
    }

    @Test
    public void siniestroLimitaLosDiasYEnviaElMotivo() {
        // With three replacement days allowed, the days field gets an input filter; the wait below
        // ends once it is attached.
        servicio.diasRemplazo = 3;
        abrirAsistente("ValidaSiniestro", "ValidaSiniestro");
        EditText dias = (EditText) asistente.findViewById(R.id.txtRemplazo);
        Telefono.esperar(() -> dias.getFilters().length > 0);
        ((Switch) asistente.findViewById(R.id.mySwitch)).setChecked(true);

        enviar(R.id.btnEnviar);
        // Empty days with the switch on set the validacion_campo_vacio error and send nothing.
        assertEquals(asistente.getString(R.string.validacion_campo_vacio), String.valueOf(dias.getError()));
        dias.setText("7");
        // 7 exceeds the three days allowed, so the filter rejects it and the field stays empty.
        assertEquals("", dias.getText().toString());
        dias.setText("2");
        enviar(R.id.btnEnviar);
        assertEquals("2", informe("crea_vehiculo_remplazo").get("numero_dias"));
        esperarSeguir();

        enviar(R.id.btnSeguir);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) asistente.findViewById(R.id.txtPorque)).setText("vidrio/roto?");
        enviar(R.id.btnEnviar);
        // The slash and question mark in the reason become underscores: vidrio/roto? is sent as
        // vidrio_roto_.
        assertEquals(servicio.autorizacion + ":ASEGURADO NO RECLAMA:vidrio_roto_",
                informe("actualizar_observaciones_llamada").get("observacion"));
        esperarSeguir();
    }

    @Test
    public void siniestroSinDiasDeshabilitaElCampo() {
        abrirAsistente("ValidaSiniestro");
        EditText dias = (EditText) asistente.findViewById(R.id.txtRemplazo);

        // With diasRemplazo left as the service was built, the days field is disabled and shows 0.
        Telefono.esperar(() -> !dias.isEnabled());
        assertEquals("0", dias.getText().toString());
    }

    @Test
    public void terceroLesionadoConciliaOInformaLaObservacion() {
        // First step with both switches on creates a conciliation and shows SIN_CONCILIACION; the
        // second, left off, reports no injured third parties and no conciliation.
        abrirAsistente("ValidaTerceroLesionado", "ValidaTerceroLesionado");
        ((Switch) asistente.findViewById(R.id.mySwitchTercero)).setChecked(true);
        ((Switch) asistente.findViewById(R.id.mySwitchConcilia)).setChecked(true);
        enviar(R.id.btnEnviar);
        informe("crea_conciliacion");
        dialogoConMensaje(ServiciosWS.SIN_CONCILIACION);
        esperarSeguir();

        enviar(R.id.btnSeguir);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        enviar(R.id.btnEnviar);
        assertEquals(servicio.autorizacion + ":NO HAY TERCEROS LESIONADOS, NO CONCILIA.",
                informe("actualizar_observaciones_llamada").get("observacion"));
        esperarSeguir();
    }
}
