package renromex.net.paginapaciente;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints the current content of a WebView through the system PrintManager. The context must be
 * able to provide PRINT_SERVICE.
 */
public class printManager {

    public WebView mWebView;
    /**
     * Every started job is added here for later status checks. Nothing is ever removed, so the
     * list only grows.
     */
    public List<PrintJob> mPrintJobs = new ArrayList<PrintJob>();
    public Context mContext;

    public printManager(Context context) {
        this.mContext = context;
    }

    //Sends the WebView content to the system print service
    public void createWebPrintJob(WebView webView) {
        //Get a PrintManager instance
        PrintManager printManager = (PrintManager) mContext
                .getSystemService(Context.PRINT_SERVICE);

        //Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(" Document");

        //Create a print job with name and adapter instance
        String jobName = " Document";
        // Default attributes leave page size and orientation to the print dialog.
        PrintJob printJob = printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());

        //Save the job object for later status checking
        mPrintJobs.add(printJob);
    }

}
