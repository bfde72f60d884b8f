/*
 * Shows a full-screen detail card for a shop entry, which is either a building looked up by id or
 * an item. The card has header, icon, price, income and build-time boxes, plus an HTML body
 * rendered in a WebView. Both showInformation overloads fill the views and then call openWindow().
 * The building path first stores mID and mOnOffBank, so getID() and getonoffBank() report the
 * entry on screen. The buy button runs the static callback set with setOnBuy and then closes the
 * window. The HTML is assembled from generateProperty and generateDescription fragments and loaded
 * by showText against a stylesheet in the asset folder.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameBuildInfo;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameIncomeInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.sql.info.GameRequireInfo;
import ru.lorvitor.tools.GameCalculator;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIShopInfoWindow extends GameUIWindowFrame {

	/**
	 * Names the requirement the player is missing, and showBuildingInformation gives only the
	 * matching row the "required" CSS class. MAXCOUNT marks the build count, and FABULOUSNESS,
	 * POPULATION and LEVEL mark their requirement rows. NONE, QUEST and COLLECTION mark no row
	 * here.
	 */
	public static enum Required {
		NONE, LEVEL, FABULOUSNESS, POPULATION, QUEST, COLLECTION, MAXCOUNT
	}

	private RelativeLayout mWindow;
	private static GameUIShopInfoWindow mInstance;
	private TextView mHeader;
	private TextView mBoxPrice;
	private TextView mBoxCoins;
	private TextView mBoxTimeBuild;
	private View mPriceIcon;
	private View mIncomeIcon;
	private View mBoxIcon;
	private View mButtonBuy;
	private View mButtonClose;
	private WebView mInformator;
	/**
	 * Id of the building last passed to showInformation; showBuildingInformation reads it to load
	 * the construction data.
	 */
	private int mID;
	private int mIdCollection;
	/**
	 * Value handed in with a building only so that getonoffBank() can return it; the item overload
	 * leaves it unchanged.
	 */
	private int mOnOffBank = 0;
	/**
	 * Static, so one callback is shared by every instance and stays until replaced. When it is
	 * null, the buy button only closes the window.
	 */
	private static Callable<Void> mOnBuy;

	public static GameUIShopInfoWindow getInstance() {
		if (mInstance == null) {
			mInstance = new GameUIShopInfoWindow();
		}
		return mInstance;
	}

	/**
	 * Replaces any earlier callback; passing null leaves the buy button with nothing to run before
	 * closing.
	 */
	public static void setOnBuy(final Callable<Void> pOnBuy) {
		mOnBuy = pOnBuy;
	}

	public int getID() {
		return mID;
	}

	public int getonoffBank() {
		return mOnOffBank;
	}

	public int getIdCollection() {
		return mIdCollection;
	}

	public void setIdCollection(final int pId) {
		mIdCollection = pId;
	}

	@Override
	protected void initialization() {
		mWindow = (RelativeLayout) GameActivity.getInstance().getLayoutInflater().inflate(R.layout.shop_information, null);
		mWindow.setVisibility(View.INVISIBLE);

		mHeader = (TextView) mWindow.findViewById(R.id.shop_info_building_name);
		mBoxTimeBuild = (TextView) mWindow.findViewById(R.id.shop_info_time_text);
		mBoxCoins = (TextView) mWindow.findViewById(R.id.shop_info_income_text);
		mBoxPrice = (TextView) mWindow.findViewById(R.id.shop_info_price_text);
		mInformator = (WebView) mWindow.findViewById(R.id.shop_info_informator);
		mPriceIcon = mWindow.findViewById(R.id.shop_info_price_icon);
		mIncomeIcon = mWindow.findViewById(R.id.shop_info_income_icon);
		mBoxIcon = mWindow.findViewById(R.id.shop_info_icon_frame);
		mButtonBuy = mWindow.findViewById(R.id.shop_info_buy_button);
		mButtonClose = mWindow.findViewById(R.id.shop_info_close_button);
		// Any exception from the callback is logged, and the window closes whether or not it
		// succeeded.
		mButtonBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (mOnBuy != null) {
					try {
						mOnBuy.call();
					} catch (final Exception e) {
						GameLogger.e("", e);
					}
				}

				closeWindow();
			}
		});

		mButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});

		mWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				/* Do nothing */
			}
		});

		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Loads an empty styled page so that the WebView has content before the first
		// showInformation call.
		showText("");
	}

	public void showInformation(final int pID, final boolean onoffBuy, final int pOnOffBank, final Required pRequired) {
		mOnOffBank = pOnOffBank;
		mID = pID;
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the card does not
		// shift between entries.
		mButtonBuy.setVisibility(onoffBuy ? View.VISIBLE : View.INVISIBLE);
		showBuildingInformation(pRequired);
		openWindow();
	}

	/**
	 * Item mode hides the income box, the time box, their icons and the buy button, and puts the
	 * count in the price box. A negative count hides that box too: 3 shows "3", while -1 shows
	 * nothing. The picture comes from "gfx/items/<texture>.png".
	 */
	public void showInformation(final GameItemInfo pItem, final int pCount) {
		mHeader.setText(GameLocalization.getAlias(pItem.getName()));
		mBoxCoins.setText("0");
		mBoxCoins.setVisibility(View.INVISIBLE);
		mBoxPrice.setText(Integer.toString(pCount));
		mBoxPrice.setVisibility(pCount > -1 ? View.VISIBLE : View.INVISIBLE);
		mBoxTimeBuild.setText("0");
		mBoxTimeBuild.setVisibility(View.INVISIBLE);
		mPriceIcon.setVisibility(View.INVISIBLE);
		mIncomeIcon.setVisibility(View.INVISIBLE);
		mWindow.findViewById(R.id.shop_info_time_icon).setVisibility(View.INVISIBLE);
		final InputStream is = ContentManager.getFileAsStreamOrError("gfx/items/" + pItem.getTexture() + ".png");
		try {
			final Drawable d = Drawable.createFromStream(is, null);
			mBoxIcon.setBackgroundDrawable(d);
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
				GameLogger.e("", e);
			}
		}
		showText("<div class='shop info'>" + generateDescription(GameLocalization.getAlias(pItem.getDescription())) + "</div>");
		mButtonBuy.setVisibility(View.INVISIBLE);
		openWindow();
	}

	@Override
	protected void closeWindowFrame(final Object... pArgs) {
		mWindow.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void openWindowFrame(final Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
		// bringToFront raises the card above its sibling views in the same parent, including ones
		// added after it.
		mWindow.bringToFront();
	}

	private String generateProperty(final String pName, final String pValue) {
		return generateProperty(pName, pValue, false);
	}

	/**
	 * For example, ("Level", "5", true) gives "<div class='key required'>Level:</div><div
	 * class='value required'>5</div>". Without the flag the class attribute becomes "key " with a
	 * trailing space, which CSS ignores.
	 */
	private String generateProperty(final String pName, final String pValue, final boolean pRequired) {
		return "<div class='key " + (pRequired ? "required" : "") + "'>" + pName + ":" + "</div>"
				+ "<div class='value " + (pRequired ? "required" : "") + "'>" + pValue + "</div>";
	}

	private String generateDescription(final String pDescription) {
		// Comparing the interned, trimmed text with == works because intern returns the same
		// object as the "" literal for any empty string. Blank or whitespace-only descriptions
		// therefore produce no section.
		return (pDescription.trim().intern() == "") ? "" : "<div class='subtitle'>" + GameLocalization.getAlias("description") + ":</div><div class='description'>" + pDescription + "</div>";

	}

	/**
	 * Every box is first made visible and reset to zero, so values left from an earlier item or
	 * building do not show through. The sections below only overwrite what the construction data
	 * provides.
	 */
	private void showBuildingInformation(final Required pRequired) {
		final GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(mID);
		final StringBuilder body = new StringBuilder("<div class='shop info'>");
		mBoxCoins.setVisibility(View.VISIBLE);
		mBoxTimeBuild.setVisibility(View.VISIBLE);
		mPriceIcon.setVisibility(View.VISIBLE);
		mIncomeIcon.setVisibility(View.VISIBLE);
		mBoxPrice.setVisibility(View.VISIBLE);
		mWindow.findViewById(R.id.shop_info_time_icon).setVisibility(View.VISIBLE);
		mHeader.setText(GameLocalization.getAlias(gci.getName()));
		mBoxCoins.setText("0");
		mBoxPrice.setText("0");
		mBoxTimeBuild.setText(GameLocalization.getAlias("time_short_zero"));

		if (gci != null) {
			final GameBuildInfo gbi = gci.getBuild();
			// The build section appears when any build value or the construction count is
			// positive. The time box then gets the converted build time, with the localized zero
			// text passed as the second argument.
			if (gbi != null && (gbi.getTime() > 0 || gbi.getFabulousness() > 0 || gbi.getPopulation() > 0 || gbi.getCoins() > 0 || gbi.getExperience() > 0 || gbi.getRubies() > 0 || gci.getCount() > 0)) {
				mBoxTimeBuild.setText(GameCalculator.convertSecondsToTime(gbi.getTime(), GameLocalization.getAlias("time_short_zero")));
				body.append("<div class='subtitle'>").append(GameLocalization.getAlias("shop_info_build_caption")).append(":</div><div class='body'>");
				if (gbi.getCoins() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_inc_coins"), Integer.toString(gbi.getCoins())));
				}
				if (gbi.getRubies() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("drop_rubies"), Integer.toString(gbi.getRubies())));
				}
				if (gbi.getExperience() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("drop_experience"), Integer.toString(gbi.getExperience())));
				}
				if (gbi.getFabulousness() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_build_fabul"), Integer.toString(gbi.getFabulousness())));
				}
				if (gbi.getPopulation() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_build_popul"), Integer.toString(gbi.getPopulation())));
				}
				if (gbi.getTime() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_build_time"), GameCalculator.convertSecondsToTime(gbi.getTime(), GameLocalization.getAlias("time_short_zero"))));
				}
				if (gci.getCount() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("build_count"), Integer.toString(gci.getCount()), pRequired == Required.MAXCOUNT));
				}
				body.append("</div>");
			}
			final GameRequireInfo req = gci.getRequire();
			// Requirement rows are listed only for positive values, and the row matching pRequired
			// is highlighted.
			if (req != null && (req.getFabulousness() > 0 || req.getPopulation() > 0 || req.getLevel() > 0)) {
				body.append("<div class='subtitle'>").append(GameLocalization.getAlias("shop_info_req_caption")).append(":</div><div class='body'>");
				if (req.getFabulousness() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_req_fabul"), Integer.toString(req.getFabulousness()), pRequired == Required.FABULOUSNESS));
				}
				if (req.getPopulation() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_req_popul"), Integer.toString(req.getPopulation()), pRequired == Required.POPULATION));
				}
				if (req.getLevel() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("req_level"), Integer.toString(req.getLevel()), pRequired == Required.LEVEL));
				}
				body.append("</div>");
			}
			final GameIncomeInfo inc = gci.getIncome();
			if (inc != null && (inc.getCoins() > 0 || inc.getRubies() > 0 || inc.getExperience() > 0 || inc.getCount() > 0 || inc.getTime() > 0)) {
				// The income box shows coins when they are positive, otherwise rubies, otherwise
				// "0" with the coin icon. For example, coins 0 and rubies 5 shows the ruby icon
				// and "5".
				if (inc.getCoins() > 0) {
					mIncomeIcon.setBackgroundResource(R.drawable.icon_moneyup);
					mBoxCoins.setText(Integer.toString(inc.getCoins()));
				} else if (inc.getRubies() > 0) {
					mIncomeIcon.setBackgroundResource(R.drawable.icon_rubinup);
					mBoxCoins.setText(Integer.toString(inc.getRubies()));
				} else {
					mIncomeIcon.setBackgroundResource(R.drawable.icon_moneyup);
					mBoxCoins.setText("0");
				}
				body.append("<div class='subtitle'>").append(GameLocalization.getAlias("shop_info_inc_caption")).append(":</div><div class='body'>");
				if (inc.getCoins() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_inc_coins"), Integer.toString(inc.getCoins())));
				}
				if (inc.getRubies() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("drop_rubies"), Integer.toString(inc.getRubies())));
				}
				if (inc.getExperience() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("drop_experience"), Integer.toString(inc.getExperience())));
				}
				if (inc.getCount() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_inc_count"), Integer.toString(inc.getCount())));
				}
				if (inc.getTime() > 0) {
					body.append(generateProperty(GameLocalization.getAlias("shop_info_inc_time"), GameCalculator.convertSecondsToTime(inc.getTime(), GameLocalization.getAlias("time_short_zero"))));
				}
				body.append("</div>");
			}
			// This is the same blank test that generateDescription uses; only a non-blank key is
			// localized and appended.
			if (gci.getDescription().trim().intern() != "") {
				body.append(generateDescription(GameLocalization.getAlias(gci.getDescription())));
			}
		}
		body.append("</div>");
		// The price follows the same order: coins first, then rubies, then "0" with the coin icon.
		if (gci.getCoins() > 0) {
			mPriceIcon.setBackgroundResource(R.drawable.icon_moneydn);
			mBoxPrice.setText(Integer.toString(gci.getCoins()));
		} else if (gci.getRubies() > 0) {
			mPriceIcon.setBackgroundResource(R.drawable.icon_rubindn);
			mBoxPrice.setText(Integer.toString(gci.getRubies()));
		} else {
			mPriceIcon.setBackgroundResource(R.drawable.icon_moneydn);
			mBoxPrice.setText("0");
		}

		// Building icons come from "gfx/buildings/icons/<texture>_icon.png". The stream is closed
		// in finally, and a failure to close is only logged.
		final InputStream is = ContentManager.getFileAsStreamOrError("gfx/buildings/icons/" + gci.getTexture() + "_icon.png");
		try {
			final Drawable d = Drawable.createFromStream(is, null);
			mBoxIcon.setBackgroundDrawable(d);
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
				GameLogger.e("", e);
			}
		}
		showText(body.toString());
	}

	private void showText(final String pText) {
		mInformator.getSettings().setDefaultTextEncodingName("utf-8");
		// A fully transparent ARGB colour lets the card's own background show behind the text.
		mInformator.setBackgroundColor(0x00000000);
		final StringBuilder aStringBuilder = new StringBuilder();
		aStringBuilder.append("<html><head><link rel='stylesheet' type='text/css' href='webstyle.css' /></head><body>").append(pText).append("</body></html>");
		// The asset base URL lets the relative href 'webstyle.css' resolve to that file in the
		// app's assets folder.
		mInformator.loadDataWithBaseURL("file:///android_asset/", aStringBuilder.toString(), "text/html", "utf-8", null);
	}

	@Override
	protected void doApplyLocalization() {
		((TextView) mWindow.findViewById(R.id.shop_info_buy_lbl)).setText(GameLocalization.getAlias("buy"));
	}
}
