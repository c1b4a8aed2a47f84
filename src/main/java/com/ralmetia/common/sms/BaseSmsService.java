/*
 * Holds the Spring-managed, transactional SMS sending component. Its send method only logs an
 * error and returns null, so callers receive no response.
 */
package com.ralmetia.common.sms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 短信发送基类
 */
@Component(value="baseSmsService")
@Transactional
public class BaseSmsService {

	protected Logger logger =  LoggerFactory.getLogger(BaseSmsService.class);

	public SmsResponse send(SmsReq req) {
		logger.error("not implemented!");
		return null;
	}

}
