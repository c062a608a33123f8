package com.quabelor.multifingergesturedetector;

public final class R {
	public static final class drawable {
		public static int icon=0x7f020116;
	}
	public static final class layout {
		public static int main=0x7f03002c;
	}
	public static final class string {
		public static int app_name=0x7f0d002e;
		public static int hello=0x7f0d002f;
	}
}
