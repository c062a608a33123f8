package com.quabelor.moreviews;

public final class R {

	public static final class attr {
		public static int heightRatio = 0x7f0100c8;
		public static int markerColor = 0x7f0100c6;
		public static int showCenterMarker = 0x7f0100c7;
		public static int overlay = 0x7f0100c9;
		public static int min = 0x7f0100ca;
		public static int units = 0x7f0100cb;
		public static int zoom = 0x7f0100c5;
	}

	public static final class drawable {
		public static int menubutton = 0x7f020138;
		public static int vloader = 0x7f0201cb;
		public static int vloader_dark1 = 0x7f0201cc;
		public static int vloader_dark2 = 0x7f0201cd;
		public static int vloader_dark3 = 0x7f0201ce;
		public static int vloader_dark4 = 0x7f0201cf;
		public static int vloader_dark5 = 0x7f0201d0;
		public static int vloader_light = 0x7f0201d1;
		public static int vloader_light1 = 0x7f0201d2;
		public static int vloader_light2 = 0x7f0201d3;
		public static int vloader_light3 = 0x7f0201d4;
		public static int vloader_light4 = 0x7f0201d5;
		public static int vloader_light5 = 0x7f0201d6;
	}

	public static final class id {
		public static int ProgressBar01 = 0x7f0800a3;
		public static int loaderText = 0x7f0800cd;
		public static int menubutton = 0x7f0800a5;
		public static int seekBarPrefBarContainer = 0x7f0800bd;
		public static int seekBarPrefUnitsLeft = 0x7f0800bc;
		public static int seekBarPrefUnitsRight = 0x7f0800ba;
		public static int seekBarPrefValue = 0x7f0800bb;
	}

	public static final class layout {
		public static int menubutton = 0x7f03002d;
		public static int seekbarpreference = 0x7f030036;
		public static int textverticalloader = 0x7f030050;
	}

	public static final class anim {
		public static int menubuttondown = 0x7f04000d;
		public static int menubuttonup = 0x7f04000e;
	}

	public static final class styleable {
		public static final int[] StopMapImageView = {
			0x7f0100c5, 0x7f0100c6, 0x7f0100c7, 0x7f0100c8
		};
		public static int StopMapImageView_heightRatio = 3;
		public static int StopMapImageView_markerColor = 1;
		public static int StopMapImageView_showCenterMarker = 2;
		public static int StopMapImageView_zoom = 0;
		public static final int[] SeekBarPreference = {
			0x7f0100ca, 0x7f0100cb
		};
		public static int SeekBarPreference_min = 0;
		public static int SeekBarPreference_units = 1;
		public static final int[] SmartImageView = {
			0x7f0100c9
		};
		public static int SmartImageView_overlay = 0;
	};
}
