/*
 * Wraps a Facebook session for the game: it restores a saved access token and profile when
 * constructed, logs in on demand, and offers screenshot upload, wall posts, a group-like check and
 * authorization. Every network action goes through execute, which runs the action at once if the
 * API is already initialized. Otherwise it first logs in, fetches the profile and saves the token,
 * expiry and profile to a private file. Each action then starts its FacebookAPI call inside an
 * AsyncTask, while toasts and the shared progress dialog are posted to the UI thread. Screenshots
 * are captured to a temporary PNG, decoded, the file deleted and the bitmap handed on.
 */
package ru.lorvitor.network.facebook;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.andengine.entity.util.ScreenCapture;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.FileUtils;
import org.json.JSONException;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.tools.services.GameLocalization;

public class GameFacebook {
	/**
	 * Stays null when no saved session could be restored, which sends the first execute call down
	 * the login path.
	 */
	private FacebookAPI mFacebookAPI;
	/**
	 * Shared by the save, load and getter methods; it is written to the token file together with
	 * the token and expiry.
	 */
	private FacebookProfile mFacebookProfile;
	/**
	 * Built at field initialisation, so GameActivity.getInstance() must already return a live
	 * activity when this class is constructed.
	 */
	private ProgressDialog mProgressDialog = new ProgressDialog(GameActivity.getInstance());

	public GameFacebook() {
		LoadFacebookData();
	}

	/**
	 * Writes the token, the expiry and the profile in that exact order, which LoadFacebookData
	 * relies on when it reads them back. The profile must be Serializable or writeObject throws,
	 * and that error is only logged.
	 */
	private void SaveFacebookData(final String pAccessToken, final Long pAccessExpired) {
		try {
			FileOutputStream fos = GameActivity.getInstance().openFileOutput("facebook_token", android.content.Context.MODE_PRIVATE);
	   		ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(pAccessToken);
			oos.writeObject(pAccessExpired);
			oos.writeObject(mFacebookProfile);
			oos.flush();
			oos.close();
	   	} catch (final Exception e) {
			GameLogger.e(GameG.GLogger.TAG, e);
	   	}
	}

	/**
	 * Any failure, such as the file being absent on first run or a cast not matching, is
	 * swallowed. mFacebookAPI may then remain null, or be set while the profile stays null if only
	 * the last read failed.
	 */
	private void LoadFacebookData() {
		try {
			ObjectInputStream is = new ObjectInputStream(GameActivity.getInstance().openFileInput("facebook_token"));
			mFacebookAPI = new FacebookAPI(GameActivity.getInstance(), "YOUR_FACEBOOK_APP_ID", (String)is.readObject(), (Long)is.readObject());
			mFacebookProfile = (FacebookProfile) is.readObject();
			is.close();
		} catch (Exception e) { }
	}

	/**
	 * The runnable runs immediately when a session exists. Otherwise it runs only after login
	 * succeeds and the profile is fetched and saved. A failed login or a thrown exception just
	 * logs, and pRunnable is never run.
	 */
	protected void execute(final Runnable pRunnable) {
		if(mFacebookAPI != null && mFacebookAPI.isInitialized()) {
			pRunnable.run();

		} else {
			mFacebookAPI = new FacebookAPI(GameActivity.getInstance(), "YOUR_FACEBOOK_APP_ID", new FacebookAPI.Listener() {
				@Override
				public void onComplete(final Boolean result) {
					if(result) {
						try {
							mFacebookProfile = mFacebookAPI.getProfile();
							SaveFacebookData(mFacebookAPI.getFacebook().getAccessToken(), mFacebookAPI.getFacebook().getAccessExpires());
							pRunnable.run();
						} catch (final Exception e) {
							GameLogger.e(GameG.GLogger.TAG, e);
						}

					} else {
						GameLogger.e(GameG.GLogger.TAG, "Facebook Initialization error");
					}
				}
			});
		}
	}

	/**
	 * The upload, and whichever callback follows it, run inside doInBackground, so onSuccess and
	 * onError execute on the AsyncTask worker thread, not the UI thread.
	 */
	public void doPostScreenshot(final Bitmap pBitmap, final String pCaption, final Runnable onSuccess, final Runnable onError) {
		execute(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(final Object... params) {
						try {
							mFacebookAPI.doUploadPhoto("Fairy Tale for Android", pBitmap, pCaption);
							
							if(onSuccess != null)
								onSuccess.run();
							
						} catch (final Exception e) {
							Log.e("NetworkError", "" , e);
							if(onError != null) {
								onError.run();
								// Deleting the saved token file means a later GameFacebook
								// construction finds no session to restore.
								getActivity().deleteFile("facebook_token");
							}
						}
						return null;
					}
				}.execute(new Object());
			}
		});
	}
	
	/**
	 * Captures the current screen first and then posts the resulting bitmap through the other
	 * overload.
	 */
	public void doPostScreenshot(final String pCaption, final Runnable onSuccess, final Runnable onError) {
		doCaptureScreenshot(new BitmapRunnable() {
			@Override
			public void run(Bitmap pBitmap) {
				doPostScreenshot(pBitmap, pCaption, onSuccess, onError);
			}
		});
	}
	
	/**
	 * Passes no bitmap consumer, so only onSuccess or onError report the capture outcome.
	 */
	public void doSaveScreenshot(final Runnable onSuccess, final Runnable onError) {
		doCaptureScreenshot(null, onSuccess, onError);
	}
	
	public void doCaptureScreenshot(final BitmapRunnable pRunnable) {
		doCaptureScreenshot(pRunnable, null, null);
	}

	/**
	 * The file name carries the current time in milliseconds, so repeated captures do not collide.
	 * mkdirs creates the Screenshots directory on external storage if it is missing, and the
	 * capture uses the full screen width and height.
	 */
	public void doCaptureScreenshot(final BitmapRunnable pRunnable, final Runnable onSuccess, final Runnable onError) {
		final String screenshot = "Screenshot_" + System.currentTimeMillis() + ".png";
		final String path = FileUtils.getAbsolutePathOnExternalStorage(GameActivity.getInstance(), "Screenshots/");
		final File file = new File(path);
		file.mkdirs();
				
		GameActivity.getInstance().getScreenCapture().capture(GameG.GScreenResolution.getScreenWidth(), GameG.GScreenResolution.getScreenHeight(), path + screenshot, new ScreenCapture.IScreenCaptureCallback() {
			@Override
			public void onScreenCaptured(final String pFilePath) {
				Bitmap bitmap = BitmapFactory.decodeFile(pFilePath);
				
				// The PNG is only a transfer step; once decoded, the file is removed and just the
				// in-memory bitmap is kept.
				File file = new File(pFilePath);
				file.delete();

				// scale large captures down to a width of 960
				if(Math.max(bitmap.getWidth(), bitmap.getHeight()) >= 960) {
					// The height is 960 divided by the aspect ratio. For a 1280x720 capture this
					// gives 960 / 1.778 = 540, so the result is 960x540.
					bitmap = Bitmap.createScaledBitmap(bitmap, 960, (int)(960.0F / ((float) bitmap.getWidth() / bitmap.getHeight())), true);
				}
				
				// The bitmap consumer runs before onSuccess, so a caller can rely on the bitmap
				// having been handled when success is reported.
				if(pRunnable != null)
					pRunnable.run(bitmap);
				
				if(onSuccess != null)
					onSuccess.run();
			}
			@Override
			public void onScreenCaptureFailed(final String pFilePath, final Exception pException) {
				if(onError != null)
					onError.run();
			}
		});
	}

	/**
	 * pRun runs only when the listener reports true. A false result is silent, and IO or JSON
	 * errors are merely logged.
	 */
	public void doVerifyLikeGroup(final Runnable pRun) {
		execute(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(final Object... params) {
						try {
							mFacebookAPI.doVerifyLikeGroup("260847660688346", new FacebookAPI.PublishListener() {
								@Override
								public void onComplete(final Boolean result) {
									if (result) {
										pRun.run();
									}
								}
							});
						} catch (final IOException e) {
							GameLogger.e(GameG.GLogger.TAG, e);
						} catch (final JSONException e) {
							GameLogger.e(GameG.GLogger.TAG, e);
						}
						return null;
					}
				}.execute(new Object());
			}
		});
	}

	/**
	 * Identical in flow to doPublish, except that the friend id is passed as an extra argument to
	 * FacebookStreamPublish. When offline, only a toast is shown and neither callback runs.
	 */
	public void doPublishToFriend(final FacebookPublishData pData, final String pFriendId, final Runnable onSuccess, final Runnable onError) {
		if(!((GameActivity)getActivity()).isOnline()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "Internet isn't available", 3000).show();
				}
			});
		} else {
			GameActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is shown before execute, so it stays visible through any login
					// step; only the listener outcome dismisses it.
					mProgressDialog.setMessage("Posting ...");
					mProgressDialog.show();
				}
			});
	
			execute(new Runnable() {
				@Override
				public void run() {
					new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(final Object... params) {
							try {
								mFacebookAPI.doStreamPublish(new FacebookStreamPublish(
										pData.getHeader(), 
										pData.getMessage(), 
										pData.getCaption(), 
										pData.getImageUrl(), 
										pData.getAction(), 
										pData.getUrl(),
										pFriendId), new FacebookAPI.Listener() {
											@Override
											public void onComplete(final Boolean result) {
												if (result) {
													GameActivity.getInstance().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															mProgressDialog.dismiss();
															Toast.makeText(GameActivity.getInstance(), GameLocalization.getAlias("facebook_complete"), 2000).show();
														}
													});
													
													if(onSuccess != null)
														onSuccess.run();
												} else {
													GameActivity.getInstance().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															mProgressDialog.dismiss();
															Toast.makeText(GameActivity.getInstance(), GameLocalization.getAlias("facebook_failed"), 2000).show();
														}
													});													
													if(onError != null)
														onError.run();
												}
											}
								});
							} catch (final IOException e) {
								GameLogger.e(GameG.GLogger.TAG, e);
							} catch (final JSONException e) {
								GameLogger.e(GameG.GLogger.TAG, e);
							}
							return null;
						}
					}.execute(new Object());
				}
			});
		}
	}


	/**
	 * Posts without a target friend. The dialog is dismissed and a localized toast is shown on the
	 * UI thread, and then onSuccess or onError runs on the listener's thread.
	 */
	public void doPublish(final FacebookPublishData pData, final Runnable onSuccess, final Runnable onError) {
		if(!((GameActivity)getActivity()).isOnline()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "Internet isn't available", 3000).show();
				}
			});
		} else {
			GameActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.setMessage("Posting ...");
					mProgressDialog.show();
				}
			});
	
	
			execute(new Runnable() {
				@Override
				public void run() {
					new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(final Object... params) {
							try {
	
								mFacebookAPI.doStreamPublish(new FacebookStreamPublish(pData.getHeader(), pData.getMessage(), pData.getCaption(), pData.getImageUrl(), pData.getAction(), pData.getUrl()), new FacebookAPI.Listener() {
											@Override
											public void onComplete(final Boolean result) {
												if (result) {
													GameLogger.e("Facebook: Successfully completed");
													GameActivity.getInstance().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															mProgressDialog.dismiss();
															Toast.makeText(GameActivity.getInstance(), GameLocalization.getAlias("facebook_complete"), 2000).show();
														}
													});
													
													if(onSuccess != null)
														onSuccess.run();
												} else {
													GameLogger.e("Facebook: Posting failed");
													GameActivity.getInstance().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															mProgressDialog.dismiss();
															Toast.makeText(GameActivity.getInstance(), GameLocalization.getAlias("facebook_failed"), 2000).show();
														}
													});
													
													if(onError != null)
														onError.run();
												}
											}
										});
							} catch (final IOException e) {
								GameLogger.e(GameG.GLogger.TAG, e);
							} catch (final JSONException e) {
								GameLogger.e(GameG.GLogger.TAG, e);
							}
							return null;
						}
					}.execute(new Object());
				}
			});
		}
	}

	/**
	 * After execute has ensured a session, the profile is fetched again in the background. pRun
	 * runs only if that profile is non-null, and this fetched profile is not stored in
	 * mFacebookProfile.
	 */
	public void doAuthorize(final Runnable pRun) {
		execute(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(final Object... params) {
						try {
							if (mFacebookAPI.getProfile() != null && pRun != null) {
								pRun.run();
							}
						} catch (final IOException e) {
							GameLogger.e(GameG.GLogger.TAG, e);
						} catch (final JSONException e) {
							GameLogger.e(GameG.GLogger.TAG, e);
						}
						return null;
					}
				}.execute(new Object());
			}
		});
	}

	/**
	 * @return the mFacebookProfile
	 */
	public FacebookProfile getFacebookProfile() {
		// Creates an empty profile lazily so callers never receive null. This placeholder is not
		// saved until a later login calls SaveFacebookData.
		if(mFacebookProfile == null) {
			mFacebookProfile = new FacebookProfile();
		}
		return mFacebookProfile;
	}

	/**
	 * @param pFacebookProfile the mFacebookProfile to set
	 */
	public void setFacebookProfile(final FacebookProfile pFacebookProfile) {
		// Changes only the in-memory profile; the file keeps the old one until the next successful
		// login saves again.
		this.mFacebookProfile = pFacebookProfile;
	}
	
	/**
	 * Returns the GameActivity singleton; the publish methods cast it back to GameActivity to call
	 * isOnline.
	 */
	public static SimpleBaseGameActivity getActivity() {
		return GameActivity.getInstance();
	}
}
