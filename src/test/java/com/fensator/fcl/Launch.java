package com.fensator.fcl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test -Dtest=Launch): FCLMain from the manifest's launcher intent under
 * Robolectric, on a device with three apps installed; saves a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.install("com.example.chess", "Chess", false);
		Host.install("com.example.camera", "Camera", false);
		Host.install("com.example.notes", "Notes", false);
		Activity activity = Host.start();
		View screen = activity.getWindow().getDecorView();
		// The decor view already has its size from setup.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory, under the Maven build folder.
		File file = new File("target/fcl-main.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen saved to " + file.getAbsolutePath());
	}
}
