// Stand-in for the payment SDK's order holder: generatePreSignMessage gives the string to be
// signed, each field with a value as name=value, names in ascending order, joined by '&'.
package com.ipaynow.plugin.utils;

import java.lang.reflect.Field;
import java.util.TreeMap;

public class PreSignMessageUtil {
    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderTimeOut;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtCharset;
    public String mhtReserved;
    public String consumerId;
    public String consumerName;
    public String payChannelType;

    public String generatePreSignMessage() {
        TreeMap<String, Object> values = new TreeMap<>();
        try {
            for (Field field : PreSignMessageUtil.class.getFields()) {
                values.put(field.getName(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder message = new StringBuilder();
        for (String name : values.keySet()) {
            Object value = values.get(name);
            if (value != null && !"".equals(value)) {
                message.append(message.length() == 0 ? "" : "&").append(name).append('=').append(value);
            }
        }
        return message.toString();
    }

    @Override
    public String toString() {
        return generatePreSignMessage();
    }
}
