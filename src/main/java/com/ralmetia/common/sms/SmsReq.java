package com.ralmetia.common.sms;

/**
 * 短信发送请求，由BaseSmsService的子类按需扩展
 */
public class SmsReq {
}
