package co.com.zalrerio.library.constants;

/**
 * Recopila las constantes utilizadas en el módulo.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Constants {

    /** Etiqueta para los mensajes utilizados en las opciones de depuración. */
    public static final String DEBUG_TAG = "AsistenciaBolivar";

    /** Valor vacío. */
    public static final String EMPTY_STRING = "";

    /** Valor cero por defecto. */
    public static final String ZERO_VALUE = "0";

    /** Id de la interface JavaScript. */
    public static final String WEB_VIEW_INTERFACE = "WebViewInterface";

}
