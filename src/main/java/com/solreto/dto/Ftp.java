/*
 * Uploads local files to an FTP server through an Apache Commons Net FTPClient, and can also find
 * the foreground Activity through reflection. A caller constructs it with the server address,
 * calls Login to connect and authenticate, then calls either SubirArchivo overload. The ftpClient
 * field carries the connection and its current working directory between these calls. Both upload
 * overloads switch to active mode and binary stream transfer, place the file under the given
 * directory, and return the boolean result of storeFile.
 */
package com.solreto.dto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class Ftp {
    private String ip;
    private String usuario;
    private String contrasena;
    /**
     * Null until Login runs, so an upload before Login throws NullPointerException.
     */
    FTPClient ftpClient;
    BufferedInputStream buffer;
    File rutaSd;
    File rutaCompleta;
    Context context;

    /**
     * Leaves the credentials null until Login or the setters supply them.
     */
    public Ftp(String ip,Context c) {
        super();
        this.ip = ip;
        this.usuario = null;
        this.contrasena = null;
        ftpClient = null;
        buffer = null;
        rutaSd = null;
        rutaCompleta = null;
        context=c;
    }

    public Ftp(String ip, String usuario, String contrasena,Context c) {
        super();
        this.ip = ip;
        this.usuario = usuario;
        this.contrasena = contrasena;
        ftpClient = null;
        buffer = null;
        rutaSd = null;
        rutaCompleta = null;
        context=c;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getContrasena() {
        return contrasena;
    }

    public void setContrasena(String contrasena) {
        this.contrasena = contrasena;
    }

    /**
     * Stores the given credentials first, whether or not the connection works. Any exception from
     * connect returns false instead of propagating, and a rejected login disconnects before
     * returning false; only an IOException from login or disconnect escapes.
     */
    public boolean Login(String usuario, String contrasena)
            throws SocketException, IOException {
        this.usuario = usuario;
        this.contrasena = contrasena;
        try {
            // Intentamos conectarnos con los datos que se pasaron como
            // parametros
            ftpClient = new FTPClient();
            ftpClient.connect(ip);
        } catch (Exception e) {
            return false;
        }
        // Validamos si el usuario y contraseña son validos
        if (ftpClient.login(usuario, contrasena)) {
            return true;
        } else {
            ftpClient.disconnect();
            return false;
        }
    }

    /**
     * With directorio "fotos" and destino "a.jpg": if the server can enter fotos, the file is
     * stored as a.jpg inside it and the session stays there for later calls. Otherwise fotos is
     * created relative to the current directory and the file is stored as fotos/a.jpg. The result
     * of makeDirectory is ignored, so if the directory still does not exist, the outcome shows
     * only as storeFile returning false.
     */
    public boolean SubirArchivo(String destino, File archivo,
                                   String directorio) throws IOException {
        // Active mode makes the server open the data connection back to this device.
        ftpClient.enterLocalActiveMode();
        // Nos situamos en el directorio donde queremos subir el archivo si existe
        if(ftpClient.changeWorkingDirectory(directorio)){

        }
        else{
            //en caso de que no exista lo creamos
            ftpClient.makeDirectory(directorio);
            destino=directorio+"/"+destino;
        }

        // Opened before the try, so a missing local file throws FileNotFoundException before any
        // transfer; once it is open, the finally block closes it.
        InputStream stream = new FileInputStream(archivo);
        try {
            // Binary type sends the bytes unchanged, which image files need.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

            if (ftpClient.storeFile(destino, stream)) {
                return true;
            } else {
                return false;
            }
        } finally {
            stream.close();
        }
    }

    /**
     * Follows the same steps as the File overload, with the local file given as a path and both
     * names printed to standard output first.
     */
    public boolean SubirArchivo(String destino, String ruta,
                                String directorio) throws IOException {
        System.out.println(destino+" - "+ruta);
        ftpClient.enterLocalActiveMode();
        // Nos situamos en el directorio donde queremos subir el archivo si existe
        if(ftpClient.changeWorkingDirectory(directorio)){

        }
        else{
            //en caso de que no exista lo creamos
            ftpClient.makeDirectory(directorio);
            destino=directorio+"/"+destino;
        }

        InputStream stream = new FileInputStream(new File(ruta));
        try {
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

            if (ftpClient.storeFile(destino, stream)) {
                return true;
            } else {
                return false;
            }
        } finally {
            stream.close();
        }
    }

    /**
     * Reads ActivityThread's internal mActivities map by reflection and returns the activity of
     * the first record, in the map's iteration order, whose paused flag is false, or null if every
     * record is paused. A missing class, method or field surfaces as one of the declared
     * reflection exceptions.
     */
    public static Activity getActivity() throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, IllegalAccessException, InvocationTargetException {
        Class activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Map activities = (Map) activitiesField.get(activityThread);
        for (Object activityRecord : activities.values()) {
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord);
            }
        }
        return null;
    }
    /**
     * Decodes the image at ruta and re-encodes it in memory as JPEG at quality 70, returning a
     * stream over those bytes. decodeFile returns null for a file it cannot decode, and compress
     * then throws NullPointerException.
     */
    private InputStream comprimirFoto(String ruta){
        Bitmap bitmap = BitmapFactory.decodeFile(ruta);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
