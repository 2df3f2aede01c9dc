package com.solreto.actividad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.solreto.Servicios.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): not a test. Starts the web service stand-in, gives the Robolectric
 * phone what Android would, launches ActividadPrincipal as the launcher does, lets it run and
 * prints what its screen shows. mvn -B test -Dtest=IniciarApp [-Dimei=...]
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        String imei = System.getProperty("imei", Telefono.IMEI_ACTIVO);
        Telefono telefono = new Telefono(imei);
        try {
            ActividadPrincipal principal = telefono.abrir();
            long fin = System.currentTimeMillis() + 5000;
            Telefono.esperar(() -> System.currentTimeMillis() > fin);
            System.out.println("== APPSISTENCIA (IMEI " + imei + ") ==");
            System.out.println("mensaje:  " + texto(principal, R.id.txtMensajeServicio));
            System.out.println("celular:  " + texto(principal, R.id.txtNumCelular));
            System.out.println("version:  " + texto(principal, R.id.txtVersion));
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && shown.isShowing()) {
                    AlertDialog dialogo = (AlertDialog) shown;
                    System.out.println("dialogo:  " + shadowOf(dialogo).getTitle() + " " + shadowOf(dialogo).getMessage()
                            + (dialogo.findViewById(R.id.editTextCodigoGPS) != null ? "[codigo GPS]" : ""));
                }
            }
        } finally {
            telefono.apagar();
        }
    }

    private static String texto(ActividadPrincipal principal, int id) {
        return ((TextView) principal.findViewById(id)).getText().toString();
    }
}
