/*
 * Builds a signed GET URL for the server. Fixed fields (action, metric, timestamp, device id) and
 * the caller's pairs go into a key-sorted map. That map is hashed as key=value text with
 * AMSCore.CORE_SECRET appended, then written out as a query after AMSCore.CORE_URL, with the MD5
 * added last under sig.
 */
package ru.lorvitor.ams;

import android.content.Context;
import android.util.Log;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class AMSRequestBuilder {

	public static final String PARAMETER_ACTION = "action";
	public static final String PARAMETER_METRIC = "m";
	public static final String PARAMETER_TIMESTAMP = "t";	
	public static final String PARAMETER_UDID = "udid";	
	public static final String PARAMETER_SIGNATURE = "sig";
	
	public static final String PARAMETER_CODE = "code";
	
	
	public static final String ACTION_HANDLER = "action.handler";
	
	public static final String REQUEST_FRIENDCODE = "fc";
	public static final String REQUEST_PROMOCODE = "pc";
	public static final String REQUEST_AWARD = "aw";
	public static final String REQUEST_REGISTRATION = "rg";


	private Context mContext;
	
	public AMSRequestBuilder(Context pContext) {
		mContext = pContext;
	}
	
	/**
	 * Построение подписанного запроса
	 * @param pMetric метрика
	 * @param pTimestamp дата - время запроса
	 * @param pParameters парметры
	 * @return готовый URL
	 * @throws Exception
	 */

	public String doSignedRequest(String pMetric, long pTimestamp, Object ... pParameters) throws Exception {
		// Varargs alternate key, value; an odd count logs and returns null instead of a URL, so
		// callers must check for null.
		if(pParameters.length%2>0){
			Log.e("AMS", "Parameters must be specified in pairs");
			return null;
		}		
	
		// Sorting fixes one order for both the hashed text and the query, e.g. action, code, m, t,
		// udid.
		Map<String, String> map = new TreeMap<String, String>(	    		
				  new Comparator<String>(){

					@Override
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}	    			
	    		}
		
		);
		
		map.put(PARAMETER_ACTION, ACTION_HANDLER);
		map.put(PARAMETER_METRIC, pMetric);
		map.put(PARAMETER_TIMESTAMP, String.valueOf(pTimestamp));
		map.put(PARAMETER_UDID, AMSTools.getUDID(mContext));
		
		// Caller pairs come after the fixed fields, so a key such as "t" replaces the timestamp;
		// String.valueOf turns a null into "null".
		for(int i = 0;i<pParameters.length;i+=2){
			map.put(String.valueOf(pParameters[i]), String.valueOf(pParameters[i+1]));
		}
		
			StringBuilder builder = new StringBuilder();
			// Pairs are joined with no separator, e.g. "action=action.handlerm=...", then the
			// secret.
			for(String key:map.keySet()){				
				builder.append(key);
				builder.append("=");
				builder.append(map.get(key));				
			}
			builder.append(AMSCore.CORE_SECRET);			
			
			String md5 = AMSTools.getMD5(builder.toString());
			
			
			builder = new StringBuilder();
			builder.append(AMSCore.CORE_URL);
				
			builder.append("?");
				
			for(String key:map.keySet()){				
				builder.append(key);
				builder.append("=");
				builder.append(map.get(key));
				builder.append("&");				
			}
				
				// sig follows the last pair's trailing ampersand and is not part of the hashed
				// text.
				builder.append(PARAMETER_SIGNATURE);
				builder.append("=");
				builder.append(md5);
				
				Log.i("request",  builder.toString());
				
				
				return builder.toString();
 
	}

}
