/*
 * Shared FIFO of request URLs kept for retry. add drops the head once more than 255 are held, get
 * peeks without removing, and remove takes the head.
 */
package ru.lorvitor.ams;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AMSRequestStorage {
	
	private static AMSRequestStorage mInstance = null;
	
	private volatile ConcurrentLinkedQueue<String> mQueue = new ConcurrentLinkedQueue<String>();

	public static AMSRequestStorage getInstance(){
		if(mInstance==null){
			mInstance = new AMSRequestStorage();
			
		}		
		return mInstance;
	}
	
	
	public void add(String pData){
		if(mQueue.size()>255){
			remove();
		}
		mQueue.add(pData);
	}
	
	public String get(){
		return mQueue.peek();
	}
	
	public void remove(){
		mQueue.remove();		
	}
}
