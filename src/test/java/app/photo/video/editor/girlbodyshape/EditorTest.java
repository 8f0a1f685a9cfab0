/*
 * Robolectric tests of the editor, each starting from a 640 x 480 gradient photo that is picked
 * through the start screen and shown at 320 x 240. The tests drive the tool bar and WarpView
 * through User's clicks and synthetic strokes, then compare the rendered bitmaps with the one
 * drawn before any edit. The photo's red rises from left to right, so the red at a point shows how
 * far sideways the picture there has moved, and that is how each warp's direction is checked. The
 * ad stub's log records the order of ad events.
 */
package app.photo.video.editor.girlbodyshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.photo.video.editor.girlbodyshape.splashexit.global.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Each pair is a tool's icon and its label. assertOnlySelected expects the chosen pair in pink
	 * and every other pair in gray.
	 */
	private static final int[][] TOOLS = { { R.id.img_inside, R.id.tv_inside }, { R.id.img_move, R.id.tv_move },
			{ R.id.img_outside, R.id.tv_outside }, { R.id.img_erase, R.id.tv_erase } };

	private Activity_Main editor;
	private WarpView warp;
	/**
	 * The warp view as first drawn. Every comparison below measures against it.
	 */
	private Bitmap original;

	@Before
	public void openTheEditorOnAPhoto() {
		// 640 x 480 fits the 320 px wide screen as 320 x 240.
		editor = User.openEditor(640, 480);
		warp = editor.findViewById(R.id.signature_canvas);
		original = User.draw(warp);
	}

	@Test
	public void itOpensAtThePhotosSizeWithMoveSelected() {
		View photo = editor.findViewById(R.id.lay_reltv);
		assertEquals(320, photo.getWidth());
		assertEquals(240, photo.getHeight());
		assertEquals(320, warp.getWidth());
		assertEquals(240, warp.getHeight());
		assertOnlySelected(R.id.img_move);
	}

	@Test
	public void pullDrawsThePictureTowardTheFingerNearIt() {
		Bitmap pulled = warpWith(R.id.lay_pull, R.id.img_inside);
		// Right of the finger the picture moved left: what shows there lay further right, and is redder.
		assertTrue(red(pulled, 110, 100) > red(original, 110, 100));
		// The point (250, 200) is far from the finger, so it must be unchanged: the warp stays
		// local.
		assertEquals(original.getPixel(250, 200), pulled.getPixel(250, 200));
	}

	@Test
	public void pushDrawsThePictureAwayFromTheFingerNearIt() {
		Bitmap pushed = warpWith(R.id.lay_push, R.id.img_outside);
		// Push moves content outward, so right of the finger the content comes from further left
		// and is less red.
		assertTrue(red(pushed, 110, 100) < red(original, 110, 100));
		assertEquals(original.getPixel(250, 200), pushed.getPixel(250, 200));
	}

	@Test
	public void moveCarriesThePictureAlongTheStroke() {
		// Choosing pull first makes the click on move a real change of tool, and not just the
		// default selection.
		editor.findViewById(R.id.lay_pull).performClick();
		editor.findViewById(R.id.lay_move).performClick();
		assertOnlySelected(R.id.img_move);
		User.stroke(warp, 100, 100, 110, 100, 120, 100, 130, 100, 140, 100);
		Bitmap moved = User.draw(warp);
		// The picture moved right: what shows at the stroke's end lay further left, and is less red.
		assertTrue(red(moved, 140, 100) < red(original, 140, 100));
		assertEquals(original.getPixel(250, 200), moved.getPixel(250, 200));
	}

	@Test
	public void eraseBringsAWarpedPartBackTowardTheOriginal() {
		Bitmap pulled = warpWith(R.id.lay_pull, R.id.img_inside);
		editor.findViewById(R.id.lay_erase).performClick();
		assertOnlySelected(R.id.img_erase);
		User.stroke(warp, 100, 100);
		// A single tap at the warped spot must cut the difference from the original by more than
		// half.
		assertTrue(distance(User.draw(warp), original) < distance(pulled, original) / 2);
	}

	@Test
	public void restoreUndoesEveryWarp() {
		warpWith(R.id.lay_push, R.id.img_outside);
		editor.findViewById(R.id.btn_restore).performClick();
		// sameAs needs every pixel to be equal, so restore must bring back the exact first
		// drawing.
		assertTrue(User.draw(warp).sameAs(original));
	}

	@Test
	public void compareShowsTheOriginalWhileHeld() {
		View compare = editor.findViewById(R.id.compare);
		View image = editor.findViewById(R.id.image1);
		// Compare acts on press and release, not on click: the original shows only between down
		// and up.
		User.touch(compare, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, warp.getVisibility());
		User.touch(compare, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.VISIBLE, warp.getVisibility());
		assertEquals(View.INVISIBLE, image.getVisibility());
	}

	@Test
	public void saveWritesTheWarpedJpegShowsTheAdAndClosesOnSaveActivitysResult() throws Exception {
		Bitmap pulled = warpWith(R.id.lay_pull, R.id.img_inside);
		Intent save = User.save(editor);

		// This is the request code the editor's save uses to start SaveActivity, whose result is
		// handled further down.
		assertEquals(1025, shadowOf(editor).getNextStartedActivityForResult().requestCode);
		File file = new File(save.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + Globals.ALBUM),
				file.getParentFile());
		assertTrue(file.getName().endsWith(".jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
		// The saved JPEG has the on-screen width of 320.
		assertEquals(320, jpeg.getWidth());
		// JPEG is lossy, so the test only checks that the saved file is nearer the warped picture
		// than the original.
		assertTrue(distance(jpeg, pulled) < distance(jpeg, original));
		// The editor must register the file in the media store, with the file's path in the DATA
		// column.
		assertEquals(file.getPath(), shadowOf(editor.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DATA));

		List<String> ad = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
			ad.add(item.msg);
		}
		// Loaded when the editor opened, shown after the save, loaded again once dismissed.
		assertEquals(List.of("loaded", "shown", "loaded"), ad);

		// A cancelled result must leave the editor open.
		shadowOf(editor).receiveResult(save, Activity.RESULT_CANCELED, null);
		assertFalse(editor.isFinishing());
		Activity saveActivity = User.open(save);
		// This feeds back whatever result SaveActivity actually set, so the check covers both
		// activities together.
		shadowOf(editor).receiveResult(save, shadowOf(saveActivity).getResultCode(), null);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void backLeavesTheEditor() {
		editor.findViewById(R.id.back).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void theGridsLinesFollowTheMesh() {
		warp.toggleGrid();
		Bitmap grid = User.draw(warp);
		// The mesh has width / 6 cells each way. On the 320 px test screen that is 53 cells, so
		// each cell is about 6.04 x 4.53 px.
		int cells = Activity_Option.width / 6;
		float w = 320f / cells, h = 240f / cells;
		// Lines on the picture's edges fall outside it; the others must be drawn, with nothing between.
		for (int row = 1; row < cells; row++) {
			for (int column = 1; column < cells; column++) {
				float x = column * w, y = row * h;
				// The cell centre is checked with no reach, so it fails if lines are thicker than
				// a cell or drawn between the mesh lines.
				assertFalse(lineNear(grid, x + w / 2, y + h / 2, 0));
				// A reach of 1 allows for x and y being cut to whole pixels.
				assertTrue(lineNear(grid, x + w / 2, y, 1));
				assertTrue(lineNear(grid, x, y + h / 2, 1));
			}
		}
	}

	@Test
	public void recalcAndDrawCarriesTheWarpOntoALargerCopy() {
		Bitmap pulled = warpWith(R.id.lay_pull, R.id.img_inside);
		// A copy at twice the on-screen size, which the on-screen warp must be carried onto.
		Bitmap copy = Bitmap.createScaledBitmap(Activity_Option.bitmap, 640, 480, true);
		warp.recalcAndDraw(copy);
		// Every other pixel of the result against the same of the copy: the warp as it shows on screen.
		int shown = distance(Bitmap.createScaledBitmap(warp.getWarpBitmap(), 320, 240, false),
				Bitmap.createScaledBitmap(copy, 320, 240, false));
		int made = distance(pulled, original);
		// The warp on the larger copy, sampled back down, must be within a factor of two of the
		// warp on screen. For example, if made is 1000, shown must lie between 501 and 1999.
		assertTrue(shown > made / 2 && shown < made * 2);
	}

	/** Chooses a tool, holds the finger at (100, 100) for a while, and returns what is drawn. */
	private Bitmap warpWith(int tool, int icon) {
		editor.findViewById(tool).performClick();
		assertOnlySelected(icon);
		// One down event and seven moves at the same point, followed by the up event that User
		// adds.
		User.stroke(warp, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100);
		return User.draw(warp);
	}

	private void assertOnlySelected(int icon) {
		int pink = editor.getColor(R.color.pink);
		int gray = editor.getColor(R.color.gray);
		for (int[] tool : TOOLS) {
			int color = tool[0] == icon ? pink : gray;
			ImageView image = editor.findViewById(tool[0]);
			// A selected tool shows as an SRC_IN tint on its icon and the same color on its label.
			assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), image.getColorFilter());
			assertEquals(color, ((TextView) editor.findViewById(tool[1])).getCurrentTextColor());
		}
	}

	/** Whether a black line darkens the photo, whose blue is 128 everywhere, within reach of (x, y). */
	private static boolean lineNear(Bitmap bitmap, float x, float y, int reach) {
		for (int dy = -reach; dy <= reach; dy++) {
			for (int dx = -reach; dx <= reach; dx++) {
				// Warping only moves and blends pixels, and any blend of blue 128 stays 128, so a
				// value below 100 marks a drawn line.
				if (Color.blue(bitmap.getPixel((int) x + dx, (int) y + dy)) < 100) {
					return true;
				}
			}
		}
		return false;
	}

	private static int red(Bitmap bitmap, int x, int y) {
		return Color.red(bitmap.getPixel(x, y));
	}

	/** How far two pictures lie apart around the finger, in red and green. */
	private static int distance(Bitmap a, Bitmap b) {
		int sum = 0;
		// This covers the 60 x 60 square from 70 to 129 around the finger. Each pixel adds at most
		// 510, so the sum stays under 1,836,001.
		for (int y = 70; y < 130; y++) {
			for (int x = 70; x < 130; x++) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q));
			}
		}
		return sum;
	}
}
