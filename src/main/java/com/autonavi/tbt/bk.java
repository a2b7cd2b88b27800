package com.autonavi.tbt;

/**
 * 定时记录：运行时每隔 p 毫秒记下一次数据 D 和时间
 */
final class bk {
    boolean k;
    Object D;
    long p = 1000;
    long lastTime;

    void a(Object data, int count, long time) {
        D = data;
        lastTime = time;
    }
}
