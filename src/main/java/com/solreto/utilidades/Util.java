/*
 * Gathers Android helpers tied to one Activity: toasts, one-button dialogs, a connectivity check,
 * the device identifier, a string preference, regex extraction from a text record, a down-sampling
 * image decoder and Base64 string conversion. Instance methods that show UI or read system
 * services use the Activity given to the constructor. The Base64 methods are static and need no
 * instance.
 */
package com.solreto.utilidades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase que agrupa metodos de ayuda para el manejo del aplicativo
 */

public class Util {

	/**
	 * Supplies the context for toasts, dialogs, system services and preferences. It stays null
	 * with the no-argument constructor, so only the static methods work then.
	 */
	Activity mActivity;
	/**
	 * Holds the most recently built dialog so its button listener can dismiss it; each dialog call
	 * replaces it.
	 */
	AlertDialog dialogMessage;

	public Util(Activity mAtc) {
		this.mActivity = mAtc;
	}

	public Util() {
	}

	public void toast(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
	}

	public void dialog(String mensaje, String boton) {
		dialogMessage = new AlertDialog.Builder(mActivity)
				.setMessage(mensaje)
				.setPositiveButton(boton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogMessage.dismiss();
					}
				}).create();
		dialogMessage.show();

	}
	
	public void dialogSalir(String mensaje, String boton) {
		dialogMessage = new AlertDialog.Builder(mActivity)
				.setCancelable(false)
				.setMessage(mensaje)
				.setPositiveButton(boton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogMessage.dismiss();
						mActivity.finish();
					}
				}).create();
		dialogMessage.show();
	}
	
	/**
	 * Metodo que verifica la conexion de datos del dispositivo
	 * @return true si hay conexion activa y falso si no hay
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the null check turns
		// that into false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Metodo para recuperar el imei del telefono
	 * @param telephonyManager
	 * @return identificador imei
	 */
	public String getIDIMEI(TelephonyManager telephonyManager){		
		String deviceId = telephonyManager.getDeviceId();
		
		// A null device id is replaced by a fixed default, so callers never receive null.
		if(deviceId==null)
		{
			deviceId = "0000000000";
		}
		
		return deviceId;
	}
	
	public void savePreference(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mActivity).edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks until the preference is stored.
		editor.commit();
	}

	public String getDireccion(String data){		
		String direc="";
		try{
			// Captures the shortest text between the literal markers: for "Ubic.Calle
			// 5,Placa:ABC", group 1 is "Calle 5". If several segments match, the last one wins; no
			// match or any error returns the empty string.
			Pattern pattern = Pattern.compile(Pattern.quote("Ubic.") + "(.*?)" + Pattern.quote(",Placa:"));
	        Matcher matcher = pattern.matcher(data);	        
	        while (matcher.find()){
	        	if (matcher.group().length() > 0) {
	        		 Log.e("consulta", matcher.group(1));
	        		 direc = matcher.group(1);
	             }
	        }
		}catch(Exception e){}
		
		return direc;
	}
	
	public String getPlaca(String data){
		Pattern pattern = Pattern.compile(Pattern.quote("Placa:") + "(.*?)" + Pattern.quote(",Conduc:"));
        Matcher matcher = pattern.matcher(data);
        
        while (matcher.find()){
       	 if (matcher.group().length() > 0) {
       		 Log.e("consulta", matcher.group(1).trim());
            }
       }  
        return "";
	}
	
	/**
	 * Metodo que reduce la imagen capturada para evitar que sea muy pesada
	 * @param f , archivo a reducir
	 * @return bitmap con el archivo reducido
	 */
	public Bitmap decodeFile(File f){
        Bitmap b = null;
        
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the dimensions into o without allocating pixels, which is
            // why the stream is reopened for the real decode.
            o.inJustDecodeBounds = true;
            
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            
            int scale = 1;
            // Images up to 400 px on both sides decode at full size. Otherwise scale is 2 raised
            // to the rounded log base 2 of longest side over 400. A 1600 px side gives ratio 0.25,
            // exponent 2, scale 4 (400 px). A 1000 px side gives 1.32, rounded to 1, scale 2 (500
            // px).
            if (o.outHeight > 400 || o.outWidth > 400) {
                scale = (int)Math.pow(2, (int) Math.round(Math.log(400 / 
                   (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            
        } catch (Exception e) {}
        // Null when the file cannot be opened or decoded, because every exception is swallowed.
        return b;
    }
	
	public static String base64Encode(String encode) {
		// Base64.DEFAULT breaks long output into lines; the bytes use the platform default
		// charset.
		byte[] data = Base64.encode(encode.getBytes(), Base64.DEFAULT);
		return new String(data);
	}

	public static String base64Decode(String decode) {
		// Decodes with the platform default charset, mirroring base64Encode; malformed input makes
		// Base64.decode throw IllegalArgumentException.
		byte[] data = Base64.decode(decode, Base64.DEFAULT);
		return new String(data);
	}

}
