/*
 * Stand-in for the ChinaUMS pay plugin's request (see UnifyPayPlugin).
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
