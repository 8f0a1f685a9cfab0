/*
 * Tests the start screen from the user's side. The launch intent must lead to Activity_Option, and
 * the pick button must ask the system for an image. A pick result must open the editor only for a
 * readable image, scaled as Activity_Option scales it.
 */
package app.photo.video.editor.girlbodyshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherOpensTheStartScreenWhosePickButtonAsksForAPhoto() {
		Activity start = User.launch();
		assertTrue(start instanceof Activity_Option);
		View pick = start.findViewById(R.id.pick);
		assertTrue(pick.isShown());
		pick.performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, intent.getAction());
		assertEquals("image/*", intent.getType());
	}

	@Test
	public void aPickedPhotoOpensTheEditorScaledToFitTheScreenLessItsBars() {
		Activity start = User.launch();
		// A tall 300 x 900 photo, so the height limit, not the width, sets the scale.
		Activity editor = User.pick((Activity_Option) start, User.photo(300, 900), Activity.RESULT_OK);
		assertTrue(editor instanceof Activity_Main);
		// The screen is 320 x 470 px at 1 px a dp; the bars take 109 px of its height.
		assertEquals(470 - 109, Activity_Option.bitmap.getHeight());
		// Scaling 900 down to 361 is a factor of about 0.401, which gives 120 for the width.
		assertEquals(120, Activity_Option.bitmap.getWidth());
		assertEquals(320, Activity_Option.width);
	}

	@Test
	public void aCancelledPickOrAFileThatIsNoImageOpensNothing() throws Exception {
		Activity_Option start = (Activity_Option) User.launch();
		// A cancelled result opens nothing, even with a real photo.
		assertNull(User.pick(start, User.photo(10, 10), Activity.RESULT_CANCELED));
		File text = File.createTempFile("note", ".txt");
		try (FileWriter writer = new FileWriter(text)) {
			writer.write("not a picture");
		}
		// A text file gets past the pick but fails to decode, and must also open nothing.
		assertNull(User.pick(start, text, Activity.RESULT_OK));
		assertTrue(!start.isFinishing());
	}
}
