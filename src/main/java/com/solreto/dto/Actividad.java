/*
 * Holds one activity of a service: its code, name, fragment and whether it has been executed. It
 * is Serializable so it can travel inside ActividadesServicio.
 */
package com.solreto.dto;

import java.io.Serializable;

public class Actividad implements Serializable{
    private  String codigo;
    private String nombre;
    private String fragmento;
    /**
     * Boxed, so it is null after the no-argument constructor until a setter runs.
     */
    private Boolean ejecutado;

    public Actividad(){

    }
    public Actividad(String codigo, String nombre, String fragmento,Boolean ejecutado) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.fragmento = fragmento;
        this.ejecutado = ejecutado;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFragmento() {
        return fragmento;
    }

    public void setFragmento(String fragmento) {
        this.fragmento = fragmento;
    }

    public Boolean getEjecutado() {
        return ejecutado;
    }

    public void setEjecutado(Boolean ejecutado) {
        this.ejecutado = ejecutado;
    }

    /**
     * Maps the stored integer flag: 0 gives false, and any other value, such as 1 or -1, gives
     * true.
     */
    public void setEjecutadoInt(int val){
        if(val==0){
            this.ejecutado=false;
        }
        else{
            this.ejecutado=true;
        }
    }
}
