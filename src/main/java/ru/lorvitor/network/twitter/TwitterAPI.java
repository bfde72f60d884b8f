/*
 * Composes a tweet by opening Twitter's web intent URL with the text. The constructor reports
 * readiness at once through the listener, and doTweet launches the view from GameActivity's
 * instance, which must already exist.
 */
package ru.lorvitor.network.twitter;

import android.content.Intent;
import android.net.Uri;

import ru.lorvitor.fairytale.GameActivity;

/**
 * Posts to Twitter through its web intent page, opened with a standard ACTION_VIEW intent: no
 * Twitter client library and no sign-in are needed, the browser or the Twitter app does the rest.
 */
public class TwitterAPI {

	public static interface TwitterListener {
		void onComplete(Object pResult);

		void onError(Object pResult);
	}

	/**
	 * Nothing to set up, so the listener gets the ready instance at once.
	 */
	public TwitterAPI(TwitterListener pListener) {
		pListener.onComplete(this);
	}

	public void doTweet(String pText) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Uri.encode percent-encodes the text, so spaces, "&" and "#" stay inside the text
		// parameter; for example "a & b" becomes "a%20%26%20b".
		i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(pText)));
		GameActivity.getInstance().startActivity(i);
	}
}
