/*
 * Checks CommonQuery, which turns query parameters into filtered JSON, an SQL condition string
 * with bound values, an Oracle row-number limit, and camel-case row keys. A white list keeps named
 * keys, a black list removes them, and a conversion map renames them before any SQL is built. The
 * SQL test shows how each key suffix chooses an operator and how values are shaped for it. main's
 * printed output is captured to check the fragment it builds on its own sample data.
 */
package com.ralmetia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** CommonQuery: parameter filters, SQL fragment, Oracle limit, key format and its demo main. */
public class CommonQueryTest {

	@Test
	public void whiteBlackAndConverListsFilterAndRenameParameters() {
		Map<String, String> config = new HashMap<String, String>();
		config.put(CommonQuery.WHITE_LIST_STR, "processId,partsId,secret,blank");
		config.put(CommonQuery.BLACK_LIST_STR, "secret");
		config.put(CommonQuery.CONVER_LIST_STR, "{'processId':'prc.processId'}");
		JSONObject query = new JSONObject().element("processId", "p1").element("partsId", "x").element("secret", "s")
				.element("other", "o").element("blank", " ");
		CommonQuery cq = new CommonQuery(query, config);
		// processId is kept and renamed; partsId is kept; secret is white-listed but black-listed;
		// blank holds only a space and is dropped; other is not white-listed.
		assertEquals(new JSONObject().element("prc.processId", "p1").element("partsId", "x"), cq.getCommonQuery());

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("a", "1");
		request.addParameter("b", "");
		// Parameters read from a request keep only non-empty values, so b is dropped.
		assertEquals(new JSONObject().element("a", "1"), new CommonQuery().getCommonQuery(request));
	}

	@Test
	public void sqlFragmentForEachSuffixWithItsParameters() {
		JSONObject query = new JSONObject().element("name_like", "n").element("code_Llike", "l").element("code_Rlike", "r")
				.element("t_start", "1").element("t_end", "5").element("s_not", "x").element("id_in", "1,2,3")
				.element("u.status", "ok").element("x = 1 or 1", "1");
		List<String> params = new ArrayList<String>();
		// The empty map means no white, black or conversion lists apply.
		String sql = new CommonQuery(query, new HashMap<String, String>()).getSqlStr(params);
		// Each condition starts with " and "; _like wraps both sides, _Llike and _Rlike one side,
		// _start is >=, _end is <, _not is !=, _in opens one placeholder per item, a dotted name
		// is used as is, and the key with spaces and an operator gives no condition.
		assertEquals(" and name like ? and code like ? and code like ? and t >= ? and t < ? and s != ? and id in (?,?,?) and u.status = ? ", sql);
		// Values follow condition order; the like values carry % on the side the suffix names, and
		// "1,2,3" becomes three separate values.
		assertEquals(Arrays.asList("%n%", "%l", "r%", "1", "5", "x", "1", "2", "3", "ok"), params);
	}

	@Test
	public void oracleLimitFromStartOrPage() {
		Map<String, String> none = new HashMap<String, String>();
		// From start the range is start + 1 up to start + limit + 1: 10 and 10 give 11 to 21.
		assertEquals(" and RN >= 11 and RN < 21",
				new CommonQuery(new JSONObject().element("start", "10").element("limit", "10"), none).getOracleLimit());
		// From page the range starts at (page - 1) * limit + 1: page 3 and limit 10 give 21 to 31.
		assertEquals(" and RN >= 21 and RN < 31",
				new CommonQuery(new JSONObject().element("page", "3").element("limit", "10"), none).getOracleLimit());
		// Page 0 is treated as page 1.
		assertEquals(" and RN >= 1 and RN < 11",
				new CommonQuery(new JSONObject().element("page", "0").element("limit", "10"), none).getOracleLimit());
		// With no limit, or a start that is not a number, the limit clause is empty.
		assertEquals("", new CommonQuery(new JSONObject().element("page", "2"), none).getOracleLimit());
		assertEquals("", new CommonQuery(new JSONObject().element("start", "x"), none).getOracleLimit());
	}

	@Test
	public void formatKeyTurnsColumnNamesToCamelCase() {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("TYPE_ID", 1);
		row.put("NAME", "n");
		row.put("__X", "x");
		Map<String, Object> camel = new HashMap<String, Object>();
		camel.put("typeId", 1);
		camel.put("name", "n");
		camel.put("X", "x");
		List<Map> rows = new ArrayList<Map>();
		rows.add(row);
		// Underscores split words, the first word goes lower case and later words start upper
		// case, so TYPE_ID gives typeId; leading underscores leave only X.
		assertEquals(Arrays.asList(camel), new CommonQuery().formatKey(rows));
	}

	@Test
	public void mainPrintsTheSqlFragment() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main prints to System.out, which is swapped for a buffer and restored in finally even if
		// main throws.
		System.setOut(new PrintStream(printed));
		try {
			CommonQuery.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String sql = printed.toString().trim();
		assertTrue(sql, sql.contains("and prc.processId = ?") && sql.contains("and prc.constructionId = ?"));
	}
}
