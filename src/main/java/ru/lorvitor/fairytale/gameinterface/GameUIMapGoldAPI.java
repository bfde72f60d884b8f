package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * Singleton window showing the five-day check-in map. A check mark is visible for each day reached
 * so far.
 */
public class GameUIMapGoldAPI extends GameUIWindowFrame {
	
	/**
	 * Статичное поле, в котором хранится текущий экземпляр класса GameUIMapGoldAPI
	 */
	private static GameUIMapGoldAPI mAPI;
	
	/**
	 * Заголовочные поля формата html
	 */
	private static final String startHTML = "<html><head><link rel='stylesheet' type='text/css' href='webstyle.css' /></head><body><div class='mapheader'>";
	private static final String endHTML = "</div></body></html>";
	
	/**
	 * Поля вьюх окна
	 */
	private RelativeLayout mMapGold;
	private WebView mHeaderText;
	private View mDaysCheck[];
	
	/**
	 * Поле вьюхи кнопки закрытия
	 */
	private View mThanksButton;
	
	/**
	 * Метод получения единственного экземпляра GameUIMapGoldAPI.
	 * Если единственный экземпляр не существует, то создать его
	 * 
	 * @return GameUIMapGoldAPI
	 */
	public static GameUIMapGoldAPI getInstance() {
		// Construction goes through GameUIWindowFrame, which owns the initialization() and
		// open/close flow.
		if(mAPI == null) {
			mAPI = new GameUIMapGoldAPI();
		}
		return mAPI;
	}
	
	/**
	 * Метод создания интерфейса окна
	 * 
	 * @return void
	 */
	@Override
	protected void initialization() {
		mMapGold = (RelativeLayout) GameActivity.getInstance().getLayoutInflater().inflate(R.layout.map_gold, null);
		// Starts hidden; only openWindowFrame() makes it visible.
		mMapGold.setVisibility(View.INVISIBLE);
		mHeaderText = (WebView) mMapGold.findViewById(R.id.map_header);
		
		// Holds one check mark per day. setCurrentDay() walks the whole array, so its length sets
		// how many days the cycle has.
		mDaysCheck = new View[5];
		mDaysCheck[0] = mMapGold.findViewById(R.id.map_day_1_check);
		mDaysCheck[1] = mMapGold.findViewById(R.id.map_day_2_check);
		mDaysCheck[2] = mMapGold.findViewById(R.id.map_day_3_check);
		mDaysCheck[3] = mMapGold.findViewById(R.id.map_day_4_check);
		mDaysCheck[4] = mMapGold.findViewById(R.id.map_day_5_check);
		
		mThanksButton = mMapGold.findViewById(R.id.map_thanks_btn);
		mThanksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_ok();
				closeWindow();
			}
		});
		
		// A tap anywhere on the overlay closes it. It plays the OK sound only when the thanks
		// button is hidden, as that button plays its own.
		mMapGold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mThanksButton.getVisibility() == View.INVISIBLE) {
					SoundManager.getInstance().play_button_ok();
				}
				closeWindow();
			}
		});
		
		GameActivity.getInstance().addContentView(mMapGold, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		setupPrize();
	}
	
	/**
	 * Метод установки текста на поля вознаграждений
	 * 
	 * @return void
	 */
	private void setupPrize() {
		((TextView) mMapGold.findViewById(R.id.map_day_1_count)).setText("x100");
		((TextView) mMapGold.findViewById(R.id.map_day_2_count)).setText("x250");
		((TextView) mMapGold.findViewById(R.id.map_day_3_count)).setText("x500");
		((TextView) mMapGold.findViewById(R.id.map_day_4_count)).setText("x1000");
	}
	
	/**
	 * Метод установки заголовка окна
	 * 
	 * @param pText - текст заголовка
	 * @return void
	 */
	private void setHeader(String pText) {
		// Sets UTF-8 so localized header text renders correctly.
		mHeaderText.getSettings().setDefaultTextEncodingName("utf-8");
		
		// Zero is a fully transparent colour, so the window background shows through the header.
		mHeaderText.setBackgroundColor(0);
		
		StringBuilder aStringBuilder = new StringBuilder();
		aStringBuilder.append(startHTML);
		aStringBuilder.append(pText);
		aStringBuilder.append(endHTML);
		
		// The asset base URL lets the relative webstyle.css link load from the app's assets. pText
		// is inserted as markup, not escaped.
		mHeaderText.loadDataWithBaseURL("file:///android_asset/",aStringBuilder.toString(), "text/html", "ru_RU", null);
	}
	
	/**
	 * Метод установки текущего дня
	 * 
	 * @param pCurrentDay - номер текущего дня
	 * @return void
	 */
	private void setCurrentDay(int pCurrentDay) {
		// Days wrap around a five-day cycle: 7 becomes 2 and shows three checks, and 5 becomes 0
		// and shows one. A negative day is left as is, so no check is visible.
		if(pCurrentDay >= 0) {
			pCurrentDay = pCurrentDay % 5;
		}
	
		for(int i = 0; i < mDaysCheck.length; i++) {
			mDaysCheck[i].setVisibility(i <= pCurrentDay ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Статичный метод показа окна, в который передаются параметры текущего дня
	 * и поле о том, что пользователь забрал вознаграждение или что он только его
	 * еще не забрал
	 * 
	 * @param pDay - номер текущего дня
	 * @param pShowThanks - поле о вознаграждении (взял или не взял)
	 * @return void
	 */
	public static void showMap(int pDay, boolean pShowThanks) {
		// getInstance() runs first so that mAPI is set before it is used on the next lines.
		GameUIMapGoldAPI.getInstance().setCurrentDay(pDay);
		mAPI.mThanksButton.setVisibility(pShowThanks ? View.VISIBLE : View.INVISIBLE);
		mAPI.openWindow();
	}
	
	@Override
	protected void closeWindowFrame(Object... pArgs) {
		mMapGold.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mMapGold.setVisibility(View.VISIBLE);
		mMapGold.bringToFront();
	}
	
	/**
	 * Метод, который применит локализацию для интерфейсных элементов
	 * 
	 * @return void
	 */
	@Override
	protected void doApplyLocalization() {
		// Header and day captions are re-read from GameLocalization, so a language change applies
		// to this window.
		setHeader(GameLocalization.getAlias("map_header"));
		((TextView) mMapGold.findViewById(R.id.map_day_1_caption)).setText(GameLocalization.getAliasText("#map_day", " 1"));
		((TextView) mMapGold.findViewById(R.id.map_day_2_caption)).setText(GameLocalization.getAliasText("#map_day", " 2"));
		((TextView) mMapGold.findViewById(R.id.map_day_3_caption)).setText(GameLocalization.getAliasText("#map_day", " 3"));
		((TextView) mMapGold.findViewById(R.id.map_day_4_caption)).setText(GameLocalization.getAliasText("#map_day", " 4"));
		((TextView) mMapGold.findViewById(R.id.map_day_5_caption)).setText(GameLocalization.getAliasText("#map_day", " 5"));
	}
}
