/*
 * Gives the @Syslog aspect service methods covering different cases. There is a query that
 * delegates to BaseService, a delete that always throws, a delete taking an array, an edit with
 * parameter logging and a spEL condition, and a method with its own message template and bundle.
 */
package com.ralmetia.demo.service;

import com.ralmetia.common.annotation.Syslog;
import com.ralmetia.common.annotation.Syslog.OptType;
import com.ralmetia.common.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** A caller's service with @Syslog methods, as the module's users write them. */
@Service
public class DemoLogService {
	@Autowired
	private BaseService baseService;

	@Syslog(optType = OptType.QUERY)
	public List<String> areas(String userId) {
		return baseService.getUserAreas(userId);
	}

	@Syslog(optType = OptType.DELETE)
	public void remove(String id) {
		// Always throws, giving the aspect a failing call to log.
		throw new IllegalStateException("cannot remove " + id);
	}

	@Syslog(optType = OptType.DELETE)
	public int dropMany(String[] ids) {
		return ids.length;
	}

	/**
	 * The condition reads the entry arg0 from the evaluation root and compares it with 'skip'.
	 */
	@Syslog(optType = OptType.EDIT, isLogParams = true, spEL = "#root['arg0'] != 'skip'")
	public String edit(String name, int times) {
		return name;
	}

	@Syslog(optType = OptType.OTHER, tpl = "${demo.done}:[#{syslog.method}]", i18nBaseNames = "i18n.DemoLogBundle")
	public void custom() {
	}
}
