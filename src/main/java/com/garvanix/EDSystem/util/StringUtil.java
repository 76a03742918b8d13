/*
 * Static helpers for string handling shared across the program: stripping leading prefixes,
 * emptiness checks, number tests, ID generation and date formatting. The two removeStringHead
 * overloads validate input and then delegate to removeString. The isNull check underlies
 * isNotNull, isNumber and objToString. The class holds no state besides its logger.
 */
package com.garvanix.EDSystem.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.log4j.Logger;

public class StringUtil {

	private static Logger logger = Logger.getLogger(StringUtil.class.getName());
	
	public static void main(String[] args) {
		System.out.println("FFFF");
	}
	
	/* 
	 * 功         能：删除字符头部相关字符串
 	 */
	public static String removeStringHead(String longString,String[] array)
	{
		if(array == null || longString == null|| longString.length() < 1)
		{
			logger.error("被移除的字符串 或者 需要移除的字符串为空！");
			return null;
		}
		for(int i = 0 ; i < array.length ; i++)
		{
			// Prefixes are tried once each, in array order, so a prefix only matches if it sits at
			// the head after the earlier ones are removed.
			longString = removeString(longString,array[i]);
		}
		return longString.trim();
	}
	
	
	/* 
	 * 功         能：删除字符头部1个字符串
 	 */
	public static String removeStringHead(String longString,String subString)
	{
		if(subString == null || longString == null)
		{
			logger.error("被移除的字符串 或者 需要移除的字符串为空！");
			return null;
		}
		return removeString(longString,subString);
	}
	
	/* 
	 * 功         能：执行字符串的更新
 	 */
	private static String removeString(String longString,String subString)
	{
		 // The match is tested on the trimmed text but cut from the untrimmed text, so "  ab cd"
		 // with "ab" gives index 0, cuts after position 2+2 and returns " cd".
		 int index =  longString.trim().indexOf(subString);
		 // 跳过开头的空白后再去掉子串
		 if(index == 0)return longString.substring(longString.indexOf(subString) + subString.length());
		 return longString;
	}
	
	
	/* 
	 * 功         能：根据UUID方法获取ID
 	 */
	public static String getID()
	{
		UUID uuid =  UUID.randomUUID();
		return uuid.toString().replaceAll("-", "");
	}
	
	
	
	/* 
	 * 功         能：判断字符串是否为空值
 	 */

	public static boolean isNull(Object obj) 
	{
		// The literal text "null" and whitespace-only strings count as empty, the same as a real
		// null.
		if(obj == null || obj.equals("null") || obj.toString().trim().length() <= 0){
			return true; 
		}else{
			return false;
		}
	}
	
	
	
	/* 
	 * 功         能：判断字符串是否不为空值
 	 */

	public static boolean isNotNull(Object obj) 
	{
		return !isNull(obj);
	}
	
	

	/* 
	 * 功         能：判断是否数字
 	 */

	public static boolean isNumber(Object obj) 
	{
		if(isNotNull(obj)){
			try{
				// The integer parse only accepts whole numbers in int range, so "3.5" or
				// "99999999999" return false.
				Integer.parseInt(obj.toString());
				return true;
			}catch(Exception e){
				return false;
			}
		}else{
			return false;
		}
	}

	
	/* 
	 * 功         能：将对象转换成字符串
 	 */
	public static String objToString(Object obj) {
		if(!isNull(obj)){
			return obj.toString();
	    }else{
	    	return "";
	    }
	}

	/* 
	 * 功         能：根据style获取时间
 	 */
	public static String getTime(String style)
	{
		return new SimpleDateFormat(style).format(new Date());
	}

	/* 
	 * 功         能：将文本时间转换为简单的时间格式
 	 */
	@SuppressWarnings("deprecation")
	public static String StringDateSimple(String time, String style)
	{
		String[] timea = time.trim().split(" ");
		try{
			Date date = new Date();
			// Parts missing from the input keep the current moment's values, so "2020-05" keeps
			// today's day and clock time.
			if(timea.length >= 1)
			{
				//日期部分，格式为yyyy-mm-dd
				String[] times = timea[0].split("-");
				if(times.length>0){
					date.setYear(Integer.parseInt(times[0])-1900);
				}
				if(times.length>1){
					date.setMonth(Integer.parseInt(times[1])-1);
				}
				if(times.length>2){
					date.setDate(Integer.parseInt(times[2]));
				}
			}
			// The clock part is read only when the trimmed text splits into exactly two tokens.
			if(timea.length == 2)
			{
				String[] timed = timea[1].split(":");
				if(timed.length>0){
					date.setHours(Integer.parseInt(timed[0]));
				}
				if(timed.length>1){
					date.setMinutes(Integer.parseInt(timed[1]));
				}
				if(timed.length>2){
					date.setSeconds(Integer.parseInt(timed[2]));
				}
			}
			return new SimpleDateFormat(style).format(date);
		}catch(Exception e)
		{
			// Any parse failure makes the whole conversion return null.
			return null;
		}
	}
	
	public static int changePage(Object page){
		// Null, "null" and "" become page 0. Other text is trimmed and parsed as an int.
		return page==null||"null".equals(page)||"".equals(page)?0:Integer.parseInt(page.toString().trim());
	}


}
