/*
 * Sends the game's requests to the AMS server and turns each reply into a typed callback. Each
 * public doRequest method passes a metric code and its own key/value pairs to doRequest. doRequest
 * URL-encodes the values, has the builder sign them with the current Unix time, and hands the URL
 * to the one shared sender. The sender's callback parses the reply into a String, an int[], a
 * String[] or an Integer error code, and deliver posts that to the caller's listener on the main
 * thread. The single instance must first be made through getInstance(Context); getInstance() only
 * returns it.
 */
package ru.lorvitor.ams;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Client of the game's AMS server. Each request is an HTTP GET built by AMSRequestBuilder and sent
 * by AMSRequestSender; the reply is handed to the listener on the UI thread.
 *
 * Request: CORE_URL?key=value&...&sig=<md5>, keys in String.compareTo order:
 *   action=action.handler, m=<metric>, t=<unix seconds>, udid=<device id>, and the request's own
 *   parameters (table below). AMSCore percent-encodes the values of those own parameters (UTF-8,
 *   URLEncoder: a space is "+"). sig is the lowercase hex MD5 of key=value of every parameter in
 *   key order, with no separators, values exactly as written in the URL (still encoded), followed
 *   by CORE_SECRET.
 *
 * Reply: HTTP 200 with one line of text, tokens separated by a tab ("\t"):
 *   ok                    success with no fields
 *   ok\t<f1>\t<f2>...     success with fields
 *   error\t<code>         failure with a decimal code
 * The listener gets onComplete(value) for "ok", onError(Integer code) for "error". Any other reply
 * and any reply whose fields do not fit gives onError(-1). An HTTP status other than 200, a server
 * that cannot be reached and a null CORE_URL give onError(Integer) too: the status the sender saw
 * (-1 when it saw none, as for every 4xx/5xx, which the sender cannot read).
 *
 *   m   method                                 own parameters           ok fields           onComplete value
 *   rg  doRequestRegistration                  -                        code                String code
 *   fc  doRequestFriendCodeActivation          code, flag (true|false)  -                   String[] fields
 *   aw  doRequestAward                         -                        coins, rubies       int[]{coins, rubies}
 *   pc  doRequestPromoCodeActivation           code                     -                   String[] fields
 *   nm  doRequestName                          -                        name, avatar        String[]{name, avatar}
 *   rn  doRequestRename                        name, avatar             -                   String[] fields
 *   fl  doRequestFriendList                    -                        name, avatar, id,   String[] of triples
 *                                                                       ... one triple a friend
 *   af  doRequestAddFriend                     id                       -                   String[] fields
 *   sc  doRequestSearchFriendByCode            code                     triples as fl       String[] (empty: none)
 *   sn  doRequestSearchFriendByName            name                     triples as fl       String[]
 * avatar is a decimal number. Error codes the game tells apart: 101 the player's own code,
 * 102 promo_used3_code, 103 promo_great3_code, 104 code already used, 500 already a friend (af),
 * 404 on aw makes the game ask for the award again at once.
 */
public class AMSCore {

	/**
	 * Read once, when the class loads; it stays null when the property is not set, and it can be
	 * reassigned before a request because it is neither final nor private.
	 */
	public static String CORE_URL = System.getProperty("ams.url");
	public static final String CORE_SECRET = "ams-secret";

	/**
	 * Metric codes defined here; registration, friend code, award and promo code use the codes
	 * AMSRequestBuilder defines, as does the code parameter key.
	 */
	public static final String REQUEST_NAME = "nm";
	public static final String REQUEST_RENAME = "rn";
	public static final String REQUEST_FRIEND_LIST = "fl";
	public static final String REQUEST_ADD_FRIEND = "af";
	public static final String REQUEST_SEARCH_BY_CODE = "sc";
	public static final String REQUEST_SEARCH_BY_NAME = "sn";

	public static final String PARAMETER_FLAG = "flag";
	public static final String PARAMETER_NAME = "name";
	public static final String PARAMETER_AVATAR = "avatar";
	public static final String PARAMETER_ID = "id";

	private static final String TAG = "AMS";

	/**
	 * Made lazily and without locking, so the first call must happen on one thread before any
	 * concurrent use.
	 */
	private static AMSCore mInstance;

	private AMSRequestBuilder mBuilder;
	/**
	 * One sender for every request of the instance.
	 */
	private AMSRequestSender mSender = new AMSRequestSender();

	private AMSCore(Context pContext) {
		mBuilder = new AMSRequestBuilder(pContext);
	}

	public static AMSCore getInstance(Context pContext) {
		// Only the first call builds the instance, and it keeps the application context, not the
		// caller's, so the singleton never holds an activity; contexts passed later are ignored.
		if (mInstance == null) mInstance = new AMSCore(pContext.getApplicationContext());
		return mInstance;
	}

	public static AMSCore getInstance() {
		// Null until getInstance(Context) has run once.
		return mInstance;
	}

	public AMSRequestStorage getRequestStorage() {
		return AMSRequestStorage.getInstance();
	}

	public void doRequestRegistration(AMSSimpleListener pListener) {
		doRequest(AMSRequestBuilder.REQUEST_REGISTRATION, pListener);
	}

	public void doRequestFriendCodeActivation(String pCode, boolean pFlag, AMSSimpleListener pListener) {
		// The boolean reaches the URL as "true" or "false", through String.valueOf in doRequest.
		doRequest(AMSRequestBuilder.REQUEST_FRIENDCODE, pListener, AMSRequestBuilder.PARAMETER_CODE, pCode, PARAMETER_FLAG, pFlag);
	}

	public void doRequestAward(AMSSimpleListener pListener) {
		doRequest(AMSRequestBuilder.REQUEST_AWARD, pListener);
	}

	public void doRequestPromoCodeActivation(String pCode, AMSSimpleListener pListener) {
		doRequest(AMSRequestBuilder.REQUEST_PROMOCODE, pListener, AMSRequestBuilder.PARAMETER_CODE, pCode);
	}

	public void doRequestName(AMSSimpleListener pListener) {
		doRequest(REQUEST_NAME, pListener);
	}

	public void doRequestRename(String pName, int pAvatar, AMSSimpleListener pListener) {
		// The avatar int is sent as its decimal string, for example 7 becomes "7".
		doRequest(REQUEST_RENAME, pListener, PARAMETER_NAME, pName, PARAMETER_AVATAR, pAvatar);
	}

	public void doRequestFriendList(AMSSimpleListener pListener) {
		doRequest(REQUEST_FRIEND_LIST, pListener);
	}

	public void doRequestAddFriend(String pId, AMSSimpleListener pListener) {
		doRequest(REQUEST_ADD_FRIEND, pListener, PARAMETER_ID, pId);
	}

	public void doRequestSearchFriendByCode(String pCode, AMSSimpleListener pListener) {
		doRequest(REQUEST_SEARCH_BY_CODE, pListener, AMSRequestBuilder.PARAMETER_CODE, pCode);
	}

	public void doRequestSearchFriendByName(String pName, AMSSimpleListener pListener) {
		doRequest(REQUEST_SEARCH_BY_NAME, pListener, PARAMETER_NAME, pName);
	}

	/**
	 * pParameters alternates key, value, key, value; keys sit at even indices and are sent as
	 * written, values at odd indices.
	 */
	private void doRequest(final String pMetric, final AMSSimpleListener pListener, Object... pParameters) {
		String url = null;
		try {
			// Only the values are encoded, and they are encoded before signing, so the signature
			// covers the encoded form the URL carries; for example "Ann Lee" becomes "Ann+Lee" and
			// "a&b" becomes "a%26b". The varargs array is overwritten in place.
			for (int i = 1; i < pParameters.length; i += 2) pParameters[i] = URLEncoder.encode(String.valueOf(pParameters[i]), "UTF-8");
			// t is the current time in Unix seconds, taken here for each request.
			url = mBuilder.doSignedRequest(pMetric, AMSTools.getCurrentUnixTime(), pParameters);
		} catch (Exception e) {
			// Any failure while encoding or building leaves url null; it is only logged, and the
			// request still goes to the sender, so the listener still gets an answer.
			Log.e(TAG, "", e);
		}
		// A null URL fails in the sender like an unreachable server.
		mSender.doSendRequest(url, new AMSSimpleListener() {

			@Override
			public void onError(Object value) {
				// The sender reports "<url> RESPONSE:<code>"
				String error = (String) value;
				// For "<url> RESPONSE:503", lastIndexOf finds the marker and +9 skips its nine
				// characters, leaving "503", which becomes 503; "RESPONSE:-1" gives -1.
				deliver(pListener, false, Integer.valueOf(error.substring(error.lastIndexOf("RESPONSE:") + 9)));
			}

			@Override
			public void onComplete(Object value) {
				// The limit of -1 keeps trailing empty tokens, so "ok\t15\t2" gives
				// ["ok","15","2"] and "ok\t" gives ["ok",""], one field for each tab.
				String[] tokens = ((String) value).split("\t", -1);
				// Stays -1 when the first token is neither "ok" nor "error", or when parsing below
				// throws, so those replies reach onError(-1).
				Object result = -1;
				boolean ok = false;
				try {
					if (tokens[0].equals("ok")) {
						// Drops the status token; a bare "ok" gives an empty array.
						String[] fields = Arrays.copyOfRange(tokens, 1, tokens.length);
						// Registration with no field throws ArrayIndexOutOfBoundsException, and an
						// award field that is not a number throws NumberFormatException; both are
						// caught below and leave result at -1. For "ok\t15\t2", the award branch
						// gives int[]{15, 2}.
						if (pMetric.equals(AMSRequestBuilder.REQUEST_REGISTRATION)) result = fields[0];
						else if (pMetric.equals(AMSRequestBuilder.REQUEST_AWARD)) result = new int[] { Integer.parseInt(fields[0]), Integer.parseInt(fields[1]) };
						else result = fields;
						// Set only after result is built, so a throw above leaves the reply on the
						// error path.
						ok = true;
					} else if (tokens[0].equals("error")) result = Integer.valueOf(tokens[1]);
				} catch (RuntimeException e) {
					// The whole raw reply is logged, so the failing input can be seen.
					Log.e(TAG, "Unreadable reply " + value, e);
				}
				// Runs on whatever thread the sender calls back on; deliver moves the answer to
				// the main thread.
				deliver(pListener, ok, result);
			}
		});
	}

	// The callers change views, so the answer goes to the UI thread.
	private static void deliver(final AMSSimpleListener pListener, final boolean pOk, final Object pValue) {
		// A new Handler on the main looper for each answer; the listener runs later even when this
		// is already the main thread, because the call is posted and not made directly.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// pOk alone picks the callback, so an "ok" reply always reaches onComplete and
				// everything else reaches onError.
				if (pOk) pListener.onComplete(pValue);
				else pListener.onError(pValue);
			}
		});
	}
}
