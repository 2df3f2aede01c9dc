/*
 * Returns a new one-element list holding a single task record built from constant values: code
 * Constantes.finalizaServicio, authorization "000001", state "N" and a fixed message. No web
 * service is called.
 */
package com.solreto.webservices;

import com.solreto.actividad.Constantes;
import com.solreto.dto.Datos_Servicios;

import java.util.ArrayList;
import java.util.List;

public class ConsumoWSservicios {
	private static final String TAG = "MISEGUIMIENTO";
	private List<Datos_Servicios> EventosServicio;

	public List<Datos_Servicios> getEventosServicio(List<Datos_Servicios> listado) {
		List<Datos_Servicios> miLista = new ArrayList<Datos_Servicios>();
	
		
		// A fresh list and record are built on every call, so a caller may change the result
		// without affecting later calls.
		Datos_Servicios datos_Serv = new Datos_Servicios();
		datos_Serv.setCodigo_tarea(Constantes.finalizaServicio);
		datos_Serv.setNumero_autorizacion("000001");
		datos_Serv.setMensaje_tarea("Se\u00f1or PROVEEDOR: UD posee servicio que debe atender esta localizado en la Cll 100 No 20-30 en la ciudad de Bogota, por favor confirmar la tarea de FINALIZACION DEL SERVICIO");
		datos_Serv.setEstado_tarea("N");
		
		miLista.add(datos_Serv);
		

		return miLista;
	}

	public void setEventosServicio(List<Datos_Servicios> eventosServicio) {
		EventosServicio = eventosServicio;
	}
}
