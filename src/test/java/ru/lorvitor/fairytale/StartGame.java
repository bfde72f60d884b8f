/*
 * Starts the game against the AMS server launched here, prints the HUD's coins, rubies, level,
 * population and fabulousness, and writes a PNG of the activity's window to target/game.png.
 */
package ru.lorvitor.fairytale;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.server.AMSServer;

/**
 * The start command (see README): starts the game with the AMS server stand-in, prints the HUD's
 * figures and saves a picture of the window to target/game.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame extends GameTest {

	@Test
	public void play() throws Exception {
		AMSCore.CORE_URL = AMSServer.start().getUrl();
		Game.start();
		System.out.println("coins " + Game.text(Game.main().getCoinsBar()) + ", rubies " + Game.text(Game.main().getRubiesBar())
				+ ", level " + Game.text(Game.shown(R.id.experience_bar)) + ", population " + Game.text(Game.main().getPopulationBar())
				+ ", fabulousness " + Game.text(Game.main().getFabulousnessBar()));
		View window = Game.activity().getWindow().getDecorView();
		// The NATIVE graphics mode on the class is what makes drawing the decor view into this
		// ARGB_8888 bitmap yield real pixels.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/game.png");
		// PNG is lossless, so the quality value 100 has no effect here.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("window saved to target/game.png");
	}
}
