/*
 * Keeps a running counter in a private app file: each broadcast reads the stored int, adds 10 and
 * writes it back. With the repeating 10-second alarm that AGTimeService schedules, the counter
 * grows in seconds while the timer runs.
 */
package ru.lorvitor.tools.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import ru.lorvitor.tools.services.AGTimeService;

public class AGAlarmBroadcastReciever extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int time = 0;
		
		try {
			FileInputStream file_input = context.openFileInput(AGTimeService.FILE_NAME);
			DataInputStream file_data = new DataInputStream(file_input);

			if (file_data != null) {
				time = file_data.readInt();
			}
			
			file_data.close();
			file_input.close();
			
		} catch (Exception e) {
		}
		
		// A missing or unreadable file is swallowed by the empty catch, so time stays 0 and the
		// first tick writes 10.
		time += 10;
		
		try {
			Log.i("FairyTale", "FairyTale elapsed time = " + time);
			
			FileOutputStream file_output = context.openFileOutput(AGTimeService.FILE_NAME, Context.MODE_PRIVATE);
			DataOutputStream file_data = new DataOutputStream(file_output);

			file_data.writeInt(time);
			file_output.flush();
			file_data.close();
			file_output.close();
		} catch (Exception e) {
		}
	}

}
