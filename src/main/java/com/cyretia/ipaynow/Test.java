/*
 * Calls Init with a null activity, which is enough because CreatePayMessage reads only AppId and
 * NotifyUrl. It then passes only when generatePreSignMessage returns null for the built order.
 */
package com.cyretia.ipaynow;

import com.ipaynow.plugin.utils.PreSignMessageUtil;

import junit.framework.Assert;
import junit.framework.TestCase;

public class Test extends TestCase {
	public void testSomething() throws Throwable {
		DJPay.Init(null,"YOUR_APP_ID","http://posp.ipaynow.cn/ZyPluginPaymentTest_PAY/api/pay2.php","http://posp.ipaynow.cn/ZyPluginPaymentTest_PAY/api/pay2.php");

		PreSignMessageUtil sign = DJPay.CreatePayMessage("testpay", "1.99", "11111", "0");

		sign.payChannelType = "";

		String str = sign.generatePreSignMessage();

		Assert.assertTrue(str == null);

	}

}
