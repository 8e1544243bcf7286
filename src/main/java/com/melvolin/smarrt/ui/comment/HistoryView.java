/*
 * Receives HistoryLoader's parsed transactions or its error message.
 */
package com.melvolin.smarrt.ui.comment;

import com.melvolin.smarrt.ui.content.Transaction;

import java.util.ArrayList;

public interface HistoryView {
    void showHistory(ArrayList<Transaction> transactions);
    void showError(String message);
}
