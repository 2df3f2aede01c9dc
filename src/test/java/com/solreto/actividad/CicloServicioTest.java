/*
 * Exercises the service cycle on Robolectric. Each test builds a Telefono with
 * Telefono.IMEI_ACTIVO and takes the ActividadPrincipal that sondeado returns for a task code. It
 * then clicks buttons, picks menu items, sends the headset key or starts the alarm service. It
 * checks views, spoken text, notifications and the fields of the first entry of
 * telefono.ws.servicios. Dialogs are awaited and answered with InicioTurnoTest's helpers and
 * background work with Telefono.esperar, and telefono.apagar runs after every test whatever its
 * outcome.
 */
package com.solreto.actividad;

import static com.solreto.actividad.InicioTurnoTest.dialogoConMensaje;
import static com.solreto.actividad.InicioTurnoTest.pulsarSi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.Servicios.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import serviciosws.ServiciosWS;

/** Jobs 6, 7, 8, 10, 14 and 19: polling, hands-free accept, arrive, finish, cancel, reminder. */
@RunWith(RobolectricTestRunner.class)
public class CicloServicioTest {

    private Telefono telefono;
    /**
     * Taken in preparar from telefono.ws.servicios; its tarea, respuestaApp and motivoCancelacion
     * are asserted after each action.
     */
    private ServiciosWS.Servicio servicio;

    @Before
    public void preparar() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        servicio = telefono.ws.servicios.get(0);
    }

    @After
    public void apagar() {
        telefono.apagar();
    }

    /**
     * Casts the view to TextView, so it fails with ClassCastException for any other kind of view
     * and NullPointerException when the id is not in the layout.
     */
    private static String texto(ActividadPrincipal principal, int id) {
        return ((TextView) principal.findViewById(id)).getText().toString();
    }

    @Test
    public void servicioPorConfirmarNotificaYHabla() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.confirmarServicio);

        NotificationManager notificaciones = (NotificationManager) telefono.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // esperar polls until notification 500 exists, so the checks below don't race the work
        // that posts it.
        Telefono.esperar(() -> shadowOf(notificaciones).getNotification(500) != null);
        assertEquals("Se le ha asignado un servicio, por favor acéptelo",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        ImageView red = (ImageView) principal.findViewById(R.id.imageViewRed);
        // getCreatedFromResId names the resource the drawable was loaded from, so this checks the
        // icon was switched to conred.
        assertEquals(R.drawable.conred, shadowOf(red.getDrawable()).getCreatedFromResId());
        assertEquals(servicio.mensaje, texto(principal, R.id.txtMensajeServicio));
        assertEquals(servicio.autorizacion, texto(principal, R.id.txtNumeroAutorizacion));
        assertTrue(principal.findViewById(R.id.btnAceptaServicio).isEnabled());
        assertTrue(principal.findViewById(R.id.btnRechazaServicio).isEnabled());

        // Stopping the screen and clearing the recorded services means the service checked below
        // can only have been started by the screen opened from the notification.
        telefono.pantalla.pause().stop();
        shadowOf(telefono.app).clearStartedServices();
        // The notification's content intent is replayed into a new ActividadPrincipal, which must
        // show the phone number and start ConsultaActividad.
        Intent abrir = shadowOf(shadowOf(notificaciones).getNotification(500).contentIntent).getSavedIntent();
        ActividadPrincipal desdeAviso = Robolectric.buildActivity(ActividadPrincipal.class, abrir).setup().get();
        assertEquals("3001234567", texto(desdeAviso, R.id.txtNumCelular));
        assertEquals(ConsultaActividad.class.getName(), shadowOf(telefono.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void botonDelAudifonoAceptaElServicio() {
        telefono.sondeado(Constantes.confirmarServicio);
        ActivityManager.RunningTaskInfo tarea = new ActivityManager.RunningTaskInfo();
        tarea.topActivity = new ComponentName(telefono.app, ActividadPrincipal.class);
        // Makes ActivityManager report ActividadPrincipal as the top activity of the only running
        // task before the key event is sent.
        shadowOf((ActivityManager) telefono.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(tarea));

        // An explicit component sends the headset-hook key-down straight to
        // ConsultaActividad.MediaButtonIntentReceiver.
        telefono.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(telefono.app, ConsultaActividad.MediaButtonIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));

        // Accepting by headset ends at llegaSitio with "A"; String.valueOf turns a missing toast
        // into "null", so the last check also passes when no toast was shown.
        Telefono.esperar(() -> servicio.tarea == Constantes.llegaSitio);
        assertEquals("A", servicio.respuestaApp);
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(Constantes.msjErrorTecnico));
    }

    @Test
    public void botonAceptarEnviaA() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.confirmarServicio);

        principal.findViewById(R.id.btnAceptaServicio).performClick();
        // The other button is checked right after the click, before the success dialog appears.
        assertFalse(principal.findViewById(R.id.btnRechazaServicio).isEnabled());

        dialogoConMensaje(ServiciosWS.EXITO_RESPUESTA);
        assertEquals(Constantes.llegaSitio, servicio.tarea);
        assertEquals("A", servicio.respuestaApp);
    }

    @Test
    public void botonRechazarEnviaR() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.confirmarServicio);

        principal.findViewById(R.id.btnRechazaServicio).performClick();
        assertFalse(principal.findViewById(R.id.btnAceptaServicio).isEnabled());

        dialogoConMensaje(ServiciosWS.EXITO_RESPUESTA);
        // Rejecting returns the service to task 0 with "R", while accepting moves it to llegaSitio
        // with "A".
        assertEquals(0, servicio.tarea);
        assertEquals("R", servicio.respuestaApp);
    }

    @Test
    public void llegadaSinActividadesEnviaLLYCuentaElTiempo() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.llegaSitio);
        assertEquals(servicio.mensaje, texto(principal, R.id.txtMensajeServicio));
        assertTrue(principal.findViewById(R.id.btnLlegoSitio).isEnabled());
        assertTrue(principal.findViewById(R.id.btnFoto).isEnabled());
        // The time view is expected to read from "24 m" as soon as the screen is shown.
        assertTrue(texto(principal, R.id.textViewTime).startsWith("24 m"));
        // Reads the private actividadesServicio field until it is set, so the arrival click
        // happens after the activities list has loaded.
        Telefono.esperar(() -> ReflectionHelpers.getField(principal, "actividadesServicio") != null);

        principal.findViewById(R.id.btnLlegoSitio).performClick();
        // Arriving first asks for confirmation with msjAceptaCancelaTransaccion; pulsarSi answers
        // yes and only then comes the success dialog.
        pulsarSi(dialogoConMensaje(principal.getString(R.string.msjAceptaCancelaTransaccion)));

        dialogoConMensaje(ServiciosWS.EXITO_RESPUESTA);
        // Arrival moves the service to finalizaServicio and records "LL".
        assertEquals(Constantes.finalizaServicio, servicio.tarea);
        assertEquals("LL", servicio.respuestaApp);
    }

    @Test
    public void llegadaConLaConsultaDeActividadesFallidaEnviaLL() {
        servicio.actividades.add(null); // the company answers the activities query with a fault
        ActividadPrincipal principal = telefono.sondeado(Constantes.llegaSitio);
        // Polls the private tarea AsyncTask until FINISHED, so the click below runs after the
        // failed query and must still reach finalizaServicio.
        Telefono.esperar(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(principal, "tarea")).getStatus() == AsyncTask.Status.FINISHED);

        principal.findViewById(R.id.btnLlegoSitio).performClick();
        pulsarSi(dialogoConMensaje(principal.getString(R.string.msjAceptaCancelaTransaccion)));

        dialogoConMensaje(ServiciosWS.EXITO_RESPUESTA);
        assertEquals(Constantes.finalizaServicio, servicio.tarea);
    }

    @Test
    public void finalizarSinActividadesPendientesEnviaF() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.finalizaServicio);
        assertTrue(principal.findViewById(R.id.btnFinalizaServicio).isEnabled());
        assertTrue(principal.findViewById(R.id.btnFoto).isEnabled());

        principal.findViewById(R.id.btnFinalizaServicio).performClick();
        pulsarSi(dialogoConMensaje(principal.getString(R.string.msjAceptaCancelaTransaccion)));

        dialogoConMensaje(ServiciosWS.EXITO_RESPUESTA);
        // Finishing returns the service to task 0 with "F", the same task value as a rejection.
        assertEquals(0, servicio.tarea);
        assertEquals("F", servicio.respuestaApp);
    }

    @Test
    public void cancelarAntesDeLlegarSoloAvisa() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.confirmarServicio);

        // At confirmarServicio the cancel menu item only shows mensajeCancelacionServicio; no
        // screen is started.
        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuAccionCancelaServicio));

        assertEquals(Constantes.mensajeCancelacionServicio, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(principal).peekNextStartedActivity());
    }

    @Test
    public void cancelarEnCaminoEnviaElMotivo() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.llegaSitio);

        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuAccionCancelaServicio));
        // At llegaSitio the menu instead starts CancelaServicioActivity, built here from that same
        // intent so it shows the authorisation number.
        Intent pedido = shadowOf(principal).getNextStartedActivity();
        CancelaServicioActivity cancela = Robolectric.buildActivity(CancelaServicioActivity.class, pedido).setup().get();
        assertEquals(servicio.autorizacion, ((TextView) cancela.findViewById(R.id.txtNumeroAutorizacion)).getText().toString());
        // Picking rdTrancon, accepting and confirming sends Constantes.rbTrancon as the reason.
        cancela.findViewById(R.id.rdTrancon).performClick();
        cancela.findViewById(R.id.btnAceptarCancelar).performClick();
        pulsarSi(ShadowAlertDialog.getLatestAlertDialog());

        Telefono.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("cancelado"));
        assertEquals(Constantes.servicioCancelado, servicio.tarea);
        assertEquals(Constantes.rbTrancon, servicio.motivoCancelacion);
        // Once cancelled, the arrive and photo buttons on the main screen must both be disabled.
        assertFalse(principal.findViewById(R.id.btnLlegoSitio).isEnabled());
        assertFalse(principal.findViewById(R.id.btnFoto).isEnabled());
    }

    @Test
    public void cancelarSinMotivoEnviaNoAplica() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.llegaSitio);

        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuAccionCancelaServicio));
        CancelaServicioActivity cancela = Robolectric.buildActivity(CancelaServicioActivity.class,
                shadowOf(principal).getNextStartedActivity()).setup().get();
        // Accepting with no reason chosen sends Constantes.valorNoAplica instead.
        cancela.findViewById(R.id.btnAceptarCancelar).performClick();
        pulsarSi(ShadowAlertDialog.getLatestAlertDialog());

        Telefono.esperar(() -> servicio.tarea == Constantes.servicioCancelado);
        assertEquals(Constantes.valorNoAplica, servicio.motivoCancelacion);
    }

    @Test
    public void alarmaDeRevisionNotificaYAbreElRecordatorio() {
        telefono.sondeado(Constantes.llegaSitio);
        AlarmManager alarmas = (AlarmManager) telefono.app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent must target alarmChequeo, so starting that
        // service by hand below stands for the alarm firing.
        Intent alarma = shadowOf(shadowOf(alarmas).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(alarmChequeo.class.getName(), alarma.getComponent().getClassName());

        Robolectric.buildService(alarmChequeo.class, alarma).create().startCommand(0, 1);
        NotificationManager notificaciones = (NotificationManager) telefono.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The started alarmChequeo must post notification 0; esperar polls until it exists.
        Telefono.esperar(() -> shadowOf(notificaciones).getNotification(0) != null);
        Notification aviso = shadowOf(notificaciones).getNotification(0);
        Intent[] abrir = shadowOf(aviso.contentIntent).getSavedIntents();
        // The notification opens a stack of intents; the last one, which lands on top, must open
        // retornoActivity.
        Intent recordatorio = abrir[abrir.length - 1];
        assertEquals(retornoActivity.class.getName(), recordatorio.getComponent().getClassName());

        Robolectric.buildActivity(retornoActivity.class, recordatorio).setup();
        // Building retornoActivity must leave a showing dialog titled "Revisar Servicio".
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Revisar Servicio", String.valueOf(shadowOf(dialogo).getTitle()));
        assertTrue(dialogo.isShowing());
    }
}
