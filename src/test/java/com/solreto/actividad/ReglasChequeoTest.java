/*
 * Checks, without opening any screen, how ActividadesServicio reads activity SoapObjects, how
 * ActividadesServicioDataSource tracks executed activities per service, and how InputFilterMinMax
 * bounds typed numbers.
 */
package com.solreto.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannedString;

import com.solreto.bd.ActividadesServicioDataSource;
import com.solreto.dto.ActividadesServicio;
import com.solreto.utilidades.InputFilterMinMax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the checklist rests on: reading the activities, keeping them, limiting the days. */
@RunWith(RobolectricTestRunner.class)
public class ReglasChequeoTest {

    /**
     * Builds one activity with Codigo, Nombre and Fragmento, using the fragment name as its Nombre
     * too.
     */
    private static SoapObject actividad(String codigo, String fragmento) {
        return new SoapObject("", "actividad").addProperty("Codigo", codigo).addProperty("Nombre", fragmento)
                .addProperty("Fragmento", fragmento);
    }

    @Test
    public void actividadIncompletaMarcaError() {
        // The plain string property nota is skipped without marking an error.
        SoapObject bien = new SoapObject("", "r").addProperty("actividad", actividad("1", "ValidaPlaca")).addProperty("nota", "x");
        // The second activity lacks Fragmento.
        SoapObject sinFragmento = new SoapObject("", "r").addProperty("actividad", actividad("1", "ValidaPlaca"))
                .addProperty("actividad", new SoapObject("", "actividad").addProperty("Codigo", "2").addProperty("Nombre", "n"));

        ActividadesServicio leidas = new ActividadesServicio("77", bien);
        ActividadesServicio fallidas = new ActividadesServicio("77", sinFragmento);

        assertFalse(leidas.isError());
        assertEquals(1, leidas.getActividades().size());
        // The incomplete activity sets isError and is left out, so one activity remains.
        assertTrue(fallidas.isError());
        assertEquals(1, fallidas.getActividades().size());
    }

    @Test
    public void actividadesPendientesHastaQueSeEjecutanTodas() {
        ActividadesServicioDataSource datos = new ActividadesServicioDataSource(RuntimeEnvironment.getApplication());
        datos.open();
        // Both children are named a, yet both are read as activities.
        datos.InsertarActividades(new ActividadesServicio("77", new SoapObject("", "r")
                .addProperty("a", actividad("1", "ValidaPlaca")).addProperty("a", actividad("2", "ValidaCroquis"))));

        assertTrue(datos.existeActividadesServicio("77"));
        assertFalse(datos.existeActividadesServicio("78"));
        // Marking one activity executed leaves the service pending until the second is done.
        datos.actividadEjecutada("77", "1");
        assertTrue(datos.existeActividadesServicioPendientes("77"));
        assertTrue(datos.getActividadesServicio("77").getActividades().get(0).getEjecutado());
        datos.actividadEjecutada("77", "2");
        assertFalse(datos.existeActividadesServicioPendientes("77"));

        // deleteEjecutadas removes the service whose activities are all executed.
        datos.deleteEjecutadas();
        assertFalse(datos.existeActividadesServicio("77"));
        datos.close();
    }

    @Test
    public void filtroAceptaSoloElRango() {
        InputFilterMinMax filtro = new InputFilterMinMax("0", "3");

        // Arguments follow InputFilter.filter; null keeps the typed text, an empty string rejects
        // it.
        assertNull(filtro.filter("2", 0, 1, new SpannedString(""), 0, 0));
        assertEquals("", filtro.filter("4", 0, 1, new SpannedString(""), 0, 0));
        // Typing 1 after an existing 1 would give 11, above 3, so it is rejected.
        assertEquals("", filtro.filter("1", 0, 1, new SpannedString("1"), 1, 1));
        // Replacing the existing 3 (dest range 0 to 1) with 2 gives 2, inside the range.
        assertNull(filtro.filter("2", 0, 1, new SpannedString("3"), 0, 1));
        // Text that is not a number is rejected.
        assertEquals("", filtro.filter("a", 0, 1, new SpannedString(""), 0, 0));
    }
}
