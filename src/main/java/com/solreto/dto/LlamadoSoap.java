/*
 * Groups the settings of one SOAP call: namespace, endpoint URL, method name, action and a
 * name-to-value parameter map. Each name is overloaded, returning the field when called with no
 * argument and setting it when called with one. All fields stay null until set, and the map is
 * stored by reference.
 */
package com.solreto.dto;

import java.util.HashMap;

public class LlamadoSoap {

    private String namespace;
    private HashMap<String,String> parametros;
    private String url;
    private String method_name;
    private String soap_action;

    public String NAMESPACE(){
        return this.namespace;
    }

    public String URL(){
        return this.url;
    }
    public String METHOD_NAME(){
        return this.method_name;
    }
    public String SOAP_ACTION(){
        return this.soap_action;
    }

    public HashMap<String,String> Parametros(){
        return this.parametros;
    }

    public void NAMESPACE(String namespace){
        this.namespace=namespace;
    }

    public void URL(String url){
        this.url=url;
    }
    public void METHOD_NAME(String method_name){
        this.method_name=method_name;
    }
    public void SOAP_ACTION(String soap_action){
        this.soap_action=soap_action;
    }

    public void Parametros(HashMap<String,String> parametros ){
        this.parametros=parametros;
    }
}
