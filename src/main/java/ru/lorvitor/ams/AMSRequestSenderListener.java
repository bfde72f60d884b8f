/*
 * Adds to AMSSimpleListener a callback that receives the HTTP connection.
 */
package ru.lorvitor.ams;

import java.net.HttpURLConnection;

public interface AMSRequestSenderListener extends AMSSimpleListener {

	void onSend(HttpURLConnection httpURLConnection);
	
}
