// Stand-in for AndEngine's FileUtils: the one path helper the game calls.
package org.andengine.util;

import android.content.Context;
import android.os.Environment;

public class FileUtils {
	/** <external storage>/Android/data/<package>/files/<path>, as the engine builds it. */
	public static String getAbsolutePathOnExternalStorage(final Context pContext, final String pFilePath) {
		return Environment.getExternalStorageDirectory() + "/Android/data/" + pContext.getApplicationInfo().packageName + "/files/" + pFilePath;
	}
}
