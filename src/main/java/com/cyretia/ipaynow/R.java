package com.cyretia.ipaynow;

/**
 * Wrapper class for the resources and assets.
 * Makes it easier to access assets in the code.
 */
public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837504;
		public static final int loading = 2130837505;
		public static final int shape = 2130837506;
	}

	public static final class string {
		public static final int app_name = 2130903040;
		public static final int bn_alipay_pay_name = 2130903043;
		public static final int bn_baidu_name = 2130903048;
		public static final int bn_dotpay_name = 2130903044;
		public static final int bn_qqpay_name = 2130903049;
		public static final int bn_rechargpay_name = 2130903045;
		public static final int bn_upmp_pay_name = 2130903042;
		public static final int bn_wechatpg_name = 2130903046;
		public static final int bn_wechatwap_name = 2130903047;
		public static final int btn_name = 2130903041;
		public static final int us = 2130903050;
	}

	public static final class style {
		public static final int AppBaseTheme = 2130968576;
		public static final int AppTheme = 2130968577;
	}
}
