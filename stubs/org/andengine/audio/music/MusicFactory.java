// Stand-in for AndEngine's MusicFactory (no audio output): checks that the asset opens, then makes a Music.
package org.andengine.audio.music;

import java.io.IOException;

import android.content.Context;

public class MusicFactory {
	/** A missing asset throws IOException. */
	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		// Only opens and closes the asset; AndEngine also prepares a MediaPlayer from it for the
		// Music.
		pContext.getAssets().open(pAssetPath).close();
		final Music music = new Music();
		pMusicManager.add(music);
		return music;
	}
}
