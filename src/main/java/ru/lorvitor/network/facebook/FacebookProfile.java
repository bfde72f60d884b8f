/*
 * Holds one Facebook user's id, gender, names, picture and two-letter locale, and builds them from
 * JSON replies. valueOf parses a single user object. arrayOf parses a reply whose "data" array
 * lists users, calling valueOf for each entry. Instances are Serializable, and no method changes
 * their fields after construction.
 */
package ru.lorvitor.network.facebook;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProfile implements Serializable {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;

	// ===========================================================
	// Fields | Variables
	// ===========================================================

	private String mId = "";
	/**
	 * The defaults male and en survive only with the no-argument constructor, because valueOf
	 * always sets every field.
	 */
	private String mSex = "male";
	private String mFirstName = "";
	private String mLastName = "";
	private String mPhoto = "";
	private String mLocale = "en";
	
	// ===========================================================
	// Constructor
	// ===========================================================
	
	public FacebookProfile() { }
	
	/**
	 * Stores the values as given, with no null checks.
	 */
	public FacebookProfile(final String pId, final String pSex, final String pFirstName, final String pLastName, final String pPhoto, final String pLocale) {
		mId = pId;
		mSex = pSex;
		mFirstName = pFirstName;
		mLastName = pLastName;
		mPhoto = pPhoto;
		mLocale = pLocale;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public String getId() {
		return mId;
	}
	
	public String getSex() {
		return mSex;
	}
	
	public String getFirstName() {
		return mFirstName;
	}
	
	public String getLastName() {
		return mLastName;
	}
	
	public String getPhoto() {
		return mPhoto;
	}
	
	public String getLocale() {
		return mLocale;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	
	public static FacebookProfile valueOf(final String pJSONString) throws JSONException {
		JSONObject json = new JSONObject(pJSONString);
		return FacebookProfile.valueOf(json);
	}
	
	/**
	 * Each key must be present, or getString throws JSONException. The locale keeps only its first
	 * two characters, so "ru_RU" becomes "ru", and a locale shorter than two characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static FacebookProfile valueOf(final JSONObject pJSONObject) throws JSONException {
		return new FacebookProfile(
				pJSONObject.getString("id"),
				pJSONObject.getString("gender"),
				pJSONObject.getString("first_name"),
				pJSONObject.getString("last_name"),
				pJSONObject.getString("picture"),
				pJSONObject.getString("locale").substring(0, 2)
		);
	}
	
	public static FacebookProfile[] arrayOf(final String profiles) throws JSONException {
		// Expects an object whose "data" key holds the array; an empty array yields a zero-length
		// result.
		JSONArray json = new JSONObject(profiles).getJSONArray("data");
		ArrayList<FacebookProfile> list = new ArrayList<FacebookProfile>(0);
		
		for(int i = 0; i < json.length(); i++) {
			// One malformed entry aborts the whole parse with JSONException.
			list.add(FacebookProfile.valueOf(json.getJSONObject(i)));
		}
		
		FacebookProfile[] result = new FacebookProfile[list.size()];
		
		// toArray fills the presized array and returns it in list order.
		return list.toArray(result);
	}
	
	@Override
	public String toString() {
		// Lists every field in declaration order for log output.
		return "FacebookProfile { id: " + mId + 
				", " +
				" sex: " + mSex +
				", " +
				" firstName: " + mFirstName +
				", " +
				" lastName: " + mLastName +
				", " +
				" photo: " + mPhoto +
				", " +
				" locale: " + mLocale +
				", " +
				"}";
	}
}
