/*
 * Writes each telephony callback's result into the CellInfoCollector that created it, so readers
 * of that object see the last reported location, service flag, operator codes and signal level.
 */
package com.autonavi.tbt;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * Phone state listener that records the cell location, service state and signal strength into its
 * owner's fields. Every callback swallows its own exceptions.
 */
final class CellStateListener extends PhoneStateListener {
	private CellInfoCollector owner;

	CellStateListener(CellInfoCollector owner) {
		this.owner = owner;
	}

	@Override
	public final void onCellLocationChanged(CellLocation cellLocation) {
		try {
			// The time of the change in milliseconds is stored next to the location, so a reader
			// can tell how old cellLocation is.
			owner.cellTime = System.currentTimeMillis();
			owner.cellLocation = cellLocation;
			super.onCellLocationChanged(cellLocation);
		} catch (Exception e) {
		}
	}

	@Override
	public final void onServiceStateChanged(ServiceState serviceState) {
		try {
			if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
				owner.inService = true;
				
				String[] operatorCodes = CellInfoCollector.operatorCodes(owner.telephony);
				
				// inService is set before parsing, so it stays true even if the array is short or
				// not numeric and mcc and mnc keep their old values.
				owner.mcc = Integer.parseInt(operatorCodes[0]);
				owner.mnc = Integer.parseInt(operatorCodes[1]);
			} else {
				// Leaving service only clears the flag; mcc and mnc keep their last parsed values.
				owner.inService = false;
			}
			super.onServiceStateChanged(serviceState);
		} catch (Exception e) {
			
		}
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		try {
			// The branch follows the phone type read once in the collector's constructor.
			if (owner.isCdma) {
				owner.signalDbm = signalStrength.getCdmaDbm();
			} else {
				// GSM 信号强度换算为 dBm，99 表示未知
				owner.signalDbm = signalStrength.getGsmSignalStrength();
				if (owner.signalDbm == 99) {
					// -1 lies outside the -113 to -51 range the conversion can give, so it cannot
					// be mistaken for a real reading.
					owner.signalDbm = -1;
				} else {
					// Converts ASU to dBm: 31 gives 31*2-113 = -51, and 0 gives -113.
					owner.signalDbm = ((owner.signalDbm * 2) - 113);
				}
			}
			super.onSignalStrengthsChanged(signalStrength);
		} catch (Exception e) {
			
		}
	}
}
