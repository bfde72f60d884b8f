/*
 * Base for game windows. The constructor runs initialization on the UI thread, then applies
 * localization once and again on each language change. openWindow and closeWindow keep the opened
 * flag and the GameWindowStack registration in step with the subclass's show and hide steps.
 */
package ru.lorvitor.fairytale.gameinterface;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.tools.services.GameLocalization;
import ru.lorvitor.tools.services.GameLocalizationListener;
import ru.lorvitor.tools.services.GameWindowStack;

public abstract class GameUIWindowFrame {
	
	private boolean mOpened;

	protected GameUIWindowFrame() {
		super();
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initialization();
				GameLocalization.addListener(new GameLocalizationListener() {
					@Override
					public void onLanguageChanged(String pOldLanguage, String pNewLanguage) {
						doApplyLocalization();
					}
				});
				doApplyLocalization();
			}
		});
	}
	
	
	public boolean ismOpened() {
		return mOpened;
	}
	
	/**
	 * Unregisters before the subclass hides the frame; openWindow does the reverse and registers
	 * only after the frame is shown.
	 */
	public void closeWindow(Object... pArgs) {
		mOpened = false;
		unregistrateFromWindowStack();
		closeWindowFrame(pArgs);
	}
	
    protected void openWindow(Object... pArgs) {
    	mOpened = true;
        openWindowFrame(pArgs);
        registrationInWindowStack();
    }
	
	protected abstract void initialization();

	protected abstract void doApplyLocalization();
	
	protected abstract void closeWindowFrame(Object ... pArgs);
	
	protected abstract void openWindowFrame(Object... pArgs);
	
	private void registrationInWindowStack() {
		GameWindowStack.getInstance().registrateWindow(this);
	}
	
	protected void unregistrateFromWindowStack() {
		GameWindowStack.getInstance().unregistrateWindow(this);
	}
}
