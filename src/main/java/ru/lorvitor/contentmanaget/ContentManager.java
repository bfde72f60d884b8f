/*
 * Caches game content in static dictionaries keyed by asset path: textures with one full-size
 * region each, sprite containers built from atlas metadata or single images, sounds and music.
 * Each getter looks in its cache and on a miss loads the asset, then reads the cache again. Names
 * ending in .meta go through LoadAtlas, which parses the metadata with Controller and fills
 * mSprites. Every texture loaded is also recorded in mImagesToLoad, so UnloadAll can empty the
 * texture and region caches and LoadAll can rebuild them from that list. All state is static and
 * shared by every caller.
 */
package ru.lorvitor.contentmanaget;

import BelveTor.StringFunction;

import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.io.in.AssetInputStreamOpener;
import org.andengine.util.color.Color;

import ru.lorvitor.contentobject.ContentTexture;
import ru.lorvitor.contentobject.GameAnimation;
import ru.lorvitor.contentobject.GameAnimationFrame;
import ru.lorvitor.contentobject.GameSprite;
import ru.lorvitor.contentobject.GameSpriteContainer;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.placementer.Controller;
import ru.lorvitor.spritesmetadata.Animation;
import ru.lorvitor.spritesmetadata.Direction;
import ru.lorvitor.spritesmetadata.Frame;

public class ContentManager {

	
	
	// ===========================================================
	// !Fields и константы
	// ===========================================================
	
	private static Font mDefaultFont;
	/**
	 * Read when the class is initialised, so GameActivity.getInstance() must already return the
	 * activity before ContentManager is first used.
	 */
	private static final TextureManager TEXTURE_MANAGER = GameActivity.getInstance().getTextureManager();
	private static final VertexBufferObjectManager VERTEX_BUFFER_MANAGER = GameActivity.getInstance().getVertexBufferObjectManager();
	
	/**
	 * Every texture loaded is appended here once, so that LoadAll can recreate it later.
	 */
	private static List<String> mImagesToLoad = new ArrayList<String>();
	
	// ===========================================================
	// !Словари для хранения загруженного контента
	// ===========================================================	
	private static ContentDictionary<String, Texture> mTextures = new ContentDictionary<String, Texture>();
	/**
	 * One region per texture, stored by LoadTexture under the texture's own key and removed
	 * together with it.
	 */
	private static ContentDictionary<String, TextureRegion> mRegions = new ContentDictionary<String, TextureRegion>();
	
	private static ContentDictionary<String, GameAnimationFrame> mFrames = new ContentDictionary<String, GameAnimationFrame>();
	/**
	 * Filled by LoadDataFromAtlas for atlas sprites and animations and by getAnimSprite for single
	 * images; UnloadAll does not clear it.
	 */
	private static ContentDictionary<String, GameSpriteContainer> mSprites = new ContentDictionary<String, GameSpriteContainer>();
	private static ContentDictionary<String, GameAnimation> mAnimations = new ContentDictionary<String, GameAnimation>();
	
	private static ContentDictionary<String, Sound> mSounds = new ContentDictionary<String, Sound>();
	private static ContentDictionary<String, Music> mMusics = new ContentDictionary<String, Music>();
	
	
	// ===========================================================
	// !Блок функций получения Font
	// ===========================================================
	
	/**
	 * Функция возвращает стандартный шрифт
	 * @return Смотри создание 
	 */
	public static Font getFont() {
		
		// The font atlas sits in the texture cache under a fixed key, so UnloadAll unloads and
		// removes it like any other texture and the next call here builds a new one.
		BitmapTextureAtlas bta = (BitmapTextureAtlas) mTextures.get("DEFAULTFont");
		
		if(bta == null) { 
			final int w = 1024;
			final int h = 1024;
			bta = new BitmapTextureAtlas(GameActivity.getInstance().getTextureManager(), w, h);
			mTextures.put("DEFAULTFont", bta);
			GameActivity.getInstance().getTextureManager().loadTexture(bta);
			mDefaultFont = null;
		}
		
		// The font is created again only when its atlas was, e.g. after UnloadAll.
		if(mDefaultFont == null) {
			mDefaultFont = new Font(GameActivity.getInstance().getFontManager(),
					bta, 
					Typeface.DEFAULT, 
					30, 
					true,
					Color.WHITE);
			GameActivity.getInstance().getFontManager().loadFont(mDefaultFont);
		}
		
		return mDefaultFont;
	}
	
	// ===========================================================
	// !Блок функций получения Texture
	// ===========================================================
	public static Texture getTexture(final String pTextureName, final String pMaskName) {
		// On a miss the texture is loaded and cached; a .meta name loads its atlas but still
		// yields null here.
		Texture result = mTextures.get(pTextureName);
		if(result == null) {
			result = LoadTexture(pTextureName, pMaskName);
		}
		return result; 
	}
	
	public static Texture getTexture(final String pTextureName) {
		return getTexture(pTextureName, null);
	}
	
	// ===========================================================
	// !Блок функций получения Sprite
	// ===========================================================
	public static Sprite getSprite(final String pSpriteName, final String pMaskName, final float pSpriteX, final float pSpriteY) {
		// Each call builds a new Sprite over the shared cached region; the second region lookup
		// hits the cache the first one filled.
		TextureRegion result = getTextureRegion(pSpriteName, pMaskName);
		return (result == null) ? null : 
			new Sprite(pSpriteX, pSpriteY, getTextureRegion(pSpriteName, pMaskName), VERTEX_BUFFER_MANAGER);
	}
	
	public static Sprite getSprite(final String pSpriteName, final float pSpriteX, final float pSpriteY) {
		return getSprite(pSpriteName, null, pSpriteX, pSpriteY);
	}
	
	public static Sprite getSprite(final String pSpriteName, final String pMaskName) {
		return getSprite(pSpriteName, pMaskName, 0, 0);
	}
	
	public static Sprite getSpriteOrError(final String pSpriteName, final float pSpriteX, final float pSpriteY) { 
		Sprite s = getSprite(pSpriteName, pSpriteX, pSpriteY);
		// Can still be null when the error image itself cannot be loaded.
		if(s == null)
			s = getSprite("gfx/error.png", pSpriteX, pSpriteY);
		return s;
	}
	
	public static Sprite getSprite(final String pSpriteName) {
		return getSprite(pSpriteName, null);
	}
	
	// ===========================================================
	// !Блок функций получения TextureRegion
	// ===========================================================
	public static TextureRegion getTextureRegion(final String pTextureName, final String pMaskName) {
		TextureRegion result;
		result = mRegions.get(pTextureName);
		if(result == null) {
			// LoadTexture stores the region under the same key, so it is read back from mRegions;
			// a failed load or a .meta name gives null.
			result = LoadTexture(pTextureName, pMaskName) == null ? null : mRegions.get(pTextureName);
		}
		return result;
	}
	
	public static TextureRegion getTextureRegion(final String pTextureName) {
		return getTextureRegion(pTextureName, null);
	}
	
	public static TextureRegion getTextureRegionOrError(final String pTextureName) {
		TextureRegion tr = getTextureRegion(pTextureName, null);
		if(tr == null)
			tr = getTextureRegion("gfx/error.png", null);
		return tr;
	}
	// ===========================================================
	// !Блок функций получения GameAnimationFrame
	// ===========================================================
	public static GameAnimationFrame getFrame(final String pAtlasName, final String pFrameName) {
		// The cache key is built from the atlas name, "::" and the frame name; on a miss the atlas
		// is loaded and the cache read again, giving null when that load fails or the key is still
		// absent.
		String fullFrameName = StringFunction.stringBuild(pAtlasName, "::", pFrameName);
		GameAnimationFrame cached = mFrames.get(fullFrameName);
		return (cached == null && LoadAtlas(pAtlasName) == false) ? null : mFrames.get(fullFrameName);
	}
	
	public static GameAnimation getAnimation(final String pAtlasName, final String pAnimationName, final GameAnimation.Directions pDirection) {
		// The direction enters the key as its ordinal number, after the atlas and animation names.
		String fullAnimationName = StringFunction.stringBuild(pAtlasName, "::", pAnimationName, ":", Integer.toString(pDirection.ordinal()));
		GameAnimation cached = mAnimations.get(fullAnimationName);
		return (cached == null && LoadAtlas(pAtlasName) == false) ? null : mAnimations.get(fullAnimationName);
	}
	
	// ===========================================================
	// !Блок функций получения данных из Assets
	// ===========================================================
	/**
	 * Функция возвращает массив байт из файла в assets 
	 * @param pFileName - имя файла
	 * @return массив байт или null
	 */
	public static byte[] getFileAsByteArray(final String pFileName) {
		// Bytes are read one at a time into a list and then copied into an array of the exact
		// size; an empty asset gives a zero-length array, and a missing asset or a read error
		// gives null.
		byte[] bytes = null;
		try {
			InputStream inputStream = ContentManager.getFileAsStream(pFileName);
			if(inputStream != null) {
				List<Byte> listResult = new ArrayList<Byte>();
				int readedByte = inputStream.read();
				while(readedByte != -1) {
					listResult.add((byte) readedByte);
					readedByte = inputStream.read();
				}
				bytes = new byte[listResult.size()];
				for(int i = 0; i < bytes.length; i++) {
					bytes[i] = listResult.get(i);
				}
				inputStream.close(); 
			}
		} catch (Exception e) {
			GameLogger.e("", e);
			bytes = null;
		}
		return bytes;
	}

	public static InputStream getFileAsStream(final String pFileName) {
	    InputStream stream = null;
		try {
			// Every failure is swallowed and reported as null, which the callers take to mean a
			// missing asset; the caller owns the returned stream and must close it.
			AssetInputStreamOpener opener = new AssetInputStreamOpener(GameActivity.getInstance().getAssets(), pFileName);
			stream = opener.open();
		} catch (Exception e) { }
    	return stream;
	}
	
	public static InputStream getFileAsStreamOrError(final String pFileName) {
		InputStream res = getFileAsStream(pFileName);
		if(res == null) res = getErrorFile();
		return res;
	}
	
	public static InputStream getErrorFile() {
		return getFileAsStream("gfx/error.png");
	}
	
	// ===========================================================
	// !Блок функций загрузки/выгрузки всех данных
	// ===========================================================
	public static void LoadAll() {
		// Reloads textures still cached but no longer on the hardware.
		for(int i = 0; i < mTextures.size(); i++) {
			Texture tmp = mTextures.getElement(i);
			if(tmp != null && tmp.isLoadedToHardware() == false) {
				tmp.load();
			}
		}
		
		// Then loads each recorded image by name; after UnloadAll the caches are empty, so this
		// recreates every texture and its region.
		for(int i = 0; i < mImagesToLoad.size(); i++) {
			LoadTexture(mImagesToLoad.get(i));
		}
	}
	
	/**
	 * Only textures and regions are cleared; mImagesToLoad, sprite containers, sounds and music
	 * stay, so LoadAll can restore the textures.
	 */
	public static void UnloadAll() {
		int i = 0;
		Texture tmp;
		// i stays 0, so index 0 is always taken. Each removal shrinks the dictionary until it is
		// empty. The texture's region goes with it, so no region is left on an unloaded texture.
		while(mTextures.size() > 0) {
			tmp = mTextures.getElement(i);
			tmp.unload();
			mRegions.remove(mTextures.getKey(i));
			mTextures.remove(mTextures.getKey(i));
		}
	}
	
	public static void ReloadAll() {
		// The order matters: unloading first leaves nothing for LoadAll's first loop, so its
		// second loop recreates everything from the recorded names.
		UnloadAll(); LoadAll();
	}
	
	/**
	 * The texture entry and its region are dropped, so the next request loads the texture again.
	 */
	public static void Unload(String pUnloadedTexture) {
		Texture tmp = mTextures.get(pUnloadedTexture);
		if(tmp != null) {
			tmp.unload();
			// The name stays in mImagesToLoad, so a later LoadAll loads this texture again.
			mRegions.remove(pUnloadedTexture);
			mTextures.remove(pUnloadedTexture);
		}
	}
	
	// ===========================================================
	// !Блок внутренних функций загрузки тексур/атласов
	// ===========================================================
	
	private static Texture LoadTexture(final String pFileName, final String pMaskName) {
		Texture result;
		
		// The check ignores case; atlas metadata goes to LoadAtlas, and the result is null even
		// when the atlas loads.
		if(pFileName.toUpperCase().endsWith(".META"))  {
			LoadAtlas(pFileName); result = null;
		} else {
			try {
				if(pMaskName != null)
					result = new ContentTexture(pFileName, pMaskName, GameUIPreloader.isBGLoading());
				else result = new ContentTexture(pFileName, GameUIPreloader.isBGLoading());
				// The texture is handed to the texture manager before it is cached and its region
				// built.
				TEXTURE_MANAGER.loadTexture(result);
				mTextures.put(pFileName, result);
				// The region spans the whole texture, from 0,0 to its full width and height.
				TextureRegion tr = new TextureRegion(
						result,
						0,0,
						result.getWidth(),
						result.getHeight());
				mRegions.put(pFileName, tr);
				// The contains check keeps each name once, since LoadAll calls this method again
				// for every listed name.
				if(!mImagesToLoad.contains(pFileName)) mImagesToLoad.add(pFileName);
				System.gc();
			} catch (Exception e) { result = null; }			
		}
		
		return result;
	}
	
	private static Texture LoadTexture(final String pFileName) {
		return LoadTexture(pFileName, null);
	}
	
	public static boolean isTextureExist(final String pFileName) {
		// The asset counts as present whenever it opens, even if closing it then fails.
		InputStream is = getFileAsStream(pFileName);
		boolean exists = false;
		if(is != null) {
			try {
				is.close();
			} catch (IOException e) {
				GameLogger.e("", e);
			}
			exists = true;
		}  
		return exists;
	}
	
	private static boolean LoadAtlas(final String pAtlasName) {
		boolean loaded = false;
		// Only names ending in .meta, in any case, are parsed; any other name returns false.
		if(pAtlasName.toUpperCase().endsWith(".META")) 
			try {
				InputStream is = getFileAsStream(pAtlasName);
				try {
					// Controller holds the parsed metadata, and Name is set before
					// LoadDataFromAtlas because that method reads Controller.Name to find the
					// atlas directory.
					Controller.OpenFromFile(is); 
					Controller.Name = pAtlasName;
					// The replace is case-sensitive: "gfx/hero.meta" becomes the image base
					// "gfx/hero".
					LoadDataFromAtlas(pAtlasName.replace(".meta", ""));
				}
				finally {
				    is.close();
				}
				// Set only when parsing and loading finished without an exception; any exception,
				// including one from a missing asset, is logged and leaves false.
				loaded = true;
			}
			catch (Exception e)
			{
				GameLogger.e("", e);
			}
		return loaded;
	}
	
	public static void LoadAtlases(String pAtlasName) {
		int i = 0;
		// Loads atlas pages until one fails, e.g. "gfx/hero.meta" tries "gfx/hero.jpg", then
		// "gfx/hero1.jpg", "gfx/hero2.jpg" and so on.
		while(LoadTexture(pAtlasName.replace(".meta", (i > 0) ? Integer.toString(i) : "") + ".jpg") != null){
			i++;
		}
	}
	
	private static void LoadDataFromAtlas(String pImageBase) {
		//!Работа с атласом спрайтов 
		List<ru.lorvitor.spritesmetadata.Sprite> spriteList = Controller.getSpritesData().getSpritedList();
		List<Animation> animationList = Controller.getSpritesData().getAnimationList();
		// Directory of the metadata file plus a slash, e.g. "gfx/hero.meta" gives "gfx/"; sprite
		// names are keyed under it with .jpg added.
		String path = new File(Controller.Name).getParent() + "/";
		for(ru.lorvitor.spritesmetadata.Sprite sprite : spriteList) {
			GameSpriteContainer gs = new GameSpriteContainer();	
			// Page names follow LoadAtlases: with base "gfx/hero", index 0 gives "gfx/hero.jpg"
			// and index 2 gives "gfx/hero2.jpg".
			GameSpriteContainer.SpriteRegion reg = new GameSpriteContainer.SpriteRegion(pImageBase + ((sprite.getIndexOfAtlas() > 0) ? Integer.toString(sprite.getIndexOfAtlas()) : "") + ".jpg", 
					sprite.getX(), 
					sprite.getY(),
					sprite.getWidth(), 
					sprite.getHeight());
			gs.addFrame(reg);
			// Keyed like a standalone image path, so getAnimSprite finds atlas sprites by the same
			// kind of name, e.g. "gfx/" and "tree" give "gfx/tree.jpg".
			mSprites.put(path + sprite.getName() + ".jpg", gs);
		}
		//! Работа с атласом анимации
		for(Animation anim : animationList) {
			GameSpriteContainer gs = new GameSpriteContainer();	
			// All frames of all directions are appended in order into one container keyed by the
			// animation's tag.
			for(Direction dir : anim.getDirectionsInAnimation()) {
				for(Frame frame : dir.getFramesInDirection()) {
					GameSpriteContainer.SpriteRegion reg = new GameSpriteContainer.SpriteRegion(pImageBase + ((frame.getIndexOfAtlas() > 0) ? Integer.toString(frame.getIndexOfAtlas()) : "") + ".jpg",
							frame.getX(), 
							frame.getY(), 
							frame.getWidth(), 
							frame.getHeight());
					gs.addFrame(reg);
				}
			}
			mSprites.put(path + anim.getTag() + ".jpg", gs);
		}
	}

	public static GameSprite getAnimSprite(final String pSpriteName, final String pMaskName, final float pSizeCoef) {
		GameSprite sprite;
		// Atlas entries and earlier wraps are found here first; on a miss a standalone image is
		// loaded and wrapped as one region covering the whole image, cached under its path so
		// later calls skip the load.
		GameSpriteContainer r = mSprites.get(pSpriteName);
		if(r == null) {
			TextureRegion result = getTextureRegion(pSpriteName, pMaskName);
			if(result == null) sprite = null;
			else {
				r = new GameSpriteContainer();
				r.addFrame(new GameSpriteContainer.SpriteRegion(pSpriteName, 0, 0, (int) result.getWidth(), (int) result.getHeight()));
				mSprites.put(pSpriteName, r);
				sprite = (r != null) ? r.getSprite(pSizeCoef) : null;
			}
		} else sprite = r.getSprite(pSizeCoef);
		return sprite;
	}
	
	public static GameSprite getAnimSprite(final String pSpriteName, final float pSizeCoef) {
		return getAnimSprite(pSpriteName, null, pSizeCoef);
	}
	
	public static GameSprite getAnimSpriteOrError(String pSpriteName, float pSizeCoef) {
		GameSprite gs = getAnimSprite(pSpriteName, pSizeCoef);
		// Falls back to the error image; null if that cannot be loaded either.
		if(gs == null) gs = getAnimSprite("gfx/error.png", pSizeCoef);
		return gs;
	}
	
	// ===========================================================
	// !Блок внутренних функций загрузки звука
	// ===========================================================
	public static Sound getSound(final String pSoundName) {
		Sound result = mSounds.get(pSoundName);
		// A released sound is dropped from the cache and loaded again.
		if(result == null || result.isReleased() == true) {
			if(result != null) mSounds.remove(pSoundName);
			result = loadSound(pSoundName);
		}
		return result; 
	}
	
	public static Sound loadSound(final String pSoundName) {
		Sound sound;
		try {
			// Only IOException is caught; on it null is returned and nothing is cached, so the
			// next getSound tries again.
			sound = SoundFactory.createSoundFromAsset(GameActivity.getInstance().getSoundManager(), GameActivity.getInstance().getApplicationContext(), pSoundName);
			mSounds.put(pSoundName, sound);
		} catch (IOException e) {
			Log.e("", e.getMessage());
			sound = null;
		}
		return sound;
	}
	
	public static Music getMusic(String pMusicName) {
		Music result = mMusics.get(pMusicName);
		// Same rule as getSound: a released track is dropped and loaded again.
		if(result == null || result.isReleased() == true) {
			if(result != null) mMusics.remove(pMusicName);
			result = loadMusic(pMusicName);
		}
		return result; 
	}
	
	public static Music loadMusic(String pMusicName) {
		Music music;
		try {
			// Any exception yields null with nothing cached.
			music = MusicFactory.createMusicFromAsset(GameActivity.getInstance().getMusicManager(), GameActivity.getInstance().getApplicationContext(), pMusicName);
			mMusics.put(pMusicName, music);
		} catch(Exception e) {
			GameLogger.e("", e);
			music = null;
		}
		return music;
	}
}
