// Stand-in for the Facebook Android SDK's Facebook class (no network): sign-in, dialogs and Graph
// requests are answered here from what was asked, and every post is kept in POSTS for tests.
package ru.lorvitor.network.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Facebook {

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(FacebookErrorDialog e);

		void onCancel();
	}

	/**
	 * A post made: the Graph path (or the dialog's action) and the parameters sent.
	 */
	public static class Post {
		public final String path;
		public final Bundle params;

		public Post(String pPath, Bundle pParams) {
			path = pPath;
			params = pParams;
		}
	}

	/**
	 * Every POST request and publish dialog made, oldest first.
	 */
	public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());

	// Seconds a token given by authorize stays valid
	private static final long EXPIRES_IN = 3600;

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String pAppId) {
		mAppId = pAppId;
	}

	public void setAccessToken(String pToken) {
		mAccessToken = pToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessExpires(long pTime) {
		mAccessExpires = pTime;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	/**
	 * Signs in at once with the permissions asked; the listener hears it on the UI thread, as
	 * after the SDK's login dialog.
	 */
	public void authorize(Activity pActivity, final String[] pPermissions, final DialogListener pListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mAccessToken = mAppId + "|" + TextUtils.join(",", pPermissions);
				mAccessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000;
				Bundle values = new Bundle();
				values.putString("access_token", mAccessToken);
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				pListener.onComplete(values);
			}
		});
	}

	public String request(String pGraphPath, Bundle pParameters) {
		return request(pGraphPath, pParameters, "GET");
	}

	/**
	 * A POST is recorded and answered {"id":"<number of posts>"}. A GET of an object ("/me")
	 * answers its id and each of the asked "fields" with the field's name as value; a GET of a
	 * connection ("/me/friends", "/me/albums", "/me/likes/<id>") answers an empty {"data":[]}.
	 */
	public String request(String pGraphPath, Bundle pParameters, String pHttpMethod) {
		if (pHttpMethod.equals("POST")) {
			// The parameters are copied and nothing is added to them; the SDK puts format=json and
			// the access token into the caller's Bundle before sending.
			POSTS.add(new Post(pGraphPath, new Bundle(pParameters)));
			return "{\"id\":\"" + POSTS.size() + "\"}";
		}
		String path = pGraphPath.startsWith("/") ? pGraphPath.substring(1) : pGraphPath;
		if (path.contains("/")) return "{\"data\":[]}";
		StringBuilder json = new StringBuilder("{\"id\":").append(JSONObject.quote(path));
		String fields = pParameters.getString("fields");
		if (fields != null) {
			for (String field : fields.split(",")) {
				field = field.trim();
				if (!field.equals("") && !field.equals("id")) json.append(",").append(JSONObject.quote(field)).append(":").append(JSONObject.quote(field));
			}
		}
		return json.append("}").toString();
	}

	/**
	 * The publish dialog ("stream.publish") is recorded like a POST and answered with a post_id on
	 * the UI thread, as if the user had sent it.
	 */
	public void dialog(Context pContext, String pAction, Bundle pParameters, final DialogListener pListener) {
		// The recorded parameters lack the display, redirect_uri and app_id entries that the SDK
		// adds to the caller's Bundle before opening the dialog.
		POSTS.add(new Post(pAction, new Bundle(pParameters)));
		final Bundle values = new Bundle();
		values.putString("post_id", String.valueOf(POSTS.size()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				pListener.onComplete(values);
			}
		});
	}
}
