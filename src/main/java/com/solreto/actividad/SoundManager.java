/*
 * Wraps a SoundPool of up to 16 simultaneous streams on the music stream: load returns the ID that
 * play expects, and unloadAll releases the pool for good.
 */
package com.solreto.actividad;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	public SoundManager(Context appContext) {

		pContext = appContext;
	}

	private Context pContext;
	private float rate = 1.0f;
	private float leftVolume = 1.0f, rightVolume = 1.0f;

	private SoundPool sndPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);

	public int load(int idRawSound) {

		return sndPool.load(pContext, idRawSound, 1);
	}

	public void play(int idSound) {

		// Plays on both channels at full volume, with priority 1, no loop and normal rate.
		sndPool.play(idSound, this.leftVolume, this.rightVolume, 1, 0, this.rate);
	}

	public void unloadAll() {

		sndPool.release();
	}
}
