/*
 * Shows one picture file, named by the "path" extra, at its own pixel size on a portrait screen,
 * lets the user drag it, and can turn it into a wallpaper. onCreate reads the path and screen
 * size, then setMainLayout decodes the file into pngBM and sizes the image view to it. Move events
 * go to picMove, which scrolls the view by the finger's travel between closely spaced events. The
 * wallpaper menu item runs combinHImage on pngBM on a worker thread and hands the result to
 * setWallpaper. Back clears the view and recycles pngBM before finishing.
 */
package best.robert.phoneSoft.highway;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xl.util.GenUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ImgViewLarge extends Activity {


	/**
	 * Reference screen sizes in pixels, used by isNormalScreen, isLargeScreen and the small-screen
	 * layout in combinHImage.
	 */
	public final static int NORMAL_SCREEN_WIDTH = 320;   
	public final static int NORMAL_SCREEN_HEIGHT = 480;   
	public final static int LARGE_SCREEN_WIDTH = 480;   
	public final static int LARGE_SCREEN_HEIGHT = 800;
	
	
	private String strPath = "";
	private ImageView imgvViewLarge;
	private TextView tv_click_screen;
	/**
	 * Screen size in pixels from onCreate; read only by picMove1 to find the screen centre.
	 */
	private float intScreenX, intScreenY;
	/**
	 * Finger position at the last recorded move, the origin for the next scroll step in picMove.
	 */
	private float iLastX;
	private float iLastY;
	/**
	 * Time in milliseconds of the last recorded move; null until the first move, which is how
	 * picMove knows to hide the hint text.
	 */
	private Long lLastTime = null;
	/**
	 * The decoded picture, shared by the view, the wallpaper thread and the Back handler that
	 * recycles it.
	 */
	private Bitmap pngBM;

	private Bundle bundle;
	private ProgressDialog progressDialog = null;
	private Bitmap mBitmapTmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_img_view_single_large);

		tv_click_screen = (TextView) findViewById(R.id.tv_click_screen);

		bundle = this.getIntent().getExtras();
		strPath = bundle.getString("path");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		intScreenX = dm.widthPixels;
		intScreenY = dm.heightPixels;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setMainLayout();
	}

	public void setMainLayout() {
		imgvViewLarge = (ImageView) findViewById(R.id.imgv_single_large);
		imgvViewLarge.setBackgroundColor(Color.BLACK);

		Log.v("setImg", "strPath = " + strPath);

		pngBM = BitmapFactory.decodeFile(strPath);
		// A missing file, or one that is no picture, decodes to null: there is nothing to show.
		if (pngBM == null) {
			finish();
			return;
		}

		Log.v("setImg", "pngBM.getHeight() = " + pngBM.getHeight());
		Log.v("setImg", "pngBM.getWidth() = " + pngBM.getWidth());

		// The view takes the bitmap's own width and height, so the picture is drawn unscaled and
		// scrollBy can bring its off-screen parts into view.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				pngBM.getWidth(), pngBM.getHeight());

		imgvViewLarge.setLayoutParams(params);
		imgvViewLarge.setImageBitmap(pngBM);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Log.i("----back----", "-----back-----");
			// Frees the pixel memory before leaving, once the view no longer draws the bitmap. The
			// isRecycled check avoids touching a bitmap that is already freed.
			imgvViewLarge.setImageBitmap(null);
			if (pngBM != null && !pngBM.isRecycled()) {
				pngBM.recycle();
			}
			this.finish();
			break;
		}
		default: {
			bResult = super.onKeyDown(keyCode, event);
		}
		}
		return bResult;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_MOVE does anything; down and up are ignored. Returning true consumes every
		// event, and any exception from scrolling is printed and dropped.
		float x = event.getX();
		float y = event.getY();
		try {
			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE: {
				picMove(x, y);
				break;
			}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
	private void picMove(float x, float y) {
		// A factor of 1 makes the scroll equal to the finger's travel.
		float maxMove = 1f;  

		Calendar cal = Calendar.getInstance();

		Date mydate = cal.getTime();
		Long lTime = mydate.getTime();

		Log.v("picMove1", "gettime = " + lTime + " " + x + " " + y);

		if (lLastTime == null) {

			// Only the first move of the activity hides the hint; nothing shows it again.
			tv_click_screen.setVisibility(View.GONE);
		}

		// Moves within 200 ms of the previous one scroll the image; others only record the position
		if ((lLastTime != null) && (lTime - lLastTime <= 200)) {
			// The offsets are negated so the content follows the finger. Example: last (100, 200),
			// now (110, 195) within 200 ms gives idx = -10, idy = 5.
			float dx = -(x - iLastX);
			float dy = -(y - iLastY);

			Log.v("picMove1", "gettime x= " + x);
			Log.v("picMove1", "gettime iLastX= " + iLastX);

			iLastX = x;
			iLastY = y;

			lLastTime = lTime;

			int idx = (int) (maxMove * dx);
			int idy = (int) (maxMove * dy);

			Log.v("picMove1", "gettime = " + idx + " " + idy);

			// A jump over 50 px on either axis scrolls nothing, but the position and time were
			// already updated, so the next move measures from here.
			if ((idx <= 50) && (idx >= -50) && (idy <= 50) && (idy >= -50))
				imgvViewLarge.scrollBy(idx, idy);
		} else {
			lLastTime = lTime;

			iLastX = x;
			iLastY = y;
		}

	}

	/**
	 * Scrolls by an amount set by how far the touch is from the screen centre, up to 30 px at an
	 * edge. Example: width 320, x = 0 gives dx = 160 and idx = 30 * 160 / 160 = 30.
	 */
	private void picMove1(float x, float y) {
		float maxMove = 30f;

		Log.v("picMove", "x = " + x + " intScreenX = " + intScreenX);
		Log.v("picMove", "y = " + y + " intScreenY = " + intScreenY);
		float dx = -(x - intScreenX / 2);
		float dy = -(y - intScreenY / 2);

		int idx = (int) (maxMove * dx / (intScreenX / 2.0));
		int idy = (int) (maxMove * dy / (intScreenY / 2.0));

		imgvViewLarge.scrollBy(idx, idy);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		getMenuInflater().inflate(R.menu.image_menu_lg, paramMenu);
		return super.onCreateOptionsMenu(paramMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		super.onOptionsItemSelected(paramMenuItem);
		switch (paramMenuItem.getItemId()) {
		case R.id.set_wallpaper_lg: {
			setWallpaperFun();
			break;
		}
		}
		// Every item is reported as handled.
		return true;
	}

	/**
	 * Shows an indeterminate progress dialog, then builds and sets the wallpaper on a new thread;
	 * the dialog is dismissed whether setWallpaper succeeds or throws IOException.
	 */
	public void setWallpaperFun() {
		progressDialog = ProgressDialog.show(ImgViewLarge.this,
				getResources().getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body), true);

		new Thread(new Runnable() {
			public void run() {
				try {

					mBitmapTmp = combinHImage(pngBM);
					setWallpaper(mBitmapTmp);

				} catch (IOException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}).start();
	}
	
	/**
	 * Returns the wallpaper bitmap. Pictures at least 800 px high come back unchanged when
	 * MainActivity.bHighRes is set, otherwise stretched to two screen widths by one screen height.
	 * Shorter pictures are placed on a white canvas of that size as a centred copy flanked by two
	 * strips that wrap its edges.
	 */
	public Bitmap combinHImage(Bitmap bmBackground) {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int iScreenWidth = display.getWidth();
		int iScreenHeight = display.getHeight();
		int iImgHeight = bmBackground.getHeight();

		// The wallpaper spans two screen widths
		int ivWidth = iScreenWidth * 2;
		GenUtil.print("newinfo", "combinHImage ivWidth = " + ivWidth);
		
		if (iImgHeight >= LARGE_SCREEN_HEIGHT) {
			GenUtil.print("newinfo", "MainActivity.bHighRes = " + MainActivity.bHighRes);
			if (!MainActivity.bHighRes) {
				GenUtil.print("newinfo", "ScaleBitmap called");
				bmBackground = ScaleBitmap(bmBackground, ivWidth, iScreenHeight);
			}
		} else {
			Bitmap bm = Bitmap.createBitmap(ivWidth, iScreenHeight,
					Config.RGB_565);
			Canvas canvas = new Canvas(bm);
			canvas.drawColor(Color.WHITE);

			// Large screens: the picture is stretched to the screen size and fLeft = W / 2.
			// Example W = 480: source 240..480 fills 0..240, the whole copy fills 240..720, and
			// source 0..240 fills 720..960, so three copies tile seamlessly.
			if (isLargeScreen()) {
				GenUtil.systemPrintln("L");
				float fXWidth = iScreenWidth;
				float fYHeight = iScreenHeight;
				float fLeft = (ivWidth - fXWidth) / 2;

				Bitmap bmpScale = ScaleBitmap(bmBackground, iScreenWidth,
						iScreenHeight);
				GenUtil.systemPrintln("bmScale1");

				Rect rtSrc = new Rect(bmpScale.getWidth()
						- Math.round(fLeft), 0, iScreenWidth, iScreenHeight);
				RectF rtDst = new RectF(0, (iScreenHeight - fYHeight) / 2, Math
						.round(fLeft), (iScreenHeight - fYHeight) / 2
						+ fYHeight);
				canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
				GenUtil.systemPrintln("bmScale2");

				rtSrc.left = 0;
				rtDst.left = fLeft;
				rtDst.right = fLeft + fXWidth;
				canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);

				rtSrc.right = Math.round(fLeft);
				rtDst.left = ivWidth - fLeft;
				rtDst.right = ivWidth;
				canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);

			} else {
				float fXWidth = iScreenWidth;
				float fYHeight = iScreenHeight;

				if (!isNormalScreen()) {
					// Small screens use a 240 x 320 copy centred vertically; integer arithmetic
					// gives 320 * 3 / 4 = 240 before the float conversion.
					fXWidth = NORMAL_SCREEN_WIDTH * 3 / 4;
					fYHeight = 320;

					GenUtil.systemPrintln("S ");
				} else {
					GenUtil.systemPrintln("N ");
				}

				GenUtil.systemPrintln("fXWidth = " + fXWidth);
				GenUtil.systemPrintln("fYHeight = " + fYHeight);
				float fLeft = (ivWidth - fXWidth) / 2;

				// The normal and small branches use the unscaled source, so a strip takes the source
				// columns that fLeft px of the centred copy show. drawBitmap stretches each source
				// rectangle into its destination.
				int iSrcLeft = Math.round(fLeft * bmBackground.getWidth() / fXWidth);
				Rect rtSrc = new Rect(bmBackground.getWidth()
						- iSrcLeft, 0, bmBackground.getWidth(),
						bmBackground.getHeight());
				RectF rtDst = new RectF(0, (iScreenHeight - fYHeight) / 2, Math
						.round(fLeft), (iScreenHeight - fYHeight) / 2
						+ fYHeight);
				canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);

				// Widening the source back to the full picture draws the centred copy.
				rtSrc.left = 0;
				rtDst.left = fLeft;
				rtDst.right = fLeft + fXWidth;
				canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);

				// Now only the left part of the source, for the right-hand strip.
				rtSrc.right = iSrcLeft;
				rtDst.left = ivWidth - fLeft;
				rtDst.right = ivWidth;
				canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);
			}

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();

			bmBackground = bm;
		}
		return bmBackground;
	}
	
	/**
	 * Stretches the whole source to exactly iWidth x iHeight, ignoring the aspect ratio, into a
	 * new RGB_565 bitmap with no alpha; the source is left as it was.
	 */
	public Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth, int iHeight) {

		GenUtil.print("newinfo", "bmSrc.getWidth() = " + bmSrc.getWidth());
		GenUtil.print("newinfo", "bmSrc.getHeight() = " + bmSrc.getHeight());

		Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight, Config.RGB_565);
		Canvas canvas = new Canvas(bmScale);

		Rect rtSrc = new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight());
		Rect rtDst = new Rect(0, 0, iWidth, iHeight);
		canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		GenUtil.print("newinfo", "bmScale.getWidth() = " + bmScale.getWidth());
		GenUtil.print("newinfo", "bmScale.getHeight() = " + bmScale.getHeight());

		return bmScale;
	}
	
	public boolean isLargeScreen()
	  {
	    Display localDisplay = getWindowManager().getDefaultDisplay();
	    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
	    localDisplay.getMetrics(localDisplayMetrics);
	    int iScreenWidth  = localDisplayMetrics.widthPixels;
	    int iScreenHeight = localDisplayMetrics.heightPixels;
	    GenUtil.systemPrintln("iScreenWidth=" + iScreenWidth + ", iScreenHeight=" + iScreenHeight + ", fDesity=" + localDisplayMetrics.density);
	    // Examples: 480 x 800 and 800 x 480 give true, 600 x 400 gives false.
	    if(((iScreenWidth >= LARGE_SCREEN_WIDTH) || (iScreenHeight >= LARGE_SCREEN_HEIGHT)) && ((iScreenWidth >= LARGE_SCREEN_HEIGHT) || (iScreenHeight >= LARGE_SCREEN_WIDTH)))
	    {
	      return true;
	    }
	    return false;
	  }
	
	public boolean isNormalScreen() {

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int iScreenWidth = localDisplayMetrics.widthPixels;
		int iScreenHeight = localDisplayMetrics.heightPixels;

		// Examples: 320 x 480 gives true; 240 x 320 gives false, which selects the small-screen
		// copy in combinHImage.
		if (((iScreenWidth >= NORMAL_SCREEN_WIDTH) || (iScreenHeight >= NORMAL_SCREEN_HEIGHT))
				&& ((iScreenWidth >= NORMAL_SCREEN_HEIGHT) || (iScreenHeight >= NORMAL_SCREEN_WIDTH))) {

			return true;
		}

		return false;
	}	
}
