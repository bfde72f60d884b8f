/*
 * Wraps one Facebook session for the game and turns its string replies into results: feed posts,
 * the profile and friend lists, albums, photo uploads and a like check. A FacebookAPI is built
 * either from a stored access token and expiry or by starting authorization. Every later call goes
 * through the shared mFacebook. Replies are parsed with org.json, and a reply object that carries
 * an "id" key counts as success. Results reach callers as return values, through the Listener
 * boolean callback, or through a PublishListener boolean.
 */
package ru.lorvitor.network.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;

public class FacebookAPI {
	
	/**
	 * Session used by every request; setFacebook can replace it, and isInitialized reads its
	 * token.
	 */
	private Facebook mFacebook;
	private Activity mActivity;
	
	// ===========================================================
	// Constructor
	// ===========================================================
	
	public FacebookAPI(final Activity pActivity, final String pApplicationId, final String pAccessToken, final Long pAccessExpires) {
		mActivity = pActivity;
		mFacebook = new Facebook(pApplicationId);
		// Restores the given token and its expiry on the new session, so isInitialized then
		// depends only on whether that token is non-null and non-empty.
		mFacebook.setAccessToken(pAccessToken);
		mFacebook.setAccessExpires(pAccessExpires);
		
	}
	
	public FacebookAPI(final Activity pActivity, final String pApplicationId, final Facebook.DialogListener pListener) {
		mActivity = pActivity;
		mFacebook = new Facebook(pApplicationId);
		// Starts authorization with the publish_stream and user_photos permissions and passes the
		// outcome to pListener; a Listener maps a result bundle holding access_token to true.
		mFacebook.authorize(pActivity, new String[] { "publish_stream", "user_photos" }, pListener);
	}
		
	public boolean isInitialized() {
		// True only when a session exists and its token is neither null nor empty; doStreamPublish
		// uses this to choose between a direct request and the dialog.
		return mFacebook != null && mFacebook.getAccessToken() != null && !mFacebook.getAccessToken().equals("");
	}
	
	public void setFacebook(final Facebook pFacebook) {
		mFacebook = pFacebook;
	}
	
	public Facebook getFacebook() {
		return mFacebook;
	}
	
	public boolean isSuccessfully(final JSONObject pResponse) {
		// A reply object with an id key, as returned for a created post, counts as success; any
		// other object counts as failure.
		return pResponse.has("id");
	}
	
	public void doStreamPublish(final FacebookStreamPublish pStreamPublish, final Facebook.DialogListener pListener) throws IOException, JSONException {
		if(this.isInitialized()) {
			try {
				// Posts to "<uid>/feed" when the publish parameters carry a uid, else to
				// "me/feed"; for example, uid "42" gives "42/feed".
				JSONObject response = new JSONObject(mFacebook.request((pStreamPublish.getUid() == null)? "me/feed" : pStreamPublish.getUid() + "/feed",  pStreamPublish.getParameters(), "POST"));
				GameLogger.e(response.toString());
				
				// Successfully
				if(this.isSuccessfully(response)) {
					// Only Listener instances get the boolean result here; a plain DialogListener
					// hears nothing on this direct request path.
					if(pListener != null && pListener instanceof Listener) {
						((Listener) pListener).onComplete(true);
					}  
				} else {
					if(pListener != null && pListener instanceof Listener) {
						((Listener) pListener).onComplete(false);
					}
					// On failure, the private file named facebook_token is removed from app
					// storage through the activity that GameFacebook returns.
					GameFacebook.getActivity().deleteFile("facebook_token");
				}
			} catch (Exception e) {
				// Request and parse errors are logged, and a Listener hears them as a failure.
				GameLogger.e(GameG.GLogger.TAG, e);
				if(pListener != null && pListener instanceof Listener) {
					((Listener) pListener).onComplete(false);
				}
			}
		} else {
			GameLogger.e("Not initialized!");
			// Without a token, the same parameters go to the stream.publish dialog, and pListener
			// receives the dialog's callbacks instead.
			mFacebook.dialog(GameFacebook.getActivity(), "stream.publish", pStreamPublish.getParameters(), pListener);
		}
	}
	
	public void doStreamPublish(final FacebookStreamPublish pStreamPublish, final Facebook.DialogListener pListener, final String pRecipient) throws IOException, JSONException {
		// Writes "to" into the bundle held by pStreamPublish itself, so the caller's object keeps
		// the recipient afterwards; the new wrapper shares that same bundle.
		Bundle parameters = pStreamPublish.getParameters();
		parameters.putString("to", pRecipient);
		
		FacebookStreamPublish streamPublish = new FacebookStreamPublish(parameters);
		this.doStreamPublish(streamPublish, pListener);
	}
	
	public FacebookProfile getProfile() throws JSONException, IOException {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id, first_name, last_name, gender, locale, picture");
		// Requests /me once for the debug log and again for the parsed result; the fields list
		// names exactly the keys that FacebookProfile.valueOf reads.
		GameLogger.d(GameG.GLogger.TAG, mFacebook.request("/me", parameters));
		return FacebookProfile.valueOf(mFacebook.request("/me", parameters));
	}
	
	public FacebookProfile[] getFriends() throws IOException, JSONException {
		// A page size and index of zero add neither limit nor offset, so the request carries only
		// the fields list.
		return this.getFriends(0, 0);
	}
	
	public FacebookProfile[] getFriends(final int pPageIndex, final int pPageSize) throws IOException, JSONException {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id, first_name, last_name, gender, locale, picture");
		
		// Если включил постраничную обработку
		if(pPageSize > 0) {
			parameters.putString("limit", Integer.toString(pPageSize));
		}
		
		if(pPageIndex > 0) {
			// The offset is the page index times the page size: index 2 with size 25 skips 50
			// friends, and with size 0 the offset stays 0.
			parameters.putString("offset", Integer.toString(pPageIndex * pPageSize));
		}
		
		return FacebookProfile.arrayOf(mFacebook.request("/me/friends", parameters));
	}
	
	public String doCreateAlbum(final String pName, final String pMessage) throws IOException, JSONException {
		Bundle parameters = new Bundle();
		parameters.putString("name", pName);
		
		if(pMessage != null) {
			parameters.putString("message", pMessage);
		}
		
		// Creates the album with a POST and returns its new id; a reply without an id makes
		// getString throw JSONException.
		JSONObject response = new JSONObject(mFacebook.request("/me/albums", parameters, "POST"));
		return response.getString("id");
	}
	
	public String doCreateAlbum(final String pName) throws IOException, JSONException {
		return this.doCreateAlbum(pName, null);
	}
	
	public String getAlbum(final String pName) throws IOException, JSONException {
		JSONObject result = new JSONObject(mFacebook.request("/me/albums", new Bundle()));
		JSONArray albums = result.getJSONArray("data");
		
 		// Returns the id of the first album whose name matches exactly, case included.
 		for(int i = 0; i < albums.length(); i++) { 		
 			if(albums.getJSONObject(i).getString("name").equals(pName)) {
 				return albums.getJSONObject(i).getString("id");
 			}
 		}
 		 		
 		// When no name matches, an album with that name and no message is created, so callers
 		// always get an id back.
 		return this.doCreateAlbum(pName, null);
	}
	
	public Boolean doUploadPhoto(final String pAlbumName, final Bitmap pImage, final String pMessage) throws IOException, JSONException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Bundle parameters = new Bundle();
		
		// Encodes the bitmap as JPEG at quality 75, and the bytes are sent under "source".
		pImage.compress(Bitmap.CompressFormat.JPEG, 75, os);
		parameters.putByteArray("source", os.toByteArray());
		parameters.putString("message", pMessage);
				
		// getAlbum runs first and may create the album; the photo is then posted to
		// "<albumId>/photos", and a reply with an id means success.
		JSONObject response = new JSONObject(mFacebook.request(this.getAlbum(pAlbumName) + "/photos", parameters, "POST"));
		return response.has("id");
	}

	/**
	 * Boolean callback used by doVerifyLikeGroup, which calls it on the caller's thread before
	 * returning.
	 */
	public static interface PublishListener {
		void onComplete(Boolean pResult);
	}
	
	/**
	 * Проверка на лайк
	 * @param pGroupId
	 * @param pListener
	 * @throws IOException
	 * @throws JSONException
	 */

	public void doVerifyLikeGroup(final String pGroupId, final PublishListener pListener) throws IOException, JSONException {
		// Asks for the user's likes, filtered to pGroupId.
		JSONObject response = new JSONObject(mFacebook.request("/me/likes/" + pGroupId, new Bundle(), "GET"));
		
		// A non-empty data array means the like exists; a reply without data makes get throw
		// JSONException before the listener is called.
		if(response.get("data") != null && ((JSONArray)response.get("data")).length() > 0) {
			pListener.onComplete(true);
		} else {
			pListener.onComplete(false);
		}
	}
	
	/**
	 * Dialog Listener 
	 */
	
	public static class Listener implements Facebook.DialogListener {

		/**
		 * Hook for subclasses; each DialogListener callback below reports through it with true or
		 * false.
		 */
		public void onComplete(Boolean pResult) {
			
		}
		
		@Override
		public void onFacebookError(FacebookError pError) {
			this.onComplete(false);
		}

		@Override
		public void onError(FacebookErrorDialog pError) {
			this.onComplete(false);
		}

		@Override
		public void onComplete(Bundle pValues) {
			// A bundle holding access_token (from authorization) or post_id (from a dialog post)
			// counts as success; anything else, an empty bundle included, is false.
			if(pValues.containsKey("access_token") || pValues.containsKey("post_id")) {
				this.onComplete(true);
			} else {
				this.onComplete(false);
			}
		}

		@Override
		public void onCancel() {
			this.onComplete(false);
		}
	}
}
