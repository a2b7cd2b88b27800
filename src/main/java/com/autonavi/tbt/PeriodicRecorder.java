/*
 * Holds the running flag, the data and the sleep interval in milliseconds (default 1000) that
 * RecordThread reads on each pass.
 */
package com.autonavi.tbt;

/**
 * 定时记录：运行时每隔 interval 毫秒记下一次数据 data
 */
final class PeriodicRecorder {
    boolean running;
    Object data;
    long interval = 1000;

    void record(Object data, int count, long time) {
        this.data = data;
    }
}
