/*
 * Two callbacks for an asynchronous result, one for failure and one for success, each with a
 * payload.
 */
package ru.lorvitor.ams;

public interface AMSSimpleListener {

	void onError(Object value);

	void onComplete(Object value);
	
}
