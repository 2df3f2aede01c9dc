/*
 * Gathers the app's shared values: user messages, timeouts in milliseconds, task and answer codes,
 * placeholder phone numbers and web-service addresses. In the shown code, Comportamiento reads the
 * four answer codes, cualquierTarea, LongitudCelular and msjErrorTecnico. Many fields are public
 * static but not final, so any class can reassign them at run time.
 */
package com.solreto.actividad;

public class Constantes {
	
	// parametros iniciales de contingencia
	public static CharSequence msjEspere = "Por favor espere";
	/**
	 * Labels for the three upload states of an image: failed, pending and uploaded.
	 */
	public static String imagenesFallo = "fallo";
	public static String imagenesPendientes = "pendiente";
	public static String imagenesSubida = "subida";
	public static String terminosLeyAcepta = "S";
	public static String inciaContingencia = ".";
	
	public static String txtVersion = "V2.9.8";
	public static String versionApp = "V.3.3 - 13 Marzo 2014";
	/**
	 * Length that validaCelular requires; protected, so it is visible only within the package and
	 * to subclasses.
	 */
	protected static final int LongitudCelular = 10;
	public static CharSequence msjConsultadoCelular = "Consultando Numero de celular";
	
	/**
	 * The text states ten positions, so it must be changed together with LongitudCelular.
	 */
	protected static String msjValidacionCelular = "ERROR: El numero de celular debe ser de 10 Posiciones";
	
	/**
	 * Passed by Comportamiento.servicioActual as the task code to GestionEventos.eventoCumplido.
	 */
	public static long cualquierTarea = -777;
	// mensaje de Alarma
	public static CharSequence msjAlerta = "INFORMACION";

	public static String alertaServiucio = "Tiene un servicio por atender, ";
	
	public static int topeIntentos = 2;

	/**
	 * 90000 ms is 90 seconds.
	 */
	public static final int TiempoHttp = 90000;

	public static final int MenuAccionListaHist = 0;
	
	/**
	 * In milliseconds, like the 60 * 1000 products below: 30000 is 30 s, 360000 is 6 min and 60000
	 * is 1 min.
	 */
	public static final long TiempoEjecionProcesoWScorto = 30000;
	public static final long TiempoEjecionProcesoLargo = 360000 ;
	public static final long TiempoEjecionSubidaImagen = 60000 ;
	
	
	/**
	 * 45 * 60 * 1000 = 2,700,000 ms (45 min). The arrival limit below is 25 * 60 * 1000 =
	 * 1,500,000 ms (25 min).
	 */
	public static final long TiempoRetomaWRLasistencia = 45* 60 * 1000;
	public static final long TiempoLlegaSitio = 25* 60 * 1000;
	public static final long TiempoFinalizaServicio = 45* 60 * 1000;
	
	
	/**
	 * Three-letter reason codes; the N/A value has the same form.
	 */
	public static String rbTrancon = "CTR";
	public static String rbClienteNoEspero="CCN";
	public static String rdTiempoAgotado="CTA";
	public static String rdVarada = "CVA";
	
	public static String valorNoAplica="CNA"; //valor no aplica
		
	public static String coordenadaCero="0"; //si las coordenadas son ceros, es porque no pudo localizar gps - red
	public static String validaLogueo = "NO PERMITIDA";

	
	public static String lbValidacion_foto_placa = "Por favor debe tomar la FOTO de la PLACA";
	public static String lbFotoPlaca = "placa_";
	public static String lbNoTomo_foto_placa = "No se pudo tomar la foto";
	
	public static String msjLocalizacion = "Su localizacion actual es: (longitud/Latitud)";
	
	// fin de parametros

	// cada cuanto actualiza coordenadas
	public static long tiempoActualizaGPS = 45000 ;   //45 seg
	
	/**
	 * Long task codes. sinServicios (777) and cualquierTarea (-777) differ only in sign, so they
	 * are distinct values.
	 */
	public static final long eventoUsuarioActivo = 1 ;
	
	public static long tiempoActualizaVersion = 300000 ; //5 min
	
	public static long tiempoActualizaURL = 1800000 ; //30 min
	
	public static final long confirmarServicio = 2;
	public static final long llegaSitio = 4;
	public static final long finalizaServicio = 5;
	public static final long servicioCancelado = 10;
	public static final long sinServicios = 777;
	
	/**
	 * Fixed messages shown to the user; msjErrorTecnico is the prefix of the error toast in
	 * respuestaOperacion.
	 */
	public final static String msjErrorSistema ="Senior Usuario. Hay un error al consultar su IMAI, por favor comuniquese con la unidad de Tecnologia de Grupo Ejemplo";
	public final static String msjErrorTecnico="ERROR: Tecnico, debe reportarlo la Unidad Tecnologica de Grupo Ejemplo S.A.";
	public final static String msjActividadPendiente = "Se\ufffdor Usuario. Ud. posee un servicio por contestar";
	
	public static final String msjAceptaCancelaTransaccion="Se\ufffdor Usuario. Esta seguro de realiza la transacci\ufffdn ? ";
	public final static String msjCelularInvalido="Se\ufffdor Usuario. Su celular esta registrado en el sistema como Invalido, por lo tanto no puede USAR el sistema, por favor comuniquese con Grupo Ejemplo";
	
	
	public final static String msjAceptaServicio="Se\ufffdor Usuario. Usted eligio ACEPTAR el servicio";
	public final static String msjRechazaServicio="Se\ufffdor Usuario. Usted eligio RECHAZAR el servicio";
	public final static String msjLlegoSitio="Se\ufffdor Usuario. Usted eligio Llego a Sitio, para prestar el servicio";
	public final static String msjFinalizaServicio="Se\ufffdor Usuario. Usted eligio Finalizar el servicio";		

	/**
	 * Compared with equals in respuestaOperacion. Each must stay distinct, because two equal codes
	 * would run both matching disable branches.
	 */
	public final static String respuestaAceptarServicio="A";
	public final static String respuestaRechazaServicio="R";
	public final static String respuestaFinalizaServicio="F";
	public final static String respuestaLLegaSitio="LL";
	
	
	public final static String respuestaMensajeLLegaSitio="0-INFORMACION: Respuesta procesada con EXITO...";
	
	public static String mensajeCancelacionServicio="INFORMACION: No puede cancelar un servicio mientras este no este en proceso de llegada a SITIO";

	/**
	 * Primary and backup service addresses. Both are mutable, so they can be reassigned at run
	 * time.
	 */
	public static String direccionWS= "https://servicios.grupoejemplo.example/AsignaServicioWebService/ServiciosWS?WSDL";
	public static String direccionWSBackup = "https://www.corporacionmodelo.example/AsignaServicioWebService/ServiciosWS?WSDL";
	
    public static String direccionWSbase = "";
	
	/**
	 * The sentinel numbers have ten digits, which matches LongitudCelular, so validaCelular
	 * accepts them.
	 */
	public static final String numeroCelularSinRegistrar ="7777777777";
	public static final String numeroCelularErrorBD="9999999999";
	public static final String numeroCelularInactivo="8888888888";
	public final static String numeroAutorizacionInvalida="0000000000";
	
	public final static String CoordenadasInvalida="No hay COORDENADAS validas para mostrar el MAPA.";
	
	protected static CharSequence msjListaServicioDiario = "Consultando Tareas de Servicio";
	protected static CharSequence msjConsultadoTarea = "Consultando Tareas de Servicio";
	
	
	/**
	 * Activity code 9, paired with the reminder text below.
	 */
	public static int actividadTerminoLey = 9;
	
	public static String alertTerminosLey = "Señor Usuario, debe registrar sus terminos de Ley.";
	
	public static String msjEAutenticacion = "No se pudo autenticar, salga y vuelva a intentarlo";
	public static String msjEIMEI = "No se pudo obtener el numero de celular";
	public static String alertTerminosLeyPdf = "http://www.grupoejemplo.example/Documentacion/Terminos_condiciones_APPGrupo_Ejemplo.pdf";
	public static String msjErrorConexion = "No se pudo realizar la consulta, revise su plan de datos, y vuelva a intentarlo";
	public static String msjCont = "No se pudo conectar con el servidor, se activa contingencia. Por favor vuelva a ingresar";
}
