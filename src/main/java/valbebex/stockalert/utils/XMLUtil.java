/*
 * Keeps a Portfolio in one XML file through the Simple XML Persister: getPortfolio reads it,
 * savePortfolio overwrites it, and createPortfolio builds a starter portfolio of one NASDAQ
 * exchange with two stocks and writes it before returning.
 */
package valbebex.stockalert.utils;

import android.util.Log;

import valbebex.stockalert.bean.Exchange;
import valbebex.stockalert.bean.Portfolio;
import valbebex.stockalert.bean.Stock;

import java.io.File;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLUtil {

    private File mFile;
    private Serializer mSerializer;

    public XMLUtil(File file){
        mFile = file;
        mSerializer = new Persister();
    }

    public Portfolio getPortfolio() throws Exception {
        return mSerializer.read(Portfolio.class, mFile);
    }

    public Portfolio createPortfolio() throws Exception {
        ArrayList<Exchange> exchanges = new ArrayList<>();

        ArrayList<Stock> stocks = new ArrayList<>();
        stocks.add(new Stock("AAPL", "Apple Inc"));
        stocks.add(new Stock("GOOG", "Google Inc"));
        Log.d("StockAlert", stocks.size() + "create stock size");
        exchanges.add(new Exchange("NASDAQ", "NASDAQ", stocks));
        Portfolio portfolio = new Portfolio(exchanges);
        // Saved before returning, so a later getPortfolio finds the file; a write error propagates
        // and no portfolio is returned.
        savePortfolio(portfolio);
        return portfolio;
    }

    public boolean savePortfolio(Portfolio portfolio) throws Exception {
        mSerializer.write(portfolio, mFile);
        // A failed write never returns false; it surfaces only as an exception.
        return true;
    }

}
