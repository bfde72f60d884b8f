/*
 * Holds six text values of a post: header, message, caption, image URL, action and link URL, with
 * no setters. The constructor takes the caption before the image URL, which differs from the field
 * order, so arguments must follow the parameter list.
 */
package ru.lorvitor.network.facebook;

public class FacebookPublishData {
	private String mHeader;
	private String mMessage;
	private String mImageUrl;
	private String mCaption;
	private String mAction;
	private String mUrl;
	
	public FacebookPublishData(final String pHeader, final String pMessage, final String pCaption, final String pImageUrl, final String pAction, final String pUrl) {
		mHeader = pHeader;
		mMessage = pMessage;
		mImageUrl = pImageUrl;
		mCaption = pCaption;
		mAction = pAction;
		mUrl = pUrl;
	}
	
	public String getCaption() {
		return mCaption;
	}
	
	public String getHeader() {
		return mHeader;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public String getAction() {
		return mAction;
	}

	public String getUrl() {
		return mUrl;
	}
}
