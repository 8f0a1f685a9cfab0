/*
 * Converts dp to pixels by multiplying by the display density and rounding, so 109 dp at density
 * 1.5 gives 164 px.
 */
package app.photo.video.editor.girlbodyshape;

import android.content.Context;

public class Constant {

	/**
	 * Converts dp to pixels by the display's density.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
