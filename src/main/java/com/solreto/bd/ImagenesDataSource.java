/*
 * Keeps image file paths per authorization in the imagenes table, each row with a text estado.
 * After open() supplies the writable database, createImagen inserts a row and reads it back, and
 * updateEstadoImagen and deleteImagen act on a row by its _id. The query methods turn rows into
 * Imagen objects through cursorToImagen. getTopImagenes and getTopImagen select rows whose estado
 * equals Constantes.imagenesPendientes, and deleteSubidas clears those equal to
 * Constantes.imagenesSubida.
 */
package com.solreto.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solreto.actividad.Constantes;

import java.util.ArrayList;
import java.util.List;

public class ImagenesDataSource {

    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * The order sets the indexes cursorToImagen uses: 0 _id, 1 autorizacion, 2 ruta, 3 estado.
     */
    private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
            MySQLiteHelper.COLUMN_AUTORIZACION,MySQLiteHelper.COLUMN_RUTA,MySQLiteHelper.COLUMN_ESTADO };

    public ImagenesDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * All three values must be non-null because the columns are declared not null. If the insert
     * fails, insert returns -1, the follow-up query finds no row, and reading the empty cursor
     * throws.
     */
    public Imagen createImagen(String autorizacion,String ruta,String estado) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_AUTORIZACION, autorizacion);
        values.put(MySQLiteHelper.COLUMN_RUTA, ruta);
        values.put(MySQLiteHelper.COLUMN_ESTADO, estado);
        long insertId = database
                .insert(MySQLiteHelper.TABLE_IMAGENES, null, values);
        Cursor cursor = database.query(MySQLiteHelper.TABLE_IMAGENES,
                allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Imagen imagen = cursorToImagen(cursor);
        cursor.close();
        return imagen;
    }

    /**
     * Only the id of the passed Imagen is used; its other fields are ignored.
     */
    public void deleteImagen(Imagen imagen) {
        long id = imagen.getId();

        database.delete(MySQLiteHelper.TABLE_IMAGENES, MySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    public void updateEstadoImagen(Imagen imagen,String estado) {
        long id = imagen.getId();

        ContentValues data = new ContentValues();
        data.put(MySQLiteHelper.COLUMN_ESTADO, estado);
        database.update(MySQLiteHelper.TABLE_IMAGENES,data,MySQLiteHelper.COLUMN_ID+" = "+id,null);
    }

    public void deleteAll() {
        database.delete(MySQLiteHelper.TABLE_IMAGENES, null,null);
    }

    public void deleteSubidas() {

        database.delete(MySQLiteHelper.TABLE_IMAGENES,
                MySQLiteHelper.COLUMN_ESTADO + " = '"+ Constantes.imagenesSubida+"'", null);
    }

    public List<Imagen> getAllImagenes() {
        List<Imagen> imagenes = new ArrayList<Imagen>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_IMAGENES,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Imagen imagen = cursorToImagen(cursor);
            imagenes.add(imagen);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
        return imagenes;
    }

    /**
     * Returns at most three pending images; without an ORDER BY, their order is whatever SQLite
     * yields.
     */
    public List<Imagen> getTopImagenes() {
        List<Imagen> imagenes = new ArrayList<Imagen>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_IMAGENES,
                allColumns, MySQLiteHelper.COLUMN_ESTADO+" = '"+Constantes.imagenesPendientes+"'", null, null, null, null, "3");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Imagen imagen = cursorToImagen(cursor);
            imagenes.add(imagen);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
        return imagenes;
    }

    /**
     * The seventh query argument is orderBy, so "1" sorts by _id ascending, and the loop keeps
     * overwriting imagen until only the last row remains. With pending ids 4, 7 and 9 it returns
     * 9; with none it returns null.
     */
    public Imagen getTopImagen() {
        Imagen imagen = null;
        Cursor cursor = database.query(MySQLiteHelper.TABLE_IMAGENES,
                allColumns, MySQLiteHelper.COLUMN_ESTADO+" = '"+Constantes.imagenesPendientes+"'", null, null, null, "1");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            imagen = cursorToImagen(cursor);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
        return imagen;
    }


    /**
     * Positional reads that assume the cursor was built from allColumns.
     */
    private Imagen cursorToImagen(Cursor cursor) {
        Imagen imagen = new Imagen();
        imagen.setId(cursor.getLong(0));
        imagen.setAutorizacion(cursor.getString(1));
        imagen.setRuta(cursor.getString(2));
        imagen.setEstado(cursor.getString(3));
        return imagen;
    }
}
