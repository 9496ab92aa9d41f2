package game.syronor.newsview;

public final class R {

	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static int close_tab = 2131230809;
		public static int kemcobanner = 2131230838;
		public static int kemcobanner_en = 2131230839;
		public static int news_icon_01_1 = 2131230840;
		public static int news_icon_01_2 = 2131230841;
		public static int news_icon_01_3 = 2131230842;
		public static int news_icon_01_4 = 2131230843;
		public static int news_icon_01_5 = 2131230844;
		public static int news_icon_01_6 = 2131230845;
		public static int news_icon_01_7 = 2131230846;
		public static int news_icon_01_8 = 2131230847;
		public static int news_icon_01_9 = 2131230848;
	}

	public static final class string {
		private string() {
		}

		public static int app_name = 2131689500;
		public static int nv_version = 2131689629;
	}
}
