package com.ralmetia.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

/**
 * excel读取
 */
public class ExcelReader {
	/**
	 * Reads only the first sheet of an .xls workbook. Row and column indexes are zero-based, and
	 * name j reads cell startColumnIndex + j. A stream that cannot be read as an .xls workbook
	 * throws, so a failed import never looks like an empty one.
	 */
	public static List<JSONObject> read(InputStream is, int startLineIndex, int startColumnIndex, String columnNames) {
		List<JSONObject> list = new ArrayList<>();
		try {
			HSSFWorkbook workbook = new HSSFWorkbook(is);
			HSSFSheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is the zero-based index of the last row, so the loop bound is
            // inclusive.
            int rowNum = sheet.getLastRowNum();    // 计算excel总行数
			String _columnNames[] = columnNames.split(",");
			for (int i = startLineIndex; i <= rowNum; i++) {    // 跳过前几行Excel字段描述
				HSSFRow row = sheet.getRow(i);
				if (row == null) {    // 空行不存在行对象
					continue;
				}
				JSONObject jo = new JSONObject();
				for (int j = 0; j < _columnNames.length; j++) {    // 将所有列到数据整合成一个JSON
					HSSFCell cell = row.getCell(j + startColumnIndex);
					if (cell != null) {
						// Forcing string type lets numeric cells be read as text.
						cell.setCellType(Cell.CELL_TYPE_STRING);
						// A column named "password" is stored through CommonUtil.encodePassword.
						if (_columnNames[j].equals("password")) {
							jo.put(_columnNames[j], CommonUtil.encodePassword(cell.getStringCellValue()));
						} else {
							jo.put(_columnNames[j], cell.getStringCellValue());   // 写入数据到对象
						}
					} else {
						// A missing cell gives "", so every object has every column key.
						jo.put(_columnNames[j], "");
					}
				}
				list.add(jo);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return list;
	}
}
