/*
 * Sets the static width when the screen is created, asks the system for any image when the button
 * is tapped, and on a good result decodes, scales and stores the picture before it starts
 * Activity_Main. The two static fields carry the data from here to the editor, so they must be set
 * before the editor starts. They keep their last values until a later pick or creation replaces
 * them.
 */
package app.photo.video.editor.girlbodyshape;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

/**
 * The start screen: the user picks a photo from the gallery, and the editor opens with it.
 */
public class Activity_Option extends Activity implements View.OnClickListener {

	/**
	 * onActivityResult compares against this, so results of any other request are ignored.
	 */
	private static final int PICK_IMAGE = 1;

	/** The picked photo, scaled to fit the editor. Activity_Main reads it when it starts. */
	public static Bitmap bitmap;
	/** The screen's width in pixels. WarpView sizes its mesh from it. */
	public static int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		// This is set on every creation, so width is current before any pick can open the editor.
		width = getScreenMetrics().widthPixels;
		findViewById(R.id.pick).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	/**
	 * Scales the picked image, keeping its aspect ratio, to fit the screen's width and its height
	 * less the editor's bars (109 dp), then opens the editor. A cancelled pick, or a file that is
	 * not an image, leaves the user here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent gives no Uri to open, so it is handled like a cancel.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picked = null;
		// Failures to open or read are only logged. decodeStream gives null for content that is
		// not an image, and both cases end at the null check below.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			picked = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.i("Activity_Option", "Cannot read " + data.getData(), e);
		}
		if (picked == null) {
			return;
		}
		DisplayMetrics displayMetrics = getScreenMetrics();
		// The smaller ratio wins, so both sides fit. For example, a 300 x 900 photo on a 320 x 470
		// screen at density 1 gives min(320/300, 361/900) = 0.401, which makes it 120 x 361. A
		// small photo gets a ratio above 1 and is enlarged.
		float scale = Math.min(displayMetrics.widthPixels / (float) picked.getWidth(),
				(displayMetrics.heightPixels - Constant.dpToPx(this, 109)) / (float) picked.getHeight());
		bitmap = Bitmap.createScaledBitmap(picked, Math.round(picked.getWidth() * scale),
				Math.round(picked.getHeight() * scale), true);
		startActivity(new Intent(this, Activity_Main.class));
	}

	private DisplayMetrics getScreenMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
}
