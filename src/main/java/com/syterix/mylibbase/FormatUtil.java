/*
 * Turns numbers written with Chinese numerals (both forms of 1 to 9, plus 十, 百, 千, 万 and 亿) into
 * longs, and rewrites such numbers inside text as ASCII digits. string2int normalises the digits,
 * splits on 亿 and passes each part to _wanString2int, which splits on 万 and passes each part to
 * _unitString2int. At each level the running total is multiplied by that level's unit before the
 * next part is added, and a -1 from any level stops the chain.
 */
package com.syterix.mylibbase;

import android.text.TextUtils;

import com.syterix.mylibprintlog.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class FormatUtil {
	private static final Logger Log = Logger.getLogger(FormatUtil.class);
	
	/**
	 * 将带十、百、千单位的数字串（如1千2百3十4）转为整数，无法解析时返回-1
	 * @param unitString
	 * @return
	 */
	private static long _unitString2int(String unitString){
		// The pattern can match an empty string, so the first find() always succeeds and lifts the
		// total from -1 to 0; -1 survives only through the break below.
		long unitInt = -1;
		Pattern pattern = Pattern.compile("(\\d*)([十百千]?)");
		Matcher matcher = pattern.matcher(unitString);
		while (matcher.find()) {
			Log.info("====" + matcher.group()+";count="+matcher.groupCount());
			if(matcher.groupCount() == 2){
				if(unitInt < 0 ){
					unitInt = 0;
				}
				long unitInt_temp = 0;
				if(matcher.group(1).length() > 0){
					unitInt_temp = Long.valueOf(matcher.group(1));
				}
				if(matcher.group(2).length() > 0){
					// A unit with no digits counts as one only for 十, so "十5" gives 15; a bare 百
					// or 千 makes the result -1.
					if(unitInt_temp == 0){
						if(matcher.group(2).equals("十")){
							unitInt_temp = 1;
						}else{
							unitInt = -1;
							break;
						}
					}
					switch (matcher.group(2)) {
					case "十":
						unitInt_temp *= 10;
						break;
					case "百":
						unitInt_temp *= 100;
						break;
					case "千":
						unitInt_temp *= 1000;
						break;

					default:
						break;
					}
				}
				// "1千2百3十4" adds 1000, 200, 30 and 4 for 1234; the final empty match adds 0.
				unitInt += unitInt_temp;
			}
		}
		Log.info("===="+unitString+"="+unitInt);
		return unitInt;
	}
	
	/**
	 * 一千二百三十四万五千六百七十八
	 * @param wanString
	 * @return
	 */
	private static long _wanString2int(String wanString){
		long wanLong = -1;
		if(wanString.length() > 0){
			if(wanString.contains("万")){
				String[] wans = wanString.split("万");
				if(wans.length > 0){
					wanLong = 0;
					for(String s:wans){
						// Multiplying before adding shifts earlier parts up one 万: "1234万5678"
						// gives 1234 × 10000 + 5678 = 12345678.
						wanLong *= 10000;
						if(s.length() > 0){
							long temp = _unitString2int(s);
							if(temp < 0){
								wanLong = temp;
								break;
							}else{
								wanLong += temp;
							}
						}
					}
					if(wanLong >= 0){
						// split drops trailing empty strings, so "5万" yields only ["5"]; this
						// multiply supplies the last 万, giving 50000.
						if(wanString.endsWith("万") && wans[wans.length - 1].length() > 0){
							wanLong *= 10000;
						}
					}
				}
			}else{
				wanLong = _unitString2int(wanString);
			}
		}
		Log.info("===="+wanString+"="+wanLong);
		return wanLong;
	}
	
	/**
	 * Plain digits go through Long.valueOf. Anything else has 零 removed and both forms of
	 * the digits 1 to 9 replaced by ASCII digits, then is split on 亿 and 万. Example: "一千零五"
	 * becomes "1千5" and gives 1005. Null input returns -1.
	 */
	public static long string2int(String intString) {
		long intLong = -1;
		try {
			// Plain digit strings parsed here skip the block below and are returned as parsed.
			intLong = Long.valueOf(intString);
		} catch (Exception e) {
			
		}
		
		if((!TextUtils.isEmpty(intString))
				&& (intString.length() > 0)
				&& (!intString.matches("\\d+"))
				){
			intString = intString.replaceAll("零", "");
			String[] shuzi1String = {"一","二","三","四","五","六","七","八","九"};
			for(int i = 0; i < shuzi1String.length; i++){
				int i_plus_1 = i + 1;
				intString = intString.replaceAll(shuzi1String[i], ""+i_plus_1);
			}
			String[] shuzi2String = {"壹","贰","叁","肆","伍","陆","柒","捌","玖"};
			for(int i = 0; i < shuzi2String.length; i++){
				int i_plus_1 = i + 1;
				intString = intString.replaceAll(shuzi2String[i], ""+i_plus_1);
			}
			do{
				if(intString.length() > 0){
					if(intString.contains("亿")){
						String[] yis = intString.split("亿");
						if(yis.length > 0){
							intLong = 0;
							for(String s:yis){
								// Same scheme one level up: "3亿2万" gives 3 × 100000000 + 20000 =
								// 300020000.
								intLong *= 100000000;
								if(s.length() > 0){
									long temp = _wanString2int(s);
									if(temp < 0){
										intLong = temp;
										break;
									}else{
										intLong += temp;
									}
								}
							}
							if(intLong >= 0){
								if(intString.endsWith("亿") && yis[yis.length - 1].length() > 0){
									intLong *= 100000000;
								}
							}
						}
					}else{
						intLong = _wanString2int(intString);
					}
				}
			}while(false);
		}
		return intLong;
	}
	
	/**
	 * 字符串中整数字符串（或中文数字）格式化成纯整数字符
	 * @param s
	 * @return
	 */
	public static String formatIntString(String s){
		if(!TextUtils.isEmpty(s)){
			// One run may mix digits and numeral characters, so "1千2" is a single match that
			// string2int turns into 1002.
			Pattern pattern = Pattern.compile("(\\d+|(零|一|二|三|四|五|六|七|八|九|十|百|千|万|亿)+)+");
			Matcher matcher = pattern.matcher(s);
			String formatOver = "";
			int offset = 0;
			while (matcher.find()) {
				String substring = "";
				if(matcher.group().length() > 0){
					substring = matcher.group();
					if(!substring.matches("\\d+")){
						substring = ""+string2int(substring);
					}
					// Copies the text from the previous match end through this match, with the run
					// replaced. "第三章12节" yields "第3" then "章12", and the loop adds the tail "节". A
					// run string2int can't parse, such as a lone 百, becomes -1.
					substring = s.substring(offset, matcher.end()).replaceFirst("(\\d+|(零|一|二|三|四|五|六|七|八|九|十|百|千|万|亿)+)+", substring);
				}
				formatOver += substring;
				if(!TextUtils.isEmpty(substring)){//需要输出的不为空才输出
					offset = matcher.end();//记录本次结束位置
				}
			}
			formatOver += s.substring(offset);
			s = formatOver;
		}
		return s;
	}
	
	/**
	 * String[]类型转为JSONArray
	 * @param strings
	 * @return
	 */
	public static JSONArray stringArrayToJSONArray(String[] strings) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < strings.length; i++) {
			array.put(strings[i]);
		}
		return array;
	}
}
