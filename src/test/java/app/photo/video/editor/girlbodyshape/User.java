/*
 * Test helpers that drive the app as a user would, through Robolectric: launching, opening the
 * activity an intent names, picking a file, drawing a view into a bitmap and sending touches. The
 * helpers build on each other: openEditor launches the app, picks a generated photo and draws
 * once, and save waits for the editor to start SaveActivity. Results come from Robolectric's
 * record of started activities, and each helper uses up the next started intent it reads.
 */
package app.photo.video.editor.girlbodyshape;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** What a user does: start the app from the launcher, pick a photo, look at the screen, touch it. */
class User {

	static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names the main activity, which open then builds.
		return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Builds and shows the activity that an intent names, as the system would. */
	static Activity open(Intent intent) {
		try {
			// This needs an explicit component. An intent without one fails here, because
			// getComponent returns null.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start and resume and makes the window visible, as a shown
			// activity would be.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks the file on the start screen and returns what it opens, or null. */
	static Activity pick(Activity_Option option, File file, int resultCode) {
		option.findViewById(R.id.pick).performClick();
		Intent pick = shadowOf(option).getNextStartedActivity();
		shadowOf(option).receiveResult(pick, resultCode, new Intent().setData(Uri.fromFile(file)));
		// This is null when the start screen opened nothing, as after a cancel or an unreadable
		// file.
		Intent next = shadowOf(option).getNextStartedActivity();
		return next == null ? null : open(next);
	}

	static Activity_Main openEditor(int width, int height) {
		Activity editor = pick((Activity_Option) launch(), photo(width, height), Activity.RESULT_OK);
		assertNotNull("the pick opens the editor", editor);
		// Drawing once runs the queued work, so the editor is laid out before any test measures
		// it.
		draw(editor);
		return (Activity_Main) editor;
	}

	/** A PNG in which red grows to the right and green downward, with blue 128 throughout. */
	static File photo(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Integer division: with a width of 640, x = 100 gives red 39 and x = 639 gives
				// red 254.
				bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 128));
			}
		}
		try {
			File file = File.createTempFile("photo", ".png");
			// The file is removed when the JVM exits, so test runs leave no temporary files
			// behind.
			file.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return file;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Draws the view as a screen would, once the frames due have run; the whole window when given an activity. */
	static Bitmap draw(Activity activity) {
		return draw(activity.getWindow().getDecorView());
	}

	static Bitmap draw(View view) {
		// Runs pending main-looper work, including posted frames, so the drawing shows the latest
		// state.
		shadowOf(Looper.getMainLooper()).idle();
		// The view must already be laid out, because a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A stroke of the finger on the view, from the first point through the others, then up. */
	static void stroke(View view, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		// Points come as x, y pairs. An empty list throws here, because the index becomes -2.
		touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	static void touch(View view, int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		// Down time and event time are equal, and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/** Saves in the editor and waits, bounded, for the save's worker to start SaveActivity. */
	static Intent save(Activity_Main editor) throws InterruptedException {
		editor.findViewById(R.id.save).performClick();
		// 200 tries, 25 ms apart, give the save about five seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			Intent started = shadowOf(editor).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("the save opened nothing");
	}
}
