/*
 * Runs speech recognition from a started service and shows a toast when a result is exactly
 * aceptar or cancelar. onCreate sets up the recognizer for es-CO and posts a start message through
 * mServerMessenger to IncomingHandler, which solos the voice call stream and starts listening.
 * When the recognizer reports it is ready on API 16 and above, a five-second countdown starts; its
 * onFinish posts a cancel and then a new start, so listening restarts each cycle. The flags
 * mIsListening, mIsStreamSolo and mIsCountDownOn are shared by the handler, the listener and
 * onDestroy, which cancels the countdown, destroys the recognizer and lifts the solo.
 */
package com.solreto.actividad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReconocimientoVoz extends Service {
    protected AudioManager mAudioManager;
    protected SpeechRecognizer mSpeechRecognizer;
    protected Intent mSpeechRecognizerIntent;
    /**
     * Messages sent here are queued to IncomingHandler on the thread that created the service, so
     * send returns before the handler acts.
     */
    protected final Messenger mServerMessenger = new Messenger(new IncomingHandler(this));

    protected boolean mIsListening;
    protected volatile boolean mIsCountDownOn;
    private boolean mIsStreamSolo;

    /**
     * Holds the last keyword matched; the toast posted from onCreate shows the initial value
     * because no result has arrived yet.
     */
    private String valor="inicio";


    /**
     * valor is read when the message is handled, not when it is sent.
     */
    private final Handler toastHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Toast toast = Toast.makeText(getApplicationContext(), "opcion "+valor, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    static final int MSG_RECOGNIZER_START_LISTENING = 1;
    static final int MSG_RECOGNIZER_CANCEL = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-CO");

        final Message msg = new Message();
        msg.what = MSG_RECOGNIZER_START_LISTENING;
        try {
            mServerMessenger.send(msg);
            toastHandler.sendEmptyMessage(0);
        }catch (Exception e){
            Log.d("voz","fallo");
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mIsCountDownOn) {
            mNoSpeechCountDown.cancel();
        }
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
        if (mIsStreamSolo) {
            mAudioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
        }
    }

    protected class IncomingHandler extends Handler {
        private WeakReference<ReconocimientoVoz> mtarget;

        IncomingHandler(ReconocimientoVoz target) {
            mtarget = new WeakReference<ReconocimientoVoz>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final ReconocimientoVoz target = mtarget.get();
                switch (msg.what) {
                    case MSG_RECOGNIZER_START_LISTENING:
                        // Soloing happens only on API 16 and above, and only once; mIsStreamSolo
                        // pairs it with the unsolo in the cancel case and in onDestroy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (!mIsStreamSolo) {
                                mAudioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
                                mIsStreamSolo = true;
                            }
                        }
                        // mIsListening is cleared only by the cancel message, so a second start
                        // that arrives before a cancel is ignored rather than restarting the
                        // recognizer.
                        if (!target.mIsListening) {
                            target.mSpeechRecognizer.startListening(target.mSpeechRecognizerIntent);
                            target.mIsListening = true;
                        }
                        break;
                    case MSG_RECOGNIZER_CANCEL:
                        if (mIsStreamSolo) {
                            mAudioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
                            mIsStreamSolo = false;
                        }
                        target.mSpeechRecognizer.cancel();
                        target.mIsListening = false;
                        break;
                }
            }catch (Exception e){
                Log.d("voz","fallo");
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * With the interval equal to the 5000 ms total, the work happens in onFinish, five seconds
     * after onReadyForSpeech starts the timer.
     */
    protected CountDownTimer mNoSpeechCountDown = new CountDownTimer(5000, 5000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            mIsCountDownOn = false;
            // Cancel is sent before start so the handler clears mIsListening first; in the other
            // order the start would be skipped as already listening.
            Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
            try {
                mServerMessenger.send(message);
                Message msg = new Message();
                msg.what = MSG_RECOGNIZER_START_LISTENING;
                mServerMessenger.send(msg);
                Log.d("voz", "onFinish");
            } catch (RemoteException e) {

            }
        }
    };

    protected class SpeechRecognitionListener implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech() {
            Log.d("voz","onBeginingOfSpeech");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            Log.d("voz","onEndOfSpeech");
        }

        @Override
        public void onError(int error) {
            Log.d("voz","error"+error);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d("voz","param"+eventType);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d("voz","partial");
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
             // The countdown, and with it the restart, runs only on API 16 and above; on older
             // versions no new listening session is scheduled from here.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                 mIsCountDownOn = true;
                 mNoSpeechCountDown.start();
             }

            Log.d("voz","onReadyForSpeech");
        }

        @Override
        public void onResults(Bundle results) {
            Log.d("voz", "onResults()");
            // Scans the candidates in order and stops at the first whole-string match after
            // lowercasing. For example, with Aceptar ahora followed by ACEPTAR, the first is
            // skipped, the second matches, and the toast reads opcion Aceptar.
            ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            for (int i = 0; i < data.size(); i++) {
               String palabra=   data.get(i).toLowerCase();
             if(palabra.equals("aceptar")){
                  valor="Aceptar";
                 toastHandler.sendEmptyMessage(0);
                 break;
              }
                else if(palabra.equals("cancelar")){
                    valor="Cancelar";
                    toastHandler.sendEmptyMessage(0);
                    break;
                }
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

    }

}
