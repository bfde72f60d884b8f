/*
 * Lazily created singleton that tracks UI windows in the order they were registered and handles
 * back navigation. closeLast first runs a one-shot back handler that can veto the action. It then
 * closes the newest window, or asks to confirm exit when none are listed, or exits at once while
 * the preloader is loading. Apart from the cleanup in closeLast and closeAll, the list changes
 * only through registrateWindow and unregistrateWindow.
 */
package ru.lorvitor.tools.services;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameinterface.GameUIConfirmWindow;
import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.fairytale.gameinterface.GameUIWindowFrame;

public class GameWindowStack {
	
	private static GameWindowStack mInstance = null;
	private List<GameUIWindowFrame> 	mWindows = new ArrayList<GameUIWindowFrame>();
	private Callable<Boolean>					mOnceRunOnBack;
	
	
	private GameWindowStack() {}
	
	
	public void setOnceOnBack(Callable<Boolean> pOnBack) {
		mOnceRunOnBack = pOnBack;
	}
	
	
	public static GameWindowStack getInstance() {
		if (mInstance == null)
			mInstance = new GameWindowStack();
		return mInstance;
	}
	
	
	public List<GameUIWindowFrame> getOpenedWindows() {
		return mWindows;
	}
	
	
	public void registrateWindow(GameUIWindowFrame pFrame) {
		mWindows.add(pFrame);
	}
	
	
	public void unregistrateWindow(GameUIWindowFrame pFrame) {
		mWindows.remove(pFrame);
	}
	
	
	public void closeLast() {
		if (mOnceRunOnBack != null) {
			// Обработка прерывания закрытия окна
			try {
				// A false result keeps the handler and cancels this back action; true or an
				// exception clears the handler and carries on.
				if (!mOnceRunOnBack.call()) return;
			} catch (Exception e) {
				GameLogger.e("", e);
			}
			
			mOnceRunOnBack = null;
		}
		
		if ((mWindows.size() > 0) && (!GameUIPreloader.getInstance().isLoading())) {
			// Если последнее окно уже закрыто, после него закрываем и следующее
			boolean closeAnotherGUI = false;
			
			try {
				closeAnotherGUI = !mWindows.get(mWindows.size() - 1).ismOpened();
				mWindows.get(mWindows.size() - 1).closeWindow();
				if (closeAnotherGUI) closeLast();
			} catch (Exception e) {
				GameLogger.e("", e);
				// After any failure the whole list is dropped, so later back presses go to the
				// exit confirmation.
				mWindows.removeAll(mWindows);
				mWindows = new ArrayList<GameUIWindowFrame>();
			}
		} else if (!GameUIPreloader.getInstance().isLoading()) {
			confirmExit();
		} else {
			GameActivity.getInstance().ExitGame();
		}
	}
	
	
	public void confirmExit() {
		GameUIConfirmWindow.confirm(GameLocalization.getAlias("exit_caption"), GameLocalization.getAlias("exit_text"), new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				GameActivity.getInstance().ExitGame();
				return null;
			}
			
		}, null);
	}
	
	
	public void closeAll() {
		if (!GameUIPreloader.getInstance().isLoading())
			while (mWindows.size() != 0) {
				// Closed windows still listed are removed here; the loop ends only once
				// closeWindow, directly or not, takes each open window out of the list.
				if (!mWindows.get(mWindows.size() - 1).ismOpened())
					mWindows.remove(mWindows.size() - 1);
				else
					mWindows.get(mWindows.size() - 1).closeWindow();
			}
	}
}
