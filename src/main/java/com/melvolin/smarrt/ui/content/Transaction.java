/*
 * Holds one transaction row of a date, a transaction text and a total, all kept as strings in
 * public fields.
 */
package com.melvolin.smarrt.ui.content;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {

	public String transactionDate;
	public String transaction;
	public String total;
	
	public Transaction () {}
	
	public Transaction(String transactionDate, String transaction, String total) {
		this.transactionDate = transactionDate;
		this.transaction = transaction;
		this.total = total;
	}
	
	public static Transaction parse(JSONObject json) throws JSONException {
		if ( json == null ) {
			throw new JSONException("null object");
		}
		// A missing key or JSON null becomes an empty string, so the fields are never null right
		// after parse.
		String transactionDate = json.isNull("transaction_date") ? "" : json.getString("transaction_date");
		String transaction = json.isNull("transaction") ? "" : json.getString("transaction");
		String total = json.isNull("total") ? "" : json.getString("total");
		return new Transaction(transactionDate, transaction, total);
	}
}
