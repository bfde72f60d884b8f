/*
 * Packs the player's stats and list of buildings into a flat byte array for a friend visit, and
 * reads fields back from such an array. CreateOutputArray fills a 20-byte header through the
 * setter helpers, then writes one 4-byte record per object from GameObjectManager starting at
 * offset 20. Finished buildings come first, and their count is stored at bytes 18–19, so a reader
 * can tell where the unfinished records begin. Multi-byte values are big-endian, and each getter
 * reads the same offsets its setter writes.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.Point;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;

public class GameFriendsToVisitsTools {
	private byte[] incomingArray;
	static private GameFriendsToVisitsTools mInstance;

	private String mName = "";
	public GameFriendsToVisitsTools() {
	}

	// Методы работы с  массивом
	public void setoutputArrayLevel(int pPut, byte[] mas) {
		// Level takes the single byte at offset 1, so only values within -128..127 read back
		// unchanged; offset 0 is not written by any setter.
		mas[1] = (byte) pPut;
	}

	public int getoutputArrayLevel(byte[] mas) {
		return mas[1];
	}

	public void setoutputArrayCoins(int pPut, byte[] mas) {
		// Coins take bytes 2–5, big-endian.
		intToByteArray(pPut, mas, 2);
	}

	public int getoutputArrayCoins(byte[] mas) {
		return byteArrayToInt(mas, 2);

	}

	/**
	 * Rubies take bytes 6–9, big-endian.
	 */
	public void setoutputArrayRubin(int pPut, byte[] mas) {
		intToByteArray(pPut, mas, 6);
	}

	public int getoutputArrayRubin(byte[] mas) {
		return byteArrayToInt(mas, 6);

	}

	public void setoutputArrayFabulousness(short pPut, byte[] mas) {
		// Only the 16 bits of the short are kept, high byte at 10 and low byte at 11.
		mas[10] = (byte) (pPut >>> 8);
		mas[11] = (byte) pPut;

	}

	public short getoutputArrayFabulousness(byte[] mas) {
		short result = 0;
		// Each byte is masked to 0–255 before it is combined, so a high low-byte such as 0xFF adds
		// 255 and not -1.
		result += ((int) mas[10] & 0xff) << 8;
		result += (int) mas[11] & 0xff;
		return result;

	}

	public void setoutputArrayPopulation(short pPut, byte[] mas) {
		mas[12] = (byte) (pPut >>> 8);
		mas[13] = (byte) pPut;

	}

	public short getoutputArrayPopulation(byte[] mas) {
		short result = 0;
		result += ((int) mas[12] & 0xff) << 8;
		result += (int) mas[13] & 0xff;
		return result;

	}

	public void setoutputArrayMaxPopulation(int pPut, byte[] mas) {
		// Maximum population takes bytes 14–17, right before the building count.
		intToByteArray(pPut, mas, 14);
	}

	
	/**
	 * The count is cut to 16 bits at bytes 18–19, the last header bytes before the records at
	 * offset 20.
	 */
	public void setCountBuilt(byte[] mas, int pPut) {
		short count = (short) pPut;
		mas[18] = (byte) (count >>> 8);
		mas[19] = (byte) count;
	}

	public int getCountBuilt(byte[] mas) {
		short res = 0;
		res += ((int) mas[18] & 0xff) << 8;
		res += (int) mas[19] & 0xff;
		return res;
	}

	public int getoutputArrayMaxPopulation(byte[] mas) {
		return byteArrayToInt(mas, 14);

	}

	/**
	 * Record layout: tile x at offset, tile y at offset+1 (low 8 bits of each), then the ID
	 * big-endian in the next two bytes.
	 */
	public void putObjekt(byte[] arr, int offset, int pX, int pY, short pID) {
		arr[offset] = (byte) pX;
		arr[offset + 1] = (byte) pY;

		arr[offset + 2] = (byte) (pID >>> 8);
		arr[offset + 3] = (byte) pID;

	}

	public Point getPoint(byte[] mas, int offset) {
		Point pPoint = new Point();
		// Coordinates come back as signed bytes, so only tiles 0–127 read back unchanged.
		pPoint.x = mas[offset];
		pPoint.y = mas[offset + 1];
		return pPoint;
	}

	public int getId(byte[] mas, int offset) {
		short res = 0;
		res += ((int) mas[offset + 2] & 0xff) << 8;
		res += (int) mas[offset + 3] & 0xff;
		return res;
	}

	public static GameFriendsToVisitsTools getInstance() {
		if (mInstance == null)
			mInstance = new GameFriendsToVisitsTools();
		return mInstance;
	}

	public byte[] CreateOutputArray() {
		// The size is 24 plus 4 per object, which leaves room for every record after the 20-byte
		// header; with 3 objects the array is 36 bytes and the records sit at 20, 24 and 28.
		byte[] outputArray = new byte[outputArraySize()];

		setoutputArrayLevel(GamePlayer.getInstance().getParameters().getLevel(), outputArray);
		setoutputArrayCoins((int) GamePlayer.getInstance().getParameters().getCoins(), outputArray);
		setoutputArrayRubin((int) GamePlayer.getInstance().getParameters().getRubies(), outputArray);
		setoutputArrayFabulousness((short) GamePlayer.getInstance().getParameters().getFabulousness(), outputArray);
		setoutputArrayPopulation((short) GamePlayer.getInstance().getParameters().getPopulation(), outputArray);
		setoutputArrayMaxPopulation(GamePlayer.getInstance().getParameters().getMaxPopulation(), outputArray);
		GameLogger.e("Уровень:" + getoutputArrayLevel(outputArray));
		GameLogger.e("Монеты:" + getoutputArrayCoins(outputArray));
		GameLogger.e("Рубины:" + getoutputArrayRubin(outputArray));
		GameLogger.e("Сказачность:" + getoutputArrayFabulousness(outputArray));
		GameLogger.e("занятое население:" + getoutputArrayPopulation(outputArray));
		GameLogger.e("максимальное население:" + getoutputArrayMaxPopulation(outputArray));

		// counterBuilds is shared by both loops, so the records of unfinished buildings continue
		// right after the finished ones.
		int counterBuilds = 0;
		for (int i = 0; i < GameObjectManager.getInstance().getObjectList().size(); i++) {
			GameObjectConstruction object = (GameObjectConstruction) GameObjectManager.getInstance().getObjectList()
					.get(i);
			if (object.isBuilt()) {
				GameLogger.e("Готовые здания");
				// The record offset is counterBuilds*4+20; for example, the third finished
				// building goes to bytes 28–31.
				putObjekt(outputArray, counterBuilds*4+20, object.getTileX(), object.getTileY(), (short) object
						.getInfo().getID());
				GameLogger.e(
						" координата x" + object.getTileX() + "а в массиве" + outputArray[counterBuilds*4+20]
								+ " координата y" + object.getTileY() + "а в массиве" 
								+ outputArray[counterBuilds*4+21]);
				// The ID is read back from the array just written, so the logged value is the one
				// a reader would decode.
				int id =getId(outputArray,counterBuilds*4+20);
				DatabaseAPI.getGameObjectConstruction(id);
				GameLogger.e("название объекта-"+ id);
				counterBuilds+=1;
			}
		}
		// Written between the loops, so the count covers finished buildings only.
		setCountBuilt(outputArray, counterBuilds);
		for (int i = 0; i < GameObjectManager.getInstance().getObjectList().size(); i++) {
			GameObjectConstruction object = (GameObjectConstruction) GameObjectManager.getInstance().getObjectList()
					.get(i);
			if (!object.isBuilt()) {
				GameLogger.e("Строящиеся здания");
				putObjekt(outputArray, counterBuilds*4+20, (byte) object.getTileX(), (byte) object.getTileY(),
						(short) object.getInfo().getID());
				GameLogger.e(
						" координата x" + object.getTileX() + "а в массиве" + outputArray[counterBuilds*4+20]
								+ " координата y" + object.getTileY() + "а в массиве" 
								+ outputArray[counterBuilds*4+21]);
				int id =getId(outputArray,counterBuilds*4+20);
				DatabaseAPI.getGameObjectConstruction(id);
				GameLogger.e("название объекта-"+ id);
				counterBuilds+=1;
			}
		}
		return outputArray;
	}

	/**
	 * Logs the header fields of a received array, then scans from index 19 for the byte -2,
	 * stepping four positions past any other byte. It does not rebuild any game state.
	 */
	public void DisassembleTheArray(byte[] mas) {
		GameLogger.e("Распаковка." + mas.length);
		GameLogger.e("Уровень-" + getoutputArrayLevel(mas));
		GameLogger.e("Монеты" + getoutputArrayCoins(mas));
		GameLogger.e("Рубины" + getoutputArrayRubin(mas));
		GameLogger.e("Сказачность" + getoutputArrayFabulousness(mas));
		GameLogger.e("занятое население" + getoutputArrayPopulation(mas));
		GameLogger.e("максимальное население" + getoutputArrayMaxPopulation(mas));
		for (int i = 19; i < mas.length; i++) {

			if (mas[i] == -2) {
				GameLogger.e("Строящиеся здания");
			} else {
				i += 3;
				if (i > mas.length) {
					GameLogger.e("Все ок");
					return;
				}
			}
		}
	}

	/**
	 * Writes big-endian; for example, 1000 becomes the bytes 00 00 03 E8 at offset..offset+3.
	 */
	static void intToByteArray(int val, byte[] arr, int offset) {
		arr[offset] = (byte) (val >>> 24);
		arr[offset + 1] = (byte) (val >>> 16);
		arr[offset + 2] = (byte) (val >>> 8);
		arr[offset + 3] = (byte) val;
	}

	static int byteArrayToInt(byte[] arr, int offset) {
		int result = 0;
		// The top byte keeps its sign so negative values read back correctly, while the lower
		// three bytes are masked to stop sign extension.
		result += (arr[offset] << 24);
		result += ((arr[offset + 1] & 0xff) << 16);
		result += ((arr[offset + 2] & 0xff) << 8);
		result += (arr[offset + 3] & 0xff);
		return result;
	}

	public static int outputArraySize() {
		// The 24-byte base covers the 20-byte header with spare bytes, and the 4 bytes per object
		// cover both built and unbuilt records.
		return 24 + GameObjectManager.getInstance().getObjectList().size() * 4;

	}
}
