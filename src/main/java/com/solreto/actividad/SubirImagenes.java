/*
 * Uploads stored images to an FTP server in the background, one at a time. A Timer started in
 * onCreate runs mainTask repeatedly; each run reads the top image record and, if its file exists,
 * starts BackgroundSubirFTP for it, otherwise it writes a missing-file state. The task logs in
 * with the address and credentials read from string resources and uploads the file. onPostExecute
 * then records the uploaded or failed state, which ImageStateList shows and lets the user reset to
 * pending.
 */
package com.solreto.actividad;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.solreto.Servicios.R;
import com.solreto.bd.Imagen;
import com.solreto.bd.ImagenesDataSource;
import com.solreto.dto.Ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SubirImagenes extends Service {
	/**
	 * Each service instance has its own timer, cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * Opened and closed around each use, both on the timer thread and when a task completes.
	 */
	private ImagenesDataSource datasource;
	private Imagen imagen;
	private BackgroundSubirFTP subida;
	private String ip;
	private String usuario;
	private String contrasena;

	@Override
	public void onCreate() {
		super.onCreate();
		datasource = new ImagenesDataSource(this);
		ip = getString(R.string.principalIpFTP);
		usuario = getString(R.string.principalUsuarioFTP);
		contrasena = getString(R.string.principalContrasenaFTP);
		startService();
	}

	private void startService() {
		// First run after 15 ms, then every minute.
		timer.scheduleAtFixedRate(new mainTask(), 15, Constantes.TiempoEjecionSubidaImagen);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private class mainTask extends TimerTask {
		public void run() {
			try {
				// A tick that comes while an upload is still running waits for the next one.
				if (subida != null && subida.getStatus() != AsyncTask.Status.FINISHED) return;
				datasource.open();
				// Each upload keeps the image it was started for, whatever a later tick reads.
				imagen = datasource.getTopImagen();
				datasource.close();
				// When getTopImagen returns null, the tick does nothing more.
				if(imagen!=null) {
					File ff = new File(imagen.getRuta());
					if (ff.exists()) {
						subida = new BackgroundSubirFTP();
						subida.execute(imagen.getRuta());
					} else {
						datasource.open();
						// No upload starts for a missing file; only the record's state is changed.
						datasource.updateEstadoImagen(imagen, "no existe file");
						datasource.close();
					}
				}

			} catch (Exception e) {
				Log.e("bd", "Obtencion data");
			}
		}
	}

	private File saveBitmapToFile(File file){
		try {

			// BitmapFactory options to downsize the image
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inSampleSize = 6;
			// factor of downsizing the image

			FileInputStream inputStream = new FileInputStream(file);
			BitmapFactory.decodeStream(inputStream, null, o);
			inputStream.close();

			// The new size we want to scale to
			final int REQUIRED_SIZE=80;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			while(o.outWidth / scale / 2 >= REQUIRED_SIZE &&
					o.outHeight / scale / 2 >= REQUIRED_SIZE) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			inputStream = new FileInputStream(file);

			Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
			inputStream.close();

			// here i override the original image file
			file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file);

			selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

			return file;
		} catch (Exception e) {
			return null;
		}
	}

	private class BackgroundSubirFTP extends AsyncTask<Object, Void, Object> {
		private final Imagen imagen = SubirImagenes.this.imagen;

		@Override
		protected Object doInBackground(Object... params) {
			String ruta = (String) params[0];
			boolean conectado = false;
			boolean subido = false;
			// If login returns false or throws an IOException, subido stays false and
			// onPostExecute marks the image as failed.
			Ftp ft = new Ftp(ip, usuario, contrasena, getApplicationContext());
			try {
				conectado = ft.Login(usuario, contrasena);
			} catch (IOException e) {
				e.printStackTrace();
				conectado = false;
			}
			if (conectado) {
				try {
					System.out.println("si entra subir");
					// The remote name is the authorization value, an underscore and the current
					// milliseconds, for example 123_5000.png for authorization 123 at 5000 ms; the
					// milliseconds keep repeat uploads for one authorization apart.
					subido = ft.SubirArchivo(imagen.getAutorizacion() + "_" + System.currentTimeMillis() + ".png", ruta, imagen.getAutorizacion());
				} catch (IOException e) {
					e.printStackTrace();
					subido = false;
				}
			}

			return subido;
		}

		@Override
		protected void onPostExecute(Object resultado) {
			// doInBackground returns a Boolean whenever it completes, so this unboxing gets a
			// value.
			boolean valor = (Boolean) resultado;
			try {
				if (valor) {
					if (imagen != null) {
						datasource.open();
						datasource.updateEstadoImagen(imagen, Constantes.imagenesSubida);
						datasource.close();
					}
				} else {
					if (imagen != null) {
						datasource.open();
						datasource.updateEstadoImagen(imagen, Constantes.imagenesFallo);
						datasource.close();
					}
				}
			}catch(Exception e){

			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after its process is killed, and
		// onCreate then schedules the timer again.
		return START_STICKY;
	}
}
