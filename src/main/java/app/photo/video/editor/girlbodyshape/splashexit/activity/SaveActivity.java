/*
 * Shows nothing itself: onCreate does all its work and finishes before any layout is set.
 */
package app.photo.video.editor.girlbodyshape.splashexit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.photo.video.editor.girlbodyshape.Activity_Share;

/**
 * Opened by the editor after a save, with the saved file's path as its data. It hands that path to
 * Activity_Share as the "uri" extra and returns RESULT_OK, which closes the editor.
 */
public class SaveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, Activity_Share.class);
		// This throws if the screen is opened without data, because getData is then null.
		intent.putExtra("uri", getIntent().getData().getPath());
		startActivity(intent);
		// The result is set before finish, so the caller receives RESULT_OK and not
		// RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
