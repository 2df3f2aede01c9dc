/*
 * Looks up task records in a list of Datos_Servicios by task code. retornaEvento returns the first
 * record whose code matches, or the first record of all when the code equals
 * Constantes.cualquierTarea, and null for an empty list or no match. The public lookups store
 * their result in datosServicio and also return it.
 */
package com.solreto.actividad;

import android.widget.TextView;

import com.solreto.dto.Datos_Servicios;

import java.util.Iterator;
import java.util.List;

public class GestionEventos {
	private static final String TAG = "MIAPLICACION";

	public boolean usuarioActivo;

	public boolean confirmaServicio;
	public Datos_Servicios datosServicio = new Datos_Servicios();

	/**
	 * Returns true when no record is found or its state is not "N"; in state "N" the record's
	 * message is shown in textInfo and the result is false.
	 */
	public boolean isUsuarioActivo(List<Datos_Servicios> eventos, TextView textInfo) {
		Datos_Servicios evento = retornaEvento(Constantes.eventoUsuarioActivo, eventos);
		if (evento == null) {
			this.usuarioActivo = true;
		}
		if (evento != null) {
			this.usuarioActivo = true;
			if (evento.getEstado_tarea().equals("N")) {
				this.usuarioActivo = false;
				textInfo.setText(evento.getMensaje_tarea());
			}
		}
		return this.usuarioActivo;
	}

	private Datos_Servicios retornaEvento(long codigoEvento, List<Datos_Servicios> eventos) {
		Datos_Servicios evento;
		Datos_Servicios resultado = null;
		Iterator<Datos_Servicios> it = eventos.iterator();
		while (it.hasNext()) {
			evento = it.next();
			if (evento.getCodigo_tarea() == codigoEvento || codigoEvento == Constantes.cualquierTarea) {
				resultado = evento;
				break;
			}
		}
		return resultado;
	}

	/**
	 * Returns the found record whatever its state; callers check the state themselves.
	 */
	public Datos_Servicios eventoCumplido(long codigoEvento, List<Datos_Servicios> eventos) {
		Datos_Servicios resultado = retornaEvento(codigoEvento, eventos);
		if (resultado != null) {
			resultado.getEstado_tarea().equals("N");
		}
		return resultado;
	}

	public Datos_Servicios ConfirmaServicio(List<Datos_Servicios> eventos) {
		datosServicio = null;
		datosServicio = eventoCumplido(Constantes.confirmarServicio, eventos);
		return datosServicio;
	}

	public Datos_Servicios llegaSitio(List<Datos_Servicios> eventos) {
		datosServicio = null;
		datosServicio = eventoCumplido(Constantes.llegaSitio, eventos);
		return datosServicio;
	}

	public Datos_Servicios finalizaServicio(List<Datos_Servicios> eventos) {
		datosServicio = null;
		datosServicio = eventoCumplido(Constantes.finalizaServicio, eventos);
		return datosServicio;
	}

	/**
	 * A cancelled-service record wins; the no-services code is searched only when none is found.
	 */
	public Datos_Servicios sinServicios(List<Datos_Servicios> eventos) {
		datosServicio = null;
		datosServicio = eventoCumplido(Constantes.servicioCancelado, eventos);
		if (datosServicio == null)
			datosServicio = eventoCumplido(Constantes.sinServicios, eventos);
		return datosServicio;
	}

	Datos_Servicios retornaEventoCancelar(long codigoEvento, List<Datos_Servicios> eventos) {
		Datos_Servicios evento;
		Datos_Servicios resultado = null;
		Iterator<Datos_Servicios> it = eventos.iterator();
		while (it.hasNext()) {
			evento = it.next();
			if (evento.getCodigo_tarea() == codigoEvento || codigoEvento == Constantes.cualquierTarea) {
				resultado = evento;
				break;
			}
		}
		return resultado;
	}

	/**
	 * Returns the user-active record without checking its state, or null if there is none.
	 */
	public Datos_Servicios getDatoServicio(List<Datos_Servicios> eventos) {
		return retornaEvento(Constantes.eventoUsuarioActivo, eventos);
	}

	public long respuestaOperacion(long codigoResultado) {
		return codigoResultado;

	}

}
