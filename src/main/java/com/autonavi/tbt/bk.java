package com.autonavi.tbt;

/**
 * 定时记录：运行时每隔 p 毫秒记下一次数据 D
 */
final class bk {
    boolean k;
    Object D;
    long p = 1000;

    void a(Object data, int count, long time) {
        D = data;
    }
}
