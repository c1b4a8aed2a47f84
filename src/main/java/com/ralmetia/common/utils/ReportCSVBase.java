/*
 * Streams a CSV download into an HttpServletResponse. Columns are described by headerTitle, a list
 * of label,#,key segments joined by ;#;, which getHeaderTitle and getDataIndexs split into labels
 * and keys. Each exportToCSV method sets the download headers and writes the title, creator/time
 * and header rows in GBK. It then writes one row per record, reading cells by data index for JSON
 * records or by position for arrays. headerTitle must be set before any of these calls, or
 * splitting it fails.
 */
package com.ralmetia.common.utils;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ReportCSVBase {

	public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String fileTitle;
	private String headerTitle;
	private HttpServletResponse response;
	
	public String getFileTitle() {
		return fileTitle;
	}
	
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}
	
	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}
	
	public ReportCSVBase(String fileTitle,String headerTitle,HttpServletResponse response){
		this.fileTitle = fileTitle;
		this.headerTitle = headerTitle;
		this.response = response;
	}
	
	public ReportCSVBase(HttpServletResponse response){
		this.response = response;
	}
	
	public ReportCSVBase(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Both values come straight from request parameters and are null when a parameter is
		// absent.
		this.fileTitle = request.getParameter("FileTitle");
		this.headerTitle = request.getParameter("HeaderTitle");
		this.response = response;
	}
	/**
	 * 获取需要导出的列名
	 */
	public String[] getHeaderTitle(){
		// Example: "Name,#,name;#;Age,#,age" gives the headers Name and Age here, and the data
		// indexes name and age below.
		String[] column=headerTitle.split(";#;");
		int n=column.length;
		String[] header=new String[n];
		String colu="";
		for(int i=0;i<n;i++){
			colu=column[i];
			String[] co=colu.split(",#,");
			header[i]=co[0];
		}
		return header;
	}
	/**
	 * 获取需要导出的数据索引
	 * 
	 */
	public String[] getDataIndexs(){
		String[] column=headerTitle.split(";#;");
		int n=column.length;
		String[] dataIndex=new String[n];
		String colu="";
		for(int i=0;i<n;i++){
			colu=column[i];
			String[] co=colu.split(",#,");
			// Every segment must contain ",#,"; a segment without it has no second part, and this
			// index throws.
			dataIndex[i]=co[1];
		}
		return dataIndex;
	}
	/**
	 * 处理JSON数据，按数据索引转为字符串数组
	 * @param list
	 * @return
	 */
	public List<Object[]> disposeData(List<JSONObject> list){
		List<Object[]> arrayList = new ArrayList<Object[]>();
		if(list==null || list.isEmpty()){
			return arrayList;
		}
		int n=0;
		String[] dataIndex=getDataIndexs();
		JSONObject obj=null;
		for (int i = 0; i < list.size(); i++) {
			obj = list.get(i);
			n=dataIndex.length;
			String[] str=new String[n];
			for (int x = 0; x < n; x++) {
				// Cells follow the dataIndex order, so column j of every row matches header j.
				str[x]=obj.getString(dataIndex[x]);
			}
			arrayList.add(str);
		}
		return arrayList;
	}
	
	/**
	 * 导出JSON数据到CSV
	 * @param title
	 * @param creator
	 * @param list JSONObject数据
	 * @throws Exception
	 */
	public void exportToCSV(String title,String creator,List<JSONObject> list) throws Exception{
		if(title == null){
			// A null title falls back to the file title set at construction; it is used for both
			// the file name and the first row.
			title = fileTitle;
		}
		// 定列名
		String[] parentTitle = getHeaderTitle();		
		String[] dataIndexs=getDataIndexs();
		int dataIndexCount = dataIndexs.length;
		String fileName= title+".csv";
		
		response.setContentType("application/octet-stream;charset=UTF-8");  
		// The file name is URL-encoded as UTF-8 so non-ASCII titles fit in the header; a space
		// becomes %20, not the '+' of form encoding.
		response.setHeader("Content-Disposition", "attachment; filename=\"".concat(URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")+"\""));
		// The three leading rows are written before the empty check, so an empty list still
		// produces a three-line file.
		CSVWriter writer = new CSVWriter(new OutputStreamWriter(response.getOutputStream(), "GBK"));
		writer.writeNext(new String[]{title});
		writer.writeNext(new String[]{"创建人:"+creator,"创建时间:"+DateUtil.getCurrentDatetime()});
		writer.writeNext(parentTitle);
		if(list==null|| list.isEmpty()){
			writer.flush();
			return ;
		}
		int count = list.size();
		for (int i=0;i < count;i++) {
			JSONObject rowObjArr = list.get(i);
			String[] rowStrArr = new String[dataIndexCount];
			for (int j = 0; j < dataIndexCount; j++) {
				// A key absent from the record gives an empty cell instead of failing.
				if(rowObjArr.get(dataIndexs[j]) == null){
					rowStrArr[j] = "";
				}else{
					//防止数字超过15位强制转换为科学计数法
					rowStrArr[j] = "\t"+rowObjArr.getString(dataIndexs[j]);
				}
			}
			writer.writeNext(rowStrArr);
			// Flushes after rows 0, 500, 1000 and so on, so large exports reach the client in
			// batches; the final flush covers the remainder.
			if(i%500==0){
				writer.flush();
			}
		}
		writer.flush();
	}
	
	/**
	 * 导出数组数据到CSV
	 * @param list
	 * @param title
	 * @param creator
	 * @throws Exception
	 */
	public void exportToCSV(List<Object[]> list,String title,String creator) throws Exception {
		if(title == null){
			title = fileTitle;
		}
		// 定列名
		String[] parentTitle = getHeaderTitle();		
		String[] dataIndexs=this.getDataIndexs();
		int dataIndexCount = dataIndexs.length;
		String fileName= title+".csv";
		response.setContentType("application/octet-stream;charset=UTF-8");  
		response.setHeader("Content-Disposition", "attachment; filename=\"".concat(URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")+"\""));
		CSVWriter writer = new CSVWriter(new OutputStreamWriter(response.getOutputStream(), "GBK"));
		
		writer.writeNext(new String[]{title});
		writer.writeNext(new String[]{"创建人:"+creator,"创建时间:"+DateUtil.getCurrentDatetime()});
		writer.writeNext(parentTitle);
		if(list==null|| list.isEmpty()){
			writer.flush();
			return ;
		}
		int count = list.size();
		for (int i=0;i < count;i++) {
			// Values are read by position, so each array needs at least as many entries as there
			// are data indexes; the index keys themselves only set the column count.
			Object[] rowObjArr = list.get(i);
			String[] rowStrArr = new String[dataIndexCount];
			for (int j = 0; j < dataIndexCount; j++) {
				if(rowObjArr[j] == null){
					rowStrArr[j] = "";
				}else{
					rowStrArr[j] = "\t"+rowObjArr[j].toString();
				}
			}
			writer.writeNext(rowStrArr);
			if(i%500==0){
				writer.flush();
			}
		}
		writer.flush();
	}
	
	/*
	 * 按ISO8859-1取字节后以UTF-8重新解码
	 */
	protected String getUTF8String(String string){
		if(string==null) return null;
		try {
			// ISO8859-1 maps each char up to 255 to one byte, so text whose UTF-8 bytes were
			// decoded as Latin-1 is restored; a char above 255 becomes a '?' byte first.
			return new String(string.getBytes("ISO8859-1"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}
	
	/*
	 * 按ISO8859-1取字节后以GBK重新解码
	 */
	protected String getGBKString(String string){
		if(string==null) return null;
		try {
			// Same byte recovery as above, with the bytes decoded as GBK.
			return new String(string.getBytes("ISO8859-1"),"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}
	
	public String fieldRender(String value){
		if(value==null){
			// A null value renders as a non-breaking-space entity, so an HTML cell is not left
			// empty.
			return "&nbsp;";
		}
		return value;
	}
}
