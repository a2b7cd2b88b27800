/*
 * Holds one shared string constant whose value is a key name.
 */
package com.cysazo.mefans.wxapi;

public class Constant {
    public static final String ACTION_NAME="name";
}
