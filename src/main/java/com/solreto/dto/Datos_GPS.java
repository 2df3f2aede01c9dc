/*
 * Carries the two coordinate pairs as plain strings, stored and returned without parsing or
 * checks, so a value such as "-74.0615" comes back exactly as set and any field not set stays
 * null.
 */
package com.solreto.dto;

/**
 * Origin (the phone's position) and destination (the risk point) coordinates shown on the map.
 */
public class Datos_GPS {
    /**
     * Origin and destination are independent pairs; setting one leaves the other untouched.
     */
    private String latitud_origen;
    private String longitud_origen;
    private String latitud_destino;
    private String longitud_destino;

    public String getLatitud_origen() {
        return latitud_origen;
    }

    public void setLatitud_origen(String latitud_origen) {
        this.latitud_origen = latitud_origen;
    }

    public String getLongitud_origen() {
        return longitud_origen;
    }

    public void setLongitud_origen(String longitud_origen) {
        this.longitud_origen = longitud_origen;
    }

    public String getLatitud_destino() {
        return latitud_destino;
    }

    public void setLatitud_destino(String latitud_destino) {
        this.latitud_destino = latitud_destino;
    }

    public String getLongitud_destino() {
        return longitud_destino;
    }

    public void setLongitud_destino(String longitud_destino) {
        this.longitud_destino = longitud_destino;
    }
}
