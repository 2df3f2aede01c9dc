/*
 * Only creates a ListaServiciosDiariosWS in main; no request is sent.
 */
package com.solreto.webservices;

public class test {

	public static void main(String[] args) {
		ListaServiciosDiariosWS s = new ListaServiciosDiariosWS();
	}

}
