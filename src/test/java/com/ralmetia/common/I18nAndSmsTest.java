/*
 * Checks that I18NService reports the zh_CN locale, that its reader builds operation messages from
 * the default bundle, and that the base SMS service returns no response.
 */
package com.ralmetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralmetia.common.service.I18NService;
import com.ralmetia.common.sms.BaseSmsService;
import com.ralmetia.common.sms.SmsReq;
import com.ralmetia.common.utils.I18NReader;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** I18NService with I18NReader over the ApplicationBundle, and the base SMS sender. */
public class I18nAndSmsTest extends AppContextTest {
	@Autowired
	private I18NService i18NService;
	@Autowired
	private BaseSmsService baseSmsService;

	@Test
	public void readerBuildsMessagesFromTheCurrentBundle() {
		assertEquals("zh_CN", i18NService.getI18NLocale());
		// The reader is taken after the default bundle is loaded; the expected texts below come
		// from that bundle.
		i18NService.getCurrentRb(I18NService.DEFAULT_BUNDLE);
		I18NReader reader = i18NService.getI18NReader();
		// Each word in a message is followed by a space, the last one included.
		assertEquals("查询 成功 ", reader.getQuerySuccessMsg());
		assertEquals("授权 成功 ", reader.getAuthorizeSuccessMsg());
		assertEquals("删除 失败 错误 ", reader.getDeleteFailureMsg());
		assertEquals("导出 信息 警告 ", reader.getReturnMsg(I18NReader.OPT_EXPORT, I18NReader.RST_INFO, I18NReader.RST_WARN));
	}

	@Test
	public void baseSenderSendsNothing() {
		assertNull(baseSmsService.send(new SmsReq()));
	}
}
