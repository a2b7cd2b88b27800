/*
 * Watches the phone's cell location, service state and signal strength, and keeps the latest
 * values in package fields that CellStateListener fills in from its callbacks. The constructor
 * registers at once, and stop() must be called to unregister.
 */
package com.autonavi.tbt;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 基站信息：登记一个 CellStateListener 监听基站位置、服务状态和信号强度，记下最近的值
 */
public final class CellInfoCollector {
    long cellTime;
    CellLocation cellLocation;
    boolean inService;
    TelephonyManager telephony;
    int mcc;
    int mnc;
    boolean isCdma;
    int signalDbm;
    private final CellStateListener listener;

    public CellInfoCollector(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Set before listen, because callbacks can start as soon as the listener is registered and
        // the signal callback reads isCdma.
        isCdma = telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
        listener = new CellStateListener(this);
        telephony.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * 停止监听
     */
    public void stop() {
        telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * 运营商代码拆成移动国家码和移动网络码
     */
    static String[] operatorCodes(TelephonyManager manager) {
        String operator = manager.getNetworkOperator();
        // Splits after three characters, e.g. "12345" gives "123" and "45"; a string shorter than
        // three characters makes substring throw.
        return new String[]{operator.substring(0, 3), operator.substring(3)};
    }
}
