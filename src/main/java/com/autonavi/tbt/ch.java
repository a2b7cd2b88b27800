package com.autonavi.tbt;

public final class ch extends Thread {
	private bk a;

	ch(bk owner) {
		a = owner;
	}

	@Override
	public final void run() {
		try {
			// Repeats until k turns false. An interrupted sleep goes straight back to the check.
			while (a.k == true) {
				a.a(a.D, 
						1, 
						System.currentTimeMillis());
				try {
					Thread.sleep(a.p);
				} catch (Exception e) {
					continue;
				}
			}
		} catch (Exception e) {
		}
	}
}
