/*
 * Writes system log rows with JdbcTemplate over the optional dataSource bean and reads a user's
 * regions with a native query through the defaultPU EntityManager.
 */
package com.ralmetia.common.dao.jpa;

import com.ralmetia.common.utils.RandomGUID;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.stereotype.Component;

@Component
public class LogDaoImpl extends DaoSupport<Object>  implements LogDao{

	@Autowired(required = false)
	@Qualifier("dataSource")
	private DataSource dataSource;
	
	@PersistenceContext(unitName = "defaultPU")
	public EntityManager em;
	
	@Override
	public  void saveSysLog(String serverIp, String ip, String userName, String logLevel, String operateType, String operationModule, String msg, int times, String dateTime){
		// When no dataSource bean exists, the call does nothing and nothing is logged.
		if(dataSource != null){
			JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);  
			String sql = "INSERT INTO SYS_LOGS(ID_,APP_HOST,HOST_,LOG_LEVEL,MESSAGE_,MODULE_CODE,OPERATE_TYPE,QRYUSED_TIME,RECORD_TIME,USERNAME_)" 
			+ " VALUES (?,?,?,?,?,?,?,?,?,?)";
			PreparedStatementSetter pss = new PreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					// Each row gets a fresh primary key from RandomGUID, so repeated identical
					// calls still insert separate rows.
					ps.setString(1, new RandomGUID().getUUID32());
					ps.setString(2, serverIp);
					ps.setString(3, ip);
					ps.setString(4, logLevel);
					ps.setString(5, msg);
					ps.setString(6, operationModule);
					// Placeholder order differs from the parameter order: userName goes last.
					ps.setString(7, operateType);
					// The elapsed-time count is stored as its decimal text, e.g. 250 becomes
					// "250".
					ps.setString(8, times+"");
					ps.setString(9, dateTime);
					ps.setString(10, userName);
				}
			};
			jdbcTemplate.update(sql, pss);
		}
	}

	@Override
	public List<String> getUserAreas(String userID) {
		// The subquery collects the user's role ids; the outer query returns each region granted
		// to any of them once, sorted descending.
		String sql = 
		  "select distinct s.region from sys_roleregion s where s.role_id in "
		+   "(select sr.role_id from sys_userrole sr where sr.user_id = ?0 ) "
		+   "order by s.region desc";
		Query query = em.createNativeQuery(sql);
		// The positional parameter ?0 is bound by index 0, matching the query text.
		query.setParameter(0, userID);
		// The query selects one column, so each result row is a single value, cast here to String.
		List<String> list = (List<String>)query.getResultList();
		return list;
	}

}
