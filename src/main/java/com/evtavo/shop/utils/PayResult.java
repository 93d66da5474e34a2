/*
 * Keeps only the resultStatus entry from a payment result map. The status is null when the map has
 * no such key.
 */
package com.evtavo.shop.utils;

import java.util.Map;

public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> result) {
        resultStatus = result.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
