/*
 * Callback contract through which a SOAP call reports its result or failure.
 */
package com.solreto.asincrono;

import org.ksoap2.serialization.SoapObject;

public interface IWSRespuestaSoap {

    void Respuesta(SoapObject resultado, String metodo);

    void Error();

}
