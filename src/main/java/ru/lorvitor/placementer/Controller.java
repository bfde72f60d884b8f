/*
 * Keeps the placement tool's state in static fields: one SpritesData and the list of placement
 * nodes, shared by every caller and replaced wholesale by the setters or by ClearController.
 * OpenFromFile reads a serialized SpritesData from a stream and installs it as the current data,
 * limiting which classes the stream may name.
 */
package ru.lorvitor.placementer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import ru.lorvitor.spritesmetadata.Animation;
import ru.lorvitor.spritesmetadata.Direction;
import ru.lorvitor.spritesmetadata.Frame;
import ru.lorvitor.spritesmetadata.Sprite;
import ru.lorvitor.spritesmetadata.SpritesData;

public class Controller {
	public static String Name = null;
	private static SpritesData mSpritesData = new SpritesData();
	private static ArrayList<NodeOfPlacement> mNodesOfPlacement = new ArrayList<NodeOfPlacement>();
	
	public static SpritesData getSpritesData() {
		return mSpritesData;
	}
	
	public static ArrayList<NodeOfPlacement> getNodesOfPlacement() {
		return mNodesOfPlacement;
	}
	
	public static void setSpritesData(SpritesData pSpritesData) {
		mSpritesData = pSpritesData;
	}
	
	public static void setNodesOfPlacement(ArrayList<NodeOfPlacement> pNodesOfPlacement) {
		mNodesOfPlacement = pNodesOfPlacement;
	}
	
	
	/**
	 * Swaps in fresh empty objects instead of clearing the old ones, so references handed out
	 * earlier by the getters keep their old contents.
	 */
	public static void ClearController() {
		mSpritesData = new SpritesData();
		mNodesOfPlacement = new ArrayList<NodeOfPlacement>();
	}
	
	/**
	 * Reads exactly one object; if reading fails or the top object is not a SpritesData, an
	 * exception is thrown before setSpritesData runs and the current data stays as it was.
	 */
	public static void OpenFromFile(InputStream pIs) throws FileNotFoundException, IOException, ClassNotFoundException {
			ObjectInputStream inStream = new ObjectInputStream(pIs) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Any class name outside the allowed set aborts the whole read with
					// InvalidClassException.
					if (!isSpritesDataClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in sprites data");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in sprites data");
				}
			};
			setSpritesData((SpritesData)inStream.readObject());
	}
	
	/**
	 * Exact name match against the sprite model classes plus ArrayList and int arrays, the
	 * containers their fields hold.
	 */
	private static boolean isSpritesDataClass(String pName) {
		return pName.equals(SpritesData.class.getName())
				|| pName.equals(Sprite.class.getName())
				|| pName.equals(Animation.class.getName())
				|| pName.equals(Direction.class.getName())
				|| pName.equals(Frame.class.getName())
				|| pName.equals(ArrayList.class.getName())
				|| pName.equals(int[].class.getName());
	}
	
}
