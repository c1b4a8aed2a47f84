/*
 * Integration tests of the database side: user areas read through BaseService from two join
 * tables, ids assigned by the custom generator on persist and merge, and the data source
 * heartbeat, checked through its scheduled registration and through the log lines of one run that
 * includes an extra data source refusing connections.
 */
package com.ralmetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.atomikos.jdbc.nonxa.AtomikosNonXADataSourceBean;
import com.ralmetia.common.dao.jpa.DataSourceHeartbeat;
import com.ralmetia.common.service.BaseService;
import com.ralmetia.demo.entity.DemoEntity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.config.ContextLifecycleScheduledTaskRegistrar;
import org.springframework.scheduling.config.IntervalTask;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/** The jobs on the data source and persistence unit defaultPU. */
public class DatabaseJobsTest extends AppContextTest {
	@Autowired
	private BaseService baseService;
	@Autowired
	private PlatformTransactionManager transactionManager;
	@Autowired
	private DataSourceHeartbeat dataSourceHeartbeat;
	@PersistenceContext(unitName = "defaultPU")
	private EntityManager em;

	@Test
	public void userAreasAreTheDistinctRegionsOfAllTheUsersRoles() {
		// A name unique per run keeps these rows apart from any others in the shared tables.
		String user = "u" + System.nanoTime();
		try {
			jdbc().update("insert into sys_userrole values (?, ?), (?, ?)", user, user + "r1", user, user + "r2");
			// Role r3 is not given to the user, so yangzhou must not appear, and nanjing, held by
			// both roles, must appear once.
			jdbc().update("insert into sys_roleregion values (?, 'nanjing'), (?, 'suzhou'), (?, 'nanjing'), (?, 'wuxi'), (?, 'yangzhou')",
					user + "r1", user + "r1", user + "r2", user + "r2", user + "r3");
			// The list must match in exactly this order.
			assertEquals(Arrays.asList("wuxi", "suzhou", "nanjing"), baseService.getUserAreas(user));
			// A user without roles gets an empty list, not null.
			assertTrue(baseService.getUserAreas(user + "none").isEmpty());
		} finally {
			jdbc().update("delete from sys_userrole where user_id = ?", user);
			// The prefix pattern also removes the rows of r3.
			jdbc().update("delete from sys_roleregion where role_id like ?", user + "%");
		}
	}

	@Test
	public void entitiesGetA32CharacterIdOrKeepTheirOwn() {
		// Creates the table only if it is absent, so repeated runs reuse it.
		jdbc().execute("CREATE TABLE IF NOT EXISTS demo_entity (ID_ VARCHAR(32) PRIMARY KEY, NAME_ VARCHAR(64))");
		final DemoEntity generated = new DemoEntity();
		generated.setName("generated");
		final DemoEntity custom = new DemoEntity();
		// A non-blank id, which the generator must keep.
		custom.setId("custom" + System.nanoTime());
		custom.setName("custom");
		new TransactionTemplate(transactionManager).execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// persist runs the generator for the entity without an id and sets the new id on
				// the object, where the assertions below read it.
				em.persist(generated);
				// merge saves the entity under its own id.
				em.merge(custom);
			}
		});
		// Exactly 32 lowercase hex characters; the id itself is the failure message.
		assertTrue(generated.getId(), generated.getId().matches("[0-9a-f]{32}"));
		assertEquals("generated", jdbc().queryForObject("select NAME_ from demo_entity where ID_ = ?", String.class, generated.getId()));
		assertEquals("custom", jdbc().queryForObject("select NAME_ from demo_entity where ID_ = ?", String.class, custom.getId()));
		jdbc().update("delete from demo_entity where ID_ in (?, ?)", generated.getId(), custom.getId());
	}

	@Test
	public void heartbeatChecksEveryDataSourceAndCountsTheRefusedOne() throws Exception {
		// The scheduled tasks live in the root context, the parent of the web one.
		ConfigurableApplicationContext root = (ConfigurableApplicationContext) wac.getParent();
		// The first fixed-delay task must run on the heartbeat bean itself.
		IntervalTask task = root.getBean(ContextLifecycleScheduledTaskRegistrar.class).getFixedDelayTaskList().get(0);
		assertSame(dataSourceHeartbeat, ((ScheduledMethodRunnable) task.getRunnable()).getTarget());

		AtomikosNonXADataSourceBean refused = new AtomikosNonXADataSourceBean();
		refused.setUniqueResourceName("refusedDS");
		refused.setDriverClassName("org.mariadb.jdbc.Driver");
		// The port comes from a socket that is closed at once, so a connection to it is expected
		// to be refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			refused.setUrl("jdbc:mariadb://127.0.0.1:" + closed.getLocalPort() + "/test");
		}
		refused.setUser("root");
		DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) root.getBeanFactory();
		// Registered as a singleton in the root factory so the run below checks it too.
		beanFactory.registerSingleton("refusedDataSource", refused);
		Logger logger = (Logger) LoggerFactory.getLogger(DataSourceHeartbeat.class);
		// Captures the heartbeat's log events in memory.
		ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
		appender.start();
		logger.addAppender(appender);
		try {
			dataSourceHeartbeat.run();
		} finally {
			logger.detachAppender(appender);
			beanFactory.destroySingleton("refusedDataSource");
			refused.close();
		}
		List<String> messages = new ArrayList<String>();
		for (ILoggingEvent event : appender.list) {
			messages.add(event.getFormattedMessage());
		}
		// The run must report two valid data sources and one reconnect, the refused source being
		// the third.
		assertTrue(messages.toString(), messages.contains("检测到2个有效数据源"));
		assertTrue(messages.toString(), messages.contains("重连1个数据源"));
	}
}
