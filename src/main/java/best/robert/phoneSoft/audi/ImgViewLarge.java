/*
 * Shows one image file, named by the launching intent's "path" extra, at its own pixel size on a
 * screen locked to portrait, and lets the user pan it by dragging. onCreate reads the path and the
 * display size, then setMainLayout decodes the file into pngBM and sizes the ImageView to it.
 * Finger moves reach picMove, which turns the gap between two close move events into a scroll. The
 * options menu can set the picture as wallpaper: a worker thread passes pngBM through
 * combinHImage, which widens short images to twice the screen width, and hands the result to
 * setWallpaper. The back key detaches and recycles pngBM before finishing.
 */
package best.robert.phoneSoft.audi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
     * Pixel bounds that isNormalScreen and isLargeScreen compare with the display;
     * LARGE_SCREEN_HEIGHT also decides in combinHImage whether a picture is tall enough to skip
     * composing.
     */
    public static final int NORMAL_SCREEN_WIDTH = 320;
    public static final int NORMAL_SCREEN_HEIGHT = 480;
    public static final int LARGE_SCREEN_WIDTH = 480;
    public static final int LARGE_SCREEN_HEIGHT = 800;
    /**
     * The decoded picture: shown by the view, read by combinHImage for the wallpaper, and recycled
     * on back.
     */
    private Bitmap pngBM;
    private ImageView imgvViewLarge;
    private String strPath = "";
    private Bundle bundle;
    /**
     * Display size read in onCreate; picMove1 is the only reader, measuring touches from the
     * screen centre.
     */
    private float intScreenX, intScreenY;
    /**
     * Position and time of the last move event picMove accepted; a null lLastTime means no move
     * has been seen yet.
     */
    private float iLastX;
    private float iLastY;
    private Long lLastTime = null;
    private TextView tv_click_screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_img_view_single_large);
        tv_click_screen = (TextView) this.findViewById(R.id.tv_click_screen);
        bundle = getIntent().getExtras();
        strPath = bundle.getString("path");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        intScreenX = dm.widthPixels;
        intScreenY = dm.heightPixels;

        // 强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run after strPath is set, since it decodes that file.
        setMainLayout();
    }

    /**
     * Sizes the view to the bitmap's own width and height, so the picture is laid out at its pixel
     * size rather than fitted to the screen.
     */
    public void setMainLayout() {
        imgvViewLarge = (ImageView) findViewById(R.id.imgv_single_large);
        imgvViewLarge.setBackgroundColor(Color.BLACK);
        Log.v("setImg", "strPath = " + strPath);
        pngBM = BitmapFactory.decodeFile(strPath);
        // A file that is missing or is no picture decodes to null: nothing to show.
        if (pngBM == null) {
            finish();
            return;
        }
        Log.v("setImg", "pngBM.getHeight() = " + pngBM.getHeight());
        Log.v("setImg", "pngBM.getWidth() = " + pngBM.getWidth());
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(pngBM.getWidth(), pngBM.getHeight());
        imgvViewLarge.setLayoutParams(params);
        imgvViewLarge.setImageBitmap(pngBM);

    }

    /**
     * Back releases the picture and closes the screen, returning false; every other key gets the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bKeyDown = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Log.i("----back----", "-----back-----");
                // The view lets go of the bitmap first, so it never draws it recycled. Guarded so the
                // bitmap is recycled only when one exists and has not been recycled already.
                imgvViewLarge.setImageBitmap(null);
                if (pngBM != null && !pngBM.isRecycled())
                    pngBM.recycle();
                this.finish();
                bKeyDown = false;
                break;
            }
            default:
                bKeyDown = super.onKeyDown(keyCode, event);
                break;
        }

        return bKeyDown;
    }

    /**
     * Only ACTION_MOVE acts, so a tap neither scrolls nor resets the drag state; any exception
     * from picMove is printed and dropped.
     */
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    picMove(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Pans by the finger's travel since the previous move event, scrolling by the negated
     * difference so the picture follows the finger. Example: a move from x=100 to x=130 within 200
     * ms gives dx=-30, and scrollBy(-30, 0) shifts the content 30 px right.
     */
    private void picMove(float x, float y) {
        // A factor of 1.0 leaves the measured difference unchanged.
        float maxMove = 1.0f;
        Calendar cal = Calendar.getInstance();
        Date mydate = cal.getTime();
        Long lTime = mydate.getTime();
        Log.v("picMove1", "gettime = " + lTime + " " + x + " " + y);
        // The first move of all hides tv_click_screen.
        if (lLastTime == null) {
            tv_click_screen.setVisibility(View.GONE);
        }

        // After a pause of more than 200 ms the point only becomes the new anchor, so a fresh drag
        // does not jump by the distance from where the last one ended.
        if ((lLastTime == null) || (lTime - lLastTime > 200)) {
            lLastTime = lTime;
            iLastX = x;
            iLastY = y;
        } else {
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

            // Steps over 50 px on either axis are dropped but still become the anchor; e.g. x from
            // 100 to 180 gives idx=-80 and no scroll.
            if (idx <= 50 && idx >= -50 && idy <= 50 && idy >= -50) {
                imgvViewLarge.scrollBy(idx, idy);
            }
        }
    }

    /**
     * Scrolls by a step proportional to the touch's offset from the screen centre, reaching
     * maxMove at the edge. Example: on a 480 px wide screen, x=480 gives dx=-240 and
     * idx=(int)(30*-240/240)=-30.
     */
    private void picMove1(float x, float y) {
        float maxMove = 30.0f;
        Log.v("picMove", "x = " + x + " intScreenX = " + intScreenX);
        Log.v("picMove", "y = " + y + " intScreenY = " + intScreenY);

        float dx = -(x - intScreenX / 2);
        float dy = -(y - intScreenY / 2);

        int idx = (int) (maxMove * dx / (intScreenX / 2.0));
        int idy = (int) (maxMove * dy / (intScreenY / 2.0));
        imgvViewLarge.scrollBy(idx, idy);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.image_menu_lg, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only set_wallpaper_lg acts; returning true marks every item handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.set_wallpaper_lg:
                setWallpaperFun();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Written by setWallpaperFun: the dialog shown while the worker runs, and the bitmap it
     * composes.
     */
    private ProgressDialog progressDialog = null;
    private Bitmap mBitmapTmp;

    /**
     * Shows an indeterminate progress dialog, then on a new thread composes the wallpaper and
     * passes it to Activity.setWallpaper; an IOException is printed and the dialog is still
     * dismissed.
     */
    public void setWallpaperFun() {
        progressDialog = ProgressDialog.show(ImgViewLarge.this, getResources().getString(R.string.txt_setWallpaper_title),
                getResources().getString(R.string.txt_setWallpaper_body), true);
        new Thread(new Runnable() {
            @Override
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

    // 横向组合图片
    public Bitmap combinHImage(Bitmap bmBackground) {
        // Builds the wallpaper. A picture at least LARGE_SCREEN_HEIGHT px tall is kept, or
        // stretched to ivWidth by the screen height when MainActivity.bHighRes is false. A shorter
        // one is drawn three times onto a white ivWidth-wide canvas: a centred copy, its
        // right-hand part in the left margin and its left-hand part in the right margin, so the
        // result's edges wrap around.
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();

        int iScreenWidth = display.getWidth(), iScreenHeight = display.getHeight();
        int iImgHeight = bmBackground.getHeight();
        // Example: a 480 px wide screen gives ivWidth 960.
        int ivWidth = iScreenWidth * 2;
        Rect rtSrc = null;
        RectF rtDst = null;
        float fLeft;
        // 如壁纸图高度不小于 800 则不进行拼接处理
        GenUtil.print("newinfo", "combinHImage ivWidth = " + ivWidth);
        if (iImgHeight >= LARGE_SCREEN_HEIGHT) {
            GenUtil.print("newinfo", "MainActivity.bHighRes = " + MainActivity.bHighRes);
            if (!MainActivity.bHighRes) {
                GenUtil.print("newinfo", "ScaleBitmap called");
                bmBackground = ScaleBitmap(bmBackground, ivWidth, iScreenHeight); // 壁纸图进行了缩放
            }
        } else {
            // Filled white, so any area the three draws leave uncovered stays white.
            Bitmap bm = Bitmap.createBitmap(ivWidth, iScreenHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(Color.WHITE);

            // Here the picture is first stretched to exactly the screen size, so fLeft is half a
            // screen; e.g. width 480 gives fLeft=(960-480)/2=240.
            if (isLargeScreen()) {
                GenUtil.systemPrintln("L");
                float fXWidth = iScreenWidth, fYHeight = iScreenHeight;
                fLeft = (ivWidth - fXWidth) / 2;

                Bitmap bmpScale = ScaleBitmap(bmBackground, iScreenWidth, iScreenHeight);

                GenUtil.systemPrintln("bmScale1");
                // bmpScale is iScreenWidth wide, so the source is its last fLeft columns (240..480
                // in the example), drawn to 0..240 with no vertical offset since fYHeight equals
                // the screen height.
                rtSrc = new Rect(bmpScale.getWidth() - Math.round(fLeft), 0, iScreenWidth, iScreenHeight);  // 要裁切的范围
                rtDst = new RectF(0, (iScreenHeight - fYHeight) / 2, Math.round(fLeft), (iScreenHeight - fYHeight) / 2 + fYHeight);  // 绘于画布的位置
                canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
                GenUtil.systemPrintln("bmScale2");

                // 绘于画布中间
                rtSrc.left = 0;
                // rtSrc now spans the whole scaled bitmap, drawn unstretched between fLeft and
                // fLeft + fXWidth.
                rtDst.left = fLeft;
                rtDst.right = fLeft + fXWidth;
                canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);

                // 绘于画布右方
                rtSrc.right = Math.round(fLeft);
                // rtSrc keeps left 0 and narrows to the first fLeft columns, which fill the
                // canvas's last fLeft px; e.g. source 0..240 goes to 720..960.
                rtDst.left = ivWidth - fLeft;
                rtDst.right = ivWidth;
                canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
            } else {
                // Normal screens centre a screen-sized copy; smaller ones use a fixed 240 by 320
                // copy, centred vertically by the (iScreenHeight - fYHeight) / 2 offset in rtDst.
                float fXWidth = iScreenWidth, fYHeight = iScreenHeight;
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

                // This branch crops the unscaled source, so each strip takes as many source columns
                // as stand in fLeft px of the centred copy. drawBitmap stretches them to the strip.
                int iSrcLeft = Math.round(fLeft * bmBackground.getWidth() / fXWidth);
                // Example: a 200 px wide picture on a 320 px wide normal screen gives fLeft 160
                // and iSrcLeft round(160*200/320)=100, so source columns 100..200 fill the left
                // strip 0..160.
                rtSrc = new Rect(bmBackground.getWidth() - iSrcLeft, 0, bmBackground.getWidth(), bmBackground.getHeight());  // 要裁切的范围
                rtDst = new RectF(0, (iScreenHeight - fYHeight) / 2, Math.round(fLeft), (iScreenHeight - fYHeight) / 2 + fYHeight);  // 绘于画布的位置
                canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);

                // 绘于画布中间
                rtSrc.left = 0;
                // The centre copy stretches the whole picture to fXWidth by fYHeight.
                rtDst.left = fLeft;
                rtDst.right = fLeft + fXWidth;
                canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);

                // 绘于画布右方
                rtSrc.right = iSrcLeft;
                // Source columns 0..iSrcLeft fill the last fLeft px of the canvas.
                rtDst.left = ivWidth - fLeft;
                rtDst.right = ivWidth;
                canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            // The composed canvas bitmap becomes the result; the bitmap passed in is not drawn on.
            bmBackground = bm;
        }
        return bmBackground;
    }

    /**
     * Draws all of bmSrc stretched, aspect ratio not kept, onto a new RGB_565 bitmap of exactly
     * iWidth by iHeight; e.g. 600x800 to 960x800 widens it 1.6 times.
     */
    public Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth, int iHeight) {
        GenUtil.print("newinfo", "bmSrc.getWidth() = " + bmSrc.getWidth());
        GenUtil.print("newinfo", "bmSrc.getHeight() = " + bmSrc.getHeight());
        Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmScale);
        Rect rtSrc, rtDst;
        rtSrc = new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight());
        rtDst = new Rect(0, 0, iWidth, iHeight);
        canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        GenUtil.print("newinfo", "bmScale.getWidth() = " + bmScale.getWidth());
        GenUtil.print("newinfo", "bmScale.getHeight() = " + bmScale.getHeight());
        return bmScale;
    }

    /**
     * True when the height is at least 800, the width at least 800, or both sides at least 480.
     * Examples: 480x800, 800x480 and 480x480 pass; 600x400 fails.
     */
    public boolean isLargeScreen() {
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        int iScreenWidth = localDisplayMetrics.widthPixels, iScreenHeight = localDisplayMetrics.heightPixels;
        GenUtil.systemPrintln("iScreenWidth=" + iScreenWidth +
                ", iScreenHeight=" + iScreenHeight +
                ", fDesity=" + localDisplayMetrics.density);
        if ((iScreenWidth >= LARGE_SCREEN_WIDTH || iScreenHeight >= LARGE_SCREEN_HEIGHT) &&
                (iScreenWidth >= LARGE_SCREEN_HEIGHT || iScreenHeight >= LARGE_SCREEN_WIDTH)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when either side is at least 480, or both are at least 320. Example: 320x480 passes,
     * 240x320 fails, which sends combinHImage to its fixed 240 by 320 copy.
     */
    public boolean isNormalScreen() {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int iScreenWidth = localDisplayMetrics.widthPixels, iScreenHeight = localDisplayMetrics.heightPixels;
        if ((iScreenWidth >= NORMAL_SCREEN_WIDTH || iScreenHeight >= NORMAL_SCREEN_HEIGHT) &&
                (iScreenWidth >= NORMAL_SCREEN_HEIGHT || iScreenHeight >= NORMAL_SCREEN_WIDTH)) {
            return true;
        } else {
            return false;
        }
    }
}
