/*
 * Shows a stock chart page in a WebView for the symbol and title passed in the launching intent,
 * with seven text links that reload the page for a chosen time period. onCreate builds the base
 * url once and keeps it in a field, and the single click listener builds each period url from that
 * field, so period parameters never pile up across clicks.
 */
package valbebex.stockalert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import valbebex.stockalert.R;

public class DetailActivity extends AppCompatActivity {
    /**
     * Base page address (resource prefix plus symbol) that every period url is built from.
     */
    private String url;
    private WebView webView;
    /**
     * Joined between the base url and a period code, e.g. url + "&p=" + "6M" gives url&p=6M.
     */
    private static final String PERIOD_FOR_URL = "&p=";
    private TextView w2Link;
    private TextView m1Link;
    private TextView m2Link;
    private TextView m6Link;
    private TextView y1Link;
    private TextView y2Link;
    private TextView y5Link;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // A missing symbol extra is appended by StringBuilder as the text null, so the url would
        // end in null.
        Intent myIntent = getIntent();
        //url from resource file
        url = new StringBuilder(getString(R.string.url_prefix)).append(myIntent.getStringExtra(getString(R.string.stock_symbol))).toString();
        title = myIntent.getStringExtra(getString(R.string.stock_title));
        setTitle(title);
        //for small screen, change to landscape mode
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Refills the metrics with the default display's values before the width is measured.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in inches is pixels over horizontal dpi, done in float because xdpi is a float;
        // e.g. 720 px at 320 dpi gives 2.25 inches, which is under 3, so the activity is locked to
        // landscape.
        float xInches= metrics.widthPixels/metrics.xdpi;
        if (xInches < 3)
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        webView = (WebView) findViewById(R.id.webView);
        w2Link = (TextView) findViewById(R.id.W2);
        m1Link = (TextView) findViewById(R.id.M1);
        m2Link = (TextView) findViewById(R.id.M2);
        m6Link = (TextView) findViewById(R.id.M6);
        y1Link = (TextView) findViewById(R.id.Y1);
        y2Link = (TextView) findViewById(R.id.Y2);
        y5Link = (TextView) findViewById(R.id.Y5);

        // Set before the first loadUrl so that a failing load, the initial one included, shows the
        // WebView's error description as a toast; with a client set, links followed inside the
        // page also load in this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(DetailActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(url);


        // One listener instance serves all seven links and picks the period from the clicked
        // view's id.
        TextLinkListener textLinkListener = new TextLinkListener();

                w2Link.setOnClickListener(textLinkListener);
        m1Link.setOnClickListener(textLinkListener);
        m2Link.setOnClickListener(textLinkListener);
        m6Link.setOnClickListener(textLinkListener);
        y1Link.setOnClickListener(textLinkListener);
        y2Link.setOnClickListener(textLinkListener);
        y5Link.setOnClickListener(textLinkListener);

    }

    private class TextLinkListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Ids map to period codes as W2 to 2W, M1 to 1M, M2 to 2M, M6 to 6M, Y1 to 1Y, Y2 to
            // 2Y and Y5 to 5Y; each case loads one such url and breaks.
            switch (v.getId()){
                case R.id.M1:
                    webView.loadUrl(new StringBuilder(url)
                            .append(PERIOD_FOR_URL)
                            .append("1M").toString());

                    break;
                case R.id.M2:
                    webView.loadUrl(new StringBuilder(url)
                            .append(PERIOD_FOR_URL)
                            .append("2M").toString());
                    break;
                case R.id.M6:
                    webView.loadUrl(new StringBuilder(url)
                            .append(PERIOD_FOR_URL)
                            .append("6M").toString());
                    break;
                case R.id.Y1:
                    webView.loadUrl(new StringBuilder(url)
                            .append(PERIOD_FOR_URL)
                            .append("1Y").toString());
                    break;
                case R.id.Y2:
                    webView.loadUrl(new StringBuilder(url)
                            .append(PERIOD_FOR_URL)
                            .append("2Y").toString());
                    break;
                case R.id.Y5:
                    webView.loadUrl(new StringBuilder(url)
                            .append(PERIOD_FOR_URL)
                            .append("5Y").toString());
                    break;
                case R.id.W2:
                    webView.loadUrl(new StringBuilder(url)
                            .append(PERIOD_FOR_URL)
                            .append("2W").toString());
                    break;
                // Any other view reloads the base url with no period parameter.
                default:
                    webView.loadUrl(url);
                    break;

            }
        }
    }

}
