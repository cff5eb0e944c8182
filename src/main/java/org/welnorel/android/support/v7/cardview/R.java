package org.welnorel.android.support.v7.cardview;

public final class R {
	public static final class attr {
		public static final int cardBackgroundColor = 0x7f010047;
		public static final int cardCornerRadius = 0x7f010048;
		public static final int cardElevation = 0x7f010049;
		public static final int cardMaxElevation = 0x7f01004a;
		public static final int cardPreventCornerOverlap = 0x7f01004c;
		public static final int cardUseCompatPadding = 0x7f01004b;
		public static final int contentPadding = 0x7f01004d;
		public static final int contentPaddingBottom = 0x7f010051;
		public static final int contentPaddingLeft = 0x7f01004e;
		public static final int contentPaddingRight = 0x7f01004f;
		public static final int contentPaddingTop = 0x7f010050;
	}
	public static final class color {
		public static final int cardview_dark_background = 0x7f0c0012;
		public static final int cardview_light_background = 0x7f0c0013;
		public static final int cardview_shadow_end_color = 0x7f0c0014;
		public static final int cardview_shadow_start_color = 0x7f0c0015;
	}
	public static final class dimen {
		public static final int cardview_compat_inset_shadow = 0x7f09004d;
		public static final int cardview_default_elevation = 0x7f09004e;
		public static final int cardview_default_radius = 0x7f09004f;
	}
	public static final class style {
		public static final int CardView = 0x7f0a00b3;
		public static final int CardView_Dark = 0x7f0a00b4;
		public static final int CardView_Light = 0x7f0a00b5;
	}
	public static final class styleable {
		/** Base attributes available to CardView. */
		public static final int[] CardView = { 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051 };
		public static final int CardView_cardBackgroundColor = 0;
		public static final int CardView_cardCornerRadius = 1;
		public static final int CardView_cardElevation = 2;
		public static final int CardView_cardMaxElevation = 3;
		public static final int CardView_cardPreventCornerOverlap = 5;
		public static final int CardView_cardUseCompatPadding = 4;
		public static final int CardView_contentPadding = 6;
		public static final int CardView_contentPaddingBottom = 10;
		public static final int CardView_contentPaddingLeft = 7;
		public static final int CardView_contentPaddingRight = 8;
		public static final int CardView_contentPaddingTop = 9;
	}
}
