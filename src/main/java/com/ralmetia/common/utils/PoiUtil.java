/*
 * Reads a POI cell as display text; a null cell or an unhandled cell type gives an empty string.
 */
package com.ralmetia.common.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.apache.poi.ss.usermodel.Cell;

public class PoiUtil {

	public static String getCellValue(Cell cell) {
		String value = "";
		if(cell != null){
			switch(cell.getCellType()){
				case Cell.CELL_TYPE_NUMERIC://数字类型
					// The "#" pattern drops the fraction with half-even rounding, so 12.0 gives
					// "12", 3.7 gives "4" and 2.5 gives "2".
					DecimalFormat df = new DecimalFormat("#");
					value = df.format(cell.getNumericCellValue());
					break;
				case Cell.CELL_TYPE_STRING://字符串类型
					value = cell.getStringCellValue() + "";
					break;
				case Cell.CELL_TYPE_FORMULA://公式类型
					// Returns the formula text itself, not its computed result.
					value = cell.getCellFormula() + "";
					break;
				default : 
					break;
			}
		}
		
		return value;
	}
	
	public static String getCellDateValue(Cell cell) {
		String value = "";
		if(cell != null){
			switch(cell.getCellType()){
				case Cell.CELL_TYPE_NUMERIC://数字类型
					//按日期格式读取单元格
					SimpleDateFormat formater = new SimpleDateFormat("yyyy-M-d");
					// A numeric cell is read as a date whatever its display format, and months and
					// days are not zero-padded.
					value = formater.format(cell.getDateCellValue());
					break;
				case Cell.CELL_TYPE_STRING://字符串类型
					value = cell.getStringCellValue() + "";
					break;
				default : 
					break;
			}
		}
		
		return value;
	}
}
