/*
 * Checks, against the SOAP server that Telefono starts on loopback, that ConsultaLogeoWS switches
 * from an unreachable address to the backup one and that UrlWS later restores the first address.
 * It also checks the ten-digit phone rule and how Util extracts an address from a service message.
 */
package com.solreto.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solreto.utilidades.Util;
import com.solreto.webservices.ConsultaLogeoWS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the start and shift jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    /**
     * The test treats loopback port 1 as unreachable, so each call to this address fails to
     * connect.
     */
    private static final String INALCANZABLE = "http://127.0.0.1:1/ServiciosWS";
    private Telefono telefono;
    private String standIn;

    @Before
    public void preparar() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        // Keeps the working server address before a test overwrites Constantes.direccionWS with
        // INALCANZABLE.
        standIn = Constantes.direccionWS;
    }

    @After
    public void apagar() {
        telefono.apagar();
    }

    @Test
    public void direccionInalcanzablePasaAContingenciaYSeRestablece() {
        Constantes.direccionWS = INALCANZABLE;
        Constantes.direccionWSBackup = standIn;

        // The first call fails, so ConsultaLogeoWS retries on the backup. The server answers N
        // because the seed's active technician is not in a shift yet. After that, direccionWS
        // holds the backup, direccionWSbase holds the failed address, and inciaContingencia is C.
        assertEquals("N", new ConsultaLogeoWS().getEstadoLogeo(Util.base64Encode(Telefono.IMEI_ACTIVO), "3001234567"));
        assertEquals(standIn, Constantes.direccionWS);
        assertEquals(INALCANZABLE, Constantes.direccionWSbase);
        assertEquals("C", Constantes.inciaContingencia);

        new UrlWS().setUrlContingencia();
        assertEquals(INALCANZABLE, Constantes.direccionWSbase);

        new UrlWS().setUrlOriginal();
        assertEquals(INALCANZABLE, Constantes.direccionWS);
        assertEquals(".", Constantes.inciaContingencia);
    }

    @Test
    public void sinNingunaDireccionSeAgotanLosIntentos() {
        Constantes.direccionWS = INALCANZABLE;
        Constantes.direccionWSBackup = INALCANZABLE;

        // When both the main and the backup address fail, the answer is C, not a login state.
        assertEquals("C", new ConsultaLogeoWS().getEstadoLogeo(Util.base64Encode(Telefono.IMEI_ACTIVO), "3001234567"));
    }

    @Test
    public void celularValidoTieneDiezDigitos() {
        assertTrue(Comportamiento.validaCelular("3001234567"));
        assertFalse(Comportamiento.validaCelular("300123456"));
        assertFalse(Comportamiento.validaCelular("300123456a"));
    }

    @Test
    public void direccionSeTomaEntreUbicYPlaca() {
        Util u = new Util();
        // The expected value keeps its surrounding spaces, so getDireccion returns the text
        // untrimmed. A message without that part gives an empty string, not null.
        assertEquals(" CL 100 N 15-20 ", u.getDireccion(telefono.ws.servicios.get(0).mensaje));
        assertEquals("", u.getDireccion("Serv. : 1 sin ubicacion"));
    }
}
