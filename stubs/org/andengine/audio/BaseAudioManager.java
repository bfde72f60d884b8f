// Stand-in for AndEngine's BaseAudioManager (no audio output): the sounds or music made through it, released
// together when the engine is destroyed.
package org.andengine.audio;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAudioManager<T extends BaseAudioEntity> {
	private final List<T> mAudioEntities = new ArrayList<T>();

	public synchronized void add(final T pAudioEntity) {
		mAudioEntities.add(pAudioEntity);
	}

	public synchronized void releaseAll() {
		for (T audioEntity : mAudioEntities) audioEntity.release();
		mAudioEntities.clear();
	}
}
