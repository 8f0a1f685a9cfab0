/*
 * Tests the share screen, reached as a user reaches it: a photo is picked and saved in the editor,
 * SaveActivity runs, and the activity it starts is opened. The intent each button fires is then
 * read from Robolectric's record of started activities rather than actually run. The saved file is
 * kept so the tests can check that the stream sent names it.
 */
package app.photo.video.editor.girlbodyshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static final String INSTAGRAM = "com.instagram.android";

	private Activity share;
	private File saved;

	@Before
	public void saveAPhotoAndReachTheShareScreen() throws Exception {
		Intent save = User.save(User.openEditor(640, 480));
		saved = new File(save.getData().getPath());
		// Opening the save intent runs SaveActivity, whose next started activity is the share
		// screen.
		share = User.open(shadowOf(User.open(save)).getNextStartedActivity());
	}

	@Test
	public void itShowsTheSavedPicture() {
		ImageView image = share.findViewById(R.id.image);
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void facebookWhatsAppAndShareSendTheFileWithTheAppsText() {
		// The share text ends with this app's store link, built from its package name.
		String store = "https://play.google.com/store/apps/details?id=" + share.getPackageName();
		String text = share.getString(R.string.sharetext) + " " + share.getString(R.string.app_name) + ". "
				+ share.getString(R.string.sharetext1) + store;
		// Each destination has both a row and an icon, and all six must send the same intent.
		for (int id : new int[] { R.id.rl_facebook, R.id.ib_face, R.id.rl_whatsapp, R.id.ib_what, R.id.rl_share, R.id.ib_share }) {
			share.findViewById(id).performClick();
			Intent sent = shadowOf(share).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("image/*", sent.getType());
			assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals(share.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void instagramGetsTheGalleryCopyWhenInstalledAndItsMarketPageOtherwise() {
		for (int id : new int[] { R.id.rl_instagram, R.id.ib_insta }) {
			// With no Instagram package known to the package manager, both controls open its
			// market page.
			share.findViewById(id).performClick();
			assertEquals(Uri.parse("market://details?id=" + INSTAGRAM), shadowOf(share).getNextStartedActivity().getData());
		}

		PackageInfo instagram = new PackageInfo();
		instagram.packageName = INSTAGRAM;
		// Both a package record and a launcher activity are registered, so either kind of
		// installed check finds the app.
		shadowOf(share.getPackageManager()).installPackage(instagram);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = INSTAGRAM;
		launcher.activityInfo.name = "Main";
		shadowOf(share.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(INSTAGRAM), launcher);
		for (int id : new int[] { R.id.rl_instagram, R.id.ib_insta }) {
			share.findViewById(id).performClick();
			Intent sent = shadowOf(share).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(INSTAGRAM, sent.getPackage());
			// This stream is a content Uri, unlike the file Uri that the other buttons send.
			assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		}
	}

	@Test
	public void rateUsOpensThisAppsStorePageAndPulses() {
		// Frames come only as the clock moves, one at each step, so that the pulse can be seen halfway.
		ShadowChoreographer.setPaused(true);
		// A fresh share screen is opened after the pause, so its animation runs under the stepped
		// clock.
		ImageView rate = User.open(share.getIntent()).findViewById(R.id.iv_rateus);
		for (int frame = 0; frame < 30; frame++) {
			// Thirty 16 ms steps, about half a second, each bring one frame.
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		// A scale below 0.95 on both axes shows the view has shrunk partway and is not at rest.
		assertTrue(rate.getScaleX() < 0.95f && rate.getScaleY() < 0.95f);
		rate.performClick();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + share.getPackageName()),
				shadowOf((Activity) rate.getContext()).getNextStartedActivity().getData());
	}

	@Test
	public void homeOpensTheStartScreenAndClosesThisOne() {
		share.findViewById(R.id.home).performClick();
		// Opening the started intent proves that it names the start screen's class.
		assertTrue(User.open(shadowOf(share).getNextStartedActivity()) instanceof Activity_Option);
		assertTrue(share.isFinishing());
	}
}
