package com.solreto.actividad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solreto.Servicios.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InicioTurnoTest {

    private Telefono telefono;

    @After
    public void apagar() {
        telefono.apagar();
    }

    @Test
    public void telefonoConocidoGuardaSuNumeroYPideElCodigoGPS() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        ActividadPrincipal principal = telefono.abrir();

        assertNotNull(principal.findViewById(R.id.txtMensajeServicio));
        assertNotNull(principal.findViewById(R.id.txtNumCelular));
        assertNotNull(principal.findViewById(R.id.txtVersion));
        assertNotNull(principal.findViewById(R.id.btnLlegoSitio));
        assertNotNull(principal.findViewById(R.id.btnFinalizaServicio));
        assertNotNull(principal.findViewById(R.id.btnFoto));
        RoboMenu menu = new RoboMenu(principal);
        principal.onCreateOptionsMenu(menu);
        assertEquals(5, menu.size());

        Telefono.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialogo.findViewById(R.id.editTextCodigoGPS));
        assertEquals("3001234567", PreferenceManager.getDefaultSharedPreferences(principal).getString("conCelular", ""));
        assertTrue(((APPasignacionServiciosVFApp) principal.getApplication()).mTrackers
                .containsKey(APPasignacionServiciosVFApp.TrackerName.GLOBAL_TRACKER));
        assertEquals(Constantes.txtVersion + ".", ((TextView) principal.findViewById(R.id.txtVersion)).getText().toString());
    }
}
