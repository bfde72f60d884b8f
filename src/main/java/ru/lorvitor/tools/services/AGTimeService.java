/*
 * Process-wide timer that schedules repeating broadcasts to AGAlarmBroadcastReciever and reads
 * back the counter it stores in FILE_NAME. init must run before getInstance returns non-null.
 * start clears the file and schedules the alarm; stop reads the counter, cancels the alarm and
 * deletes the file. The mCanceled flag gates both: start acts only while it is true, which happens
 * only after a stop, and stop acts only while it is false.
 */
package ru.lorvitor.tools.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.FileInputStream;

import ru.lorvitor.tools.receivers.AGAlarmBroadcastReciever;

public class AGTimeService {

	public static final String FILE_NAME = "time";
	
	
	private static AGTimeService Instance = null;
	private Context				 mContext;
	private AlarmManager 		 mAlarmManager;
	private PendingIntent 		 mPendingIntent; 
	private boolean 			 mCanceled;
	
	
	public static AGTimeService init(Context pContext) {
		Instance = new AGTimeService(pContext);
		return Instance;
	}
	
	public static AGTimeService getInstance() {
		return Instance;
	}
	
	
	
	private AGTimeService(Context pContext) {
		mContext      = pContext;
		mCanceled	  = false;
		
		mAlarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(pContext, AGAlarmBroadcastReciever.class);
		// One PendingIntent is kept so the cancel in stop matches the alarm set in start.
		mPendingIntent = PendingIntent.getBroadcast(pContext, 0, intent, 0);
	}
	
	
	public void start() {
		if (mCanceled) {
			mCanceled = false;
			mContext.deleteFile(FILE_NAME);
			
			// First fire is 10 s from now, then every 10 s on the elapsed-realtime clock, waking
			// the device, and each fire adds 10 to the counter.
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10*1000, 10*1000, mPendingIntent);
		}
	}
	
	
	// Возвращает NULL - если сервис не был запущен
	public Integer stop() {
		int result = 0;
		boolean wasCanceled = mCanceled;

		if (!mCanceled) {
			mCanceled = true;

			// Читаем последнее состояние таймера
			try {
				FileInputStream file_input = mContext.openFileInput(AGTimeService.FILE_NAME);
				DataInputStream file_data = new DataInputStream(file_input);
				
				if (file_data != null) {
					result = file_data.readInt();
				}
				
				file_data.close();
				file_input.close();
				
			} catch (Exception e) {
			}
			
			// Отключаем сервис
			mAlarmManager.cancel(mPendingIntent);
			
			// Чистим данные от таймера
			mContext.deleteFile(FILE_NAME);
		}
		
		// For example, after three ticks the first stop returns 30, and a second stop with no
		// start in between returns null.
		return (wasCanceled) ? null : result;
	}
}
