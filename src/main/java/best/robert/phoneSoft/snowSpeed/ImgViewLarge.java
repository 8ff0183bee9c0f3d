/*
 * Shows an image file from the launching intent at its own pixel size on a portrait-locked screen,
 * and lets the user drag it around by scrolling the view. Touch moves go from onTouchEvent into
 * picMove, which keeps the last point and time in fields so each move scrolls by the distance
 * since the previous one. The decoded bitmap pngBM is shared. The options menu hands it to a
 * worker thread, where combinHImage builds a wallpaper twice the screen width, and Back recycles
 * it before finishing. ScaleBitmap, isLargeScreen and isNormalScreen support that wallpaper
 * layout.
 */
package best.robert.phoneSoft.snowSpeed;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xl.util.GenUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ImgViewLarge extends Activity{
		private ImageView imgvViewLarge;
	    private String strPath="";
	    private Bundle bundle;
	    /**
	     * Decoded image shown by the view; the wallpaper thread also reads it, and Back recycles
	     * it.
	     */
	    private Bitmap pngBM;
	    private TextView tv_click_screen;
	    /**
	     * Point of the previous move event, the anchor the next scroll delta is measured from.
	     */
	    private float iLastX,iLastY;
	    /**
	     * Time in ms of the previous move. It stays null until the first move and is never reset
	     * to null afterwards.
	     */
	    private Long lLastTime=null;
	    private ProgressDialog progressDialog=null;
	    /**
	     * Wallpaper bitmap built on the worker thread in setWallpaperFun.
	     */
	    private Bitmap mBitmapTmp;
	    /**
	     * Screen size in pixels, read in onCreate; picMove1 is its only reader.
	     */
	    private float intScreenX,intScreenY;
	    /**
	     * Pixel bounds for isNormalScreen and isLargeScreen. LARGE_SCREEN_HEIGHT also decides in
	     * combinHImage whether an image is tall enough to skip the composed layout.
	     */
	    public static final int NORMAL_SCREEN_WIDTH = 320;
		public static final int NORMAL_SCREEN_HEIGHT = 480;
	    public static final int LARGE_SCREEN_HEIGHT = 800;
		public static final int LARGE_SCREEN_WIDTH = 480;

		/**
		 * The launching intent must carry extras holding a "path" string. setMainLayout decodes
		 * that file, so strPath has to be set before it runs.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.file_img_view_single_large);
			tv_click_screen=(TextView) findViewById(R.id.tv_click_screen);
			
	        bundle	=	this.getIntent().getExtras();
	        strPath	=	bundle.getString("path");
	        DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			intScreenX = dm.widthPixels;
			intScreenY = dm.heightPixels;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setMainLayout();
		}

	    public void setMainLayout(){
	    	imgvViewLarge = (ImageView) findViewById(R.id.imgv_single_large);
	    	imgvViewLarge.setBackgroundColor(Color.BLACK);
	    	Log.v("setImg", "strPath = "+strPath);
	    	// A missing file or one that is no image decodes to null; its size can't be read then.
	    	pngBM = BitmapFactory.decodeFile(strPath);
	    	if(pngBM==null){
	    		finish();
	    		return;
	    	}
	    	Log.v("setImg","pngBM.getHeight() = "+pngBM.getHeight());   	
	    	Log.v("setImg","pngBM.getWidth() = "+pngBM.getWidth());   	
	    	
			// The view is sized to the bitmap's own width and height, so the image is shown
			// unscaled and parts beyond the screen are reached by scrolling.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pngBM.getWidth(),pngBM.getHeight());
			imgvViewLarge.setLayoutParams(params);
			
	    	imgvViewLarge.setImageBitmap(pngBM);
	    }
	 
	   
	    /**
	     * Back clears the view, recycles the image and closes the activity. Every other key goes
	     * to the default handling, whose result is returned.
	     */
	    @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean bReturn=false;
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	Log.i("----back----", "-----back-----");
	        	
	        	// The view drops the bitmap, then it is recycled, so nothing may draw or read pngBM
	        	// after this point.
	        	imgvViewLarge.setImageBitmap(null);
	        	if(pngBM!=null && (!pngBM.isRecycled()))
        			pngBM.recycle();	            	           
        		finish();
	        
	        	break;
	        default:
	            bReturn = super.onKeyDown(keyCode, event);
	        }
	       	        
	        return bReturn;
	    }
	
	    /**
	     * Only ACTION_MOVE scrolls. Down and up events are consumed too, but they don't mark the
	     * start of a drag, so picMove has to detect a new drag from the gap in time. Exceptions
	     * from scrolling are printed and swallowed.
	     */
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	         float x = event.getX();
	         float y = event.getY();
	         try {
	            switch(event.getAction()) {
	            case MotionEvent.ACTION_MOVE:
	                picMove(x,y);
	                break;
	            }
	         } catch (Exception e) {
	            e.printStackTrace();
	         }
	       
	         return true;
	    }
	    
	    /**
	     * Scrolls by the finger's movement since the previous move event, but only when that event
	     * came at most 200 ms earlier. Otherwise the point just becomes the new anchor, so
	     * touching down somewhere else doesn't make the image jump.
	     */
	    private void picMove(float x,float y){
	    	
	    	float fMaxMoveSpeed = 1.0f;
           
	         Calendar cal = Calendar.getInstance();
	         Date mydate= cal.getTime();
	         Long lTime=mydate.getTime();
	        	 Log.v("picMove1","gettime = "+lTime+" "+x+" "+y);
		        // Because lLastTime never returns to null, the hint is hidden on the first move
		        // only.
		        if(lLastTime==null)
		        	tv_click_screen.setVisibility(View.GONE);
		        	        
		        // Deltas are negated because scrollBy shifts the visible window, not the image. A
		        // finger going from x=100 to x=130 gives dx=30, then scrollBy(-30, …), so the
		        // image follows the finger to the right.
		        if(lLastTime!=null && lTime-lLastTime<=200){
	        		float dx = x-iLastX;
                 	float dy = y-iLastY;
                 	dx = -dx;
                 	dy = -dy;
                 	
                 	Log.v("picMove1","gettime x= "+x);
                 	Log.v("picMove1","gettime iLastX= "+iLastX);
        	         
        	         // The anchor moves before the jump check, so a dropped jump still becomes the
        	         // base of the next delta.
        	         iLastX=x;
        	         iLastY=y;
        	         lLastTime=lTime;
        	         
        	         // With a factor of 1.0 this only truncates toward zero; for example, -2.7
        	         // becomes -2.
        	         int idx = ((int)(fMaxMoveSpeed*dx));
	                 int idy = ((int)(fMaxMoveSpeed*dy));
	        	     Log.v("picMove1","gettime = "+idx+" "+idy);
	        	     // ignore jumps larger than 50 pixels
	        	     if(idx>50 || idx<-50 || idy>50 || idy<-50)
 	        				return;
	        	     
	                 imgvViewLarge.scrollBy(idx, idy);
		        }
		        else{
		        	 lLastTime=lTime;
		        	 iLastX=x;
		        	 iLastY=y;
		        }
		            
	    }
	    
	    
        /**
         * Scrolls by an amount set by how far the touch lies from the screen centre, up to 30 px
         * at the edge. On a 480 px wide screen, x=480 gives dx=-240 and idx=30*-240/240=-30; x=240
         * gives 0 and x=0 gives 30.
         */
        private void picMove1(float x,float y){
       	 
          float mx=30f;
	          Log.v("picMove","x = "+x+" intScreenX = "+intScreenX);
	          Log.v("picMove","y = "+y+" intScreenY = "+intScreenY);
	          
	          float dx = x-intScreenX/2;
	          float dy = y-intScreenY/2;
	          
	          dx = -dx;
	          dy = -dy;      
	          
	          int idx = (int) (mx*dx/(intScreenX/2.0));
	          int idy = (int) (mx*dy/(intScreenY/2.0));
	          
	          imgvViewLarge.scrollBy(idx, idy);
       }
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
    		MenuInflater inflater = getMenuInflater();
    		inflater.inflate(R.menu.image_menu_lg, menu);
	        
	        return super.onCreateOptionsMenu(menu);
	    }
	    
	    /**
	     * Returns true for every item, so a selection counts as handled whether or not it is
	     * set_wallpaper_lg.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {

	        super.onOptionsItemSelected(item);
	        switch (item.getItemId())
	        {
	            case R.id.set_wallpaper_lg:
	            	
	            	setWallpaperFun();
	            	                    
	            	break;                     
	            default:
	                break;
	        }

	        return true;
	    }
	    
	    /**
	     * Shows an indeterminate progress dialog, then builds and sets the wallpaper on a new
	     * thread, so the drawing runs off the UI thread.
	     */
	    public void setWallpaperFun(){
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
	        		// Dismissal comes after the try block, so the dialog also closes when
	        		// setWallpaper throws IOException.
	        		progressDialog.dismiss();
	        	
	        	}
	   		}).start();
	   	
	    }
	    
	   
	    
	    // 横向拼接图片
	    public Bitmap combinHImage(Bitmap bmBackground) {
	       
	        // Returns a bitmap meant as a wallpaper twice the screen width. An image at least 800
	        // px tall is returned as it is, or stretched to 2W x H when MainActivity.bHighRes is
	        // false. A shorter image is laid out on a white canvas: a centred band holds the whole
	        // image, and each side margin is filled from the opposite end of it, so the left
	        // margin shows its right part and the right margin its left part.
	        WindowManager wm = getWindowManager();
	    	Display display = wm.getDefaultDisplay();
	    	@SuppressWarnings("deprecation")
			int iScreenWidth = display.getWidth(); // 屏幕宽度
	    	@SuppressWarnings("deprecation")
			int iScreenHeight = display.getHeight(); // 屏幕高度
			
	        int iImgHeight = bmBackground.getHeight();
	 
	        int ivWidth = iScreenWidth * 2;
	        
        	GenUtil.print("newinfo","combinHImage ivWidth = "+ivWidth);
        	if (iImgHeight >= LARGE_SCREEN_HEIGHT) {
	    		GenUtil.print("newinfo","MainActivity.bHighRes = "+MainActivity.bHighRes);
        		if (!MainActivity.bHighRes) {
        			GenUtil.print("newinfo","ScaleBitmap called");
        			bmBackground = ScaleBitmap(bmBackground,ivWidth,iScreenHeight);
        		}
        		
	        } else {
	        	
	        	// RGB_565 has no alpha channel. The white fill shows wherever the strips don't
	        	// reach, such as above and below a band shorter than the screen.
	        	Bitmap bm = Bitmap.createBitmap(ivWidth, iScreenHeight,
	        			Bitmap.Config.RGB_565);
	            Canvas canvas = new Canvas(bm);
	            canvas.drawColor(Color.WHITE);
	            float fXWidth = iScreenWidth;
	            float fYHeight = iScreenHeight;
	            
	        	// On a large screen the image is first stretched to screen size, and the band is
	        	// one screen wide. On 480x800 the canvas is 960x800 and fLeft = (960-480)/2 = 240.
	        	// Source columns 240..480 fill x 0..240, the whole image fills 240..720, and
	        	// columns 0..240 fill 720..960.
	        	if (isLargeScreen()) {
	        		GenUtil.systemPrintln("L");
	        		
	        		fXWidth = iScreenWidth;
	        		fYHeight = iScreenHeight;
		        	float fLeft = (iScreenWidth*2-fXWidth)/2.0f;
		        	
		        	Bitmap bmpScale = ScaleBitmap(bmBackground,iScreenWidth,iScreenHeight);
		        	GenUtil.systemPrintln("bmScale1");
		        	Rect rtSrc = new Rect(bmpScale.getWidth()-Math.round(fLeft), // 要拷贝的位图区域 
		            		0, 
		            		iScreenWidth,
		            		iScreenHeight);
		        	
		        	RectF rtDst = new RectF(0, 	// 绘制到哪个区域 
		            		(iScreenHeight-fYHeight)/2.0f, 
		            		Math.round(fLeft),
		            		(iScreenHeight-fYHeight)/2.0f+fYHeight);
		            canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
		            GenUtil.systemPrintln("bmScale2");
		            
		            // rtSrc and rtDst are reused, and each later draw changes only the edges that
		            // differ from the previous one.
		            rtSrc.left = 0;
		            rtDst.left = fLeft;
		            rtDst.right = fLeft + fXWidth;
		            canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
		            rtSrc.right = Math.round(fLeft);
		            rtDst.left = ivWidth-fLeft;
		            rtDst.right = ivWidth;
		            canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
	        	} else {
	            	// Below normal size the band is a fixed 240x320, centred vertically by the
	            	// (iScreenHeight - fYHeight)/2 offset. A normal screen keeps the full screen
	            	// size for the band.
	            	if (!isNormalScreen()) {
	            		fXWidth = 240.0f;
	            		fYHeight = 320.0f;
	            		GenUtil.systemPrintln("S ");
	            	} else
	            		GenUtil.systemPrintln("N ");
	        		
	        		GenUtil.systemPrintln("fXWidth = "+fXWidth);
	        		GenUtil.systemPrintln("fYHeight = "+fYHeight);
	        		
	        	
		            // On a 320x480 screen with a 160 px wide image, the canvas is 640x480 and
		            // fLeft = (640-320)/2 = 160. Then iSrcLeft = round(160*160/320) = 80, so
		            // columns 80..160 go to x 0..160, the whole image to 160..480, and columns
		            // 0..80 to 480..640.
		            float fLeft = (iScreenWidth*2-fXWidth)/2.0f;
		            // a strip takes the source columns that fLeft px of the centre band show
		            int iSrcLeft = Math.round(fLeft*bmBackground.getWidth()/fXWidth);
		            
		        	Rect rtSrc = new Rect(bmBackground.getWidth()-iSrcLeft, 		// 要拷贝的位图区域 
		            		0, 
		            		bmBackground.getWidth(),
		            		bmBackground.getHeight());
		        	
		        	RectF rtDst = new RectF(0, 	// 绘制到哪个区域 
		            		(iScreenHeight-fYHeight)/2.0f, 
		            		Math.round(fLeft),
		            		(iScreenHeight-fYHeight)/2.0f+fYHeight);
		            canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);
		            
		            rtSrc.left = 0;
		            rtDst.left = fLeft;
		            rtDst.right = fLeft + fXWidth;
		            canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);
		            rtSrc.right = iSrcLeft;
		            rtDst.left = ivWidth-fLeft;
		            rtDst.right = ivWidth;
		            canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);
	        	}
	            
	
	            canvas.save(Canvas.ALL_SAVE_FLAG);
	            canvas.restore();
	            
	            // The composed bitmap becomes the result; the passed-in bitmap is only read from.
	            bmBackground = bm;
	        }
	                
	        return bmBackground;
	    }
	    
	    /**
	     * Stretches the whole source to exactly iWidth x iHeight without keeping its aspect ratio,
	     * into a new RGB_565 bitmap, so any transparency is lost.
	     */
	    public Bitmap ScaleBitmap(Bitmap bmSrc,int iWidth,int iHeight) {
	    	GenUtil.print("newinfo","bmSrc.getWidth() = "+bmSrc.getWidth());
	    	GenUtil.print("newinfo","bmSrc.getHeight() = "+bmSrc.getHeight());
	    	Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight,
	    			Bitmap.Config.RGB_565);
	    	
	        Canvas canvas = new Canvas(bmScale);
	    	Rect rtSrc = new Rect(0,		// 要拷贝的位图区域 
	        		0, 
	        		bmSrc.getWidth(),
	        		bmSrc.getHeight());
	    	
	    	Rect rtDst = new Rect(0, 	// 绘制到哪个区域 
	        		0, 
	        		iWidth,
	        		iHeight);
	    	canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);
	    	canvas.save(Canvas.ALL_SAVE_FLAG);
	        canvas.restore();
	        GenUtil.print("newinfo","bmScale.getWidth() = "+bmScale.getWidth());
	        GenUtil.print("newinfo","bmScale.getHeight() = "+bmScale.getHeight());
			return bmScale;
	    }
	    
	    /**
	     * Tests the pixel size against 480x800 in either orientation. 480x800 and 800x480 pass;
	     * 320x480 fails because neither 320>=480 nor 480>=800 holds.
	     */
	    public boolean isLargeScreen() {
			Display localDisplay = getWindowManager().getDefaultDisplay();
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			localDisplay.getMetrics(localDisplayMetrics);
			int iScreenWidth = localDisplayMetrics.widthPixels;
    		int iScreenHeight = localDisplayMetrics.heightPixels;
			GenUtil.systemPrintln("iScreenWidth="+iScreenWidth+", iScreenHeight="+iScreenHeight+", fDesity="+localDisplayMetrics.density);
			return (((iScreenWidth >= LARGE_SCREEN_WIDTH) || (iScreenHeight >= LARGE_SCREEN_HEIGHT))
    			&& ((iScreenWidth >= LARGE_SCREEN_HEIGHT) || (iScreenHeight >= LARGE_SCREEN_WIDTH)));
		}
		
		/**
		 * The same test against 320x480. 320x480 and 480x320 pass, while 240x320 fails, and
		 * combinHImage then uses the fixed 240x320 band.
		 */
		public boolean isNormalScreen() {
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay()
					.getMetrics(localDisplayMetrics);
			int iScreenWidth = localDisplayMetrics.widthPixels;
    		int iScreenHeight = localDisplayMetrics.heightPixels;
    		return (((iScreenWidth >= NORMAL_SCREEN_WIDTH) || (iScreenHeight >= NORMAL_SCREEN_HEIGHT))
        			&& ((iScreenWidth >= NORMAL_SCREEN_HEIGHT) || (iScreenHeight >= NORMAL_SCREEN_WIDTH)));
		}
}
