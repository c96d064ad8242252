/*
 * Shows a fixed web page in a full-screen WebView. onCreate inflates the layout, finds the
 * WebView, configures it through initWebView and only then loads the address, so the settings
 * already apply to the first load. initWebView turns JavaScript and DOM storage on, and file
 * access and caching off. It also tries some setters by reflection through methodInvoke, which
 * swallows any failure. Pressing back opens MainActivity by explicit component name instead of
 * running the default back behaviour.
 */
package renromex.net.paginapaciente;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class NavegadorNotificaciones extends AppCompatActivity {
    /**
     * Assigned in onCreate just before the page is loaded; no other member reads it.
     */
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_web);

        WebView notif_web = findViewById(R.id.notif_web);

        url = "https://www.portal-salud.example/epco/links_app/links.php?id=3";

        // Enable Javascript
        initWebView(notif_web);
        notif_web.loadUrl(url);

    }

    /**
     * Invokes a setter by reflection; the method is looked up with the given parameter types.
     */
    private static final Object methodInvoke( Object     obj,
                                              String     method,
                                              Class<?>[] parameterTypes,
                                              Object[]   parameters) {
        // getMethod finds only public methods that match the name and parameter types exactly. If
        // none matches on the running platform, or the call throws, the exception is printed and
        // ignored, so the next setting is still tried. The setter's own return value is dropped,
        // and null is always returned.
        try {
            obj.getClass().getMethod(method, parameterTypes).invoke(obj, parameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Initialize the webview.
     */
    private void initWebView(WebView webview) {
        final WebSettings settings = webview.getSettings();
        // Boxed true used as the argument of the boolean setters below; invoke unboxes it to match
        // Boolean.TYPE.
        Boolean enabled = true;

        // By default Javascript disabled in WebView
        settings.setJavaScriptEnabled(true); // TRUE - enables JavaScript

        // File access within WebView
        settings.setAllowFileAccess(false);

        // HTML5 Web Storage
        settings.setDomStorageEnabled(true); // TRUE - to enable

        // Cache settings
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // No cache

        // A wide viewport plus overview mode lays the page out at its declared width and starts it
        // zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);

        // These setters are reached by reflection, so a setter that is absent from the running
        // platform's WebSettings only prints a stack trace and does not stop the remaining
        // configuration.
        methodInvoke(settings,
                "setPluginsEnabled",
                new Class[]   { Boolean.TYPE },
                new Object[]  { enabled });
        methodInvoke(settings,
                "setPluginState",
                new Class[]   { android.webkit.WebSettings.PluginState.class },
                new Object[]  { android.webkit.WebSettings.PluginState.ON });
        methodInvoke(settings,
                "setPluginsEnabled",
                new Class[]   { Boolean.TYPE },
                new Object[]  { enabled });

        // WebView access to a file:// URL
        methodInvoke(settings,
                "setAllowUniversalAccessFromFileURLs",
                new Class[]   { Boolean.TYPE },
                new Object[]  { Boolean.FALSE });
        methodInvoke(settings,
                "setAllowFileAccessFromFileURLs",
                new Class[]   { Boolean.TYPE },
                new Object[]  { Boolean.FALSE });

        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Clear history, form data and cache
        webview.clearHistory();
        webview.clearFormData();
        // Passing true also deletes the on-disk cache files; together with LOAD_NO_CACHE set
        // above, no earlier copy of the page is reused.
        webview.clearCache(true);
    }

    /**
     * The default handler is not called, so back does not finish this activity here. Instead it
     * starts MainActivity, named by package and class string, with FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.setClassName("renromex.net.paginapaciente", "renromex.net.paginapaciente.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
}
