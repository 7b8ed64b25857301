package com.solrolix.crosspromotion;

public final class R {
	public static final class attr {
		public static final int adjustWidth = 2130772007;
		public static final int aspectRatio = 2130772006;
	}

	public static final class color {
		public static final int translucent = 2131230744;
		public static final int white = 2131230743;
	}

	public static final class drawable {
		public static final int button_close = 2130837504;
		public static final int button_download = 2130837505;
		public static final int button_exit = 2130837506;
		public static final int button_rate = 2130837507;
		public static final int close = 2130837513;
		public static final int featured_frame_bg = 2130837540;
		public static final int featured_frame_close_a = 2130837541;
		public static final int featured_frame_close_b = 2130837542;
		public static final int featured_frame_exit_a = 2130837543;
		public static final int featured_frame_exit_b = 2130837544;
		public static final int featured_frame_game = 2130837545;
		public static final int featured_frame_rate = 2130837546;
		public static final int featured_frame_rate_a = 2130837547;
		public static final int featured_frame_rate_b = 2130837548;
		public static final int offerwall_download_a = 2130837556;
		public static final int offerwall_download_b = 2130837557;
	}

	public static final class id {
		public static final int btn_close = 2131165219;
		public static final int btn_exit = 2131165222;
		public static final int btn_url = 2131165221;
		public static final int content_panel = 2131165216;
		public static final int fl_container = 2131165223;
		public static final int img_content = 2131165220;
		public static final int imgv_title = 2131165218;
		public static final int top = 2131165217;
	}

	public static final class layout {
		public static final int cp_dialog = 2130903040;
		public static final int cp_fullscreen = 2130903041;
	}

	public static final class styleable {
		public static final int[] RatioImageView = { 2130772006, 2130772007 };
		public static final int RatioImageView_aspectRatio = 0;
		public static final int RatioImageView_adjustWidth = 1;
	}
}
