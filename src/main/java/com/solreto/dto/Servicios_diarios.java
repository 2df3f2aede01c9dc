/*
 * Holds two strings, etiquetaServicio and mensajeTarea, each with a getter and setter and no other
 * logic; both stay null until set.
 */
package com.solreto.dto;

public class Servicios_diarios {
        private String etiquetaServicio;

        private String mensajeTarea;

        public String getMensajeTarea() {
            return mensajeTarea;
        }

        public void setMensajeTarea(String mensajeTarea) {
            this.mensajeTarea = mensajeTarea;
        }

        public String getEtiquetaServicio() {
            return etiquetaServicio;
        }

        public void setEtiquetaServicio(String etiquetaServicio) {
            this.etiquetaServicio = etiquetaServicio;
        }


}
