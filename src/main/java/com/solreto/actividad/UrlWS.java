/*
 * Switches the shared web-service address in Constantes between primary and backup, saving the
 * primary in direccionWSbase and marking contingency in inciaContingencia.
 */
package com.solreto.actividad;

public class UrlWS {

	private String urlAsistencia;
	private String urlContingencia;
	private String urlBase;

		
	public UrlWS() {
		this.urlAsistencia = Constantes.direccionWS;
		this.urlContingencia = Constantes.direccionWSBackup;
		this.urlBase = Constantes.direccionWSbase;
	}
	
	public String getUrlAsistencia() {
		return Constantes.direccionWS;
	}
	
	public void setUrlOriginal(){
		
		if(!(Constantes.direccionWSbase == null || Constantes.direccionWSbase.isEmpty()))
			if(Constantes.direccionWSbase.length() > 2 ){
				Constantes.direccionWS = Constantes.direccionWSbase;
				
				Constantes.inciaContingencia = ".";
			}
	}
	
	public void setUrlContingencia(){
		// Skipping the save when already on backup keeps a second call from overwriting the saved
		// primary.
		if(!Constantes.direccionWS.equals(Constantes.direccionWSBackup))
			Constantes.direccionWSbase = Constantes.direccionWS;
		
		Constantes.direccionWS = Constantes.direccionWSBackup;
		Constantes.inciaContingencia = "C";
	}
	
	
	
}
