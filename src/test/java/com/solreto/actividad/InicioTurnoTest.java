/*
 * Drives ActividadPrincipal under Robolectric on a Telefono built for one IMEI, then checks both
 * the screen and the records kept in telefono.ws for that IMEI. The static helpers find a showing
 * AlertDialog by message, title or contained view, type the GPS code, and walk the terms screen;
 * ListaChequeoTest reuses dialogoConMensaje and pulsarSi. Every test must assign the telefono
 * field before anything else, because the @After method calls apagar on it. Waiting is always done
 * through Telefono.esperar with a condition, so the app's background work can finish before
 * assertions run.
 */
package com.solreto.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solreto.Servicios.R;

import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import serviciosws.ServiciosWS;

/** Jobs 1-5 and 17: start, phone lookup and registration, terms of law, start and end of shift. */
@RunWith(RobolectricTestRunner.class)
public class InicioTurnoTest {

    /**
     * Assigned at the start of each test and shut down by apagar after it.
     */
    private Telefono telefono;

    /**
     * JUnit runs this after every test, failed ones included, so the telefono is shut down even
     * when an assertion throws.
     */
    @After
    public void apagar() {
        telefono.apagar();
    }

    /** Waits for a showing AlertDialog that fits and returns it. */
    static AlertDialog dialogo(Predicate<AlertDialog> cual) {
        // A one-element array lets the lambda hand the match out, since a lambda may only capture
        // effectively final locals.
        AlertDialog[] hallado = new AlertDialog[1];
        // Telefono.esperar repeats this check until it returns true, so the dialog may appear
        // after the call begins.
        Telefono.esperar(() -> {
            List<Dialog> dialogos = ShadowDialog.getShownDialogs();
            // Scans from the newest shown dialog backwards, so when several fit the most recent
            // wins; the list can still hold dialogs already closed, hence the isShowing test.
            for (int i = dialogos.size() - 1; i >= 0; i--) {
                if (dialogos.get(i) instanceof AlertDialog && dialogos.get(i).isShowing()
                        && cual.test((AlertDialog) dialogos.get(i))) {
                    hallado[0] = (AlertDialog) dialogos.get(i);
                    return true;
                }
            }
            return false;
        });
        return hallado[0];
    }

    static AlertDialog dialogoConMensaje(String parte) {
        // String.valueOf turns a null message into the text null, so contains never throws on a
        // dialog that has no message.
        return dialogo(d -> String.valueOf(shadowOf(d).getMessage()).contains(parte));
    }

    static AlertDialog dialogoCodigoGPS() {
        // Picks the start-of-shift dialog by its GPS code field, whatever its title or message
        // says.
        return dialogo(d -> d.findViewById(R.id.editTextCodigoGPS) != null);
    }

    static void pulsarSi(AlertDialog dialogo) {
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the caller sees its effects at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the GPS code in the start-of-shift dialog and presses its OK button. */
    static AlertDialog escribirCodigoGPS(String codigo) {
        AlertDialog dialogo = dialogoCodigoGPS();
        ((EditText) dialogo.findViewById(R.id.editTextCodigoGPS)).setText(codigo);
        // Unlike pulsarSi this does not idle the looper; callers wait for the outcome themselves,
        // and the returned dialog lets them check it stayed open.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialogo;
    }

    @Test
    public void telefonoConocidoGuardaSuNumeroYPideElCodigoGPS() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        ActividadPrincipal principal = telefono.abrir();

        // The main text views and buttons must exist once the activity is set up.
        assertNotNull(principal.findViewById(R.id.txtMensajeServicio));
        assertNotNull(principal.findViewById(R.id.txtNumCelular));
        assertNotNull(principal.findViewById(R.id.btnLlegoSitio));
        assertNotNull(principal.findViewById(R.id.btnFinalizaServicio));
        assertNotNull(principal.findViewById(R.id.btnFoto));
        RoboMenu menu = new RoboMenu(principal);
        principal.onCreateOptionsMenu(menu);
        // The options menu built by the activity holds exactly five items.
        assertEquals(5, menu.size());

        // Reaching the GPS code dialog means the phone lookup has ended; only then are the saved
        // number, the tracker and the version checked.
        dialogoCodigoGPS();
        assertEquals("3001234567", PreferenceManager.getDefaultSharedPreferences(principal).getString("conCelular", ""));
        assertTrue(((APPasignacionServiciosVFApp) principal.getApplication()).mTrackers
                .containsKey(APPasignacionServiciosVFApp.TrackerName.GLOBAL_TRACKER));
        // The version view shows Constantes.txtVersion followed by a period.
        assertEquals(Constantes.txtVersion + ".", ((TextView) principal.findViewById(R.id.txtVersion)).getText().toString());
    }

    @Test
    public void primerInicioSinPermisoEsperaElPermisoYLuegoIniciaTurno() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        // READ_PHONE_STATE is denied before launch, so the activity's first act is to request it.
        shadowOf(telefono.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActividadPrincipal principal = telefono.abrir();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(principal).getLastRequestedPermission().requestedPermissions[0]);

        // The permission is granted first, then the result arrives with request code 1.
        shadowOf(telefono.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        principal.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the activity finishes; the next intent it started is set up as a new
        // ActividadPrincipal, which then asks for the GPS code.
        assertTrue(principal.isFinishing());
        Robolectric.buildActivity(ActividadPrincipal.class, shadowOf(principal).getNextStartedActivity()).setup();
        escribirCodigoGPS("1234");
        // Shift start is confirmed through the enTurno flag in telefono.ws rather than through the
        // screen.
        Telefono.esperar(() -> telefono.ws.tecnicos.get(Telefono.IMEI_ACTIVO).enTurno);
    }

    /** Checks the box on the terms screen the main screen opened, continues and hands the result back. */
    static void aceptarTerminos(ActividadPrincipal principal) {
        // The terms screen is started for a result, possibly only after the phone lookup, so wait
        // until a pending start exists.
        Telefono.esperar(() -> shadowOf(principal).peekNextStartedActivityForResult() != null);
        Intent pedido = shadowOf(principal).getNextStartedActivityForResult().intent;
        assertEquals(TerminosLey.class.getName(), pedido.getComponent().getClassName());
        TerminosLey terminos = Robolectric.buildActivity(TerminosLey.class, pedido).setup().get();
        // Ticking the box before continuing is what makes this an acceptance;
        // terminosSinMarcarCierranLaPantallaPrincipal presses continue without it.
        terminos.findViewById(R.id.chkTerminosLey).performClick();
        terminos.findViewById(R.id.btContinuaTerminosLey).performClick();
        assertTrue(terminos.isFinishing());
        // RESULT_CANCELED with no data is handed back, yet after a ticked box the main screen must
        // not finish.
        shadowOf(principal).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        assertFalse(principal.isFinishing());
    }

    @Test
    public void celularSinRegistrarSeRegistraConDiezDigitosYLuegoIniciaTurno() throws Exception {
        // This IMEI has no record in telefono.ws, so the app asks to register a phone number.
        String imei = "351111111111111";
        telefono = new Telefono(imei);
        aceptarTerminos(telefono.abrir());

        AlertDialog registro = dialogo(d -> "Registro de Celular".equals(String.valueOf(shadowOf(d).getTitle())));
        ((EditText) registro.findViewById(R.id.editTextNumeroCelular)).setText("31055");
        // Five digits fail validation: a toast starting with Constantes.msjValidacionCelular
        // appears and no record is created.
        registro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(Constantes.msjValidacionCelular));
        assertFalse(telefono.ws.tecnicos.containsKey(imei));

        // The registration dialog comes back as a new instance, so the old one is excluded by
        // identity.
        AlertDialog otraVez = dialogo(d -> d != registro && d.findViewById(R.id.editTextNumeroCelular) != null);
        ((EditText) otraVez.findViewById(R.id.editTextNumeroCelular)).setText("3105556677");
        // Ten digits pass; the app then asks to restart and the record holds 3105556677.
        otraVez.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogoConMensaje("Debe salir del aplicativo, y volverlo a iniciar");
        assertEquals("3105556677", telefono.ws.tecnicos.get(imei).celular);
        // the company gives the new phone its key and GPS code
        telefono.ws.tecnicos.get(imei).clave = "Zq71";
        telefono.ws.tecnicos.get(imei).codigoGps = "4321";

        // opened again in the same process, whose terms are already accepted
        ActividadPrincipal segunda = telefono.abrir();
        // The second launch loads the registered number into preferences before the GPS code 4321
        // set above is typed.
        Telefono.esperar(() -> "3105556677".equals(
                PreferenceManager.getDefaultSharedPreferences(segunda).getString("conCelular", "")));
        escribirCodigoGPS("4321");
        Telefono.esperar(() -> telefono.ws.tecnicos.get(imei).enTurno);
        // The terms accepted on the first launch are stored as S in the record.
        assertEquals("S", telefono.ws.tecnicos.get(imei).terminos);
    }

    @Test
    public void celularInactivoMuestraLaAlerta() throws Exception {
        telefono = new Telefono(Telefono.IMEI_INACTIVO);
        ActividadPrincipal principal = telefono.abrir();

        // The alert text comes from the msjCelularInvalido string resource.
        dialogoConMensaje(principal.getString(R.string.msjCelularInvalido));
    }

    @Test
    public void terminosAceptadosLleganAlServicioConElCodigoGPS() throws Exception {
        // An IMEI whose record lacks accepted terms, so the app opens the terms screen first.
        telefono = new Telefono(Telefono.IMEI_SIN_TERMINOS);
        aceptarTerminos(telefono.abrir());

        escribirCodigoGPS("5678");
        // The accepted terms reach the record as S once the GPS code is sent.
        Telefono.esperar(() -> "S".equals(telefono.ws.tecnicos.get(Telefono.IMEI_SIN_TERMINOS).terminos));
    }

    @Test
    public void terminosSinMarcarCierranLaPantallaPrincipal() throws Exception {
        telefono = new Telefono(Telefono.IMEI_SIN_TERMINOS);
        ActividadPrincipal principal = telefono.abrir();

        Telefono.esperar(() -> shadowOf(principal).peekNextStartedActivityForResult() != null);
        Intent pedido = shadowOf(principal).getNextStartedActivityForResult().intent;
        TerminosLey terminos = Robolectric.buildActivity(TerminosLey.class, pedido).setup().get();
        // Continue is pressed without ticking the box.
        terminos.findViewById(R.id.btContinuaTerminosLey).performClick();
        shadowOf(principal).receiveResult(pedido, Activity.RESULT_CANCELED, null);

        // The main screen finishes and the record keeps N.
        assertTrue(principal.isFinishing());
        assertEquals("N", telefono.ws.tecnicos.get(Telefono.IMEI_SIN_TERMINOS).terminos);
    }

    @Test
    public void codigoGPSCorrectoIniciaElTurnoYLosServicios() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        ActividadPrincipal principal = telefono.abrir();

        // An empty code sets the field error to dialogGPSValidarCodigo and leaves the dialog open.
        AlertDialog vacio = escribirCodigoGPS("");
        assertEquals(principal.getString(R.string.dialogGPSValidarCodigo),
                String.valueOf(((EditText) vacio.findViewById(R.id.editTextCodigoGPS)).getError()));
        assertTrue(vacio.isShowing());

        // A correct code starts three services, read from the started queue in this order:
        // ConsultaActividad, ReporteGPS, SubirImagenes.
        escribirCodigoGPS("1234");
        Telefono.esperar(() -> shadowOf(telefono.app).peekNextStartedService() != null);
        assertTrue(telefono.ws.tecnicos.get(Telefono.IMEI_ACTIVO).enTurno);
        assertEquals(ConsultaActividad.class.getName(), shadowOf(telefono.app).getNextStartedService().getComponent().getClassName());
        assertEquals(ReporteGPS.class.getName(), shadowOf(telefono.app).getNextStartedService().getComponent().getClassName());
        assertEquals(SubirImagenes.class.getName(), shadowOf(telefono.app).getNextStartedService().getComponent().getClassName());
        assertEquals("3001234567", ((TextView) principal.findViewById(R.id.txtNumCelular)).getText().toString());
    }

    @Test
    public void codigoGPSErradoNoAutentica() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        telefono.abrir();

        // 9999 is not the code for IMEI_ACTIVO, so authentication fails, the shift stays off and
        // no service starts.
        escribirCodigoGPS("9999");
        dialogoConMensaje("No se pudo autenticar");
        assertFalse(telefono.ws.tecnicos.get(Telefono.IMEI_ACTIVO).enTurno);
        assertEquals(null, shadowOf(telefono.app).peekNextStartedService());
    }

    @Test
    public void finalizarTurnoCierraServiciosYSale() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        ActividadPrincipal principal = telefono.enTurno();

        // The menu item is built with the string resource id MenuFinalizarTurno as its item id.
        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuFinalizarTurno));
        dialogoConMensaje("Desea finalizar el turno?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Telefono.esperar(() -> telefono.salidas > 0);

        // After ending, the record is out of shift, ReporteGPS is stopped and conCelular is empty;
        // the default x would show if the key were removed instead.
        assertFalse(telefono.ws.tecnicos.get(Telefono.IMEI_ACTIVO).enTurno);
        assertEquals(ReporteGPS.class.getName(), shadowOf(telefono.app).getNextStoppedService().getComponent().getClassName());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(principal).getString("conCelular", "x"));
    }

    @Test
    public void finalizarTurnoConServicioActivoMuestraLaNegativa() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        ActividadPrincipal principal = telefono.enTurno();
        // Setting the first service's task to llegaSitio makes the end-of-shift request come back
        // with SERVICIO_ACTIVO.
        telefono.ws.servicios.get(0).tarea = Constantes.llegaSitio;

        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuFinalizarTurno));
        dialogoConMensaje("Desea finalizar el turno?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        dialogoConMensaje(ServiciosWS.SERVICIO_ACTIVO);
        assertTrue(telefono.ws.tecnicos.get(Telefono.IMEI_ACTIVO).enTurno);
        // The refusal leaves the shift on and the app never exits.
        assertEquals(0, telefono.salidas);
    }
}
