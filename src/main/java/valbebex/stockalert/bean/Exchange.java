/*
 * An exchange, stored as XML attributes for code and name plus an optional list of stocks. Stocks
 * in the list are added, found and removed by ticker.
 */
package valbebex.stockalert.bean;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Exchange {
	@Attribute
	private String mCode;
	@Attribute
	private String mName;
	/**
	 * Optional in the XML, so it can be null after loading when the element is absent.
	 */
	@ElementList(required = false)
	private List<Stock> mStocks;
	
	public Exchange() {
	}

	public Exchange(String code, String name, List<Stock> stocks) {
		mCode = code;
		mName = name;
		mStocks = stocks;
	}

	public String getName(){ return mName;}

	public String getCode(){
		return mCode;
	}
	
	public String toString(){
		return "Name : " + mName + " , Code : " + mCode;
	}
	public List<Stock> getStocks(){
		return mStocks;
	}
	
	public void addStockToExchange(Stock stock){
		mStocks.add(stock);		
	}
	
	/**
	 * Removes only the first stock with that ticker. The break matters: continuing the for-each
	 * after remove would throw ConcurrentModificationException.
	 */
	public void removeStock(String stockTicker){
		for(Stock s : mStocks){
			if(s.getTicker().equals(stockTicker)){
				mStocks.remove(s);
				break;
			}
		}
	}

	public boolean hasStock(String stock){
		for(Stock s : mStocks){
			if(s.getTicker().equals(stock))
				return true;
		}
		return false;
	}
}
