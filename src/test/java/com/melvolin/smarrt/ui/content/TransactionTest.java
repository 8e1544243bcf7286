/*
 * Checks Transaction.parse: fields are copied as strings, so total keeps its sign as text ("-50"),
 * and a JSON-null transaction becomes an empty string. A null object is rejected with
 * JSONException rather than a NullPointerException.
 */
package com.melvolin.smarrt.ui.content;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    @Test
    public void parseReadsFieldsAndTurnsMissingOnesIntoEmptyStrings() throws Exception {
        Transaction t = Transaction.parse(new JSONObject("{\"transaction_date\":\"2026-12-01\",\"total\":\"-50\",\"transaction\":null}"));
        assertEquals("2026-12-01", t.transactionDate);
        assertEquals("", t.transaction);
        assertEquals("-50", t.total);
    }

    @Test(expected = JSONException.class)
    public void parseRejectsNull() throws Exception {
        Transaction.parse(null);
    }
}
