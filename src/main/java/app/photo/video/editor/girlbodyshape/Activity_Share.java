/*
 * Shows a saved image and offers ways to share it, plus a pulsing rate link and a home button. The
 * image path arrives as the "uri" string extra; onCreate parses it into phototUri, which every
 * share action reads. Most rows and buttons call shareImage with an empty package, which sends a
 * general ACTION_SEND. The photo-app row and button use share_insta: it copies the image into
 * MediaStore and targets that one package, or opens its store page when the app is not installed.
 */
package app.photo.video.editor.girlbodyshape;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;

public class Activity_Share extends BaseActivity {
	RelativeLayout allrel;
	RelativeLayout rel;
	TextView headertext, path_text;
	ImageView home, image, iv_rateus;
	RelativeLayout rl_facebook, rl_whatsapp, rl_instagram, rl_share;
	SharedPreferences sharedpreferences;
	/**
	 * Name of the preferences file from which onCreate reads the hasRated flag.
	 */
	private static final String MyPREFERENCES = "BodyShapePref";
	private boolean hasRated = false;
	ImageButton ib_face,ib_what,ib_insta,ib_share;
	private Uri phototUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the title bar cannot be
		// removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharenew);
		rel = (RelativeLayout) findViewById(R.id.rel);
		allrel = (RelativeLayout) findViewById(R.id.allrel);
		image = (ImageView) findViewById(R.id.image);
		path_text = (TextView) findViewById(R.id.path_text);
		path_text.setVisibility(View.GONE);
		home = (ImageView) findViewById(R.id.home);
		rl_facebook = (RelativeLayout) findViewById(R.id.rl_facebook);
		rl_whatsapp = (RelativeLayout) findViewById(R.id.rl_whatsapp);
		rl_instagram = (RelativeLayout) findViewById(R.id.rl_instagram);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);

		ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_face = (ImageButton) findViewById(R.id.ib_face);
		ib_what = (ImageButton) findViewById(R.id.ib_what);

		iv_rateus = (ImageView) findViewById(R.id.iv_rateus);

		ib_insta = (ImageButton) findViewById(R.id.ib_insta);

		headertext = (TextView) findViewById(R.id.heading);

		// The "uri" extra must be present; it is a plain file path, so later code reads
		// phototUri.getPath() to reach the file.
		String uri = getIntent().getStringExtra("uri");
		phototUri = Uri.parse(uri);

		image.setImageURI(phototUri);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		hasRated = sharedpreferences.getBoolean("hasRated", false);

		home.setOnClickListener(new HomeClickListener());
		rl_facebook.setOnClickListener(new FacebookRowListener());
		ib_face.setOnClickListener(new FacebookButtonListener());
		rl_whatsapp.setOnClickListener(new WhatsAppRowListener());
		ib_what.setOnClickListener(new WhatsAppButtonListener());
		rl_instagram.setOnClickListener(new InstagramRowListener());
		ib_insta.setOnClickListener(new InstagramButtonListener());
		rl_share.setOnClickListener(new ShareRowListener());
		ib_share.setOnClickListener(new ShareButtonListener());

		iv_rateus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		// Both axes scale to 0.8 and back over 1000 ms each way, repeating without end, and played
		// together so the icon pulses evenly.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv_rateus, "scaleX", 0.8f);
		scaleX.setRepeatMode(android.animation.ValueAnimator.REVERSE);
		scaleX.setRepeatCount(android.animation.ValueAnimator.INFINITE);
		scaleX.setDuration(1000);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv_rateus, "scaleY", 0.8f);
		scaleY.setRepeatMode(android.animation.ValueAnimator.REVERSE);
		scaleY.setRepeatCount(android.animation.ValueAnimator.INFINITE);
		scaleY.setDuration(1000);
		AnimatorSet scaleBoth = new AnimatorSet();
		scaleBoth.play(scaleX).with(scaleY);
		scaleBoth.start();

	}

	/**
	 * Opens Activity_Option and finishes this screen, so Back does not return here.
	 */
	class HomeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getApplicationContext(),
					Activity_Option.class));
			finish();
		}

	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Activity_Share.this.onBackPressed();
			finish();
		}

	}

	/**
	 * Each of these share listeners passes an empty package, so the intent is not tied to any one
	 * app.
	 */
	class FacebookRowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			shareImage("");

		}

	}

	class FacebookButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			shareImage("");

		}

	}

	class WhatsAppRowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			shareImage("");

		}

	}

	class WhatsAppButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			shareImage("");
		}

	}

	class InstagramRowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			share_insta();
		}

	}

	class InstagramButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			share_insta();
		}

	}

	class ShareRowListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			shareImage("");
		}
	}

	class ShareButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			shareImage("");
		}
	}

	/**
	 * An empty packageName sends the intent unrestricted; any other value limits it to that package.
	 */
	private void shareImage(String packageName) {
		Intent share = new Intent(Intent.ACTION_SEND);


		File imageFileToShare = null;
		imageFileToShare = new File(phototUri.getPath());

		Uri uri = Uri.fromFile(imageFileToShare);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		// The text joins sharetext, the app name, sharetext1 and the app's store link.
		share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "https://play.google.com/store/apps/details?id=" + getPackageName());
		share.putExtra(Intent.EXTRA_STREAM, uri);
		if (!"".equals(packageName)) {
			share.setPackage(packageName);
		}
		startActivity(share);
	}

	public void share_insta() {

		PackageManager packageManager = getPackageManager();
		Intent i = packageManager
				.getLaunchIntentForPackage("com.instagram.android");
		// A null launch intent means the package is not installed, so the else branch opens its
		// store page instead.
		if (i != null) {

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");

			try {

				// insertImage copies the file into MediaStore and returns a content Uri string. If
				// the file is missing, the exception is printed and the intent is sent without a
				// stream.
				shareIntent.putExtra(
						Intent.EXTRA_STREAM,
						Uri.parse(MediaStore.Images.Media.insertImage(
								getContentResolver(), phototUri.getPath(),
								"I am Happy", "Share happy !")));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			shareIntent.setType("image/jpeg");
			startActivity(shareIntent);

		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=com.instagram.android"));
			startActivity(intent);
		}


	}


}
