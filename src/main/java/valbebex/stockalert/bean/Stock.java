/*
 * An XML-mapped stock holding two groups of string fields. The quote fields (current price, day
 * high and low, percent change, exchange) are filled through setters. The user's alert settings
 * (reference price, rise and fall percentages) come from the constructors or setters. Every field
 * but name and ticker is optional in the XML.
 */
package valbebex.stockalert.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// bean for a stock quote
@Root
public class Stock {
	// stock name
	@Attribute
	private String mName;

	// stock company ticker symbol
	@Attribute
	private String mTicker;

	// stock current price
	@Element(required = false)
	private String mCurrentPrice;

	// stock today's highest price
	@Element(required = false)
	private String mTodayHigh;

	// stock today's lowest price
	@Element(required = false)
	private String mTodayLow;

	// stock price percent change
	@Element(required = false)
	private String mPercentChange;
	@Element(required = false)
	private String mExchange;

	/**
	 * The user's own price, returned by getPrice; it is separate from mCurrentPrice, the quoted
	 * price.
	 */
	@Element(required = false)
	private String userPrice;
	@Element(required = false)
	private String mIncAlertPercent;
	@Element(required = false)
	private String mDecAlertPercent;

	// simple framework requires an empty constructor
	public Stock(){
	}

	/**
	 * Sets the user fields to "NA" and leaves all quote fields null until their setters are
	 * called.
	 */
	public Stock(String mTicker, String mName){
		this.mTicker=mTicker;
		this.mName=mName;
		userPrice = "NA";
		mIncAlertPercent="NA";
		mDecAlertPercent="NA";
	}
	/**
	 * The price argument goes to userPrice, not mCurrentPrice; quote fields stay null.
	 */
	public Stock(String mTicker, String mName,String mPrice, String mIncAlertPercent,String mDecAlertPercent){
		this.mTicker=mTicker;
		this.mName=mName;
		this.userPrice=mPrice;
		this.mIncAlertPercent=mIncAlertPercent;
		this.mDecAlertPercent=mDecAlertPercent;
	}

	public void setUserPrice(String userPrice){
		this.userPrice=userPrice;

	}
	public void setIncAlertPercent(String incAlertPercent){
		this.mIncAlertPercent=incAlertPercent;
	}
	public void setDecAlertPercent(String decAlertPercent){
		this.mDecAlertPercent=decAlertPercent;
	}

	public void setName(String name){
		this.mName=name;
	}

	public String getCurrentPrice() {
		return mCurrentPrice;
	}

	public void setCurrentPrice(String mPrice) {
		this.mCurrentPrice = mPrice;
	}

	public String getTodayHigh() {
		return mTodayHigh;
	}

	public void setTodayHigh(String mTodayHigh) {
		this.mTodayHigh = mTodayHigh;
	}

	public String getTodayLow() {
		return mTodayLow;
	}

	public void setTodayLow(String mTodayLow) {
		this.mTodayLow = mTodayLow;
	}

	public String getPercentChange() {
		return mPercentChange;
	}

	public void setPercentChange(String mPercentChange) {
		this.mPercentChange = mPercentChange;
	}

	public String getExchange() {
		return mExchange;
	}

	public void setExchange(String mExchange) {
		this.mExchange = mExchange;
	}

	public String getTicker() {
		return mTicker;
	}

	public String getName(){return mName;}
	/**
	 * Returns the user-set price ("NA" when it was never given), not the market price.
	 */
	public String getPrice(){
		return userPrice;
	}
	public String getIncAlertPercent(){
		return mIncAlertPercent;
	}
	public  String getDecAlertPercent(){
		return mDecAlertPercent;
	}
}
