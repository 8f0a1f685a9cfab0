/*
 * Shows an image, lets the user reshape it on a warp canvas, and saves the result as a JPEG.
 * onCreate takes the bitmap from the static Activity_Option.bitmap and puts it into both a
 * background ImageView and the WarpView. The tool rows switch the warp mode. Saving copies the
 * WarpView's drawing cache on the UI thread and writes the file on a worker thread. The worker
 * then registers the file with MediaStore and opens SaveActivity. An interstitial ad is loaded in
 * onCreate, shown after a save, and reloaded each time one is dismissed.
 */
package app.photo.video.editor.girlbodyshape;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.photo.video.editor.girlbodyshape.splashexit.activity.SaveActivity;
import app.photo.video.editor.girlbodyshape.splashexit.global.Globals;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity_Main extends Activity implements View.OnClickListener {

	 /**
	  * layArr and textArr are parallel arrays: index i of each holds the icon and the label of the
	  * same tool (0 inside, 1 move, 2 outside, 3 erase). setSelected relies on this to colour them
	  * as a pair.
	  */
	 private ImageView[] layArr  = new ImageView[4];
	 private TextView[] textArr  =  new TextView[4];
	
	 
	ImageView img_background;
	ImageView compare;
	ImageView img_inside;
	ImageView img_move;
	ImageView img_outside;
	ImageView img_erase;

	public static int ads_count = 0;
	String filename;
	private WarpView warpView;
	private Bitmap sourceBitmap;
	private Bitmap finalBitmap;

	RelativeLayout lay_reltv;
	LinearLayout logo_ll;

	private Uri selectedImage;
	private String urlForShareImage;
	/**
	 * Records the mode last passed to warpView.setMode; each tool branch in onClick sets both
	 * together.
	 */
	int modeVal = WarpView.MODE_WARP_MOVE;


	private InterstitialAd interstitialAd;


	/**
	 * Writes the bitmap as a quality-100 JPEG into a folder named after the app under the external
	 * storage root, with a yyyyMMdd_HHmmss.jpeg file name. It stores that path in urlForShareImage
	 * and broadcasts a media scan for the file. Any exception is printed and swallowed, and the
	 * same bitmap is returned whether or not the write worked.
	 */
	private Bitmap saveImage(Bitmap finalBitmap) {
		Log.v("TAG", "saveImageInCache is called");

		File sdcard = Environment.getExternalStorageDirectory();
		File folder = new File(sdcard.getAbsolutePath() + "/"
				+ getResources().getString(R.string.app_name));

		folder.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String fileName = timeStamp + ".jpeg";
		File myPath = new File(folder, fileName);
		myPath.renameTo(myPath);
		String fileUri = "file://" + sdcard.getAbsolutePath() + "/"
				+ getResources().getString(R.string.app_name) + "/" + fileName;
		urlForShareImage = sdcard.getAbsolutePath() + "/"
				+ getResources().getString(R.string.app_name) + "/" + fileName;
		Log.d("cache uri=", fileUri);
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(myPath);
			try {
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				out.close();
			}
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(fileUri);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalBitmap;

	}

	/**
	 * Renders the view into a new ARGB_8888 bitmap at its current size, so the view must already
	 * be laid out; a zero width or height makes createBitmap throw.
	 */
	private Bitmap getMainFrameBitmap(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		view.draw(canvas);
		return bitmap;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// The ad starts loading here so that it can be ready by the time the user saves.
		initFBInterstitial(this);
		loadFBInterstitial();
		img_background = (ImageView) findViewById(R.id.image1);
		lay_reltv = (RelativeLayout) findViewById(R.id.lay_reltv);
		warpView = (WarpView) findViewById(R.id.signature_canvas);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int sw_width = displayMetrics.widthPixels;
		int tabhor = Constant.dpToPx(Activity_Main.this, 4);
		int sw_height = displayMetrics.heightPixels;
		int tabver = Constant.dpToPx(Activity_Main.this, 109);

		// The image comes from a static field set by Activity_Option, so that field must hold a
		// bitmap before this activity starts.
		sourceBitmap = Activity_Option.bitmap;
		int h = sourceBitmap.getHeight();
		int w = sourceBitmap.getWidth();

		// The container is set to the bitmap's exact pixel size rather than to the screen size.
		lay_reltv.getLayoutParams().height = h;
		lay_reltv.getLayoutParams().width = w;

		img_background.setImageBitmap(sourceBitmap);
		warpView.setWarpBitmap(sourceBitmap);

		logo_ll = (LinearLayout) findViewById(R.id.logo_ll);

		compare = (ImageView) findViewById(R.id.compare);
		img_inside = (ImageView) findViewById(R.id.img_inside);
		img_move = (ImageView) findViewById(R.id.img_move);
		img_outside = (ImageView) findViewById(R.id.img_outside);
		img_erase = (ImageView) findViewById(R.id.img_erase);

		((LinearLayout) findViewById(R.id.lay_pull)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lay_push)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lay_erase)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lay_move)).setOnClickListener(this);

		((ImageButton) findViewById(R.id.btn_restore)).setOnClickListener(this);
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		((Button) findViewById(R.id.save)).setOnClickListener(this);

		// The default is the move mode, which matches modeVal's initial value and the img_move
		// highlight set below. modeVal and warpView.setMode must stay in step.
		warpView.setMode(WarpView.MODE_WARP_MOVE);

		// While the finger is down, the original image is shown instead of the warped one.
		compare.setOnTouchListener(new CompareTouchListener());

		// These are the same views as img_inside, img_move, img_outside and img_erase, in the
		// order textArr uses.
		layArr[0] = (ImageView) findViewById(R.id.img_inside);
		layArr[1] = (ImageView) findViewById(R.id.img_move);
		layArr[2] = (ImageView) findViewById(R.id.img_outside);
		layArr[3] = (ImageView) findViewById(R.id.img_erase);

		textArr[0]=(TextView) findViewById(R.id.tv_inside);
		textArr[1]=(TextView) findViewById(R.id.tv_move);
		textArr[2]=(TextView) findViewById(R.id.tv_outside);
		textArr[3]=(TextView) findViewById(R.id.tv_erase);
		// Highlights the move tool, to match the initial modeVal.
		setSelected(R.id.img_move);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.btn_restore:
				warpView.restore();
				break;
			case R.id.save:
				// The drawing cache is on only long enough for createBitmap to copy it, so the
				// cache can be turned off at once while warpBitmap stays valid for the worker
				// thread.
				warpView.setDrawingCacheEnabled(true);
				final Bitmap warpBitmap = Bitmap.createBitmap(warpView
						.getDrawingCache());
				warpView.setDrawingCacheEnabled(false);
				logo_ll.setVisibility(View.GONE);
				logo_ll.setDrawingCacheEnabled(true);
				Bitmap.createBitmap(logo_ll.getDrawingCache());
				logo_ll.setDrawingCacheEnabled(false);
				logo_ll.setVisibility(View.GONE);

				// The file work runs off the UI thread; it reads only warpBitmap, which was fully
				// captured above.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String timeStamp = new SimpleDateFormat("yyyyMMdd")
								.format(new Date());
						String timeStampNew = String.valueOf(System
								.currentTimeMillis());
						// The name is the yyyyMMdd date followed by the epoch milliseconds, plus
						// .jpg.
						String name = timeStamp + timeStampNew + ".jpg";
						final File sdCardDirectory = new File(pathtoSave());
						if (!sdCardDirectory.exists()) {
							sdCardDirectory.mkdirs();
						}
						try {
							// Create a file at sdcard
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							// The whole JPEG is compressed into memory first and then written to
							// the file in a single write.
							warpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
							File file = new File(sdCardDirectory.getAbsolutePath()
									+ File.separator + name);
							FileOutputStream fo;

							file.createNewFile();
							fo = new FileOutputStream(file);
							try {
								fo.write(bytes.toByteArray());
								fo.flush();
							} finally {
								fo.close();
							}
							String path = sdCardDirectory.getAbsolutePath()
									+ File.separator + name;
							try {
								// A failed gallery insert is only logged; the save still goes on
								// to open SaveActivity.
								addImageGallery(path);
							} catch (Exception e) {
								Log.i("Photos to Collage", e.getMessage());
							}
							Intent intent = new Intent(Activity_Main.this,
									SaveActivity.class);
							final Uri uri = Uri.parse(path);
							intent.setData(uri);
							// Request code 1025 is the one onActivityResult checks.
							startActivityForResult(intent, 1025);



							showFBInterstitial();

						} catch (Exception e) {
							// A failed write is logged, and the user is told.
							Log.i("Photos to Collage", e.getMessage());
							showSaveFailed();
						} catch (Throwable e) {
							showSaveFailed();
						}
					}
				});
				thread.start();

				break;
			case R.id.lay_pull:
				setSelected(R.id.img_inside);
				modeVal = WarpView.MODE_WARP_PULL;
				warpView.setMode(WarpView.MODE_WARP_PULL);
				break;
			case R.id.lay_push:
				modeVal = WarpView.MODE_WARP_PUSH;
				setSelected(R.id.img_outside);
				warpView.setMode(WarpView.MODE_WARP_PUSH);
				break;
			case R.id.lay_erase:
				modeVal = WarpView.MODE_WARP_ERASER;
				setSelected(R.id.img_erase);
				warpView.setMode(WarpView.MODE_WARP_ERASER);
				break;
			case R.id.lay_move:
				modeVal = WarpView.MODE_WARP_MOVE;
				setSelected(R.id.img_move);
				warpView.setMode(WarpView.MODE_WARP_MOVE);
				break;
			default:
				break;
		}

	}

	/**
	 * Posts the toast to the UI thread because it is called from the save worker thread.
	 */
	private void showSaveFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), R.string.save_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Adds a MediaStore row for the file path with a JPEG MIME type, so gallery apps can list the
	 * image.
	 */
	private void addImageGallery(String path) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Builds the path <storage root>/Pictures/<Globals.ALBUM>; if building it throws, it falls
	 * back to <storage root>/<Globals.ALBUM>.
	 */
	private String pathtoSave() {
		String path = "";
		try {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ Environment.DIRECTORY_PICTURES + File.separator
					+ Globals.ALBUM;
		} catch (Exception e) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ Globals.ALBUM;
		}
		return path;

	}


	/**
	 * Tints the icon whose id matches pink and all other icons gray, with the same colours on the
	 * matching labels. An id that is not one of the four icon ids leaves all of them gray.
	 */
	public void setSelected(int id){
		Log.e("TAG", "setSelected:>> " +id);
		for(int i = 0;i<layArr.length;i++){
			if(layArr[i].getId()==id){
				layArr[i].setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.pink),PorterDuff.Mode.SRC_IN);
				textArr[i].setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.pink));
			}
			else{
				layArr[i].setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.gray),PorterDuff.Mode.SRC_IN);
				textArr[i].setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.gray));
			}

		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns a copy of bitmap with the overlay drawn 10 px in from its bottom-right corner. Only
	 * one scaling case applies, and the width check comes first: the overlay is shrunk to the
	 * base's width if it is wider, or else to its height if it is taller, keeping its aspect
	 * ratio. Example: a base of 800x300 and an overlay of 200x400 pass the width check, so ws =
	 * 0.5 and the overlay becomes 150x300.
	 */
	private Bitmap mergelogo(Bitmap bitmap, Bitmap blurBitmap) {
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), bitmap.getConfig());

		float scale = bitmap.getWidth();
		float ht = bitmap.getHeight();
		float width = blurBitmap.getWidth();
		float height = blurBitmap.getHeight();
		float ws = 0.0f, hs = 0.0f;

		ws = width / height;
		hs = height / width;

		if (width > scale) {
			int dstht = (int) (scale * hs);
			blurBitmap = Bitmap.createScaledBitmap(blurBitmap, (int) scale,
					dstht, false);
		} else if (height > ht) {
			int dstwt = (int) (ht * ws);
			blurBitmap = Bitmap.createScaledBitmap(blurBitmap, dstwt, (int) ht,
					false);
		}
		Canvas mCanvas = new Canvas(newBitmap);
		mCanvas.drawBitmap(bitmap, 0f, 0f, null);
		mCanvas.drawBitmap(blurBitmap,
				bitmap.getWidth() - blurBitmap.getWidth() - 10,
				(bitmap.getHeight() - blurBitmap.getHeight()) - 10, null);

		return newBitmap;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from SaveActivity is passed back up and closes this screen too.
		if (requestCode == 1025) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	// Shows the original image while the compare button is held down.
	class CompareTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true keeps the UP event coming after a DOWN. Other actions, such as MOVE,
			// leave the visibility unchanged.
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					warpView.setVisibility(View.VISIBLE);
					img_background.setVisibility(View.INVISIBLE);
					break;
				case MotionEvent.ACTION_DOWN:
					img_background.setVisibility(View.VISIBLE);
					warpView.setVisibility(View.GONE);
					break;
			}
			return true;
		}
	}

	/**
	 * Puts the untouched source bitmap back into both the background view and the warp view.
	 */
	class ImageRunnableThread implements Runnable {
		@Override
		public void run() {
			img_background.setImageBitmap(sourceBitmap);
			warpView.setWarpBitmap(sourceBitmap);
		}
	}

	/**
	 * Shows a saved message with filename and opens Activity_Share, passing filename as the "uri"
	 * extra that Activity_Share parses.
	 */
	class ImageDismissListener implements
			android.content.DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.saved) + " "
							+ filename, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Activity_Main.this,
					Activity_Share.class);
			intent.putExtra("uri", filename);

			startActivity(intent);
		}
	}

//============================ Facebook Interstitial Ads =======================//

	private void initFBInterstitial(Context context) {
		// The ad placement id comes from a string resource.
		interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Reloading after each dismissal lets the next save show a fresh ad.
				loadFBInterstitial();
			}

			@Override
			public void onError(Ad ad, AdError adError) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
	}

	private void loadFBInterstitial() {
		// The loaded check means a request is made only when no ad is ready.
		if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
			interstitialAd.loadAd();
		}
	}

	public void showFBInterstitial() {
		// If no ad has loaded yet, the call does nothing.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}
}
