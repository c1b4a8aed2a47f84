/*
 * Exercises the Excel and CSV exporters and the Excel readers on workbooks, beans and JSON built
 * in each test, reading the output back with POI or opencsv. The Sale bean and the SALES list feed
 * most exports, and their null count shows how each exporter writes a missing value. The row
 * helper reads every cell of a sheet row as text, so it also checks that exporters write values as
 * string cells. Exports to a servlet response are checked for their Content-Disposition header as
 * well as their content. The last test writes a workbook in memory and reads it back through
 * PoiUtil and ExcelReader.
 */
package com.ralmetia.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import au.com.bytecode.opencsv.CSVReader;

/** ExportExcel, ExportCsv, ReportCSVBase, ExcelReader and PoiUtil on input made here. */
public class ExportAndReadTest {

	/**
	 * A bean whose values the exporters read through its getters; count may be null.
	 */
	public static class Sale {
		private String city;
		private String name;
		private Integer count;

		public Sale(String city, String name, Integer count) {
			this.city = city;
			this.name = name;
			this.count = count;
		}

		public String getCity() {
			return city;
		}

		public String getName() {
			return name;
		}

		public Integer getCount() {
			return count;
		}
	}

	/**
	 * Two nj rows in a row, then sz, and b's count is null.
	 */
	private static final List<Sale> SALES = Arrays.asList(new Sale("nj", "a", 1), new Sale("nj", "b", null), new Sale("sz", "c", 3));

	private static HSSFSheet sheet(byte[] xls) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
	}

	private static String[] row(HSSFSheet sheet, int index) {
		HSSFRow row = sheet.getRow(index);
		// getLastCellNum is one past the last cell index, so it serves as the row's width.
		String[] values = new String[row.getLastCellNum()];
		for (int i = 0; i < values.length; i++) {
			// getStringCellValue throws on numeric cells, so this also requires each exported cell
			// to be a string cell.
			values[i] = row.getCell(i).getStringCellValue();
		}
		return values;
	}

	@Test
	public void toSellExcelFillsEveryColumnAndMergesEqualNeighbours() throws Exception {
		// NAME is spelled in upper case yet still reads the name property, and only the city
		// column is merged.
		HSSFSheet sheet = sheet(ExportExcel.toSellExcel(new String[] { "城市", "名称", "数量" }, SALES,
				new String[] { "city", "NAME", "count" }, new String[] { "city" }));
		assertArrayEquals(new String[] { "城市", "名称", "数量" }, row(sheet, 0));
		assertArrayEquals(new String[] { "nj", "a", "1" }, row(sheet, 1));
		// The null count is written as a single space.
		assertArrayEquals(new String[] { "nj", "b", " " }, row(sheet, 2));
		assertArrayEquals(new String[] { "sz", "c", "3" }, row(sheet, 3));
		assertEquals(1, sheet.getNumMergedRegions());
		CellRangeAddress merged = sheet.getMergedRegion(0);
		// The two adjacent nj cities merge into rows 1 to 2 of column 0; the lone sz row gets no
		// region.
		assertEquals("1-2:0", merged.getFirstRow() + "-" + merged.getLastRow() + ":" + merged.getFirstColumn());

		sheet = sheet(ExportExcel.toSellExcel(new String[] { "城市", "名称", "数量" }, Arrays.asList(new Sale("nj", "a", 1),
				new Sale("nj", "b", 1), new Sale("nj", "c", 1)), new String[] { "city", "name", "count" }, new String[] { "city", "count" }));
		// Every row has the same city and count, so each of the two merge columns gets one region
		// over all three data rows.
		assertEquals(2, sheet.getNumMergedRegions());
		for (int i = 0; i < 2; i++) {
			merged = sheet.getMergedRegion(i);
			assertEquals("1-3", merged.getFirstRow() + "-" + merged.getLastRow());
		}
	}

	@Test
	public void toSellExcelExportsMoreCellsThanAWorkbookHasStyles() throws Exception {
		List<Sale> sales = new ArrayList<Sale>();
		// 1400 rows of 3 columns give 4200 data cells, more than the 4000 cell styles an .xls
		// workbook can hold, so the export only succeeds if it does not create a style per cell.
		for (int i = 0; i < 1400; i++) {
			sales.add(new Sale("nj", "n" + i, i));
		}
		byte[] xls = ExportExcel.toSellExcel(new String[] { "城市", "名称", "数量" }, sales, new String[] { "city", "name", "count" }, null);
		// Row 1400 is the last data row, since row 0 holds the headers.
		assertArrayEquals(new String[] { "nj", "n1399", "1399" }, row(sheet(xls), 1400));
	}

	@Test
	public void toSellExcelFromJsonRowsToAStreamAndToAResponse() throws Exception {
		Map<String, String> first = new HashMap<String, String>();
		first.put("city", "nj");
		first.put("name", "undefined");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Rows here are maps; the text "undefined" and the missing key none are each written as a
		// single space.
		ExportExcel.toSellExcel(new String[] { "名称", "城市", "无" }, Arrays.asList(first), "f", new String[] { "name", "city", "none" }, out);
		HSSFSheet sheet = sheet(out.toByteArray());
		assertArrayEquals(new String[] { "名称", "城市", "无" }, row(sheet, 0));
		assertArrayEquals(new String[] { " ", "nj", " " }, row(sheet, 1));

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("USER-AGENT", "Mozilla/5.0 Chrome");
		MockHttpServletResponse response = new MockHttpServletResponse();
		ColumnsRead read = new ColumnsRead("[{text:'城市',dataIndex:'city'},{header:'名称',dataIndex:'name'}]");
		// The columns come from ColumnsRead, giving city and then name.
		ExportExcel.toSellExcel(request, response, "销售 表", SALES, read);
		// For this Chrome agent the file name is URL-encoded, with the space as %20, and .xls is
		// appended.
		assertEquals("attachment;filename=%E9%94%80%E5%94%AE%20%E8%A1%A8.xls", response.getHeader("Content-Disposition"));
		// Row 3 is the third data row, the sz sale.
		assertArrayEquals(new String[] { "sz", "c" }, row(sheet(response.getContentAsByteArray()), 3));

		request.removeHeader("USER-AGENT");
		request.addHeader("USER-AGENT", "Mozilla/5.0 Firefox/99");
		response = new MockHttpServletResponse();
		ExportExcel.toSellExcel(request, response, "%E9%94%80", SALES, read);
		// For the Firefox agent the header carries the =?UTF8?B?...?= encoded-word form instead of
		// URL encoding.
		assertEquals("attachment;filename==?UTF8?B?6ZSA?=.xls", response.getHeader("Content-Disposition"));
	}

	@Test
	public void toSellExcel4GisStatPutsEachItemBelowTheHeaders() throws Exception {
		// Two header rows over nine columns; the empty cells belong to the wider headers beside
		// them.
		String[][] columns = { { "地区", "统计", "", "", "", "", "合计", "", "" }, { "", "a", "b", "c", "d", "e", "f", "g", "h" } };
		HSSFSheet sheet = sheet(ExportExcel.toSellExcel4GisStat(columns, SALES, "f", new String[] { "city", "name", "count" }, "标题"));
		// Row 0 holds the title, rows 1 and 2 the header rows, and items start at row 3.
		assertEquals("标题", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("合计", sheet.getRow(1).getCell(6).getStringCellValue());
		assertEquals("h", sheet.getRow(2).getCell(8).getStringCellValue());
		assertArrayEquals(new String[] { "nj", "a", "1" }, row(sheet, 3));
		// Here the null count becomes an empty string, not the single space toSellExcel writes.
		assertArrayEquals(new String[] { "nj", "b", "" }, row(sheet, 4));
		assertArrayEquals(new String[] { "sz", "c", "3" }, row(sheet, 5));
		// Last row index 5 is 1 title + 2 header rows + 3 items - 1.
		assertEquals(5, sheet.getLastRowNum());
	}

	private static List<String[]> csv(MockHttpServletResponse response) throws Exception {
		// The CSV bytes are expected in GBK, so they are decoded as GBK.
		return new CSVReader(new InputStreamReader(new ByteArrayInputStream(response.getContentAsByteArray()), "GBK")).readAll();
	}

	@Test
	public void exportCsvWritesJsonRowsAndBeanRows() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		JSONObject item = new JSONObject().element("city", "nj").element("name", "甲");
		// The last argument is null because the rows are JSON objects; the columns come in the
		// order of the field array.
		ExportCsv.exportCsv(response, "sales", "张三", new String[] { "name", "city" }, new String[] { "名称", "城市" }, Arrays.asList(item), null);
		assertEquals("attachment; filename=sales.csv", response.getHeader("Content-Disposition"));
		List<String[]> lines = csv(response);
		assertArrayEquals(new String[] { "导出人:张三" }, lines.get(0));
		// The second line carries the export time to the second.
		assertTrue(lines.get(1)[0].matches("导出时间:\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertArrayEquals(new String[] { "名称", "城市" }, lines.get(2));
		assertArrayEquals(new String[] { "甲", "nj" }, lines.get(3));

		response = new MockHttpServletResponse();
		// 6 lines are the 3 preamble lines plus the 3 sales; values are read from the beans
		// through the Sale class.
		ExportCsv.exportCsv(response, "sales", "张三", new String[] { "city", "count" }, new String[] { "城市", "数量" }, SALES, Sale.class);
		lines = csv(response);
		assertEquals(6, lines.size());
		// The null count is written as an empty field.
		assertArrayEquals(new String[] { "nj", "" }, lines.get(4));
		assertArrayEquals(new String[] { "sz", "3" }, lines.get(5));
	}

	@Test
	public void reportCsvBaseExportsJsonAndArrayRows() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Column specs are separated by ";" with label, "#" and field inside; the bare "#" spec
		// yields no column in the expected header.
		ReportCSVBase report = new ReportCSVBase("报表", "名称,#,name;#;数量,#,count", response);
		// With the array rows null, the JSON rows are exported.
		report.exportToCSV(null, "李四", Arrays.asList(new JSONObject().element("name", "甲").element("count", 12345678901234567L),
				new JSONObject().element("name", "乙")));
		// The file name is URL-encoded inside quotes.
		assertEquals("attachment; filename=\"%E6%8A%A5%E8%A1%A8.csv\"", response.getHeader("Content-Disposition"));
		List<String[]> lines = csv(response);
		assertArrayEquals(new String[] { "报表" }, lines.get(0));
		assertEquals("创建人:李四", lines.get(1)[0]);
		assertArrayEquals(new String[] { "名称", "数量" }, lines.get(2));
		// Each value gets a leading tab, and the 17-digit long is kept whole.
		assertArrayEquals(new String[] { "\t甲", "\t12345678901234567" }, lines.get(3));
		// A missing value gives an empty field with no tab.
		assertArrayEquals(new String[] { "\t乙", "" }, lines.get(4));

		response = new MockHttpServletResponse();
		// The header spec can also be set after construction.
		report = new ReportCSVBase(response);
		report.setHeaderTitle("名称,#,name");
		// Array rows are read by position; the null element gives an empty field.
		report.exportToCSV(Arrays.asList(new Object[][] { { "丙" }, { null } }), "t", "王五");
		lines = csv(response);
		assertArrayEquals(new String[] { "\t丙" }, lines.get(3));
		assertArrayEquals(new String[] { "" }, lines.get(4));
	}

	@Test
	public void excelReaderAndPoiUtilReadCells() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		sheet.createRow(0).createCell(1).setCellValue("用户名");
		HSSFRow row = sheet.createRow(1);
		row.createCell(1).setCellValue("alice");
		row.createCell(2).setCellValue("secret");
		row.createCell(3).setCellValue(42);
		// Row 2 is left out, and ExcelReader is expected to skip it.
		HSSFRow second = sheet.createRow(3);
		second.createCell(1).setCellValue(3.7);
		HSSFCell formula = second.createCell(2);
		formula.setCellFormula("B4+1");
		HSSFCell date = second.createCell(4);
		date.setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-05"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);

		// getCellValue turns the numeric 3.7 into "4", with no decimals.
		assertEquals("4", PoiUtil.getCellValue(second.getCell(1)));
		// A formula cell yields its formula text, not a computed value.
		assertEquals("B4+1", PoiUtil.getCellValue(formula));
		assertEquals("alice", PoiUtil.getCellValue(row.getCell(1)));
		// A null cell yields an empty string.
		assertEquals("", PoiUtil.getCellValue(null));
		// getCellDateValue writes the date without zero padding, 2024-1-5, and falls back to the
		// text for a non-date cell.
		assertEquals("2024-1-5", PoiUtil.getCellDateValue(date));
		assertEquals("alice", PoiUtil.getCellDateValue(row.getCell(1)));

		// Reading starts at row 1 and column 1, naming the columns in order; the absent row 2 is
		// skipped, so two objects come back.
		List<JSONObject> read = ExcelReader.read(new ByteArrayInputStream(out.toByteArray()), 1, 1, "name,password,age,none");
		assertEquals(2, read.size());
		assertEquals("alice", read.get(0).getString("name"));
		// The password column does not come back as the cell text secret.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", read.get(0).getString("password"));
		assertEquals("42", read.get(0).getString("age"));
		// A named column with no cell reads as an empty string.
		assertEquals("", read.get(0).getString("none"));
		// The reader keeps 3.7 as is, unlike getCellValue above.
		assertEquals("3.7", read.get(1).getString("name"));
		try {
			// Plain text is not an Excel file; the IOException arrives wrapped in a
			// RuntimeException.
			ExcelReader.read(new ByteArrayInputStream("name\nalice".getBytes("UTF-8")), 0, 0, "name");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}
}
