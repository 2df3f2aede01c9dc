/*
 * Creates and versions the local SQLite file asistencia.db with its two tables, imagenes and
 * actividades_servicio, and supplies the table and column names both data sources build their SQL
 * from. SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade when the
 * stored version is lower than DATABASE_VERSION.
 */
package com.solreto.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_IMAGENES = "imagenes";
    public static final String TABLE_ACTIVIDAD_SERVICIO = "actividades_servicio";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_AUTORIZACION = "autorizacion";
    public static final String COLUMN_RUTA = "ruta";
    public static final String COLUMN_ESTADO = "estado";
    public static final String COLUMN_CODIGO = "codigo";
    public static final String COLUMN_NOMBRE = "nombre";
    public static final String COLUMN_FRAGMENTO = "fragmento";
    public static final String COLUMN_EJECUTADO = "ejecutado";



    private static final String DATABASE_NAME = "asistencia.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops both tables and their
     * data.
     */
    private static final int DATABASE_VERSION = 2;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_IMAGENES + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_AUTORIZACION
            + " text not null, " + COLUMN_RUTA + " text not null, "+ COLUMN_ESTADO + " text not null); ";

    private static final String CREATE_TABLE_ACTIVIDAD_SERVICIO = "create table "
            + TABLE_ACTIVIDAD_SERVICIO + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_AUTORIZACION
    + " text not null, " + COLUMN_CODIGO + " text not null, "+ COLUMN_NOMBRE + " text not null, "+ COLUMN_FRAGMENTO + " text not null, "+ COLUMN_EJECUTADO + " integer); ";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A failure is only logged, not rethrown; if the first statement fails, the second is not
     * attempted, so a table can be missing afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

        try {
            database.execSQL(DATABASE_CREATE);
            database.execSQL(CREATE_TABLE_ACTIVIDAD_SERVICIO);
        }
        catch(Exception ex){
            // String.valueOf keeps a null exception message from failing the log call.
            Log.e("BD",String.valueOf(ex.getMessage()));
        }

    }

    /**
     * Drops and recreates the tables instead of migrating them, so every stored image and activity
     * row is lost on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");


        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGENES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVIDAD_SERVICIO);
        onCreate(db);
    }
}
