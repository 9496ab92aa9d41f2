package game.syronor.sendmail;

public final class R {

	private R() {
	}

	public static final class string {
		private string() {
		}

		public static int sm_button_cancel = 2131689631;
		public static int sm_button_faq = 2131689632;
		public static int sm_button_inquiry = 2131689633;
		public static int sm_dialog_body = 2131689634;
		public static int sm_dialog_title = 2131689635;
		public static int sm_faq_url = 2131689636;
		public static int sm_mail_body = 2131689637;
		public static int sm_version = 2131689638;
	}
}
