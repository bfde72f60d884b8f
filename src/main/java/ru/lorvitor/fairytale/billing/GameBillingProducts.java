/*
 * A lazily created catalogue that maps each purchasable item id to its currency type, quantity and
 * price. doHandlePurchase looks up a purchased id, credits coins or rubies to the shared
 * GamePlayer, refreshes the main UI and saves player data. The map is filled once in the
 * constructor and never changes afterwards, so getInstance always returns the same fixed set of
 * twelve products.
 */
package ru.lorvitor.fairytale.billing;

import java.util.HashMap;
import java.util.Map;

import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.player.GamePlayer;

public class GameBillingProducts {
	
	private static GameBillingProducts mInstance;
	private Map<String, GameBillingProduct> mProducts = new HashMap<String, GameBillingProduct>();
	
	public  static GameBillingProducts getInstance(){
		if (mInstance == null){
			mInstance = new GameBillingProducts();
		}
		return mInstance;
	}
	
    public enum GameBillingProductType {
    	COIN,  	  
    	RUBY
    }
    
	/**
	 * This inner class is not static, so each instance needs an enclosing GameBillingProducts.
	 * Instances are only created in the constructor.
	 */
	public class GameBillingProduct {
		
		public GameBillingProductType Type;	
		public String Package;
		public int Quantity;
		public float Price;
				
		public GameBillingProduct(String pPackage, GameBillingProductType pType, int pQuantity, float pPrice){
			Package = pPackage;
			Quantity = pQuantity;
			Price = pPrice;
			Type = pType;
		}
	}
	
	public GameBillingProducts(){
		// Each key equals the product's Package, so the purchase item id reported by billing is
		// the lookup key. Price is stored here but never read in this class.
		mProducts.put("ru.lorvitor.fairytale.r3", new GameBillingProduct("ru.lorvitor.fairytale.r3", GameBillingProductType.RUBY, 3, 0.99f));
		mProducts.put("ru.lorvitor.fairytale.r5", new GameBillingProduct("ru.lorvitor.fairytale.r5", GameBillingProductType.RUBY, 5, 1.99f));
		mProducts.put("ru.lorvitor.fairytale.r10", new GameBillingProduct("ru.lorvitor.fairytale.r10", GameBillingProductType.RUBY, 10, 4.99f));
		mProducts.put("ru.lorvitor.fairytale.r25", new GameBillingProduct("ru.lorvitor.fairytale.r25", GameBillingProductType.RUBY, 25, 9.99f));
		mProducts.put("ru.lorvitor.fairytale.r50", new GameBillingProduct("ru.lorvitor.fairytale.r50", GameBillingProductType.RUBY, 50, 19.99f));
		mProducts.put("ru.lorvitor.fairytale.r100", new GameBillingProduct("ru.lorvitor.fairytale.r100", GameBillingProductType.RUBY, 100, 44.99f));
		
		mProducts.put("ru.lorvitor.fairytale.c7000", new GameBillingProduct("ru.lorvitor.fairytale.c7000", GameBillingProductType.COIN, 7000, 1.99f));
		mProducts.put("ru.lorvitor.fairytale.c15000", new GameBillingProduct("ru.lorvitor.fairytale.c15000", GameBillingProductType.COIN, 15000, 2.99f));
		mProducts.put("ru.lorvitor.fairytale.c27000", new GameBillingProduct("ru.lorvitor.fairytale.c27000", GameBillingProductType.COIN, 27000, 6.99f));
		mProducts.put("ru.lorvitor.fairytale.c50000", new GameBillingProduct("ru.lorvitor.fairytale.c50000", GameBillingProductType.COIN, 50000, 11.99f));
		mProducts.put("ru.lorvitor.fairytale.c100000", new GameBillingProduct("ru.lorvitor.fairytale.c100000", GameBillingProductType.COIN, 100000, 24.99f));
		mProducts.put("ru.lorvitor.fairytale.c200000", new GameBillingProduct("ru.lorvitor.fairytale.c200000", GameBillingProductType.COIN, 200000, 49.99f));		
	}
	
	/**
	 * For example, "ru.lorvitor.fairytale.c7000" maps to COIN, which calls addCoins(7000) and then
	 * refreshes the UI. An unknown or null-mapped id credits nothing.
	 */
	public void doHandlePurchase(String pItemId){
		GameBillingProduct product = mProducts.get(pItemId);
		if (product != null){
			switch(product.Type){
			case COIN :
				GamePlayer.getInstance().getParameters().addCoins(product.Quantity);
				GameUIMainAPI.getInstance().updateData();
				break;
			case RUBY :
				GamePlayer.getInstance().getParameters().addRubies(product.Quantity);
				GameUIMainAPI.getInstance().updateData();
				break;
			}
		}
		// This runs even when no product matched, so every call ends with a save of the player
		// data.
		GamePlayer.getInstance().getParameters().SavePlayerData();
	}
		
}
