/*
 * Exposes /demo web handlers that each carry @Syslog and call DemoLogService, so one request
 * passes through both the controller's and the service's logged methods. Each handler returns a
 * plain text body.
 */
package com.ralmetia.demo.web;

import com.ralmetia.common.annotation.Syslog;
import com.ralmetia.common.annotation.Syslog.OptType;
import com.ralmetia.demo.service.DemoLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/** A caller's controller with @Syslog handlers. */
@Controller
public class DemoLogController {
	@Autowired
	private DemoLogService demoLogService;

	@Syslog(optType = OptType.QUERY, moduleName = "demo", isLogParams = true)
	@RequestMapping("/demo/areas")
	@ResponseBody
	public String areas(@RequestParam("userId") String userId) {
		// The body is the list's toString form.
		return demoLogService.areas(userId).toString();
	}

	@Syslog(optType = OptType.DELETE, isLogParams = true)
	@RequestMapping("/demo/drop")
	@ResponseBody
	public String drop(@RequestParam("ids") String[] ids) {
		// Concatenating with "" turns the count into text, e.g. "2" for two ids.
		return "" + demoLogService.dropMany(ids);
	}

	@Syslog(optType = OptType.DELETE, isLogParams = true)
	@RequestMapping("/demo/remove")
	@ResponseBody
	public String remove(@RequestParam("id") String id) {
		// remove always throws, so "ok" is never returned and the exception leaves this handler.
		demoLogService.remove(id);
		return "ok";
	}

	/**
	 * Takes no parameters, though isLogParams is set.
	 */
	@Syslog(optType = OptType.EXPORT, isLogParams = true)
	@RequestMapping("/demo/export")
	@ResponseBody
	public String export() {
		return "ok";
	}
}
