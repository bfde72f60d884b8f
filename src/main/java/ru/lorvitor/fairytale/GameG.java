/*
 * Holds the game's constants and a little shared state, grouped in nested static classes: the log
 * tag, the default language, the starting resources, the check-in prizes, the fly-text colours,
 * the territory prices, a sprite scale and the screen size GameActivity records at start.
 */
package ru.lorvitor.fairytale;

import org.andengine.util.color.Color;

/**
 * The game's settings, one nested class per subject.
 */
public class GameG {

	public static class GLogger {
		public static final String TAG = "GameLogger";
	}

	public static class GLocalization {
		// A compile-time literal, so it is interned: GameLocalization compares it with ==.
		public static final String DEFAULT_LANGUAGE = "eng";
	}

	public static class GPlayer {
		/**
		 * The starting values are returned by methods, not held in constants.
		 */
		public static int START_LEVEL() {
			return 1;
		}

		public static long START_COINS() {
			return 500;
		}

		public static long START_RUBIES() {
			return 5;
		}

		public static long START_EXPERIENCE() {
			return 0;
		}

		public static int START_FABULOUSNESS() {
			return 0;
		}

		public static int START_POPULATION() {
			return 0;
		}

		public static int START_MAX_POPULATION() {
			return 5;
		}
	}

	public static class GCheckIn {
		// Prizes of the five check-in days: coins on days 1 to 4, rubies on day 5.
		public static final int[] PRIZE_DAYS = { 100, 250, 500, 1000, 5 };
	}

	public static class GFlyText {
		/**
		 * Colours are RGB with each channel from 0 to 1.
		 */
		public static final Color FLY_COLOR_COIN = new Color(1f, 0.84f, 0f);
		public static final Color FLY_COLOR_RUBIN = new Color(1f, 0.2f, 0.2f);
		public static final Color FLY_COLOR_FABULOUSNESS = new Color(1f, 0.5f, 0.8f);
		public static final Color FLY_COLOR_POPULATION = new Color(0.4f, 0.6f, 1f);
		public static final Color FLY_COLOR_EXPERIENCE = new Color(0.4f, 1f, 0.4f);
		public static final Color FLY_COLOR_COLLECTION = new Color(0.7f, 0.4f, 1f);
		public static final Color FLY_SHADOW_COLOR = new Color(0f, 0f, 0f);
	}

	public static class GTerritory {
		/**
		 * The price of one territory block, payable either in coins or in rubies.
		 */
		public static class GTerritoryPrice {
			private final int mCoinsPrice;
			private final int mRubiesPrice;

			public GTerritoryPrice(int pCoinsPrice, int pRubiesPrice) {
				mCoinsPrice = pCoinsPrice;
				mRubiesPrice = pRubiesPrice;
			}

			public int getCoinsPrice() {
				return mCoinsPrice;
			}

			public int getRubiesPrice() {
				return mRubiesPrice;
			}
		}

		// Indexed by the number of blocks owned, so one entry per block of the 6x6 grid; the
		// next block costs more the more the player owns.
		public static final GTerritoryPrice[] BLOCKS_PRICES = new GTerritoryPrice[36];
		static {
			// Block index i costs 2500*(i+1) coins or 5*(i+1) rubies: index 1 costs 5000 or 10,
			// index 2 costs 7500 or 15, and the last, index 35, costs 90000 or 180.
			for (int i = 0; i < BLOCKS_PRICES.length; i++) BLOCKS_PRICES[i] = new GTerritoryPrice(2500 * (i + 1), 5 * (i + 1));
		}
	}

	public static class GHardCodeIndices {
		// The scale of a model's sprites: every model is drawn at its own size.
		public static float isSizeCoef(int pIndex) {
			// Returns 1.0 for every index.
			return 1.0f;
		}
	}

	public static class GDebug {
		public static final boolean HARDCORE = false;
	}

	public static class GScreenResolution {
		/**
		 * Zero until GameActivity calls setScreenResolution from onCreateEngineOptions.
		 */
		private static int mScreenWidth;
		private static int mScreenHeight;
		private static float mScreenPhysicalHeight;

		// Set by GameActivity from the display: pixels, and the height in inches.
		public static void setScreenResolution(int pWidth, int pHeight, float pPhysicalHeight) {
			mScreenWidth = pWidth;
			mScreenHeight = pHeight;
			mScreenPhysicalHeight = pPhysicalHeight;
		}

		public static int getScreenWidth() {
			return mScreenWidth;
		}

		public static int getScreenHeight() {
			return mScreenHeight;
		}

		public static float getScreenPhysicalHeight() {
			return mScreenPhysicalHeight;
		}
	}
}
