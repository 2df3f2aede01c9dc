/*
 * Holds three strings, numeroCelular, claveSeguridad and terminosLey, each with a plain getter and
 * setter. None of them is checked, and each stays null until set.
 */
package com.solreto.dto;

public class respuestaImeiCelularDTO
{
    private String  numeroCelular;
    private String  claveSeguridad;
    private String  terminosLey;

    public String getNumeroCelular() {
        return numeroCelular;
    }

    public void setNumeroCelular(String numeroCelular) {
        this.numeroCelular = numeroCelular;
    }

    public String getClaveSeguridad() {
        return claveSeguridad;
    }

    public void setClaveSeguridad(String claveSeguridad) {
        this.claveSeguridad = claveSeguridad;
    }

    public String getTerminosLey() {
        return terminosLey;
    }

    public void setTerminosLey(String terminosLey) {
        this.terminosLey = terminosLey;
    }


}
