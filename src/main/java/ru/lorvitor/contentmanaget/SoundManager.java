/*
 * Plays the game's looping music and one-shot effects through a lazily created singleton that
 * holds the mute state. Music tracks are fetched from ContentManager, started at a volume chosen
 * by that state and kept in mMusics, so setMuted can change the volume of every track still
 * playing and drop the rest. Effects play unless everything is muted, and the game-event effects
 * also require GameObjectManager to report enabled.
 */
package ru.lorvitor.contentmanaget;

import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.sound.Sound;

import ru.lorvitor.fairytale.gameobjects.GameObjectManager;

public class SoundManager {
	
	private static SoundManager mInstance;
	/**
	 * One of the MUTE_STATE values; the field default 0 means everything is on.
	 */
	private int mMuted ;
	private ArrayList<Music> mMusics;
	
	public ArrayList<Music> getMusicList() {
		if(mMusics == null)
			mMusics = new ArrayList<Music>();
		return mMusics;
	}
	
	public static SoundManager getInstance() {
		if(mInstance == null)
			new SoundManager();
		return mInstance;
	}
	private SoundManager() {
		mInstance = this;
		mMusics = new ArrayList<Music>(); 
	}
	
	// ===========================================================
	// АДВАНСОВЫЕ ФУНКЦИИ
	// ===========================================================
	private void playMusic(String pMusicName) {
		// Music starts in every state; muted, it plays at volume 0 and is listed, so unmuting is heard.
		Music m = ContentManager.getMusic(pMusicName);
		if(m != null && m.isReleased() == false) {
			// A track already playing is stopped before it is set up and played again.
			if(m.isPlaying()) {
				m.stop();
			}
	    	m.setLooping(true);
	    	// Full volume only when nothing is muted; states 1 and 2 give volume 0.
	    	m.setVolume((mMuted != MUTE_STATE_ENABLED_ALL) ? 0 : 1);
	    	m.play();
	    	mMusics.add(m);
		}
	}
	
	private void playSound(String pSoundName) {
		// Effects play in states 0 and 1, so only state 2 silences them.
		if(mMuted != MUTE_STATE_DISABLED_ALL) {
			Sound sound = ContentManager.getSound(pSoundName);
			if(sound != null) {
				sound.play();
			}
		}
	}
	
	public final static int MUTE_STATE_ENABLED_ALL = 0;
	public final static int MUTE_STATE_ONLY_EFFECTS = 1;
	public final static int MUTE_STATE_DISABLED_ALL = 2;
	
	public int getMuted() {
		return mMuted;
	}

	public void setMuted(int pMuted) {
		this.mMuted = pMuted;
		Music m;
		// Tracks that stopped or were released are removed; i-- makes the loop recheck index i,
		// which now holds the next track.
		for(int i = 0; i < mMusics.size(); i++) {
			m = mMusics.get(i);
			if(m != null && m.isReleased() == false && m.isPlaying() == true) {
				m.setVolume(( mMuted != MUTE_STATE_ENABLED_ALL) ? 0 : 1);
			} else {
				mMusics.remove(i); 
				i--;
			}
		}
	}
	
	/**
	 * Cycles 0, 1, 2, 0: from 2 it first sets 3, which mutes all tracks, then 0 restores full
	 * volume.
	 */
	public int toogleMuted() {
		setMuted(getMuted() + 1);
		if(getMuted() > 2) setMuted(0);
		return mMuted;
	}
	
	// ===========================================================
	// SHORTCUTES 
	// ===========================================================
	
	public void play_nature() { 
		playMusic("sfx/nature_short.ogg");
	} 
	
	public void play_ingame() {
		playMusic("sfx/ingame01j.ogg");
	}
	
	public void play_menu() {
		playMusic("sfx/menu01c.ogg");
	}
	
	public void play_button_ok() {
		playSound("sfx/button_ok.ogg");
	}
	public void play_button_click() {
		playSound("sfx/button_click.ogg");
	}
	
	public void play_button_cancel() {
		playSound("sfx/button_cancel.ogg");
	}
	
	
	public void play_build_ready() {
		// Game-event effects also need GameObjectManager to be enabled, on top of the mute check.
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/build_ready.ogg");
	}
	
	public void play_build_start() {
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/build_start.ogg");
	}
	public void play_buy() {
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/buy.ogg");
	}
	public void play_item() {
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/item.ogg");
	}
	public void play_level() {
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/level.ogg");
	}
	public void play_move() {
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/move.ogg");
	}
	public void play_profit() {
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/profit.ogg");
	}
	public void play_sell() {
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/sell.ogg");
	}
	public void play_put() {
		if(GameObjectManager.getInstance().getEnabled())
			playSound("sfx/put.ogg");
	}
}
