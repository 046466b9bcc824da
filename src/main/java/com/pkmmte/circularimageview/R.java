package com.pkmmte.circularimageview;

public final class R {
	private R() {}

	public static final class attr {
		private attr() {}

		public static final int circularImageViewStyle = 2130903056;
		public static final int border = 2130903042;
		public static final int border_color_c = 2130903044;
		public static final int border_width_c = 2130903046;
		public static final int selector = 2130903102;
		public static final int selector_color = 2130903103;
		public static final int selector_stroke_color = 2130903104;
		public static final int selector_stroke_width = 2130903105;
		public static final int shadow = 2130903106;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] CircularImageView = { 2130903042, 2130903044, 2130903046, 2130903102, 2130903103, 2130903104, 2130903105, 2130903106 };
		public static final int CircularImageView_border = 0;
		public static final int CircularImageView_border_color_c = 1;
		public static final int CircularImageView_border_width_c = 2;
		public static final int CircularImageView_selector = 3;
		public static final int CircularImageView_selector_color = 4;
		public static final int CircularImageView_selector_stroke_color = 5;
		public static final int CircularImageView_selector_stroke_width = 6;
		public static final int CircularImageView_shadow = 7;
		public static final int[] CustomCircularImageViewTheme = { com.pkmmte.circularimageview.R.attr.circularImageViewStyle };
		public static final int CustomCircularImageViewTheme_circularImageViewStyle = 0;
	}

}
