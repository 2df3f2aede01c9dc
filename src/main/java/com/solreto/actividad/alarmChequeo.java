/*
 * Service that, when started, posts a notification if any of three static flags on
 * ActividadPrincipal is set. onStart launches a thread running run(), which only sends a message
 * to the handler; handleMessage then checks the flags and builds the notification. Tapping it
 * opens retornoActivity with its parent stack.
 */
package com.solreto.actividad;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.solreto.Servicios.R;

public class alarmChequeo extends Service implements Runnable {

	public static final int APP_ID_NOTIFICATION = 0;

	private NotificationManager mManager;
	private final int ARG1 = 1;

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the service,
	 * and messages are handled there rather than on the worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (ActividadPrincipal.confirmaServicio || ActividadPrincipal.llegaSitio
					|| ActividadPrincipal.finalizaServicio) {
				Notificar();
			}
		}

	};

	@Override
	public void run() {
		handler.sendEmptyMessage(ARG1);

	}


	@SuppressWarnings("deprecation")
	private void Notificar()
	{
		
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				    this);
			mBuilder.setSmallIcon(R.drawable.logoasistencia);
			mBuilder.setContentTitle("Se\ufffdor Usuario. Ud. posee un servicio por contestar");
			mBuilder.setContentText("Se\ufffdor Usuario. Ud. posee un servicio por contestar");

			Intent resultIntent = new Intent(this, retornoActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(retornoActivity.class);

			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			            0,
			            PendingIntent.FLAG_UPDATE_CURRENT
			        );
			mBuilder.setContentIntent(resultPendingIntent);
			// The fixed id 0 makes each new notification replace the previous one.
			mManager.notify(APP_ID_NOTIFICATION, mBuilder.build());
			
			

	}
	
	@Override
	public void onCreate() {

		// Set here because onCreate runs before onStart, so Notificar finds the manager ready.
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		
		Thread tarea = new Thread(this);
		tarea.start();
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
