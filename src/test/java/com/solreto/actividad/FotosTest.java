/*
 * Tests the photo flow end to end. A photo taken for a service becomes a pending row in
 * ImagenesDataSource, and SubirImagenes uploads pending rows to a real FTP server on the local
 * host. ImageStateList shows and requeues rows, and CustomPhotoGalleryActivity lists media-store
 * images and returns the picked paths. preparar opens the image database before each test; apagar
 * closes it, stops the FTP server if one was started, then calls telefono.apagar.
 */
package com.solreto.actividad;

import static com.solreto.actividad.InicioTurnoTest.dialogoConMensaje;
import static com.solreto.actividad.InicioTurnoTest.pulsarSi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solreto.Servicios.R;
import com.solreto.bd.Imagen;
import com.solreto.bd.ImagenesDataSource;
import com.solreto.dto.Ftp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12, 13 and 21: take a photo, upload it by FTP, the images screen and the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class FotosTest {

    private Telefono telefono;
    /**
     * Null unless iniciarFtp ran, which is why apagar checks it before stopping.
     */
    private FtpServer ftp;
    private File carpetaFtp;
    private ImagenesDataSource imagenes;

    @Before
    public void preparar() throws Exception {
        telefono = new Telefono(Telefono.IMEI_ACTIVO);
        imagenes = new ImagenesDataSource(telefono.app);
        imagenes.open();
    }

    @After
    public void apagar() {
        imagenes.close();
        if (ftp != null) {
            ftp.stop();
        }
        telefono.apagar();
    }

    /** A real FTP server on this machine's FTP port, with the app's user. */
    private void iniciarFtp() throws Exception {
        // Each server gets a fresh temporary home, so files uploaded in one test never show up in
        // another.
        carpetaFtp = Files.createTempDirectory("ftp").toFile();
        BaseUser usuario = new BaseUser();
        // The user and password come from the app's own string resources, so the server accepts
        // exactly the credentials the app logs in with.
        usuario.setName(telefono.app.getString(R.string.principalUsuarioFTP));
        usuario.setPassword(telefono.app.getString(R.string.principalContrasenaFTP));
        usuario.setHomeDirectory(carpetaFtp.getPath());
        // WritePermission lets the upload create the authorisation folder and store files in it.
        usuario.setAuthorities(Collections.singletonList(new WritePermission()));
        FtpServerFactory servidor = new FtpServerFactory();
        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress("127.0.0.1");
        escucha.setPort(21);
        servidor.addListener("default", escucha.createListener());
        servidor.getUserManager().save(usuario);
        ftp = servidor.createServer();
        ftp.start();
    }

    private Imagen pendiente(String autorizacion, boolean conArchivo) throws Exception {
        // The file is named after the authorization plus "_1.png", for example 1974376_1.png,
        // inside a new temporary folder.
        File foto = new File(Files.createTempDirectory("fotos").toFile(), autorizacion + "_1.png");
        // When conArchivo is false the path is stored but no file exists on disk.
        if (conArchivo) {
            Files.write(foto.toPath(), new byte[]{1, 2, 3, 4});
        }
        // The row starts in imagenesPendientes, the state the upload service is expected to pick
        // up.
        return imagenes.createImagen(autorizacion, foto.getPath(), Constantes.imagenesPendientes);
    }

    /** Starts the upload service the app started and waits until the image leaves "pendiente". */
    private String subir(Imagen imagen) {
        telefono.enTurno();
        // Skips other started services until SubirImagenes; a NullPointerException follows if it
        // was never started, because the queue then returns null.
        Intent pedido = shadowOf(telefono.app).getNextStartedService();
        while (!pedido.getComponent().getClassName().equals(SubirImagenes.class.getName())) {
            pedido = shadowOf(telefono.app).getNextStartedService();
        }
        Robolectric.buildService(SubirImagenes.class, pedido).create().startCommand(0, 1);
        // A one-element array lets the lambda hand the latest state out of esperar.
        String[] estado = new String[1];
        Telefono.esperar(() -> {
            for (Imagen i : imagenes.getAllImagenes()) {
                if (i.getId() == imagen.getId()) {
                    estado[0] = i.getEstado();
                }
            }
            // Stops as soon as the row leaves imagenesPendientes; if no row has the image's id,
            // estado stays null, which also ends the wait and returns null.
            return !Constantes.imagenesPendientes.equals(estado[0]);
        });
        return estado[0];
    }

    @Test
    public void fotoSinAutorizacionSoloAvisa() {
        // With task 0 the photo button must show principalFotoSinAutorizacion and start no camera.
        ActividadPrincipal principal = telefono.sondeado(0);

        principal.findViewById(R.id.btnFoto).performClick();

        dialogoConMensaje(principal.getString(R.string.principalFotoSinAutorizacion));
        assertNull(shadowOf(principal).peekNextStartedActivityForResult());
    }

    @Test
    public void fotoDelServicioQuedaPendiente() {
        ActividadPrincipal principal = telefono.sondeado(Constantes.llegaSitio);

        principal.findViewById(R.id.btnFoto).performClick();
        Intent camara = shadowOf(principal).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output file is named after the authorization, 1974376, followed by "_".
        assertTrue(salida.getLastPathSegment().startsWith("1974376_"));
        // Returning RESULT_OK with no data is enough: the row is expected to use the output path
        // the camera was given.
        shadowOf(principal).receiveResult(camara, Activity.RESULT_OK, null);

        Imagen imagen = imagenes.getTopImagen();
        assertEquals("1974376", imagen.getAutorizacion());
        assertEquals(salida.getPath(), imagen.getRuta());
    }

    @Test
    public void imagenPendienteSeSubeALaCarpetaDeSuAutorizacion() throws Exception {
        iniciarFtp();
        Imagen imagen = pendiente("1974376", true);

        assertEquals(Constantes.imagenesSubida, subir(imagen));
        // The upload lands in a folder named after the authorization under the server's home, as
        // one file with the same four bytes.
        File[] subidas = new File(carpetaFtp, "1974376").listFiles();
        assertEquals(1, subidas.length);
        assertTrue(Arrays.equals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(subidas[0].toPath())));
    }

    @Test
    public void sinServidorLaImagenFalla() throws Exception {
        // With no server running the row ends in imagenesFallo.
        assertEquals(Constantes.imagenesFallo, subir(pendiente("1974376", true)));
    }

    @Test
    public void imagenSinArchivoQuedaMarcada() throws Exception {
        // A row whose file is missing ends with the literal state "no existe file".
        assertEquals("no existe file", subir(pendiente("1974376", false)));
    }

    @Test
    public void ftpRechazaOtraContrasena() throws Exception {
        iniciarFtp();
        Ftp cliente = new Ftp("localhost", telefono.app);

        // Login answers false for a wrong password and true for the resource credentials, against
        // the server on localhost.
        assertFalse(cliente.Login(telefono.app.getString(R.string.principalUsuarioFTP), "otra"));
        assertTrue(cliente.Login(telefono.app.getString(R.string.principalUsuarioFTP),
                telefono.app.getString(R.string.principalContrasenaFTP)));
    }

    @Test
    public void pantallaDeImagenesMuestraEstadosYReencola() throws Exception {
        Imagen subida = pendiente("1", true);
        // Row "1" is marked uploaded and row "2" failed before the screen opens, so the list
        // starts with two rows.
        imagenes.updateEstadoImagen(subida, Constantes.imagenesSubida);
        Imagen fallida = pendiente("2", true);
        imagenes.updateEstadoImagen(fallida, Constantes.imagenesFallo);
        ActividadPrincipal principal = telefono.enTurno();

        principal.onOptionsItemSelected(new RoboMenuItem(R.string.MenuImagenes));
        ImageStateList lista = Robolectric.buildActivity(ImageStateList.class, shadowOf(principal).getNextStartedActivity()).setup().get();
        ListView filas = (ListView) lista.findViewById(R.id.listViewImagenes);
        shadowOf(filas).populateItems();
        assertEquals(2, filas.getCount());
        // Uploaded rows are drawn in rgb(127, 255, 0) and failed ones in white.
        assertEquals(Color.rgb(127, 255, 0), ((ColorDrawable) filas.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.rgb(255, 255, 255), ((ColorDrawable) filas.getChildAt(1).getBackground()).getColor());

        // Clicking the failed row asks stateimagenconsulta; answering yes puts image "2" back into
        // imagenesPendientes, which index 1 of getAllImagenes is expected to hold.
        filas.performItemClick(filas.getChildAt(1), 1, 0);
        pulsarSi(InicioTurnoTest.dialogoConMensaje(lista.getString(R.string.stateimagenconsulta)));
        assertEquals(Constantes.imagenesPendientes, imagenes.getAllImagenes().get(1).getEstado());

        // Clicking the uploaded row must show exactly one more dialog; counting beforehand keeps
        // earlier dialogs out of the check.
        int dialogos = ShadowDialog.getShownDialogs().size();
        shadowOf(filas).populateItems();
        filas.performItemClick(filas.getChildAt(0), 0, 0);
        assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size());

        // btnBorrarSubidas deletes the uploaded row and keeps the other, so only "2" remains.
        lista.findViewById(R.id.btnBorrarSubidas).performClick();
        List<Imagen> quedan = imagenes.getAllImagenes();
        assertEquals(1, quedan.size());
        assertEquals("2", quedan.get(0).getAutorizacion());
    }

    private CustomPhotoGalleryActivity galeria() {
        // the phone's media store, with three images: the app asks for their path and id
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
                // Columns are whatever the app asks for, but each row has two values, path then
                // id, so a query for any other number of columns makes addRow throw.
                MatrixCursor fotos = new MatrixCursor(columnas);
                // Ids 1 to 3 give paths /sdcard/1.jpg to /sdcard/3.jpg, whatever the uri,
                // selection or sort order.
                for (int id = 1; id <= 3; id++) {
                    fotos.addRow(new Object[]{"/sdcard/" + id + ".jpg", id});
                }
                return fotos;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues valores) {
                return null;
            }

            @Override
            public int delete(Uri uri, String seleccion, String[] argumentos) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
                return 0;
            }
        });
        ActivityController<CustomPhotoGalleryActivity> controller = Robolectric.buildActivity(CustomPhotoGalleryActivity.class).setup();
        return controller.get();
    }

    @Test
    public void galeriaMuestraLasMiniaturasYDevuelveLasFotosElegidas() {
        // the thumbnail the media store gives for each image (Robolectric's legacy graphics decode
        // no image from a file descriptor on this SDK)
        Bitmap miniatura = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // Every thumbnail the media-store shadow returns is this one bitmap, so the loop below
        // waits for that exact instance in each cell.
        ShadowMediaStore.setStubBitmapForThumbnails(miniatura);
        CustomPhotoGalleryActivity activity = galeria();
        GridView grilla = (GridView) activity.findViewById(R.id.grdImages);
        shadowOf(grilla).populateItems();
        assertEquals(3, grilla.getCount());
        for (int i = 0; i < 3; i++) {
            ImageView imagen = (ImageView) ((ViewGroup) grilla.getChildAt(i)).getChildAt(0);
            // Each cell is polled until it shows the stub bitmap, since the thumbnail may be set
            // after layout.
            Telefono.esperar(() -> imagen.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) imagen.getDrawable()).getBitmap() == miniatura);
        }

        // Views with ids 0 and 2 inside cells 0 and 2 are clicked, selecting the first and third
        // images.
        grilla.getChildAt(0).findViewById(0).performClick();
        grilla.getChildAt(2).findViewById(2).performClick();
        activity.findViewById(R.id.btnSelect).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Chosen paths are each followed by "|", including the last, giving
        // "/sdcard/1.jpg|/sdcard/3.jpg|".
        assertEquals("/sdcard/1.jpg|/sdcard/3.jpg|", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void galeriaSinEleccionAvisa() {
        CustomPhotoGalleryActivity activity = galeria();

        activity.findViewById(R.id.btnSelect).performClick();

        // Pressing select with nothing chosen only shows a toast and leaves the gallery open.
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
