/*
 * Stand-in for the company's SOAP web service (stubs/serviciosws), which cannot be had here.
 * A small JDK HTTP server that keeps real state (technicians, shifts, services, tasks, activities,
 * positions), seeded from a text file, and answers each SOAP 1.1 operation the app calls from that
 * state and the request. It dispatches on the body element's local name (the app uses two
 * namespaces). Start it with: java stubs/serviciosws/ServiciosWS.java <port> [seed file]
 */
package serviciosws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiciosWS {

    public static final String EXITO_TURNO = "0-INFORMACION: Proceso de deslogeo de tecnico EXITOSA";
    public static final String SERVICIO_ACTIVO = "4-INFORMACION: No se puede deslogear, porque tiene un servicio Activo ";
    public static final String EXITO_RESPUESTA = "0-INFORMACION: Respuesta procesada con EXITO...";
    public static final String EXITO_PROCESO = "1-PROCESO TERMINADO CON EXITO";
    public static final String VEHICULO_YA_CREADO = "2-SERVICIO DE ATENCION VIRTUAL YA CREADO";
    public static final String SIN_CONCILIACION = "2-SERVICIO CONCILIACION VIRTUAL NO EXISTE PARA RAMO-PRODUCTO-CAUSA DEL CASO";
    static final String SIN_AUTORIZACION = "0000000000";
    static final String OPCION_INICIO = "1";
    static final String OPCION_SALIDA = "2";

    /** A technician's phone as the company knows it. */
    public static class Tecnico {
        public String imei, celular, clave, codigoGps, terminos;
        public boolean activo, enTurno;
        public String latitud, longitud, precision, direccion;
    }

    /** A service assigned to a phone; tarea follows the app's codes (2, 4, 5, 10; 0 once closed). */
    public static class Servicio {
        public String autorizacion, celular, placa, mensaje, latitud, longitud, respuestaApp, motivoCancelacion;
        public long tarea;
        public String minutos;
        public int diasRemplazo;
        public boolean concilia;
        public final List<String> actividades = new ArrayList<>();
        /** What each checklist operation reported on this service, by operation. */
        public final Map<String, Map<String, String>> informes = new LinkedHashMap<>();
    }

    public final Map<String, Tecnico> tecnicos = new LinkedHashMap<>();
    public final List<Servicio> servicios = new ArrayList<>();
    private HttpServer server;
    private int registro = 100;

    /** Reads seed lines: "tecnico;imei;celular;key;gps code;terms S/N;active S/N" and
     *  "servicio;authorization;phone;plate;task;minutes;latitude;longitude;fragments,..;max replacement
     *  days;conciliation S/N;message". */
    public synchronized void cargar(String texto) {
        for (String linea : texto.split("\n")) {
            String[] f = linea.trim().split(";", -1);
            if (f[0].equals("tecnico")) {
                Tecnico t = new Tecnico();
                t.imei = f[1];
                t.celular = f[2];
                t.clave = f[3];
                t.codigoGps = f[4];
                t.terminos = f[5];
                t.activo = f[6].equals("S");
                tecnicos.put(t.imei, t);
            } else if (f[0].equals("servicio")) {
                Servicio s = new Servicio();
                s.autorizacion = f[1];
                s.celular = f[2];
                s.placa = f[3];
                s.tarea = Long.parseLong(f[4]);
                s.minutos = f[5];
                s.latitud = f[6];
                s.longitud = f[7];
                for (String fragmento : f[8].split(",")) {
                    if (!fragmento.isEmpty()) {
                        s.actividades.add(fragmento);
                    }
                }
                s.diasRemplazo = Integer.parseInt(f[9]);
                s.concilia = f[10].equals("S");
                s.mensaje = f[11];
                servicios.add(s);
            }
        }
    }

    public int iniciar(int puerto) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.createContext("/", this::atender);
        server.start();
        return server.getAddress().getPort();
    }

    public void detener() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ServiciosWS ws = new ServiciosWS();
        String seed = args.length > 1 ? args[1] : Paths.get("stubs", "serviciosws", "seed.txt").toString();
        ws.cargar(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        int puerto = ws.iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ServiciosWS listening on http://127.0.0.1:" + puerto + "/ServiciosWS");
    }

    private void atender(HttpExchange exchange) throws IOException {
        int estado = 200;
        String respuesta;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element cuerpo = hijo(hijo(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()));
            Map<String, String> p = new LinkedHashMap<>();
            for (Node n = cuerpo.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    p.put(n.getLocalName(), n.getTextContent());
                }
            }
            String operacion = cuerpo.getLocalName();
            StringBuilder xml = new StringBuilder();
            synchronized (this) {
                operar(operacion, p, xml);
            }
            respuesta = "<ns:" + operacion + "Response xmlns:ns=\"" + cuerpo.getNamespaceURI() + "\">" + xml
                    + "</ns:" + operacion + "Response>";
        } catch (Exception e) {
            estado = 500;
            respuesta = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + texto(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] datos = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + respuesta + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(estado, datos.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(datos);
        }
    }

    private void operar(String operacion, Map<String, String> p, StringBuilder xml) {
        Tecnico t = tecnicos.get(decodificar(p.get("numero_imei")));
        switch (operacion) {
            case "consultar_imei_celular":
                campo(xml, "numero_celular", t == null ? "7777777777" : t.activo ? t.celular : "8888888888");
                campo(xml, "clave_seguridad", t == null || t.clave == null ? "" : Base64.getEncoder().encodeToString(t.clave.getBytes(StandardCharsets.UTF_8)));
                campo(xml, "terminos_ley", t == null ? "N" : t.terminos);
                break;
            case "registra_imei_celular":
                Tecnico nuevo = new Tecnico();
                nuevo.imei = decodificar(p.get("numero_imei"));
                nuevo.celular = p.get("numero_celular");
                nuevo.terminos = "N";
                nuevo.activo = true;
                tecnicos.put(nuevo.imei, nuevo);
                campo(xml, "mensaje_respuesta", "0-INFORMACION: Celular " + nuevo.celular + " registrado");
                break;
            case "terminosLey_imei_celular":
                requiere(t);
                t.terminos = "S";
                campo(xml, "mensaje_respuesta", "0-INFORMACION: Terminos de ley registrados");
                break;
            case "Valida_Logeo":
                campo(xml, "mensaje_respuesta", t != null && t.enTurno ? "S" : "N");
                break;
            case "Autenticar_Usuario":
                campo(xml, "mensaje_respuesta", autenticar(p));
                break;
            case "consulta_asignacion_servicio":
                requiere(t);
                xml.append("<return>");
                Servicio actual = servicioActual(t.celular);
                if (!t.activo) {
                    registro(xml, t.celular, 1, "N", "Su celular esta inactivo, no puede trabajar", SIN_AUTORIZACION, "", null, null);
                } else if (actual == null) {
                    registro(xml, t.celular, 777, "S", "No tiene servicios asignados", SIN_AUTORIZACION, "", null, null);
                } else {
                    registro(xml, t.celular, actual.tarea, actual.tarea == 10 ? "S" : "N", actual.mensaje,
                            actual.autorizacion, actual.respuestaApp == null ? "" : actual.respuestaApp, actual.minutos, actual.placa);
                }
                xml.append("</return>");
                break;
            case "respuesta_asignacion_servicio":
                campo(xml, "mensaje_respuesta", responder(servicio(p.get("numero_autorizacion")), p.get("respuesta_app")));
                break;
            case "Cancelar_servicio":
                Servicio cancelado = servicio(p.get("numero_autorizacion"));
                cancelado.motivoCancelacion = p.get("respuesta_app");
                cancelado.tarea = 10;
                campo(xml, "mensaje_respuesta", "0-INFORMACION: Servicio " + cancelado.autorizacion + " cancelado (" + cancelado.motivoCancelacion + ")");
                break;
            case "consulta_actividades_servicio":
                Servicio conActividades = servicio(p.get("numero_autorizacion"));
                for (int i = 0; i < conActividades.actividades.size(); i++) {
                    xml.append("<actividad>");
                    campo(xml, "Codigo", String.valueOf(i + 1));
                    campo(xml, "Nombre", conActividades.actividades.get(i));
                    campo(xml, "Fragmento", conActividades.actividades.get(i));
                    xml.append("</actividad>");
                }
                break;
            case "lista_servicios_diarios":
                requiere(t);
                for (Servicio s : servicios) {
                    if (s.celular.equals(t.celular)) {
                        xml.append("<servicio>");
                        campo(xml, "Etiqueta_Servicio", "Servicio " + s.autorizacion);
                        campo(xml, "Mensaje_Tarea", s.mensaje);
                        xml.append("</servicio>");
                    }
                }
                break;
            case "Consulta_Coordenadas_Riesgo":
                Servicio riesgo = servicio(p.get("p_numero_autorizacion"));
                campo(xml, "p_latitud_riesgo", riesgo.latitud);
                campo(xml, "p_longitud_riesgo", riesgo.longitud);
                break;
            case "Registra_Coordenadas_GPS2":
                requiere(t);
                if (!t.celular.equals(p.get("numero_celular"))) {
                    throw new IllegalArgumentException("Celular no corresponde al IMEI");
                }
                t.longitud = p.get("gps_longitud");
                t.latitud = p.get("gps_latitud");
                t.precision = p.get("gps_precision");
                t.direccion = p.get("direccion");
                campo(xml, "mensaje_respuesta", "0-INFORMACION: Coordenadas registradas " + t.latitud + "," + t.longitud);
                break;
            case "mensaje_compara_placa":
            case "valida_croquis":
            case "actualizar_observaciones_llamada":
            case "crea_compromiso":
                servicio(p.get("numero_autorizacion")).informes.put(operacion, p);
                campo(xml, "mensaje_respuesta", EXITO_PROCESO);
                break;
            case "crea_vehiculo_remplazo":
                Servicio remplazo = servicio(p.get("numero_autorizacion"));
                boolean creado = remplazo.informes.containsKey(operacion);
                remplazo.informes.put(operacion, p);
                campo(xml, "mensaje_respuesta", creado ? VEHICULO_YA_CREADO : EXITO_PROCESO);
                break;
            case "consulta_dias_vehiculo":
                for (int dia = 1; dia <= servicio(p.get("numero_autorizacion")).diasRemplazo; dia++) {
                    campo(xml, "dias", String.valueOf(dia));
                }
                break;
            case "crea_conciliacion":
                Servicio conciliacion = servicio(p.get("numero_autorizacion"));
                conciliacion.informes.put(operacion, p);
                campo(xml, "mensaje_respuesta", conciliacion.concilia ? EXITO_PROCESO : SIN_CONCILIACION);
                break;
            default:
                throw new IllegalArgumentException("Operacion desconocida: " + operacion);
        }
    }

    private String autenticar(Map<String, String> p) {
        String[] clave = decodificar(p.get("clave_autenticacion")).split("_", 2);
        Tecnico t = tecnicos.get(clave[0]);
        if (t == null || !t.activo || clave.length < 2 || !clave[1].equals(t.clave)
                || !t.celular.equals(p.get("numero_celular")) || !p.get("var_gps").equals(t.codigoGps)) {
            return "1-ERROR: Clave de autenticacion o codigo GPS invalido";
        }
        if (OPCION_INICIO.equals(p.get("respuesta_opcion"))) {
            t.enTurno = true;
            return EXITO_TURNO;
        }
        if (OPCION_SALIDA.equals(p.get("respuesta_opcion"))) {
            Servicio actual = servicioActual(t.celular);
            if (actual != null && (actual.tarea == 4 || actual.tarea == 5)) {
                return SERVICIO_ACTIVO;
            }
            t.enTurno = false;
            return EXITO_TURNO;
        }
        return "2-ERROR: Opcion no valida";
    }

    private static String responder(Servicio s, String respuesta) {
        long siguiente;
        if (s.tarea == 2 && "A".equals(respuesta)) {
            siguiente = 4;
        } else if (s.tarea == 4 && "LL".equals(respuesta)) {
            siguiente = 5;
        } else if ((s.tarea == 5 && "F".equals(respuesta)) || (s.tarea == 2 && "R".equals(respuesta))) {
            siguiente = 0;
        } else {
            return "1-ERROR: La respuesta " + respuesta + " no corresponde a la tarea " + s.tarea;
        }
        s.tarea = siguiente;
        s.respuestaApp = respuesta;
        return EXITO_RESPUESTA;
    }

    private Servicio servicioActual(String celular) {
        for (Servicio s : servicios) {
            if (s.celular.equals(celular) && s.tarea != 0) {
                return s;
            }
        }
        return null;
    }

    private Servicio servicio(String autorizacion) {
        for (Servicio s : servicios) {
            if (s.autorizacion.equals(autorizacion)) {
                return s;
            }
        }
        throw new IllegalArgumentException("Autorizacion no existe: " + autorizacion);
    }

    private void registro(StringBuilder xml, String celular, long tarea, String estado, String mensaje,
                          String autorizacion, String respuesta, String minutos, String placa) {
        xml.append("<datos_servicio>");
        campo(xml, "numero_celular", celular);
        campo(xml, "codigo_tarea", String.valueOf(tarea));
        campo(xml, "estado_tarea", estado);
        campo(xml, "mensaje_tarea", mensaje);
        campo(xml, "numero_autorizacion", autorizacion);
        campo(xml, "respuesta_app", respuesta);
        campo(xml, "id_registro", "REG" + (++registro));
        if (minutos != null) {
            campo(xml, "tiempo_respuesta", minutos);
        }
        if (placa != null) {
            campo(xml, "placa", placa);
        }
        xml.append("</datos_servicio>");
    }

    private static void requiere(Tecnico t) {
        if (t == null) {
            throw new IllegalArgumentException("IMEI no registrado");
        }
    }

    private static String decodificar(String base64) {
        return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static void campo(StringBuilder xml, String nombre, String valor) {
        xml.append('<').append(nombre).append('>').append(texto(valor)).append("</").append(nombre).append('>');
    }

    private static String texto(String valor) {
        return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element hijo(Element padre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Sobre SOAP sin cuerpo");
    }
}
