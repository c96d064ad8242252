package renromex.net.paginapaciente;

import android.content.Context;

/**
 * Registered by MenuActivity on the portal's WebView as "AndroidInterface".
 */
public class WebAppInterface {
    Context mContext;

    WebAppInterface(Context c) {
        mContext = c;
    }
}
