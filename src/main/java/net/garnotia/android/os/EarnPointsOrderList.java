/*
 * Holds a currency name and a list of earn-points orders that other classes in the package fill,
 * while callers elsewhere only read them. The order list stays null until the first successful
 * addOrder, so size, isEmpty and get all treat a null list as empty.
 */
package net.garnotia.android.os;

import java.io.Serializable;
import java.util.ArrayList;

import net.garnotia.android.common.codec.StringCodec;

public class EarnPointsOrderList implements Serializable{

	private String currencyName;

	private ArrayList orders;


	private synchronized void ensureOrdersInitialized() {
		if (orders == null) {
			orders = new ArrayList();
		}
	}
	
	/**
	 * The name passes through StringCodec.decode first; if decoding throws or yields null, the
	 * exception is swallowed and any earlier name is kept.
	 */
	void setCurrencyName(String currencyName){
		try{
			currencyName = StringCodec.decode(currencyName);
			if(currencyName != null){
				this.currencyName = currencyName;
			}
		}catch(Throwable t){
		}
	}
	
	boolean addOrder(EarnPointsOrderInfo order) {
		if (order == null)
			return false;
		ensureOrdersInitialized();
		return orders.add(order);
	}

	public EarnPointsOrderInfo get(int index) {
		// No list or an out-of-range index gives null rather than an exception; with two orders,
		// get(2) returns null.
		if(orders == null || index < 0 || index >= orders.size())
			return null;
		return (EarnPointsOrderInfo) orders.get(index);
	}
	
	public String getCurrencyName(){
		return currencyName;
	}
	
	public boolean isEmpty(){
		return size() <=0;
	}
	
	public int size(){
		return orders == null ? 0 : orders.size();
	}
}
