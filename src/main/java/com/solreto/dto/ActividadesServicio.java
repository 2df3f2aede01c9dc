/*
 * Carries one service authorization and its list of activities, plus device, event, GPS and plate
 * fields that only pass through getters and setters. It is built either from an authorization
 * alone or from a ksoap2 SoapObject response whose nested objects become Actividad entries.
 * ActividadesServicioDataSource fills it when reading rows and iterates getActividades when
 * inserting them.
 */
package com.solreto.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ActividadesServicio implements Serializable {

    private String numero_autorizacion;
    private List<Actividad> actividades;
    private String numeroIMEI;
    private Boolean boConfirmaLLegadaSitio;
    private String codigoEvento;

    private List<Datos_Servicios> datosServicio;

    private String gpsLatitud;
    private String gpsLongitud;

    private String placa;
    /**
     * Becomes true only when the SOAP constructor catches an exception, or through setError;
     * callers read it with isError.
     */
    private boolean error = false;

    /**
     * Leaves actividades null until setActividades is called.
     */
    public ActividadesServicio(String autorizacion) {
        this.numero_autorizacion = autorizacion;
    }

    /**
     * Each property that is itself a SoapObject yields one Actividad from its Codigo, Nombre and
     * Fragmento children, always with ejecutado false; other properties are skipped. For a
     * response with three nested objects and one plain value, the list ends with three activities.
     */
    public ActividadesServicio(String autorizacion, SoapObject objetoservicio) {
        try {
            this.numero_autorizacion = autorizacion;
            this.actividades = new ArrayList<Actividad>();


            int nprop = objetoservicio.getPropertyCount();
            for (int i = 0; i < nprop; i++) {
                Object obj = objetoservicio.getProperty(i);
                if (obj instanceof SoapObject) {
                    Actividad actividad = new Actividad();
                    SoapObject soapActividad = (SoapObject) (obj);
                    actividad.setCodigo(soapActividad.getProperty("Codigo").toString());
                    actividad.setNombre(soapActividad.getProperty("Nombre").toString());
                    actividad.setFragmento(soapActividad.getProperty("Fragmento").toString());
                    actividad.setEjecutado(false);
                    this.actividades.add(actividad);
                }
            }
        } catch (Exception ex) {
            // Any exception thrown while reading a child stops parsing; activities read before it
            // stay in the list.
            this.error = true;
        }
    }

    public List<Actividad> getActividades() {
        return actividades;
    }

    public void setActividades(List<Actividad> actividades) {
        this.actividades = actividades;
    }

    public String getNumero_autorizacion() {
        return numero_autorizacion;
    }

    public void setNumero_autorizacion(String numero_autorizacion) {
        this.numero_autorizacion = numero_autorizacion;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getNumeroIMEI() {
        return numeroIMEI;
    }

    public void setNumeroIMEI(String numeroIMEI) {
        this.numeroIMEI = numeroIMEI;
    }

    public List<Datos_Servicios> getDatosServicio() {
        return datosServicio;
    }

    public void setDatosServicio(List<Datos_Servicios> datosServicio) {
        this.datosServicio = datosServicio;
    }

    public String getCodigoEvento() {
        return codigoEvento;
    }

    public void setCodigoEvento(String codigoEvento) {
        this.codigoEvento = codigoEvento;
    }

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

    public Boolean getBoConfirmaLLegadaSitio() {
        return boConfirmaLLegadaSitio;
    }

    public void setBoConfirmaLLegadaSitio(Boolean boConfirmaLLegadaSitio) {
        this.boConfirmaLLegadaSitio = boConfirmaLLegadaSitio;
    }
}
