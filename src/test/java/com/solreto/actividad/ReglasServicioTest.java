/*
 * Checks GestionEventos, the button rules of Comportamiento and
 * ConsultaDatosWS.getDatoServicioSoap directly on hand-built Datos_Servicios and SoapObjects.
 * evento gives every event the authorization A plus its task code, so assertions can tell which
 * event wrote a view.
 */
package com.solreto.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.solreto.dto.Datos_Servicios;
import com.solreto.webservices.ConsultaDatosWS;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the service cycle rests on: event lookups, button rules and the poll's parsing. */
@RunWith(RobolectricTestRunner.class)
public class ReglasServicioTest {

    /**
     * Shared text views that receive the messages and authorization numbers the rules write.
     */
    private final TextView mensaje = new TextView(RuntimeEnvironment.getApplication());
    private final TextView autorizacion = new TextView(RuntimeEnvironment.getApplication());

    private static Datos_Servicios evento(long tarea, String estado, String texto) {
        Datos_Servicios d = new Datos_Servicios();
        d.setCodigo_tarea(tarea);
        d.setEstado_tarea(estado);
        d.setMensaje_tarea(texto);
        // Task 4, for example, gets authorization A4, checked below.
        d.setNumero_autorizacion("A" + tarea);
        return d;
    }

    @Test
    public void gestionEventosBuscaPorTarea() {
        Datos_Servicios sinServicio = evento(777, "S", "sin servicio");
        Datos_Servicios cancelado = evento(10, "S", "cancelado");
        List<Datos_Servicios> eventos = Arrays.asList(sinServicio, cancelado);
        GestionEventos gestion = new GestionEventos();

        // With a task 10 event present, sinServicios returns it rather than the 777 one; on its
        // own, the 777 event is returned.
        assertSame(cancelado, gestion.sinServicios(eventos));
        assertSame(sinServicio, gestion.sinServicios(Arrays.asList(sinServicio)));
        // Neither event confirms a service, so ConfirmaServicio returns null.
        assertNull(gestion.ConfirmaServicio(eventos));
        // With cualquierTarea, the first event in the list is returned.
        assertSame(sinServicio, new GestionEventos().retornaEventoCancelar(Constantes.cualquierTarea, eventos));
    }

    @Test
    public void usuarioInactivoSoloConEvento1EnN() {
        GestionEventos gestion = new GestionEventos();

        // Only a task 1 event in state N makes the user inactive, and its message is written into
        // the view.
        assertTrue(gestion.isUsuarioActivo(Arrays.asList(evento(2, "N", "servicio")), mensaje));
        assertTrue(gestion.isUsuarioActivo(Arrays.asList(evento(1, "S", "activo")), mensaje));
        assertFalse(gestion.isUsuarioActivo(Arrays.asList(evento(1, "N", "inactivo")), mensaje));
        assertEquals("inactivo", mensaje.getText().toString());
    }

    @Test
    public void botonesSeHabilitanSoloConEstadoN() {
        Button llegada = new Button(RuntimeEnvironment.getApplication());
        Button foto = new Button(RuntimeEnvironment.getApplication());
        llegada.setEnabled(false);
        foto.setEnabled(false);

        // A task 4 event in state S returns false, leaves the arrive button off and shows the
        // message.
        assertFalse(Comportamiento.isLlegaSitio(Arrays.asList(evento(4, "S", "respondido")), llegada, autorizacion, mensaje, foto, false, 0));
        assertFalse(llegada.isEnabled());
        assertEquals("respondido", mensaje.getText().toString());

        // State N enables both buttons and writes authorization A4.
        assertTrue(Comportamiento.isLlegaSitio(Arrays.asList(evento(4, "N", "en camino")), llegada, autorizacion, mensaje, foto, false, 0));
        assertTrue(llegada.isEnabled() && foto.isEnabled());
        assertEquals("A4", autorizacion.getText().toString());

        Button fin = new Button(RuntimeEnvironment.getApplication());
        fin.setEnabled(false);
        // The finish button stays off for a task 4 event in state N.
        assertFalse(Comportamiento.isFinalizaServicio(Arrays.asList(evento(4, "N", "en camino")), fin, autorizacion, mensaje, foto));
        assertFalse(fin.isEnabled());
        // Task 777 counts as having no services.
        assertTrue(Comportamiento.isSinServicios(Arrays.asList(evento(777, "S", "sin servicio")), autorizacion, mensaje));
    }

    @Test
    public void consultaLeeLosRegistrosAnidadosYSaltaLosIncompletos() {
        // A full record, including tiempo_respuesta and placa.
        SoapObject completo = new SoapObject("", "datos_servicio").addProperty("numero_celular", "3001234567")
                .addProperty("codigo_tarea", "4").addProperty("estado_tarea", "N").addProperty("mensaje_tarea", "Serv. : 1")
                .addProperty("numero_autorizacion", "1").addProperty("respuesta_app", "A").addProperty("id_registro", "R1")
                .addProperty("tiempo_respuesta", "25").addProperty("placa", "ABC123");
        SoapObject otro = new SoapObject("", "datos_servicio").addProperty("numero_celular", "3001234567")
                .addProperty("codigo_tarea", "2").addProperty("estado_tarea", "N").addProperty("mensaje_tarea", "Serv. : 2")
                .addProperty("numero_autorizacion", "2").addProperty("respuesta_app", "").addProperty("id_registro", "R2");
        // Lacks codigo_tarea, among others.
        SoapObject sinTarea = new SoapObject("", "datos_servicio").addProperty("numero_celular", "3001234567");
        // Records sit nested inside return, next to a loose string property.
        SoapObject respuesta = new SoapObject("", "consulta_asignacion_servicioResponse")
                .addProperty("return", new SoapObject("", "return").addProperty("datos_servicio", completo)
                        .addProperty("datos_servicio", sinTarea).addProperty("datos_servicio", otro))
                .addProperty("nota", "texto suelto");

        List<Datos_Servicios> datos = new ConsultaDatosWS().getDatoServicioSoap(respuesta);

        // The incomplete record is skipped and order is kept, giving tasks 4 then 2; otro lacks
        // tiempo_respuesta and placa but is still read.
        assertEquals(2, datos.size());
        assertEquals(Long.valueOf(4), datos.get(0).getCodigo_tarea());
        assertEquals(Long.valueOf(2), datos.get(1).getCodigo_tarea());
        // tiempo_respuesta 25 is read as the float 25.
        assertEquals(25f, datos.get(0).getTiempo_respuesta(), 0f);
        assertEquals("ABC123", datos.get(0).getPlaca());
    }
}
