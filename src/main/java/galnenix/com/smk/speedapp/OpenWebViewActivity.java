/*
 * Shows one web page in a WebView, with a close button that finishes the activity. The page
 * address is read from the application's shared data object. onCreate sets the default font, binds
 * the views, opens the SqlManager singleton with the application context and warns when there is
 * no network. It then configures and loads the WebView only if the address is non-empty. onPause
 * closes that SqlManager instance again.
 */
package galnenix.com.smk.speedapp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class OpenWebViewActivity extends Activity {

    @BindView(R.id.content_webview)
    WebView documentWebView;

    @BindView(R.id.close_button)
    ImageView closeButton;

    SharedDataObject sharedDataObject;

    String urlString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calligraphy's default font path and attribute are set for the whole process here, not
        // just for this screen.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/text.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_open_webview);
        ButterKnife.bind(this);

        // The cast assumes the application class is SharedDataObject; any other Application
        // subclass makes onCreate throw ClassCastException.
        sharedDataObject = (SharedDataObject)getApplicationContext();
        SqlManager.getInstance(getApplicationContext());

        // The warning does not stop anything; the page is still requested below even without a
        // network.
        if(!sharedDataObject.isInternetAvailable()){
            Crouton.makeText(this, Config.TEXT_NOT_CONNECTED_TO_NETWORK_WARNING, Style.ALERT).show();
        }

        // parameter1 must hold a String or null at this point, since any other type throws
        // ClassCastException at this cast.
        urlString = Utilities.nullToStr((String)sharedDataObject.parameter1);

        // With a null or empty address nothing is loaded, so the screen shows an empty WebView and
        // only the close button does anything.
        if(urlString != null && !"".equals(urlString)){

            // The cache mode is set here and the cache is cleared below, so each opening fetches
            // the page again.
            documentWebView.getSettings().setCacheMode (WebSettings.LOAD_NO_CACHE);
            documentWebView.getSettings().setLoadWithOverviewMode(true);
            documentWebView.getSettings().setJavaScriptEnabled(true);
            documentWebView.getSettings().setBuiltInZoomControls(false);
            documentWebView.getSettings().setSupportZoom(false);
            documentWebView.getSettings().setDisplayZoomControls(false);

            documentWebView.clearCache(true);
            documentWebView.setFocusable(true);
            documentWebView.requestFocus(View.FOCUS_DOWN);
            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to an external browser.
            documentWebView.setWebViewClient(new WebViewClient());

            // setLayerType exists only from API level 11, so older devices skip it; all others
            // render the WebView in software.
            if (Build.VERSION.SDK_INT >= 11){
                documentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            documentWebView.loadUrl(urlString);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the getInstance(context) call in onCreate, so the database is closed each
        // time this screen leaves the foreground.
        SqlManager.getInstance().close();
    }

    /**
     * Called through the generated view binding, which wraps this handler in a debouncing click
     * listener.
     */
    @OnClick(R.id.close_button)
    public void closeButtonDidClicked(){
        finish();
    }
}
