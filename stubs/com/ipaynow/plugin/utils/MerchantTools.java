// Stand-in for the payment SDK's URL encoding helper: UTF-8, as java.net.URLEncoder does it.
package com.ipaynow.plugin.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class MerchantTools {
    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
