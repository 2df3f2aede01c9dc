/*
 * Stores and reads the activities attached to a service authorization in the actividades_servicio
 * table of the shared SQLite database. Callers construct it with a Context, call open() to obtain
 * the writable database kept in the database field, use the query and write methods, then call
 * close(). InsertarActividades writes a batch with ejecutado set to 0, and actividadEjecutada
 * flips one activity to 1. The exists and delete methods filter on that flag, while
 * getActividadesServicio maps rows back into Actividad objects through cursorToActividad.
 */
package com.solreto.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.solreto.dto.Actividad;
import com.solreto.dto.ActividadesServicio;

import java.util.ArrayList;
import java.util.List;

public class ActividadesServicioDataSource {
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * The order of these columns fixes the indexes cursorToActividad reads: 0 codigo, 1 nombre, 2
     * fragmento, 3 ejecutado.
     */
    private String[] selectedColumns = {
            MySQLiteHelper.COLUMN_CODIGO,
            MySQLiteHelper.COLUMN_NOMBRE,
            MySQLiteHelper.COLUMN_FRAGMENTO,
            MySQLiteHelper.COLUMN_EJECUTADO};
    public ActividadesServicioDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Must run before any query or write, since database stays null until then and every other
     * method dereferences it.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns a new wrapper whose activity list is empty, not null, when no rows match. The last
     * query argument is the orderBy clause, so "1" sorts rows by the first selected column,
     * codigo.
     */
    public ActividadesServicio getActividadesServicio(String autorizacion){

        ActividadesServicio retorno=new ActividadesServicio(autorizacion);
        List<Actividad> lista = new ArrayList<Actividad>();
        Actividad actividad;

        // String.valueOf turns a null authorization into the text "null" rather than binding null.
        String[] args={String.valueOf(autorizacion)};
        Cursor cursor = database.query(MySQLiteHelper.TABLE_ACTIVIDAD_SERVICIO,
                selectedColumns, MySQLiteHelper.COLUMN_AUTORIZACION+" = ?", args,
                null, null, "1");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            actividad = cursorToActividad(cursor);
            lista.add(actividad);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        retorno.setActividades(lista);
        return retorno;
    }

    /**
     * Returns true as soon as one row exists for the authorization, whatever its ejecutado value;
     * the cursor is closed on both paths.
     */
    public boolean existeActividadesServicio(String autorizacion){

        List<Actividad> lista = new ArrayList<Actividad>();

        String[] args={String.valueOf(autorizacion)};
        Cursor cursor = database.query(MySQLiteHelper.TABLE_ACTIVIDAD_SERVICIO,
                selectedColumns, MySQLiteHelper.COLUMN_AUTORIZACION+" = ?", args,
                null, null, "1");

        cursor.moveToFirst();
        if(!cursor.isAfterLast()){
            cursor.close();
            return true;
        }
        else{
            //No tiene actividades
            cursor.close();
            return false;
        }
    }

    /**
     * True only when at least one activity for the authorization still has ejecutado = 0. The flag
     * is bound as the text "0", and SQLite applies the column's integer affinity to it, so it
     * matches the integer 0 that InsertarActividades stores.
     */
    public boolean existeActividadesServicioPendientes(String autorizacion){

        List<Actividad> lista = new ArrayList<Actividad>();
        String[] args={autorizacion,"0"};
        Cursor cursor = database.query(MySQLiteHelper.TABLE_ACTIVIDAD_SERVICIO,
                selectedColumns, MySQLiteHelper.COLUMN_AUTORIZACION+"=? AND "+MySQLiteHelper.COLUMN_EJECUTADO+"=?",args, null, null, "1");

        cursor.moveToFirst();
        if(!cursor.isAfterLast()){
            cursor.close();
            return true;
        }
        else{
            //No tiene actividades pendientes
            cursor.close();
            return false;
        }
    }

    /**
     * Reads by position, so the cursor must have been built from selectedColumns. Any non-zero
     * ejecutado becomes true through setEjecutadoInt.
     */
    private Actividad cursorToActividad(Cursor cursor) {
        Actividad actividad = new Actividad();
        actividad.setCodigo(cursor.getString(0));
        actividad.setNombre(cursor.getString(1));
        actividad.setFragmento(cursor.getString(2));
        actividad.setEjecutadoInt(cursor.getInt(3));
        return actividad;
    }

    /**
     * Deletes executed rows for every authorization at once, not for a single one.
     */
    public void deleteEjecutadas() {

        database.delete(
                MySQLiteHelper.TABLE_ACTIVIDAD_SERVICIO,
                MySQLiteHelper.COLUMN_EJECUTADO + " = 1",
                null);
    }

    /**
     * Removes every row still at ejecutado = 0 across all authorizations; a row whose flag is NULL
     * matches neither this nor deleteEjecutadas.
     */
    public void deleteNoEjecutadas() {

        database.delete(
                MySQLiteHelper.TABLE_ACTIVIDAD_SERVICIO,
                MySQLiteHelper.COLUMN_EJECUTADO + " = 0",
                null);
    }



    /**
     * Inserts every activity of the batch under its authorization number with ejecutado forced to
     * 0, whatever the Actividad's own flag holds.
     */
    public void InsertarActividades(ActividadesServicio actividadesServicio){

        String sql = "INSERT INTO "+ MySQLiteHelper.TABLE_ACTIVIDAD_SERVICIO +" ("
                + MySQLiteHelper.COLUMN_AUTORIZACION + "," + MySQLiteHelper.COLUMN_CODIGO + "," + MySQLiteHelper.COLUMN_NOMBRE + "," + MySQLiteHelper.COLUMN_FRAGMENTO + "," + MySQLiteHelper.COLUMN_EJECUTADO +")" +
                "  VALUES (?,?,?,?,?);";

        // Compiled once and rebound for each row, so the SQL is not parsed again per activity.
        SQLiteStatement statement = database.compileStatement(sql);
        // One transaction covers the whole batch: either all rows are committed or, if any bind or
        // execute throws, none are.
        database.beginTransaction();

        try {
            // A null activity list throws here; the transaction is still ended, with nothing written.
            for(Actividad actividad:actividadesServicio.getActividades()){
                statement.clearBindings();
                // bindString rejects null, so a null authorization, code, name or fragment throws
                // here and the batch is rolled back.
                statement.bindString(1, actividadesServicio.getNumero_autorizacion());
                statement.bindString(2, actividad.getCodigo());
                statement.bindString(3, actividad.getNombre());
                statement.bindString(4, actividad.getFragmento());
                statement.bindLong(5, 0);
                statement.execute();
            }

            // Skipped when an exception leaves the loop, so endTransaction below rolls back
            // instead of committing.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            statement.close();
        }
    }

    /**
     * Sets ejecutado = 1 on every row matching both the authorization and the code; duplicate rows
     * are all updated, and no match changes nothing.
     */
    public void actividadEjecutada(String autorizacion,String codigo){
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_EJECUTADO, 1);
        String[] args={autorizacion,codigo};
        database.update(
                MySQLiteHelper.TABLE_ACTIVIDAD_SERVICIO,
                values,
                MySQLiteHelper.COLUMN_AUTORIZACION + "=? AND "+MySQLiteHelper.COLUMN_CODIGO+"=?",
                args);
    }





}
