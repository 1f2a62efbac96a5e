/*
 * The root of the saved XML document, holding the list of exchanges. Exchanges are found and
 * removed by code, and stocks are added through the matching exchange.
 */
package valbebex.stockalert.bean;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Portfolio {
	@ElementList
	private List<Exchange> mExchanges;

	// Empty constructor for Simple Framework
	public Portfolio(){
		mExchanges = new ArrayList<Exchange>();
	}
	public Portfolio(List<Exchange> exchanges){
		mExchanges = exchanges;
	}

	/**
	 * Returns the first exchange whose code equals the argument, or null if none matches.
	 */
	public Exchange getExchange(String exchange){
		for(Exchange e : mExchanges){
			if(e.getCode().equals(exchange))
				return e;
		}
		return null;
	}

	public List<Exchange> getExchanges(){
		return mExchanges;
	}
	public void addExchange(Exchange exchange){
		mExchanges.add(exchange);
	}

	/**
	 * Removes only the first match; the break stops iteration before the modified list is read
	 * again.
	 */
	public void removeExchangeByCode(String exchangeCode){
		for(Exchange e : mExchanges){
			if(e.getCode().equals(exchangeCode)) {
				mExchanges.remove(e);
				break;
			}
		}
	}

	/**
	 * The exchange must already be in the portfolio: getExchange returns null otherwise.
	 */
	public void addStockToExchange(Stock stock, String exchange){
		Exchange e = getExchange(exchange);
		e.addStockToExchange(stock);
	}


}
