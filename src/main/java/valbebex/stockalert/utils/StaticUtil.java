/*
 * Helpers for the stock screens: a network check, index-keyed maps of exchanges, a price fetch
 * that requests intraday CSV over HTTP and writes the exchange and price into the given Stock
 * objects, a percent-change formatter for those prices, and a fixed table of exchange codes to
 * names. All members are static and share only the URL prefix and the exchange table.
 */
package valbebex.stockalert.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import valbebex.stockalert.SAActivity;
import valbebex.stockalert.bean.Exchange;
import valbebex.stockalert.bean.Stock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StaticUtil {
    /**
     * The host can be replaced through the stockalert.quote.host system property, read once at
     * class load; the ticker is appended unencoded as the last parameter.
     */
    private static final String baseURL = System.getProperty("stockalert.quote.host", "https://www.alphavantage.co") + "/query?function=TIME_SERIES_INTRADAY&interval=1min&apikey=YOUR_API_KEY&datatype=csv&symbol=";

    public static boolean isOnline(SAActivity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, and a connection still being set up already
        // counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Keys run from 0 to n-1 in list order, so [A, B] gives {0=A, 1=B}; an empty list gives an
     * empty map.
     */
    public static Map<Integer, Exchange> convertToIndexedMap(List<Exchange> exchanges) {
        Map<Integer, Exchange> exchangeMap = new HashMap<>();
        int i=0;
        for(Exchange e : exchanges){
            exchangeMap.put(i++, e);
        }
        return exchangeMap;
    }

    public static Stock populateStockWithMarketAttributes(String exchange, String stock){
        // Wraps the ticker in a one-element list with an empty name and returns that same Stock
        // after the fetch; if the fetch fails, the returned Stock has no price.
        return populateStocksWithMarketAttributes(exchange, Arrays.asList(new Stock(stock, ""))).get(0);
    }

    // Fetches the latest intraday CSV row per ticker and takes its second column as the current price
    public static List<Stock> populateStocksWithMarketAttributes(String exchange, List<Stock> stocks){
        BufferedReader in = null;
        String inputLine;


        // An empty input returns a new empty list instead of the argument.
        if (stocks.size() == 0)
            stocks = new ArrayList<>();
        else {
            // Each ticker gets its own request, one after another; the Stock objects are changed
            // in place and the same list is returned.
            for (Stock stock : stocks) {
                URL url = null;
                String urlString = baseURL + stock.getTicker();

                try {
                    url = new URL(urlString);

                    in = new BufferedReader(new InputStreamReader(url
                            .openStream()));

                    // The first line is the CSV header and is discarded.
                    in.readLine();
                    inputLine = in.readLine();

                    // Set the market specific attributes for this Stock


                    stock.setExchange(exchange);
                    // Takes the text between the first and second comma, so a row
                    // "t,101.5,102,..." gives "101.5"; the price stays a string in the form
                    // getDifference parses.
                    stock.setCurrentPrice(inputLine.substring(inputLine.indexOf(",")+1, inputLine.indexOf(",", inputLine.indexOf(",")+1)));

                    in.close();
                } catch (Exception e) {
                    // Any failure, such as no network or an empty response leaving inputLine null,
                    // is only printed; the loop goes on, and this Stock keeps what was set before
                    // the failure, possibly the exchange without a price.
                    e.printStackTrace();
                }

            }
        }
        return stocks;
    }

    /**
     * Returns the percent change from baseValue to newValue, e.g. base "50" and new "55" gives
     * "10". Unparseable or missing input, such as a price not fetched, gives "NA". A zero base is
     * not caught and formats as an infinity or NaN symbol.
     */
    public static String getDifference(String baseValue, String newValue){
        DecimalFormat df = new DecimalFormat("#.##");
        // CEILING rounds toward positive infinity and "#.##" drops trailing zeros: 10.001 gives
        // "10.01", -3.456 gives "-3.45", and 10.00 gives "10".
        df.setRoundingMode(RoundingMode.CEILING);
        String s = "NA";
        try{
            double baseVal = Double.parseDouble(baseValue);
            double newVal = Double.parseDouble(newValue);
            s = df.format(((newVal-baseVal)*100)/baseVal);
        } catch (NumberFormatException | NullPointerException e){ }
        return s;
    }

    public static Map<String, String> getExchanges(){
        return exchanges;
    }

    /**
     * Built once at class load; the LinkedHashMap iterates in insertion order, which here is
     * alphabetical by code.
     */
    private static final Map<String, String> exchanges = createExchangeMap();
    private static Map<String, String> createExchangeMap() {
        Map<String, String> result = new LinkedHashMap<String, String>();
        result.put("AMS", "Euronext Amsterdam");
        result.put("ASX", "Australian Securities Exchange");
        result.put("BCBA", "Bolsa de Comercio de Buenos Aires");
        result.put("BIT", "Borsa Italiana Milan Stock Exchange");
        result.put("BKK", "Thailand Stock Exchange");
        result.put("BME", "Bolsas y Mercados Españoles");
        // This name holds a non-breaking space, so it does not equal the same text typed with an
        // ordinary space.
        result.put("BMV", "Bolsa Mexicana\u00a0de Valores");
        result.put("BOM", "Bombay Stock Exchange Limited");
        result.put("BVMF", "BM&F Bovespa");
        result.put("CNSX", "Canadian Securities Exchange");
        result.put("CPH", "NASDAQ OMX Copenhagen");
        result.put("CVE", "Toronto TSX Ventures Exchange");
        result.put("EBR", "Euronext Brussels");
        result.put("ELI", "Euronext Lisbon");
        result.put("EPA", "Euronext Paris");
        result.put("ETR", "Deutsche Börse XETRA");
        result.put("FRA", "Deutsche Börse Frankfurt Stock Exchange");
        result.put("HEL", "NASDAQ OMX Helsinki");
        result.put("HKG", "Hong Kong Stock Exchange");
        result.put("ICE", "NASDAQ OMX Iceland");
        result.put("IDX", "Indonesia Stock Exchange");
        result.put("IST", "Borsa Istanbul");
        result.put("JSE", "Johannesburg Stock Exchange");
        result.put("KLSE", "Bursa Malaysia");
        result.put("KOSDAQ", "KOSDAQ");
        result.put("KRX", "Korea Stock Exchange");
        result.put("LON", "London Stock Exchange");
        result.put("MCX", "Moscow Exchange");
        result.put("NASDAQ", "NASDAQ Last Sale");
        result.put("NSE", "National Stock Exchange of India");
        result.put("NYSE", "NYSE");
        result.put("NYSEARCA", "NYSE ARCA");
        result.put("NYSEMKT", "NYSE MKT");
        result.put("NZE", "New Zealand Stock Exchange");
        result.put("OPRA", "Options Pricing Authority Option Chains");
        result.put("OTCBB", "FINRA OTC Bulletin Board");
        result.put("OTCMKTS", "FINRA Other OTC Issues");
        result.put("RSE", "NASDAQ OMX Riga");
        result.put("SGX", "Singapore Exchange");
        result.put("SHA", "Shanghai Stock Exchange");
        result.put("SHE", "Shenzhen Stock Exchange");
        result.put("STO", "NASDAQ OMX Stockholm");
        result.put("SWX", "SIX Swiss Exchange");
        result.put("TADAWUL", "Saudi Stock Exchange");
        result.put("TAL", "NASDAQ OMX Tallinn");
        result.put("TLV", "Tel Aviv Stock Exchange");
        result.put("TPE", "Taiwan Stock Exchange");
        result.put("TSE", "Toronto Stock Exchange");
        result.put("TYO", "Tokyo Stock Exchange");
        result.put("VIE", "Wiener Börse");
        result.put("VSE", "NASDAQ OMX Vilnius");
        result.put("WSE", "Warsaw Stock Exchange");
        // Callers get a read-only view, so a put or remove on the map from getExchanges throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(result);
    }

}
