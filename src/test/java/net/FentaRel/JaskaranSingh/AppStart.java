/*
 * Finds the launcher activity from the package manager rather than naming it, runs it through its
 * lifecycle to a visible window, then draws the window's decor view into a bitmap of the same size
 * and writes it as PNG.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its Android host here, with the stand-in media server behind
 * it, and saves the launcher screen as target/app-start.png. Not a test: the README's start
 * command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestHost.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class named by the launcher intent's component; asSubclass fails at once if it is
		// not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the decor view is attached
		// and laid out before it is drawn.
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		View screen = home.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this needs the layout that setup gave
		// the view.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory, so a target folder must exist there or the stream
		// fails to open.
		File png = new File("target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getSimpleName() + "; its screen is in " + png);
	}
}
