package co.com.zalrerio.library;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import co.com.zalrerio.library.constants.Constants;
import co.com.zalrerio.library.web.WebViewInterface;

/**
 * Controla y gestiona los procesos necesarios para mostrar la imagen del mapa asociado a un
 * formulario de asistencia y obtener las coordenadas pulsadas sobre el mapa indicado.
 */
public class MapActivity extends Activity {

    /** Contiene la implementación para mostrar imágenes de mapas. */
    private WebView mapWebView;

    /**
     * Constructor de la clase.
     */
    public MapActivity() {
        // Runs before onCreate, so no view or context state is available yet; only the class name
        // can be logged.
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".MapActivity()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_web_view);
        mapWebView = (WebView) findViewById(R.id.mapWebView);

        // Must follow findViewById, since setWebView dereferences mapWebView and would throw if it
        // were still null.
        setWebView();

        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".onCreate()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".onStart()");
    }

    /**
     * Inicializa y muestra la imagen del mapa correspondiente.
     */
    private void setWebView() {
        Log.v(Constants.DEBUG_TAG, getClass().getSimpleName() + ".setWebView()");
        mapWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be enabled and the bridge registered before loadUrl, otherwise the
        // page's scripts cannot reach WebViewInterface under this name.
        mapWebView.addJavascriptInterface(new WebViewInterface(this), Constants.WEB_VIEW_INTERFACE);
        mapWebView.loadUrl("file:///android_res/raw/index.html");
    }
}
