/*
 * Records which service button was pressed and greys out the buttons tied to that step, and
 * refreshes the service screen from the current list of service data. Each click handler first
 * stores its view, screen-button holder and list in static fields, then calls respuestaOperacion,
 * which reads objPantalla and v_view, so that order must hold. The is* checks each ask a new
 * GestionEventos for the matching event, keep it in eventoServicio, and return a flag that is also
 * kept in a static field. All state is static, so every instance and caller shares one set of
 * values.
 */
package com.solreto.actividad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solreto.dto.Datos_Servicios;
import com.solreto.webservices.RespuestaEventosWS;

import java.util.List;

public class Comportamiento {

	/**
	 * Shared service list, replaced by each click handler and by setDatosServicio.
	 */
	static List<Datos_Servicios> datosServicio ;
	/**
	 * Code of the last button event; the initial "Z" matches none of the four codes that
	 * respuestaOperacion compares.
	 */
	public static String codigoEvento="Z";
	/**
	 * Each flag is reset to false at the start of its own is* method and only that method sets it
	 * true.
	 */
	public static boolean confirmaServicio , llegaSitio , finalizaServicio , sinServicio;
	public static String terminosCondicionesLey;
	
	private static final String TAG = "ENLA_ACTIVIDAD Comportamiento ";
	static RespuestaEventosWS respuestaEvento = new RespuestaEventosWS();
	static String respuestaWS;
	static Datos_Servicios eventoServicio = new Datos_Servicios();
	/**
	 * Holds the screen buttons that respuestaOperacion disables; each click handler replaces it
	 * with the holder it receives.
	 */
	static ObjetosPantallaBtn objPantalla = new ObjetosPantallaBtn();
	
	/**
	 * View from the last click; it supplies the Context for the error toast in respuestaOperacion
	 * and for the dialog in MsjAlerta, and it stays null until a click handler runs.
	 */
	static View v_view;
	static private ProgressDialog progresoDialog;
	/**
	 * These instance accessors read and write the static field, so a set through any instance
	 * changes what every static method sees.
	 */
	public List<Datos_Servicios> getDatosServicio() {
		return datosServicio;
	}
	public void setDatosServicio(List<Datos_Servicios> datosServicio) {
		this.datosServicio = datosServicio;
	}
	
	/**
	 * Never set; they are never handed to the methods below, which take their buttons as
	 * arguments.
	 */
	Button btnAceptaServicio;
	Button btnRechazaServicio;
	Button btnFinalizaServicio;
	Button btnLlegoSitio;
	
		
	/*
	 * Inicio de metodos de eventos de servicios.
	 * Metodos espeficios para cada servicio activado por cada
	 * boton del formulario de servicios
	 */
	public static String onClickBtnAceptaServicio(View v,ObjetosPantallaBtn objPantallaServicio, List<Datos_Servicios> datos) {
		
		// The four handlers differ only in the code they store; for accept that is "A". They keep
		// data, holder and view before the call below, because respuestaOperacion needs them.
		codigoEvento=Constantes.respuestaAceptarServicio;
		datosServicio=datos;
		objPantalla = objPantallaServicio;
		v_view=v;
		
		respuestaWS=Comportamiento.respuestaOperacion(codigoEvento);
		
		// respuestaOperacion returns its argument, so this hands back "A".
		return respuestaWS;
	}
	
	public static void onClickBtnRechazaServicio( View v , ObjetosPantallaBtn objPantallaServicio, List<Datos_Servicios> datos) {
		
		codigoEvento=Constantes.respuestaRechazaServicio;
		datosServicio=datos;
		objPantalla = objPantallaServicio;
		v_view=v;
		
		// The result is kept only in the static respuestaWS; the other handlers do the same.
		respuestaWS=Comportamiento.respuestaOperacion(codigoEvento);
	}
	
	public static void onClickLlegoSitio( View v , ObjetosPantallaBtn objPantallaServicio, List<Datos_Servicios> datos) {
		
		codigoEvento=Constantes.respuestaLLegaSitio;
		datosServicio=datos;
		objPantalla = objPantallaServicio;
		v_view=v;

		respuestaWS=Comportamiento.respuestaOperacion(codigoEvento);
	}
	
	public static void onClickFinalizaServicio(	View v , ObjetosPantallaBtn objPantallaServicio, List<Datos_Servicios> datos) {
		
		codigoEvento=Constantes.respuestaFinalizaServicio;
		datosServicio=datos;
		objPantalla = objPantallaServicio;
		v_view=v;
		
		respuestaWS=Comportamiento.respuestaOperacion(codigoEvento);
		
	}
	
	/*
	 * Fin metodos de eventos de servicios
	 */
	
	public static void msgVibra ( View view , String msg) {
		// Short toast plus a one-second (1000 ms) vibration, both using the context of the given
		// view.
		Toast.makeText(view.getContext(),msg, Toast.LENGTH_SHORT).show();
		((Vibrator)view.getContext().getSystemService(view.getContext().VIBRATOR_SERVICE)).vibrate(1000);
	
	}
	
	/**
	 * Long toast with no vibration; respuestaOperacion uses it to report a caught exception.
	 */
	public static void msg ( View view , String msg) {
		Toast.makeText(view.getContext(),msg, Toast.LENGTH_LONG).show();
	
	}
	

	/*
	 * Metodos para confirmar que ha habido una ACEPTACION o 
	 * RECHAZO del servicio.
	 */
	
	public static boolean isConfirmaServicio (List<Datos_Servicios> datos,
													Button btnAceptaServicio,
													Button btnRechazaServicio,
													TextView txtNumeroAutorizacion,
													TextView  txtEventoRemoto
												) { 
			
		// The flag and eventoServicio are cleared first, so a null result from GestionEventos
		// returns false and leaves the buttons and text views unchanged.
		confirmaServicio=false;
		eventoServicio=null;
		
		GestionEventos activarEventoServicio = new GestionEventos();
		eventoServicio = activarEventoServicio.ConfirmaServicio(datos);

		if (eventoServicio!=null) {
			
			confirmaServicio=false;
			
			// Only task state "N" enables accept and reject and returns true. Any other state
			// still shows the message and number below but returns false.
			if(eventoServicio.getEstado_tarea().equals("N")) {
				btnAceptaServicio.setEnabled(true);
				btnRechazaServicio.setEnabled(true);
				confirmaServicio=true;
			} 
		
			// The remote message and authorization number are shown whenever an event is found,
			// whatever its state.
			txtEventoRemoto.setText(eventoServicio.getMensaje_tarea());
			txtNumeroAutorizacion.setText(eventoServicio.getNumero_autorizacion());
		}
		
		return confirmaServicio;
	}	
	
	public static boolean isLlegaSitio (List<Datos_Servicios> datos,
												Button btnLlegoSitio, 
												TextView txtNumeroAutorizacion,
												TextView txtEventoRemoto,
												Button btnFotografia,
												boolean activaBarraLLegadaSitio,
												int repetirDir
										)
	{
		// Same pattern as the confirmation check, using GestionEventos.llegaSitio.
		llegaSitio=false;
		eventoServicio=null;
		
		GestionEventos activarEventoServicio = new GestionEventos();
		
		eventoServicio = activarEventoServicio.llegaSitio(datos);
		
		if (eventoServicio!=null) {
			
			llegaSitio=false;
			
			// Same "N" rule as the confirmation step, here enabling the arrival and photo
			// buttons; activaBarraLLegadaSitio and repetirDir are not read.
			if(eventoServicio.getEstado_tarea().equals("N")) {
				btnLlegoSitio.setEnabled(true);
				btnFotografia.setEnabled(true);
				llegaSitio=true;
			} 
			
			txtEventoRemoto.setText(eventoServicio.getMensaje_tarea());
			txtNumeroAutorizacion.setText(eventoServicio.getNumero_autorizacion());
		}
		
		return llegaSitio;
	}
	
	public static boolean isFinalizaServicio (List<Datos_Servicios> datos,
													Button btnFinalizaServicio,
													TextView txtNumeroAutorizacion,
													TextView txtEventoRemoto,
													Button btnFotografia
											) {
		// Same pattern again: an "N" state enables the finish and photo buttons.
		finalizaServicio=false;
		eventoServicio=null;
		
		GestionEventos activarEventoServicio = new GestionEventos();
		eventoServicio = activarEventoServicio.finalizaServicio(datos);
		
		if (eventoServicio!=null) {
			
			finalizaServicio=false;
			
			if(eventoServicio.getEstado_tarea().equals("N")) {
				btnFinalizaServicio.setEnabled(true);
				btnFotografia.setEnabled(true);
				finalizaServicio=true;
			} 
			
			txtEventoRemoto.setText(eventoServicio.getMensaje_tarea());
			txtNumeroAutorizacion.setText(eventoServicio.getNumero_autorizacion());
		}
		
		return finalizaServicio;
	}

	public static boolean isSinServicios (List<Datos_Servicios> datos,
												TextView txtNumeroAutorizacion,
												TextView txtEventoRemoto
											) {
		// No state check here: any non-null event fills both text views and returns true.
		sinServicio=false;
		eventoServicio=null;
		
		GestionEventos activarEventoServicio = new GestionEventos();
		eventoServicio = activarEventoServicio.sinServicios(datos);

		if (eventoServicio!=null) {
			txtEventoRemoto.setText(eventoServicio.getMensaje_tarea());
			txtNumeroAutorizacion.setText(eventoServicio.getNumero_autorizacion());
			sinServicio=true;
		}
			
		return sinServicio;
	}
	
	public String getCodigoEvento() {
		return codigoEvento;
	}
		
	public void setCodigoEvento(String codigoEvento) {
		this.codigoEvento = codigoEvento;
	}
	
	static private boolean msjAlerta ;
	public static boolean MsjAlerta (String pregunta) {
		
			    // Cuadro de dialogo con titulo, mensaje y botones SI / NO
			    AlertDialog.Builder builder = new AlertDialog.Builder(v_view.getContext());
			    // setCancelable(false) means the dialog closes only through SI or NO.
			    builder.setMessage(pregunta)
			           .setTitle("Advertencia")
			           .setCancelable(false)
			           .setNegativeButton("NO",
			                      new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            		// NO stores false in the shared answer and closes the dialog.
			            		msjAlerta = false;
			                    dialog.cancel();
			               }
			           })
			           .setPositiveButton("SI",
			            new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			
			// SI stores true in the shared answer.
			Comportamiento.msjAlerta=true;
			               }
			           });
			    builder.show();
		
		    return Comportamiento.msjAlerta;
	}
	
	/*
	 * TAREAS EJECUTADAS, COMO RESPUESTA A EVENTOS
	 * PRODUCICO POR OPRIMIR UN BOTON
	 */
	public static String respuestaOperacion (String eventoOpr) {
				
		// Accept and reject both disable the accept/reject pair. Arrival disables the arrival and
		// photo buttons, and finish disables the finish and photo buttons. Any other code changes
		// nothing. A null code or a null button in objPantalla is caught, and an error toast with
		// "(1000)" is shown through v_view.
		try {
				if ( eventoOpr.equals(Constantes.respuestaAceptarServicio) ) {
					objPantalla.getBtnAceptaServicio().setEnabled(false);
					objPantalla.getBtnRechazaServicio().setEnabled(false);
				}
				
				if ( eventoOpr.equals(Constantes.respuestaRechazaServicio) ) {
					objPantalla.getBtnAceptaServicio().setEnabled(false);
					objPantalla.getBtnRechazaServicio().setEnabled(false);
				}
				
				if ( eventoOpr.equals(Constantes.respuestaLLegaSitio) ) {
					objPantalla.getBtnLlegoSitio().setEnabled(false);
					objPantalla.getBtnFoto().setEnabled(false);
				}
				
				if ( eventoOpr.equals(Constantes.respuestaFinalizaServicio) ) {
					objPantalla.getBtnFinalizaServicio().setEnabled(false);
					objPantalla.getBtnFoto().setEnabled(false);
				}	
			
			} catch ( Exception e) {
				msg( v_view,Constantes.msjErrorTecnico + " (1000) "+ e.getMessage());
			}		
		
	    // The input code is returned unchanged.
	    return eventoOpr;
	}
	
	/**
	 * Buttons are disabled in order. If one is null, the exception is swallowed, and that button
	 * and the ones after it are left as they were.
	 */
	public static void deshabilitarBotones(Button btn1,Button btn2,Button btn3,Button btn4,Button btn5) {
		try {
			btn1.setEnabled(false);
			btn2.setEnabled(false);
			btn3.setEnabled(false);
			btn4.setEnabled(false);
			btn5.setEnabled(false);			
		} catch ( Exception e) {
			
		}	
	}
	
	/**
	 * Three-button form with the same order and the same swallowing of exceptions.
	 */
	public static void deshabilitarBotones(Button btn1,Button btn2,Button btn3) {
		try {
			btn1.setEnabled(false);
			btn2.setEnabled(false);
			btn3.setEnabled(false);
		}  catch ( Exception e) {
			
		}	
	}
		
	/*
	 * Muestra el servicio pendiente actual, si existe
	 */
	public static boolean servicioActual ( List<Datos_Servicios> datos,TextView txtNumeroAutorizacion,TextView txtEventoRemoto) {
			
			// Asks for the event matching Constantes.cualquierTarea in the list; a null result
			// leaves both text views as they were.
			Datos_Servicios evento = new GestionEventos().eventoCumplido(Constantes.cualquierTarea,datos);
		
			if (evento!=null) {
				
				txtNumeroAutorizacion.setText(evento.getNumero_autorizacion());
				txtEventoRemoto.setText(evento.getMensaje_tarea());
			}
			
			// Returns true whether or not an event was found.
			return true;
		
	}
		
	/*
	 * Validar los valores que son pasados por el usuario
	 */

	static boolean validaCelular(String valor ) {
		// The value must be non-null, be exactly LongitudCelular (10) characters long, and parse
		// as a long. For example, "3001234567" passes, "300123456" fails on length, and
		// "30012345a7" fails on parsing. "-123456789" has ten characters and parses, so it passes.
		boolean resultado = true;
		
		if (valor.length()!=Constantes.LongitudCelular)
				resultado = false;
		
		try {
			Long.parseLong(valor);
		} catch (Exception e) {
			resultado = false;
		}
		
		return resultado;
	}
	
	
	
	/**
	 * Holds the event from the last is* call, or null if none was found.
	 */
	public static Datos_Servicios getEventoServicio() {
		return eventoServicio;
	}

	public static void setEventoServicio(Datos_Servicios eventoServicio) {
		Comportamiento.eventoServicio = eventoServicio;
	}
	
}
