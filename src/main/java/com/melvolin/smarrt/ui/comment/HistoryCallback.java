/*
 * Receives the outcome of a history load: the parsed transactions, or an error message.
 */
package com.melvolin.smarrt.ui.comment;

import com.melvolin.smarrt.ui.content.Transaction;

import java.util.ArrayList;

public interface HistoryCallback {



    public void onItemsLoaded(ArrayList<Transaction> items);


    public void onError(String errorMsg);


}
