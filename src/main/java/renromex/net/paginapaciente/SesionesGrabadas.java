/*
 * Displays one of three web pages in a WebView, chosen by the integer "id" extra: 1, 2, or
 * anything else. Links whose URL contains "spotify" or "zoom" are handed to other apps through
 * both overloads of shouldOverrideUrlLoading, and all other links load inside the WebView.
 * ChromeClient lets page videos go fullscreen by laying the page's view over the whole window. It
 * saves the system UI flags and orientation first and restores them when fullscreen ends.
 */
package renromex.net.paginapaciente;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;

public class SesionesGrabadas extends AppCompatActivity {

    /**
     * Stays 0 when no "id" extra arrives, which selects the default page.
     */
    Integer id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        Context contex = getApplicationContext();
        contex.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        if (extras != null) {
            if (extras.containsKey("id")) {
                // Bundle.getInt returns 0 if the stored value is not an int, which also selects
                // the default page.
                id = extras.getInt("id");
            }
        }

        // The layout must be set before findViewById can find the WebView.
        setContentView(R.layout.activity_grabaciones);

        WebView webview = findViewById(R.id.webview_videos);

        /** Verificar tipo de acceso para acceder a la seccion dependiendo de este*/

        switch(id){
            case 1:
                webview.loadUrl("https://www.portal.example/epco/entrenamiento/zoom_training.php");
                break;
            case 2:
                webview.loadUrl("https://www.portal.example/epco/entrenamiento/zoom_coaching.php");
                break;
            default:
                webview.loadUrl("https://www.portal.example/epco/entrenamiento/videos_sesiones.php");
                break;
        }


        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webview.setWebViewClient(new WebViewClient());

        // This replaces the client set just above, so Browser_Home alone decides how navigation is
        // handled.
        webview.setWebViewClient(new Browser_Home());

        // Without a WebChromeClient, pages get no fullscreen video callbacks.
        webview.setWebChromeClient(new ChromeClient());

    }


    //Inner class for our webiewclient
    private class Browser_Home extends WebViewClient{
        Browser_Home()
        {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view,url,favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * This is the overload taking a WebResourceRequest. Returning true stops the WebView from
         * loading the URL, and false lets it load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Uri uri = request.getUrl();
            String host = uri.getHost(); // hostname of the url
            String scheme = uri.getScheme();
            String link = uri.toString();

            //Comprobar si la URL contiene "spotify" o "zoom" para abrirla en la aplicación correspondiente.
            if (link.contains("spotify") || link.contains("zoom")) {
                Log.d("CONTIENE", "LINK DE ABRIR");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // With no app for the link it is neither opened nor loaded here.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            return false;
        }

        /**
         * This is the older String overload. The URL is parsed as an intent: URI, and component
         * and selector are cleared so the link can reach only browsable activities that match its
         * data, not a named component.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e( "URLURL", url);
            //Comprobar si la URL contiene "spotify" o "zoom" para abrirla en la aplicación correspondiente.
            if (url.contains("spotify") || url.contains("zoom")) {

                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // When no app resolves the link, nothing opens, but true is still returned, so
                    // the WebView does not load it either.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } catch (URISyntaxException e) {
                    Log.e("Error", e.getMessage());
                    // A URL that cannot be parsed as an intent is left to the WebView to load.
                    return false;
                }
            } else {
                return false;
            }
        }
    }





    private class ChromeClient extends WebChromeClient {
        /**
         * Non-null only while a fullscreen view is showing; onShowCustomView and
         * getDefaultVideoPoster test this.
         */
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        /**
         * Returns null unless a fullscreen view is active; otherwise it decodes a bitmap from a
         * fixed resource id.
         */
        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(SesionesGrabadas.this.getResources(), 2130837573);
        }


        /**
         * Undoes onShowCustomView: removes the overlay, restores the saved UI flags and
         * orientation, then tells the WebView that fullscreen has ended.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)SesionesGrabadas.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            SesionesGrabadas.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            SesionesGrabadas.this.setRequestedOrientation(this.mOriginalOrientation);
            // The WebView resumes inline playback once this callback reports the view as hidden.
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
            // A second show request while one view is displayed closes the current view and
            // ignores the new one.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current flags and orientation are saved before any change so onHideCustomView
            // can put them back.
            this.mOriginalSystemUiVisibility = SesionesGrabadas.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = SesionesGrabadas.this.getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout)SesionesGrabadas.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // These flags hide the status and navigation bars, and the immersive flag keeps them
            // hidden while the user interacts.
            SesionesGrabadas.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
