/*
 * Sends requests on background threads and reports through listener callbacks, which run on the
 * worker thread rather than the caller's. doSendRequest performs a GET and doSendRequestPOST
 * writes a body first. Both call onComplete with the response text only for status 200, otherwise
 * onError with the URL and the status. doSendCachingRequest wraps the GET so that a failed URL is
 * queued in AMSCore's request storage for a later retry.
 */
package ru.lorvitor.ams;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AMSRequestSender {

	/**
	 * Empty body; calling it has no effect.
	 */
	public void send(){

	}

	
	public void doSendCachingRequest(final String pRequest,final AMSSimpleListener pListener){
		AMSRequestSender.this.doSendRequest(pRequest, new AMSSimpleListener(){

			@Override
			public void onError(Object value) {
				// The URL is queued before the caller's onError runs; the storage holds at most
				// 256 entries and drops the oldest first.
				AMSCore.getInstance().getRequestStorage().add(pRequest);
				pListener.onError(value);
			}

			@Override
			public void onComplete(Object value) {
				pListener.onComplete(value);				
			}				
		});
	}

	/**
	 * Простой POST запрос на сервер
	 * @param pRequest - сам запрос (URL + GET параметры)
	 * @param pSendData - POST параметры
	 * @param pListener - слушатель ответа от сервера
	 */
	public void doSendRequestPOST(final String pRequest, final byte[] pSendData,final AMSRequestSenderListener pListener){		
		Thread lThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				// Stays -1 if an IOException occurs before the status is read, so such failures
				// report "RESPONSE:-1".
				int responseCode = -1;
				HttpURLConnection urlConnection = null;
				try {
					URL url = new URL(pRequest);
					urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("POST");
					// The header value is the byte count of pSendData, which is written unchanged
					// after connect.
					urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(pSendData.length));
					urlConnection.setRequestProperty("Content-Language", "en-US");  
					urlConnection.setUseCaches (false);
					urlConnection.setDoInput (true);
					urlConnection.setDoOutput (true);
					urlConnection.connect();

					//Send request

					DataOutputStream wr = new DataOutputStream (urlConnection.getOutputStream ());
					wr.write (pSendData);
					wr.flush();
					wr.close();

					// Lines are read and joined without their line breaks, so a multi-line body
					// arrives as one string.
					InputStream is = urlConnection.getInputStream();
					StringBuilder builder = new StringBuilder();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));					
					String line; 
					while ((line = rd.readLine()) != null) 
						builder.append(line);					

					response =  builder.toString();

					responseCode = urlConnection.getResponseCode();
					if(is != null){
						is.close();
					}
				} catch (IOException e) {
					Log.e(getClass().getSimpleName(), "", e);
				}finally{
					if(urlConnection != null){
						urlConnection.disconnect();						
					}
					// The return inside finally ends run after onComplete, so the error report
					// below runs only when the status is not 200.
					if(responseCode == HttpURLConnection.HTTP_OK){
						pListener.onComplete(response);
						return;
					}
				}

				StringBuilder builder = new StringBuilder();
				builder.append(pRequest).append(" RESPONSE:").append(responseCode);

				pListener.onError(builder.toString());
			}
		});
		// Every call starts a new low-priority thread; there is no pooling or cancellation.
		lThread.setPriority(Thread.MIN_PRIORITY);
		lThread.start();
	}

	/**
	 * Простой GET запрос на сервер
	 * @param pRequest - сам запрос (URL + GET параметры)
	 * @param pListener - слушатель ответа от сервера
	 */
	public void doSendRequest(final String pRequest, final AMSSimpleListener pListener){		
		Thread lThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				int responseCode = -1;
				HttpURLConnection urlConnection = null;
				try {
					URL url = new URL(pRequest);
					urlConnection = (HttpURLConnection) url.openConnection();
					InputStream is = urlConnection.getInputStream();
					StringBuilder builder = new StringBuilder();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));					
					String line;
					while ((line = rd.readLine()) != null) 
						builder.append(line);					
					response =  builder.toString();
					responseCode = urlConnection.getResponseCode();
					if(is != null){
						is.close();
					}					
				} catch (IOException e) {
					Log.e(getClass().getSimpleName(), "", e);
				}finally{
					if(urlConnection != null){
						urlConnection.disconnect();						
					}
					if(responseCode == HttpURLConnection.HTTP_OK){
						pListener.onComplete(response);
						return;
					}
				}

				StringBuilder builder = new StringBuilder();
				builder.append(pRequest).append(" RESPONSE:").append(responseCode);

				pListener.onError(builder.toString());
			}
		});
		lThread.setPriority(Thread.MIN_PRIORITY);
		lThread.start();
	}
}
