/*
 * Holds the data of one service task report: authorization, task code, state and message, app
 * response, GPS position, response time, phone number, record id and plate. It has no logic, and
 * each field is read and written through its own getter and setter.
 */
package com.solreto.dto;

import java.io.Serializable;

public class Datos_Servicios implements Serializable{
    private  String numero_autorizacion;
    /**
     * Stored as a primitive, so it reads 0 until set.
     */
    private  long codigo_tarea;
    private  String estado_tarea;
    private  String mensaje_tarea;
    private  String respuesta_app ;
    private  String gpsLatitud;
    private  String gpsLongitud;
    /**
     * Primitive float that stays 0 until setTiempo_respuesta runs.
     */
    private  float tiempo_respuesta;
    private  String numero_celular;
    private String id_registro;

    public String getNumero_celular() {
        return numero_celular;
    }

    public void setNumero_celular(String numero_celular) {
        this.numero_celular = numero_celular;
    }

    /**
     * Boxes the primitive, so the result is never null.
     */
    public Long getCodigo_tarea() {
        return codigo_tarea;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setCodigo_tarea(Long codigo_tarea) {
        this.codigo_tarea = codigo_tarea;
    }

    public String getEstado_tarea() {
        return estado_tarea;
    }

    public void setEstado_tarea(String estado_tarea) {
        this.estado_tarea = estado_tarea;
    }

    public String getMensaje_tarea() {
        return mensaje_tarea;
    }

    public void setMensaje_tarea(String mensaje_tarea) {
        this.mensaje_tarea = mensaje_tarea;
    }

    public String getNumero_autorizacion() {
        return numero_autorizacion;
    }

    public void setNumero_autorizacion(String numero_autorizacion) {
        this.numero_autorizacion = numero_autorizacion;
    }

    public String getRespuesta_app() {
        return respuesta_app;
    }

    public float getTiempo_respuesta() {
        return tiempo_respuesta;
    }

    public void setRespuesta_app(String respuesta_app) {
        this.respuesta_app = respuesta_app;
    }

    public String getId_registro() {
        return id_registro;
    }

    public void setId_registro(String id_registro) {
        this.id_registro = id_registro;
    }

    public void setTiempo_respuesta(float tiempo_respuesta) {
        this.tiempo_respuesta = tiempo_respuesta;
    }

    private  String placa;

    public String getGpsLatitud() {
        return gpsLatitud;
    }

    public void setGpsLatitud(String gpsLatitud) {
        this.gpsLatitud = gpsLatitud;
    }

    public String getGpsLongitud() {
        return gpsLongitud;
    }

    public void setGpsLongitud(String gpsLongitud) {
        this.gpsLongitud = gpsLongitud;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }


}
