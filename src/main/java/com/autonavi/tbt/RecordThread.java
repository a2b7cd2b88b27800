/*
 * Loop thread for a PeriodicRecorder: while its running flag is true, it passes the current data
 * and time to record, then sleeps for the interval. Set running before start, or the loop ends at
 * once.
 */
package com.autonavi.tbt;

public final class RecordThread extends Thread {
	private PeriodicRecorder owner;

	RecordThread(PeriodicRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			// Repeats until running turns false. An interrupted sleep goes straight back to the check.
			while (owner.running) {
				owner.record(owner.data, 
						1, 
						System.currentTimeMillis());
				try {
					Thread.sleep(owner.interval);
				} catch (Exception e) {
					continue;
				}
			}
		} catch (Exception e) {
		}
	}
}
