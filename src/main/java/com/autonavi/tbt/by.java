package com.autonavi.tbt;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * Phone state listener that records the cell location, service state and signal strength into its
 * owner's fields. Every callback swallows its own exceptions.
 */
final class by extends PhoneStateListener {
	private bw a;

	private by(bw owner) {
		a = owner;
	}

	by(bw owner, byte arrByte) {
		this(owner);
	}

	@Override
	public final void onCellLocationChanged(CellLocation cellLocation) {
		try {
			a.t = System.currentTimeMillis();
			a.x = cellLocation;
			super.onCellLocationChanged(cellLocation);
		} catch (Exception e) {
		}
	}

	@Override
	public final void onServiceStateChanged(ServiceState serviceState) {
		try {
			if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
				a.k = true;
				
				String[] mobileMNCAry = bw.a(a.b);
				
				// k is set before parsing, so it stays true even if the array is short or not
				// numeric and o and p keep their old values.
				a.o = Integer.parseInt(mobileMNCAry[0]);
				a.p = Integer.parseInt(mobileMNCAry[1]);
			} else {
				a.k = false;
			}
			super.onServiceStateChanged(serviceState);
		} catch (Exception e) {
			
		}
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		try {
			if (a.i == true) { 
				a.j = signalStrength.getCdmaDbm();
			} else {
				// GSM 信号强度换算为 dBm，99 表示未知
				a.j = signalStrength.getGsmSignalStrength();
				if (a.j == 99) {
					a.j = -1;
				} else {
					// Converts ASU to dBm: 31 gives 31*2-113 = -51, and 0 gives -113.
					a.j = ((a.j * 2) - 113);
				}
			}
			super.onSignalStrengthsChanged(signalStrength);
		} catch (Exception e) {
			
		}
	}
}
