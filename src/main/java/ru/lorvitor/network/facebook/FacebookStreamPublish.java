/*
 * Builds the Bundle of parameters for a feed post, which FacebookAPI.doStreamPublish sends
 * directly or hands to the stream.publish dialog. Text values have double quotes replaced with
 * single quotes, because the actions value is written as a hand-quoted JSON-like string where an
 * inner double quote would end the value early. getUid reads back the optional target id that
 * chooses the feed path.
 */
package ru.lorvitor.network.facebook;

import android.os.Bundle;

public class FacebookStreamPublish {
	// ===========================================================
	// Fields | Variables
	// ===========================================================
	
	private Bundle mParameters;
	
	// ===========================================================
	// Constructor
	// ===========================================================
		
	public FacebookStreamPublish(final String pTitle, final String pMessage, final String pCaption, final String pImage, final String pAction, final String pLink) {
		mParameters = new Bundle();
												
		if(pTitle != null)
			mParameters.putString("name", pTitle.replaceAll("\"", "'"));
		
		if(pMessage != null)
			mParameters.putString("description", pMessage.replaceAll("\"", "'"));
		
		// The picture value is passed through unchanged.
		if(pImage != null)
			mParameters.putString("picture", pImage);
		
		// The caption key is always present, and a null caption becomes a single space.
		mParameters.putString("caption", (pCaption != null) ? pCaption.replaceAll("\"", "'") : " ");
		
		// link is added only when given, and actions only when both an action and a link are
		// given; for example, action Play with link L gives {name: "Play", link: "L" }.
		if(pLink != null) {
			mParameters.putString("link", pLink.replaceAll("\"", "'"));
			
			if(pAction != null) {
				mParameters.putString("actions", "{name: \"" + pAction.replaceAll("\"", "'") + "\", link: \"" + pLink.replaceAll("\"", "'") + "\" }");
			}
		}
	}
	
	public FacebookStreamPublish(final String pTitle, final String pMessage, final String pCaption, final String pImage, final String pAction, final String pLink, final String pFriendId) {
		mParameters = new Bundle();
												
		if(pTitle != null)
			mParameters.putString("name", pTitle.replaceAll("\"", "'"));
		
		if(pMessage != null)
			mParameters.putString("description", pMessage.replaceAll("\"", "'"));
				
		if(pImage != null)
			mParameters.putString("picture", pImage);
		
		// Only this constructor can set uid, which getUid returns and doStreamPublish uses to post
		// to that user's feed instead of me/feed.
		if(pFriendId != null)
			mParameters.putString("uid", pFriendId);
		
		mParameters.putString("caption", (pCaption != null) ? pCaption.replaceAll("\"", "'") : " ");
		
		if(pLink != null) {
			mParameters.putString("link", pLink.replaceAll("\"", "'"));
			
			if(pAction != null) {
				mParameters.putString("actions", "{name: \"" + pAction.replaceAll("\"", "'") + "\", link: \"" + pLink.replaceAll("\"", "'") + "\" }");
			}
		}
	}
	
	public FacebookStreamPublish(final Bundle pParameters) {
		// Keeps the given bundle itself, so later changes to that bundle show up in this object.
		mParameters = pParameters;
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public Bundle getParameters() {
		return mParameters;
	}
	
	public String getUid() {
		// Null when no uid was set.
		return mParameters.getString("uid");
	}
}
