/*
 * Displays a picture file, named by the "path" extra, at its own pixel size on a black background
 * in portrait, and lets the user drag it around or turn it into wallpaper. onCreate reads the path
 * and screen size, and setMainLayout decodes the file into pngBM and sizes the ImageView to it.
 * Move events go from onTouchEvent to picMove, which scrolls the view by the finger's travel. The
 * wallpaper menu item runs setWallpaperFun, which on a worker thread builds a double-width image
 * through combinHImage and ScaleBitmap and passes it to setWallpaper while a progress dialog is
 * shown.
 */
package best.robert.phoneSoft.nfsCar;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
     * File path taken from the "path" extra in onCreate; it stays empty until then.
     */
    private String strPath = "";

    private Bundle bundle;

    /**
     * Together with iLastX, the position of the last handled move event, used as the base for the
     * next drag step.
     */
    private float iLastY;

    private float iLastX;

    private ImageView imgvViewLarge;

    /**
     * Decoded picture, shared by the ImageView and the wallpaper worker thread.
     */
    private Bitmap pngBM;

    /**
     * Wallpaper bitmap built on the worker thread in setWallpaperFun.
     */
    private Bitmap mBitmapTmp;

    private ProgressDialog progressDialog = null;
    
    /**
     * Screen size in pixels, read once in onCreate.
     */
    private float intScreenY;
    private float intScreenX;
    /**
     * Hint text that is hidden on the very first move event.
     */
    private TextView tv_click_screen;
    
    /**
     * Time in ms of the last handled move event. It is null until the first move and is never set
     * back to null.
     */
    private Long lLastTime = null;

    /**
     * LARGE_* values are the size limits for isLargeScreen, and combinHImage also uses
     * LARGE_SCREEN_HEIGHT as its limit on image height.
     */
    public static final int LARGE_SCREEN_WIDTH = 480;

    public static final int LARGE_SCREEN_HEIGHT = 800;

    /**
     * NORMAL_* values are the size limits for isNormalScreen.
     */
    public static final int NORMAL_SCREEN_WIDTH = 320;

    public static final int NORMAL_SCREEN_HEIGHT = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_img_view_single_large);
        
        tv_click_screen = (TextView)findViewById(R.id.tv_click_screen);

        bundle = getIntent().getExtras();
        // The path has to arrive as the "path" extra, because setMainLayout decodes it right
        // after.
        strPath = bundle.getString("path");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        intScreenX = dm.widthPixels;
        intScreenY = dm.heightPixels;

        // 竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setMainLayout();
    }

    public void setMainLayout() {
        imgvViewLarge = (ImageView) findViewById(R.id.imgv_single_large);
        
        imgvViewLarge.setBackgroundColor(Color.BLACK);

        Log.v("setImg", "strPath = " + strPath);

        // decodeFile returns null for a missing file or one that is no picture, and the size
        // reads below depend on a bitmap, so the viewer closes then.
        pngBM = BitmapFactory.decodeFile(strPath);
        if (null == pngBM) {
            finish();
            return;
        }

        Log.v("setImg", "pngBM.getHeight() = " + pngBM.getHeight());
        Log.v("setImg", "pngBM.getWidth() = " + pngBM.getWidth());

        // The view gets the bitmap's own width and height, so a picture bigger than the screen
        // runs past it and scrollBy can pan to the hidden parts.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                pngBM.getWidth(), pngBM.getHeight());

        imgvViewLarge.setLayoutParams(params);

        imgvViewLarge.setImageBitmap(pngBM);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bExt = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            Log.i("----back----", "-----back-----");
            // The view lets go of the bitmap, then its pixels are released before finishing. After
            // this pngBM must not be drawn or handed to the wallpaper thread.
            imgvViewLarge.setImageBitmap(null);
            if (null != pngBM && !pngBM.isRecycled()) {
                pngBM.recycle();
            }
            finish();

            // After finishing, Back is reported as not consumed.
            bExt = false;
            return bExt;
        }

        default: {
            // All other keys get the Activity's default handling.
            bExt = super.onKeyDown(keyCode, event);
            return bExt;
        }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        try {
            // Only ACTION_MOVE is handled. Down and up events are ignored, so the first move of a
            // new drag only resets the base point through the 200 ms rule in picMove.
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                picMove(x, y);
                break;
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every touch event is reported as consumed.
        return true;
    }
    /**
     * Scrolls by the negated finger travel since the last move, so the content follows the finger.
     * Example: last point (100,100), new point (120,90) within 200 ms gives dx=-20, dy=10 and
     * scrollBy(-20,10), which moves the picture 20 px right and 10 px up.
     */
    private void picMove(float x, float y){
        // Scale for the drag step. At 1.0 the picture moves one pixel for each pixel the finger
        // moves.
        float fMax = 1.0f;

        Calendar cal = Calendar.getInstance(); //获取系统时间
        Date mydate = cal.getTime();

        Long lTime = mydate.getTime();

        Log.v("picMove1", "gettime = " + lTime + " " + x + " " + y);

        // Because lLastTime is never cleared, the hint is hidden only once.
        if (lLastTime == null){
        	tv_click_screen.setVisibility(View.GONE);
        }
        // only scroll when the previous move event was at most 200 ms ago
        if (lLastTime == null || (lTime - lLastTime) > 200)
        {
            lLastTime = lTime;
            iLastX = x;
            iLastY = y;
            return;
        }

        float dx = -(x - iLastX);
        float dy = -(y - iLastY);

        Log.v("picMove1", "gettime x= " + x);
        Log.v("picMove1", "gettime iLastX= " + iLastX);

        // The base point and time are updated before the 50 px checks, so a step that gets
        // rejected still becomes the base for the next one.
        iLastX = x;
        iLastY = y;
        lLastTime = lTime;

        int iXMove = (int) (fMax * dx);
        int iYMove = (int) (fMax * dy);

        Log.v("picMove1", "gettime = " + iXMove + " " + iYMove);
        // A step of more than 50 px on either axis, such as a jump of 80 px between two events, is
        // dropped without scrolling.
        if (iXMove > 50 || iXMove < -50) {
            return;
        }

        if (iYMove > 50 || iYMove < -50) {
            return;
        }

        imgvViewLarge.scrollBy(iXMove, iYMove);

    }

    private void picMove1(float x, float y) {
        float fMax = 30.0f;

        Log.v("picMove", "x = " + x + " intScreenX = " + this.intScreenX);
        Log.v("picMove", "y = " + y + " intScreenY = " + this.intScreenY);

        float dx = -(x - intScreenX / 2);
        float dy = -(y - intScreenY / 2);

        int iXMove = (int) (fMax * dx / (intScreenX / 2.0));
        int iYMove = (int) (fMax * dy / (intScreenY / 2.0));

        imgvViewLarge.scrollBy(iXMove, iYMove);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        MenuInflater localMenuInflater = getMenuInflater();
        localMenuInflater.inflate(R.menu.image_menu_lg, paramMenu);

        return super.onCreateOptionsMenu(paramMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        super.onOptionsItemSelected(paramMenuItem);
        switch (paramMenuItem.getItemId()) {

        case R.id.set_wallpaper_lg:
            setWallpaperFun();
            break;
        }

        // Reports every item as handled, including ones this switch does not match.
        return true;
    }

    /**
     * Shows an indeterminate progress dialog, then builds and applies the wallpaper off the main
     * thread from pngBM. The dialog is closed whether setWallpaper succeeds or throws IOException,
     * because the exception is caught first.
     */
    public void setWallpaperFun() {
        progressDialog = ProgressDialog.show(ImgViewLarge.this, getResources()
                .getString(R.string.txt_setWallpaper_title), getResources()
                .getString(R.string.txt_setWallpaper_body), true);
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
     * Builds a wallpaper twice the screen width. Pictures at least 800 px tall are returned as
     * they are, or stretched to 2×width by height when MainActivity.bHighRes is false. Shorter
     * pictures are drawn as three panels on a white RGB_565 canvas.
     */
    public Bitmap combinHImage(Bitmap bmBackground) {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();

        // 获取窗口路度
        int iScreenWidth = display.getWidth();
        int iScreenHeight = display.getHeight();

        int iImgHeight = bmBackground.getHeight();
        
        float fLeft = 0;

        int ivWidth = iScreenWidth * 2;
        GenUtil.print("newinfo", "combinHImage ivWidth = " + ivWidth);
        // The screen-height constant is applied here to the picture's height, not to the screen.
        if (iImgHeight >= LARGE_SCREEN_HEIGHT) {
            GenUtil.print("newinfo", "MainActivity.bHighRes = " + MainActivity.bHighRes);
            // 是否需要缩小大图
            if (!MainActivity.bHighRes) {
                GenUtil.print("newinfo", "ScaleBitmap called");
                bmBackground = ScaleBitmap(bmBackground, ivWidth, iScreenHeight);
            }
            return bmBackground;
        }

        // RGB_565 has no alpha. The white fill shows wherever no panel is drawn, for example above
        // and below the 240x320 box on small screens.
        Bitmap bm = Bitmap.createBitmap(ivWidth, iScreenHeight,
                Config.RGB_565);

        Canvas canvas = new Canvas(bm);

        canvas.drawColor(Color.WHITE);

        // left margin gets the image's right edge, the centre the whole
        // image, the right margin the image's left edge
        RectF rtResize;
        Rect rtSrc;
        if (isLargeScreen()) {
            Bitmap bmScale;
            GenUtil.systemPrintln("L");

            float fXWidth = iScreenWidth;
            float fYHeight = iScreenHeight;

            // fLeft is the width of each side strip. With a 480 px screen, ivWidth=960, so
            // fLeft=(960-480)/2=240. The strips cover 0–240 and 720–960, and the centre covers
            // 240–720.
            fLeft = (ivWidth - fXWidth) / 2;
            
            // The picture is first stretched to exactly the screen size, so the source rectangles
            // below can use screen coordinates directly.
            bmScale = ScaleBitmap(bmBackground, iScreenWidth, iScreenHeight);
            GenUtil.systemPrintln("bmScale1");

            // With a 480x800 screen this takes source columns 480-240=240 to 480 over the full
            // height. Since fYHeight equals the screen height, the vertical offset is 0.
            rtSrc = new Rect(bmScale.getWidth() - Math.round(fLeft), 0,
                    iScreenWidth, iScreenHeight);
            rtResize = new RectF(0, (iScreenHeight - fYHeight) / 2, Math
                    .round(fLeft), (iScreenHeight - fYHeight) / 2 + fYHeight);

            canvas.drawBitmap(bmScale, rtSrc, rtResize, null);

            GenUtil.systemPrintln("bmScale2");
            // The source becomes the whole scaled picture, drawn into the centre box 240–720.
            rtSrc.left = 0;
            rtResize.left = fLeft;
            rtResize.right = fLeft + fXWidth;
            canvas.drawBitmap(bmScale, rtSrc, rtResize, null);

            // The same rectangles are reused: source columns 0–240 go into the right strip
            // 720–960.
            rtSrc.right = Math.round(fLeft);
            rtResize.left = ivWidth - fLeft;
            rtResize.right = ivWidth;
            canvas.drawBitmap(bmScale, rtSrc, rtResize, null);
        } else {
            // Here the source is not scaled first, and drawBitmap stretches its columns straight
            // into each box.
            float fXWidth = iScreenWidth;
            float fYHeight = iScreenHeight;

            // Screens below normal size get a fixed 240x320 centre box, placed vertically in the
            // middle. The unscaled source is stretched into each box.
            if (!isNormalScreen()) {
                fXWidth = 240;
                fYHeight = 320;
                GenUtil.systemPrintln("S ");
            } else {
                GenUtil.systemPrintln("N ");
            }

            GenUtil.systemPrintln("fXWidth = " + fXWidth);
            GenUtil.systemPrintln("fYHeight = " + fYHeight);
            
            fLeft = (ivWidth - fXWidth) / 2;
            // A strip takes the source columns that fLeft px of the centre box show.
            int iSrcLeft = Math.round(fLeft * bmBackground.getWidth() / fXWidth);

            rtSrc = new Rect(bmBackground.getWidth() - iSrcLeft, 0,
                    bmBackground.getWidth(), bmBackground.getHeight());
            rtResize = new RectF(0, (iScreenHeight - fYHeight) / 2, Math
                    .round(fLeft), (iScreenHeight - fYHeight) / 2 + fYHeight);
            canvas.drawBitmap(bmBackground, rtSrc, rtResize, null);

            rtSrc.left = 0;
            rtResize.left = fLeft;
            rtResize.right = fLeft + fXWidth;
            canvas.drawBitmap(bmBackground, rtSrc, rtResize, null);

            rtSrc.right = iSrcLeft;
            rtResize.left = ivWidth - fLeft;
            rtResize.right = ivWidth;
            canvas.drawBitmap(bmBackground, rtSrc, rtResize, null);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bm;
    }
    
    /**
     * Stretches bmSrc to exactly iWidth by iHeight on a new RGB_565 bitmap, ignoring aspect ratio
     * and dropping transparency. For example, 600x900 into 480x800 scales x by 0.8 and y by about
     * 0.89. bmSrc itself is only read.
     */
    public Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth, int iHeight) {
        Bitmap bmScale;

        GenUtil.print("newinfo", "bmSrc.getWidth() = " + bmSrc.getWidth());
        GenUtil.print("newinfo", "bmSrc.getHeight() = " + bmSrc.getHeight());
        bmScale = Bitmap.createBitmap(iWidth, iHeight,
                Config.RGB_565);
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

    /**
     * Reads the display metrics on every call. The result is true only when (width ≥480 or height
     * ≥800) and (width ≥800 or height ≥480). So 480x800 and 800x480 are large, while 480x320 fails
     * the second test.
     */
    public boolean isLargeScreen() {

        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        int iScreenWidth = localDisplayMetrics.widthPixels;
        int iScreenHeight = localDisplayMetrics.heightPixels;

        GenUtil.systemPrintln("iScreenWidth=" + iScreenWidth
                + ", iScreenHeight=" + iScreenHeight + ", fDesity="
                + localDisplayMetrics.density);

        if ((iScreenWidth >= LARGE_SCREEN_WIDTH)
                || (iScreenHeight >= LARGE_SCREEN_HEIGHT)) {
            if ((iScreenWidth >= LARGE_SCREEN_HEIGHT)
                    || (iScreenHeight >= LARGE_SCREEN_WIDTH)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test with 320/480: 320x480 is normal, while 240x320 and 240x400 fail the first test and
     * count as small.
     */
    public boolean isNormalScreen() {

        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        int iScreenWidth = localDisplayMetrics.widthPixels;
        int iScreenHeight = localDisplayMetrics.heightPixels;

        if ((iScreenWidth >= NORMAL_SCREEN_WIDTH)
                || (iScreenHeight >= NORMAL_SCREEN_HEIGHT)) {
            if ((iScreenWidth >= NORMAL_SCREEN_HEIGHT)
                    || (iScreenHeight >= NORMAL_SCREEN_WIDTH)) {
                return true;
            }
        }

        return false;
    }
}
