/*
 * Builds legacy .xls workbooks with Apache POI HSSF from a list of row objects, each into a single
 * sheet named with one space. Two methods return the workbook as bytes and read each value through
 * a public no-arg getter whose name is built from a property name; one adds a merged title and a
 * two-row grouped header, the other merges vertically adjacent equal values in chosen columns. A
 * third turns each row into a JSONObject and writes to a stream, and a servlet variant sets
 * download headers before delegating to it. Failures are printed, and the byte-returning methods
 * then return null.
 */
package com.ralmetia.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 导出excel工具类
 *
 */
public class ExportExcel
{
	/**
	 * Lays out row 0 as a title, rows 1 and 2 as a two-level header taken from column[0] and
	 * column[1], and data from row 3, with one string cell per excelFile entry read through its
	 * getter.
	 */
	public static byte[] toSellExcel4GisStat(String[][] column,List list,String filename,String[] excelFile,String header)
	{
		DecimalFormat      df = new DecimalFormat(".00"); 
		byte[] bytes=null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet();
			// These defaults apply to every row and column that is not sized explicitly, including
			// the data rows.
			sheet.setDefaultRowHeightInPoints(30);// 设置缺省行高
			sheet.setDefaultColumnWidth(15);// 缺省列宽
			String sheetName=" ";
	        workbook.setSheetName(0,  sheetName);
	        workbook.createDataFormat();
	     
	        HSSFCellStyle style2 = workbook.createCellStyle();
	        HSSFFont hf2 = workbook.createFont();
	        hf2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	        style2.setFont(hf2);
	        style2.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	        HSSFCellStyle style = workbook.createCellStyle();
	        HSSFFont hf = workbook.createFont();
	        hf.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	        style.setFont(hf);
	        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
	        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
	        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
	        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
	        HSSFFont hf1 = workbook.createFont();
	        // The title is written into every header column, but once the cells are merged Excel
	        // shows only the top-left value.
	        HSSFRow totalRow = sheet.createRow(0);
	      //设置表格大标题内容
	        for(int j=0;j<column[1].length;j++){
	        	HSSFCell cell=totalRow.createCell(j);
	        	cell.setCellStyle(style2);
	        	cell.setCellValue(header);
	        }
	        //合并表格总标题
	        sheet.addMergedRegion(new Region(0, (short) 0, 0, (short) (8)));   
	        // The loop runs exactly once, so i is always 0 and both header rows are filled;
	        // column[0] must be at least as long as column[1], or the index error reaches the
	        // outer catch and null is returned.
	        for (int i = 0; i < 1; i++)
	        {
	        	HSSFRow row = sheet.createRow(1);
	        	HSSFRow row1 = sheet.createRow(2);
	        	for (int j = 0; j < column[1].length; j++)
	            {
	        		
	        		HSSFCell cell = row.createCell(j);
	        		HSSFCell cell1 = row1.createCell(j);
	        		cell.setCellStyle(style);
	        		cell1.setCellStyle(style);
	        		
	                if (i == 0)
	                { 
	                		cell.setCellValue(column[0][j]);
	                		cell1.setCellValue(column[1][j]);
	                }
	            }
	        }
	        //合并表格标题中的单元格
	        sheet.addMergedRegion(new Region(1, (short) (1), 1, (short) (5)));
	        // The merge layout is fixed: row 1 spans columns 1 to 5 and 6 to 8, and column 0 spans
	        // rows 1 and 2. It therefore assumes a nine-column header such as column[1] of length
	        // 9.
	        sheet.addMergedRegion(new Region(1, (short) (6), 1, (short) (8)));
	        sheet.addMergedRegion(new Region(1, (short) (0), 2, (short) (0)));
	        // Data row i goes to sheet row i + 3, below the title and the two header rows.
	        for (int i = 0; i < list.size(); i++)
	        {
	            Object obj = list.get(i);
	            obj.getClass();
	            HSSFRow row = sheet.createRow(i + 3);
	            int count=0;
	
	            for (int k = 0; k < excelFile.length; k++)
	            {
	                String	subName		= excelFile[k];
	                // The getter name is "get" plus the name with its first letter upper-cased,
	                // e.g. "amount" becomes "getAmount"; an empty name throws and ends the whole
	                // export with null.
	                String getFieldMethod = "get" + subName.substring(0, 1).toUpperCase() + subName.substring(1, subName.length());

	                String	value	= "";
	                float	dValue	= 0.0F;
	                Method	method	= null;
	                try
	                {
	                    // getMethod finds only public no-argument methods, inherited ones
	                    // included; if none matches, method stays null and the cell gets an empty
	                    // string.
	                    method			= obj.getClass().getMethod(getFieldMethod);
	                }
	                catch (Exception e1)
	                {
	                    e1.printStackTrace();
	                }
	
	                Object	methodValue	= null;
	                if (method != null)
	                {
	                    // An exception thrown by the getter is not caught here, so it aborts the
	                    // whole workbook and the method returns null.
	                    methodValue		= method.invoke(obj);
	                    if (methodValue != null)
	                    {
	                        value		= methodValue.toString();
	                    }
	                }
					// count advances once per excelFile entry, so the cell column always equals k.
					HSSFCell cell = row.createCell(count);
					count++;
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	                cell.setCellValue(value);
	            }
	        }
	        
			try
			{
				// The rethrown IOException lands in the outer catch, giving a null result.
				workbook.write(baos);
			}
			catch (IOException e)
			{
				throw e;
			}
			byte[] b=baos.toByteArray();
			try
			{
				baos.close();
				
			}
			catch (IOException ex)
			{
			}
			return b;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bytes;
	}
    /**
     * 
     * @param columnCNs 表格标题
     * @param list 结果集
     * @param exportColumns 需要进行输出的Entity类的属性
     * @param regionColumns 需要合并相邻行相同值单元格的列
     * @return byte[] 导出execl的字节数组
     */
	public static byte[] toSellExcel(String[] columnCNs,List list,String[] exportColumns, String[] regionColumns)
	{
		
		// Stays null unless the workbook is written out; it is returned when any step throws.
		byte[] bytes=null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet();
			
			String sheetName=" ";
	        workbook.setSheetName(0,  sheetName);
	        // One style object is shared by the header and all content cells.
	        HSSFCellStyle style = getCellStyle4Content(workbook);
	        
	        //设置表头信息
	        for (int i = 0; i < 1; i++)
	        {
	            HSSFRow row = sheet.createRow(i);

	            for (int j = 0; j < columnCNs.length; j++)
	            {
	            	
	                HSSFCell cell = row.createCell(j);
	                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	                cell.setCellStyle(style);
	
	                if (i == 0)
	                	cell.setCellValue(columnCNs[j]);

	            }
	        }
	        //设置表头后数据开始填充,从ROW:1开始。
	        String[] lastRowColumnValue = new String[exportColumns.length];
	        // lastRowColumnValue keeps, per export column, the value written in the previous data
	        // row, so the merge check can compare against it.
	        for (int i = 0; i < list.size(); i++)
	        {
	            Object obj = list.get(i);

	            // getDeclaredFields covers only fields declared by the object's own class, so an
	            // export column that names an inherited field stays blank.
	            Field[] fields = obj.getClass().getDeclaredFields();
	            HSSFRow row = sheet.createRow(i + 1);

	            for (int k = 0; k < exportColumns.length; k++)//每一行数据的填充
	            {
	                String cellvalue="";
	                // Fields are matched to the export column name ignoring case, and the first
	                // match ends the search through the break below.
	                for(int j = 0; j < fields.length; j++){
	                	Field tmpField = fields[j];
	                	boolean		flag		= false;
		                String	subName		= tmpField.getName();
		                
		                if (exportColumns[k].toLowerCase().equals(subName.toLowerCase()))
		                {
		                    flag		= true;
		                }
		                if(!flag){//表示暂时该字段未匹配到
		                	continue;
		                }else{//表示该字段已匹配到，开始进行取值
		                	 // The getter name comes from the real field name, not the export
		                	 // column, so "USERNAME" matching field userName calls getUserName.
		                	 String getFieldMethod = "get" + subName.substring(0, 1).toUpperCase() + subName.substring(1, subName.length());
		                	 Class fieldClass	= tmpField.getType();
		                	cellvalue		= "";
		                // Array-typed fields are not read; their cell stays empty and is shown as
		                // a single space.
		                if (!fieldClass.isArray())
		                {
		                	Method	method	= null;
			                
		                    try
		                    { 
		                    	
		                        method			= obj.getClass().getMethod(getFieldMethod);
		                        
		                    }
		                    catch (Exception e1)
		                    {
		                        e1.printStackTrace();
		                    }

		                    Object	methodValue	= null;
		                    if (method != null)
		                    {
		                        methodValue		= method.invoke(obj);
		                        if (methodValue != null)
		                        {
		                            cellvalue		= methodValue.toString();
		                        }
		                    }
		                }
		                break;
		                }
	                }

	                //取到属性值，开始填充
	                HSSFCell cell = row.createCell(k);
	                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	                cell.setCellStyle(style);
	                // After this step cellvalue is never null or empty, so the value later stored
	                // for the merge comparison can be compared with equals.
	                if(cellvalue==null||cellvalue.equals("")){
	                	cellvalue=" ";	
	                }
	                cell.setCellValue(cellvalue);
	                //本行的第一个格子
	                HSSFCell firstCell=row.getCell(row.getFirstCellNum());
	                
	                //开始合并相邻行同一列的相同值
	                if(i>=1&&regionColumns!=null){//内容起始行开始，并且存在填写合并的单元格
	                	// Holds the current entry of regionColumns; entries are compared to the
	                	// export column ignoring case, and null entries are skipped.
	                	String isMerger="";
	                	
	                	for(int merCNo=0;merCNo<regionColumns.length;merCNo++){
	                    	 isMerger=regionColumns[merCNo];
	                    	if(isMerger!=null&&isMerger.toLowerCase().equals(exportColumns[k].toLowerCase())){
	                    		//若上行对应的列的值与本行对应列的值相等，则合并
	                    		
	                    		String tempValue = lastRowColumnValue[k];
	                    		// The comparison only runs when i is at least 1, so the previous
	                    		// row has already stored a value for column k.
	                    		if(tempValue.equals(cellvalue)){
	                    			// The merge spans the previous data row (sheet row i) and this
	                    			// one (sheet row i+1); a region of this column that ends at row i
	                    			// is replaced by one that reaches this row, so regions never
	                    			// overlap. Because the stored value already has blanks replaced
	                    			// by " ", adjacent empty cells merge too.
	                    			int firstRow = i;
	                    			// Regions are appended in row order and a replaced one is
	                    			// re-added at the end with a later last row, so the scan from
	                    			// the newest backwards can stop at the first region ending
	                    			// above row i. Example: values A, A, A in column 2 first give
	                    			// rows 1 to 2, then that region is removed and rows 1 to 3
	                    			// added.
	                    			for(int r = sheet.getNumMergedRegions() - 1; r >= 0 && sheet.getMergedRegion(r).getLastRow() >= i; r--){
	                    				CellRangeAddress previous = sheet.getMergedRegion(r);
	                    				if(previous.getLastRow() == i && previous.getFirstColumn() == k){
	                    					firstRow = previous.getFirstRow();
	                    					sheet.removeMergedRegion(r);
	                    					break;
	                    				}
	                    			}
	                    			// Region takes first row, first column, last row, last column;
	                    			// the column is cast to short, as this legacy class requires.
	                    			sheet.addMergedRegion(new Region(firstRow,(short)k,i+1,(short)k));
	                    			
	                    		}
	                    	}
	                    	 
	                	}
	                }
	                
	                // Stored after the merge check, so the next row compares against this row's
	                // value and not its own.
	                lastRowColumnValue[k] = cellvalue;
	            

	            }

	        }
	        
			try
			{
				workbook.write(baos);
			}
			catch (IOException e)
			{
				throw e;
			}
			byte[] b=baos.toByteArray();
			try
			{
				baos.close();
				
			}
			catch (IOException ex)
			{
			}
			return b;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bytes;
	}
	
	
	/**
	 * Writes a header row from column, then one row per list element whose cells are looked up by
	 * the keys in excelFile, and closes os after writing; errors are printed rather than thrown.
	 */
	public static void toSellExcel( String[] column,List list, String filename ,String[] excelFile,OutputStream os)
	{
		try
		{
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet();
			String sheetName=" ";
	        workbook.setSheetName(0,  sheetName);
	        HSSFCellStyle style = getCellStyle4Content(workbook);
	        for (int i = 0; i < 1; i++)
	        {
	            HSSFRow row = sheet.createRow( i);

	            for (int j = 0; j < column.length; j++)
	            {
	                HSSFCell cell = row.createCell( j);
	                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	                cell.setCellStyle(style);
	
	                if (i == 0)
	                    cell.setCellValue(column[j]);

	            }
	        }

	        // A null or empty list yields a sheet with only the header row.
	        if(list!=null && list.size()>0){
	        	for (int i = 0; i < list.size(); i++)
		        {
		            HSSFRow row = sheet.createRow( i + 1);
		            // JSONObject.fromObject converts a bean through its properties and a map
		            // through its entries, so either kind of element works.
		            JSONObject subList = JSONObject.fromObject(list.get(i));
                    int count=0;
		            for (String key:excelFile)
		            {
		            	HSSFCell cell = row.createCell( count++);
			            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		            	cell.setCellStyle(style);
		            	// optString with a null default returns null for an absent key; absent
		            	// keys and the literal text "undefined" both become a single space.
		            	String val = subList.optString(key, null);
		                if(val!=null && !"undefined".equals(val)){
		                	try{
		                		cell.setCellValue(val);
		                	} catch(Exception e){
		                		cell.setCellValue(val);
		                	}
		                }else{
		                	cell.setCellValue(" ");
		                }
		            	
		            }
		       
		        }	
	        }
	        workbook.write(os);
	        try
			{
	        	os.close();
	        }
			catch (IOException ex)
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the workbook as a file download: it encodes the name for the requesting browser,
	 * appends ".xls", sets the headers, then writes the body to the response stream, with header
	 * texts from read.getHeads() and JSON keys from read.getNames().
	 */
	public static void toSellExcel(HttpServletRequest request,HttpServletResponse response,String filename,List dataList,ColumnsRead read)
    {
        try
        {
            String agent = request.getHeader("USER-AGENT");
            // Firefox gets the name URL-decoded and then MIME B-encoded as UTF-8. Other agents get
            // it percent-encoded, with spaces as %20 rather than URLEncoder's '+'.
            if (agent != null && agent.indexOf("Firefox") != -1)
            {
                // The incoming name is treated as already URL-encoded, so for Firefox it is
                // decoded before being MIME-encoded.
                filename = URLDecoder.decode(filename, "utf-8");
                filename = MimeUtility.encodeText(filename, "UTF8", "B");
            }else{
                // For example "report 1" becomes "report%201", and non-ASCII characters become
                // UTF-8 percent escapes.
                filename = URLEncoder.encode(filename, "utf-8").replace("+", "%20");
            }

        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        try
        {
            // The extension is appended after encoding, so it is never escaped.
            filename += ".xls";
            response.addHeader("Content-Disposition", "attachment;filename=" + filename);// 设定输出文件头
            response.setCharacterEncoding("utf-8");
            response.setContentType("application/octet-stream");// 定义输出类型
            // The headers must be set before the output stream is written, which the delegated
            // method also closes when it finishes.
            toSellExcel(read.getHeads(), dataList, filename, read.getNames(), response.getOutputStream());

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Lives for the whole class and is shared by every call of getCellStyle4Head.
	 */
	private static HSSFCellStyle headStyle = null;

	/**
	 * 获取表头的样式
	 */
	private static HSSFCellStyle getCellStyle4Head(HSSFWorkbook wb)
	{
		// Only the workbook passed on the first call creates the style; later calls return that
		// same object whatever wb they pass.
		if(headStyle == null)
		{
			headStyle = wb.createCellStyle();
			headStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
			headStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		}
		return headStyle;
	}

	/**
	 * 获取内容的样式
	 */
	private static HSSFCellStyle getCellStyle4Content(HSSFWorkbook wb){
		// Defaults to left-aligned, vertically centred content.
		return getCellStyle4Content(wb, HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER);
	}
	/**
	 * 获取内容的样式
	 * @param alignment 横向占位置
	 * @param verticalAlignment 纵向占位置
	 */
	private static HSSFCellStyle getCellStyle4Content(HSSFWorkbook wb,short alignment ,short verticalAlignment)
	{
		// Every call builds a fresh style inside the given workbook: a style can only be applied
		// to cells of the workbook that created it, so nothing is shared between exports.
		HSSFCellStyle contentStyle = wb.createCellStyle();
		// Wrapping lets text longer than the column width show on several lines inside the cell.
		contentStyle.setWrapText(true);
		contentStyle.setAlignment(alignment);
		contentStyle.setVerticalAlignment(verticalAlignment);
		return contentStyle;
	}
	

}
