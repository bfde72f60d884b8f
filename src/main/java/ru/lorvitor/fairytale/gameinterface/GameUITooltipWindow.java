package ru.lorvitor.fairytale.gameinterface;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;

public class GameUITooltipWindow extends GameUIWindowFrame{
	
	private static GameUITooltipWindow mInstance;
	
    public static GameUITooltipWindow getInstance() {
        if (mInstance == null)
			mInstance = new GameUITooltipWindow();
        return mInstance;
    }
    
	/**
	 * Shows the tooltip once at (pX, pY) to measure it, then reopens it shifted by pAnchor. 1 moves
	 * it left by its width, 2 moves it left and up, and 3 moves it up. Any other value keeps (pX,
	 * pY) as the top-left corner. Example: a 200x80 box with anchor 2 at (500, 300) is placed at
	 * (300, 220).
	 */
	public static void message(final String pHeader, final String pMessage, final long pExperience, final long pLevelExperience, int pAnchor, int pX, int pY){
		
		//Сначал покажим окно, что бы определить его ширину и высоту
		GameLogger.e("1)ширина"+GameHUD.getRectFromView(GameUITooltipWindow.getInstance().mLinear).Width);
		getInstance().showMessageWindow(pHeader, pMessage, pX, pY);
		GameUITooltipWindow.getInstance().mLinear.requestLayout();
		GameUITooltipWindow.getInstance().mLinear.setVisibility(View.VISIBLE);
		GameUITooltipWindow.getInstance().mWindow.requestLayout();
		GameUITooltipWindow.getInstance().mWindow.setVisibility(View.VISIBLE);
		GameUIMainAPI.getInstance().updateData();
		
		GameLogger.e("1)ширина"+GameHUD.getRectFromView(GameUITooltipWindow.getInstance().mLinear).Width);
		
		// The requested layout runs only later, so the box is measured here with the new text and
		// the shift matches this message.
		GameUITooltipWindow.getInstance().mWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int aHeight = GameUITooltipWindow.getInstance().mLinear.getMeasuredHeight();
		int aWidth = GameUITooltipWindow.getInstance().mLinear.getMeasuredWidth();
		GameLogger.e("2)ширина"+GameHUD.getRectFromView(GameUITooltipWindow.getInstance().mLinear).Width);
		switch (pAnchor) {
			case 1: pX = pX - aWidth; break;
			case 2: pX = pX - aWidth; pY = pY - aHeight; break;
			case 3: pY = pY - aHeight; break;
		}
		// The tooltip is closed and reopened so it is shown again at the shifted position.
		getInstance().closeWindow();
		
		GameLogger.e("3)ширина"+GameHUD.getRectFromView(GameUITooltipWindow.getInstance().mLinear).Width);
		
		// With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the shifted
		// coordinates pass through as plain pixels.
		getInstance().showMessageWindow(pHeader, pMessage, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pX, Resources.getSystem().getDisplayMetrics()),  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pY, Resources.getSystem().getDisplayMetrics()));
		GameLogger.e("4)ширина"+GameHUD.getRectFromView(GameUITooltipWindow.getInstance().mLinear).Width);
	}
	
	
    // ==========================================
    // INNER FIELDS
    // ==========================================
    private View mWindow;
    private View mLinear;
    private TextView mHeader;
    private TextView mText;
    
    
    
    
	@Override
	protected void initialization() {
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.tooltip_frame, null);
	    mWindow.setVisibility(View.INVISIBLE);
	    mLinear = mWindow.findViewById(R.id.tooltip_window);
	    mHeader = (TextView)mWindow.findViewById(R.id.tooltip_header);
	    mText = (TextView)mWindow.findViewById(R.id.tooltip_message);
	    
	    
		// The window fills the screen, so a tap anywhere on it closes the tooltip.
		mWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	GameUITooltipWindow.this.closeWindow();
            }
        });
	    
	    
	    GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Moves the box by editing its AbsoluteLayout parameters in place. The box's parent must be an
	 * AbsoluteLayout, or the cast throws.
	 */
	public void showMessageWindow(final String pHeader, final String pMessage, int pX, int pY){
		((AbsoluteLayout.LayoutParams)getInstance().mLinear.getLayoutParams()).x = pX;
		((AbsoluteLayout.LayoutParams)getInstance().mLinear.getLayoutParams()).y = pY;
		
		mHeader.setText(pHeader);
		mText.setText(pMessage);
		openWindow();
	}
	

	@Override
	protected void doApplyLocalization() {}
	

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.INVISIBLE);
	}


	@Override
	protected void openWindowFrame(Object... pArgs) {
        mWindow.setVisibility(View.VISIBLE);
        // bringToFront draws the tooltip above the other windows added to the same content view.
        mWindow.bringToFront();
	}

}
