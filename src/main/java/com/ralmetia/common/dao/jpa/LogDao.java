/*
 * Adds to the generic Dao contract a method that writes one system log row and one that lists the
 * regions granted to a user through roles.
 */
package com.ralmetia.common.dao.jpa;

import java.util.List;

public interface LogDao extends Dao<Object> {
	
	public void saveSysLog(String serverIp, String ip, String userName, String logLevel, String operateType, String operationModule, String msg, int times, String dateTime);
	public List<String> getUserAreas(String userID);
}
