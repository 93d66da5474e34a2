/*
 * Stand-in for the ChinaUMS pay plugin's listener (see UnifyPayPlugin).
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
