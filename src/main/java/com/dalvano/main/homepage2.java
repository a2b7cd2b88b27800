/*
 * Shared constant, so callers and the goods page use the same extra key.
 */
package com.dalvano.main;

/**
 * 首页：打开商品页时传商品的键
 */
public class homepage2 {
    public static final String GOODS = "commoID";
}
