package co.com.zalrerio.library.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import co.com.zalrerio.library.R;
import co.com.zalrerio.library.constants.Constants;

/**
 * Proporciona las operaciones necesarias para obtener las coordenadas desde scrips JavaScript.
 */
@SuppressWarnings("unused")
public class WebViewInterface {

    /** Datos iniciales de la ruta. */
    private static String startLongitude = Constants.ZERO_VALUE;
    /**
     * The coordinates are static, so they are shared by every WebViewInterface instance and keep
     * their values across activities until a setter replaces them.
     */
    private static String startLatitude = Constants.ZERO_VALUE;

    /** Datos finales de la ruta. */
    private static String endLongitude = Constants.ZERO_VALUE;
    private static String endLatitude = Constants.ZERO_VALUE;

    /** Datos de coordenadas. */
    private static String riskLongitude = Constants.ZERO_VALUE;
    /**
     * Every coordinate starts as the text "0"; the getters return that text until a setter runs,
     * and a setter given null makes the getter return null to the page.
     */
    private static String riskLatitude = Constants.ZERO_VALUE;

    /** Activity relacionado. */
    private Activity activity;

    /**
     * Constructor de la clase.
     *
     * @param activity Activity relacionado.
     */
    public WebViewInterface(Activity activity) {
        // The activity is used for toasts and finish(), so a bridge must not outlive the activity
        // it was built with.
        this.activity = activity;
    }

    /**
     * Muestra el Toast correspondiente a las coordenadas seleccionadas.
     */
    @JavascriptInterface
    public void showCoordinatesToast() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".showCoordinatesToast()");
        // Called from the page's JavaScript thread, not the UI thread; after the toast, finish()
        // closes the map screen.
        Toast.makeText(activity.getBaseContext(), R.string.web_interface_toast_coordinates, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Muestra el Toast ingresando un mensaje.
     */
    @JavascriptInterface
    public void showTestToast(String message) {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".showTestToast()");
        // The toast shows whatever text the page passes, including an empty string.
        Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Muestra el Toast correspondiente a la ruta seleccionada.
     */
    @JavascriptInterface
    public void showRouteToast() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".showRouteToast()");
        Toast.makeText(activity.getBaseContext(), R.string.web_interface_toast_route, Toast.LENGTH_SHORT).show();
        // Like showCoordinatesToast, this closes the hosting activity after the toast, so the page
        // cannot call it twice in one visit.
        activity.finish();
    }

    /**
     * Retorna la longitud del punto de riesgo seleccinado.
     *
     * @return Longitud del punto de riesgo seleccinado.
     */
    @JavascriptInterface
    public String getRiskLongitude() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".getRiskLongitude()");
        return riskLongitude;
    }

    /**
     * Retorna la latitud del punto de riesgo seleccionado.
     *
     * @return Latitud del punto de riesgo seleccionado.
     */
    @JavascriptInterface
    public String getRiskLatitude() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".getRiskLatitude()");
        return riskLatitude;
    }

    /**
     * Retorna la longitud inicial de la ruta indicada.
     *
     * @return Longitud inicial de la ruta indicada.
     */
    @JavascriptInterface
    public String getStartLongitude() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".getStartLongitude()");
        return startLongitude;
    }

    /**
     * Retorna la latitud inicial de la ruta indicada.
     *
     * @return Latitud inicial de la ruta indicada.
     */
    @JavascriptInterface
    public String getStartLatitude() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".getStartLatitude()");
        return startLatitude;
    }

    /**
     * Retorna la longitud final de la ruta indicada.
     *
     * @return Longitud final de la ruta indicada.
     */
    @JavascriptInterface
    public String getEndLongitude() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".getEndLongitude()");
        return endLongitude;
    }

    /**
     * Retorna la latitud final de la ruta indicada.
     *
     * @return Latitud final de la ruta indicada.
     */
    @JavascriptInterface
    public String getEndLatitude() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".getEndLatitude()");
        return endLatitude;
    }

    /**
     * The setters are static and not exposed to JavaScript, so only Java code can change the
     * values the page reads.
     */
    public static void setStartLongitude(String startLongitude) {
        WebViewInterface.startLongitude = startLongitude;
    }

    public static void setStartLatitude(String startLatitude) {
        WebViewInterface.startLatitude = startLatitude;
    }

    public static void setEndLongitude(String endLongitude) {
        WebViewInterface.endLongitude = endLongitude;
    }

    public static void setEndLatitude(String endLatitude) {
        WebViewInterface.endLatitude = endLatitude;
    }

    public static void setRiskLongitude(String riskLongitude) {
        WebViewInterface.riskLongitude = riskLongitude;
    }

    public static void setRiskLatitude(String riskLatitude) {
        WebViewInterface.riskLatitude = riskLatitude;
    }

}
