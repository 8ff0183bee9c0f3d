/*
 * Each test reaches the four apps' activities only by class name, writes generated red-and-blue
 * PNGs into the shared pictures folder, and drives the screens through Robolectric shadows: list
 * clicks, raw touch and key events, menu items, dialogs, and a WebView whose client callbacks are
 * invoked by hand. Native graphics mode gives real bitmaps, so the wallpaper can be checked by
 * sampling pixel colours. Work that lands on the main looper, such as dialog dismissal and page
 * callbacks, only runs when a helper idles the looper.
 */
package best.robert.phoneSoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import best.robert.phoneSoft.audi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of each app, run against the classes of all four packages (R ids are shared). */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperAppsTest {

    /**
     * Each test runs once per app, and the app name labels the run and is passed to the
     * constructor.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> apps() {
        return Arrays.asList(new Object[][] {{"audi"}, {"highway"}, {"nfsCar"}, {"snowSpeed"}});
    }

    private final String app;

    public WallpaperAppsTest(String app) {
        this.app = app;
    }

    /**
     * Name lookup lets one test body reach the same-named class in each package; an unknown name
     * throws ClassNotFoundException.
     */
    @SuppressWarnings("unchecked")
    private Class<Activity> screen(String name) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName("best.robert.phoneSoft." + app + "." + name);
    }

    /** A PNG in the pictures folder: left half red, right half blue. */
    private File picture(String name, int width, int height) throws Exception {
        // For width 320, the blue rectangle starts at x 160, so each colour covers 160 px.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, blue);
        // This is the folder the launcher lists, so a picture written before a launcher is built
        // appears in it.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact red and blue are read back; the quality value does not
            // change PNG output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Activity viewer(File picture) throws Exception {
        // Uses the same "path" extra the launcher sends, then runs the viewer up to resumed.
        return Robolectric.buildActivity(screen("ImgViewLarge"), new Intent().putExtra("path", picture.getPath()))
                .setup().get();
    }

    private Activity moreApk() throws Exception {
        return Robolectric.buildActivity(screen("MoreApk")).setup().get();
    }

    /** MoreApk reading webapkurl as the given address. */
    private Activity moreApk(String webapkurl) throws Exception {
        // The Resources must be swapped before setup(), because MoreApk reads the address during
        // creation; a later swap would not be seen.
        ActivityController<Activity> controller = Robolectric.buildActivity(screen("MoreApk"));
        Resources resources = controller.get().getResources();
        Field field = ContextThemeWrapper.class.getDeclaredField("mResources");
        field.setAccessible(true);
        field.set(controller.get(), new Resources(resources.getAssets(), resources.getDisplayMetrics(),
                resources.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only getString(int) is intercepted, so the override takes effect only if MoreApk
                // reads the address that way. Every other id falls through.
                return id == R.string.webapkurl ? webapkurl : super.getString(id);
            }
        });
        return controller.setup().get();
    }

    /** The app's own name, the string app_<app>. */
    private String label(Activity activity) throws Exception {
        // For highway this reads R.string.app_highway; a missing field throws
        // NoSuchFieldException.
        return activity.getString(R.string.class.getField("app_" + app).getInt(null));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as posted dialog changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Sends only the key-down, with no key-up after it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void move(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends bare moves with no ACTION_DOWN, so the viewer has to treat the first move as a
        // starting point.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    @Test
    public void launcherListsPicturesAndOpensThem() throws Exception {
        picture("a.png", 10, 10);
        File b = picture("b.png", 10, 10);
        ListActivity main = (ListActivity) Robolectric.buildActivity(screen("MainActivity")).setup().get();
        ListView list = main.getListView();
        // The count is 2 only while no other file is in the folder.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.png", list.getAdapter().getItem(0));
        assertEquals("b.png", list.getAdapter().getItem(1));

        // After sorting, row 1 is b.png, and the intent must carry its full path, not just the
        // name.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen("ImgViewLarge").getName(), started.getComponent().getClassName());
        assertEquals(b.getPath(), started.getStringExtra("path"));

        assertTrue(shadowOf(main).clickMenuItem(R.id.more_apk));
        assertEquals(screen("MoreApk").getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The flag is static and read by reflection. It is false on Robolectric's default 320x470
        // display.
        Field highRes = screen("MainActivity").getField("bHighRes");
        assertFalse(highRes.getBoolean(null));
        // Changing the display alone does not touch the flag; only the launcher built next sets it
        // to true.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        Robolectric.buildActivity(screen("MainActivity")).setup();
        assertTrue(highRes.getBoolean(null));
    }

    @Test
    public void viewerShowsPictureAndDragsIt() throws Exception {
        // A 600x400 picture is shown at its own pixel size, wider than the default 320 px screen.
        Activity viewer = viewer(picture("p.png", 600, 400));
        ImageView image = viewer.findViewById(R.id.imgv_single_large);
        View hint = viewer.findViewById(R.id.tv_click_screen);
        assertEquals(600, image.getWidth());
        assertEquals(400, image.getHeight());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(label(viewer), viewer.getTitle().toString());

        // The first move only marks the start. The second moves 30 right and 10 up, and the image
        // scrolls the opposite way, to -30 and 10; the hint is then gone.
        move(viewer, 100, 200);
        move(viewer, 130, 190);
        assertEquals(-30, image.getScrollX());
        assertEquals(10, image.getScrollY());
        assertEquals(View.GONE, hint.getVisibility());

        // The 70 px jump from 130 to 200 is not applied, yet 200 becomes the new start, as the
        // next 10 px step to 210 shows by scrolling to -40.
        move(viewer, 200, 190);
        assertEquals(-30, image.getScrollX());
        move(viewer, 210, 190);
        assertEquals(-40, image.getScrollX());
        // After a 250 ms pause, a 20 px step is not applied either.
        Thread.sleep(250);
        move(viewer, 230, 190);
        assertEquals(-40, image.getScrollX());

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Back must both recycle the shown bitmap and finish the viewer.
        back(viewer);
        assertTrue(bitmap.isRecycled());
        assertTrue(viewer.isFinishing());
        image.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888))); // draws no recycled bitmap

        // A file that is not a picture makes the viewer finish at once. The launcher lists such
        // files as well.
        File text = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "notes.txt");
        Files.write(text.toPath(), "notes".getBytes());
        assertTrue(viewer(text).isFinishing());
    }

    private Bitmap wallpaper(File picture) throws Exception {
        Activity viewer = viewer(picture);
        // The set-wallpaper item shows a progress dialog. The loop sleeps and idles in turns, at
        // most 1000 × 10 ms (about 10 s), so a result arriving from elsewhere can post the
        // dismissal to the main looper.
        shadowOf(viewer).clickMenuItem(R.id.set_wallpaper_lg);
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(progress.isShowing());
        // Reads the bitmap set as the system wallpaper from the WallpaperManager shadow.
        return shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** The picture stands whole in the middle, its right half in the left strip, its left half in the right. */
    private static void assertWrapped(Bitmap wallpaper, int width, int height) {
        assertEquals(width, wallpaper.getWidth());
        assertEquals(height, wallpaper.getHeight());
        // At width 640 the quarters are 0–160 blue (the picture's right half), 160–320 red and
        // 320–480 blue (the whole picture), and 480–640 red (its left half).
        int[] quarters = {Color.BLUE, Color.RED, Color.BLUE, Color.RED};
        for (int i = 0; i < 4; i++) {
            // Samples the middle row 2 px inside each quarter's left edge and 3 px inside its
            // right edge, for example x 2 and x 157 in the first quarter at 640.
            assertEquals(quarters[i], wallpaper.getPixel(width * i / 4 + 2, height / 2));
            assertEquals(quarters[i], wallpaper.getPixel(width * (i + 1) / 4 - 3, height / 2));
        }
    }

    @Test
    public void setWallpaperBuildsTwoScreensWide() throws Exception {
        File wide = picture("short.png", 320, 200);
        File tall = picture("tall.png", 100, 800);
        // The wallpaper is two screens wide and one screen high: 2 × 320 by 470 on the default
        // display.
        assertWrapped(wallpaper(wide), 640, 470);

        Field highRes = screen("MainActivity").getField("bHighRes");
        highRes.setBoolean(null, false);
        // For the tall picture the flag decides the result: false scales it into the 640x470
        // wallpaper, while true keeps it at 100x800.
        Bitmap scaled = wallpaper(tall);
        assertEquals(640, scaled.getWidth());
        assertEquals(470, scaled.getHeight());
        highRes.setBoolean(null, true);
        Bitmap kept = wallpaper(tall);
        assertEquals(100, kept.getWidth());
        assertEquals(800, kept.getHeight());

        // The display size alone sets the wallpaper size, 2 × 480 by 800 here and 2 × 240 by 320
        // next. The flag is still true from above, and short pictures are wrapped either way.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        assertWrapped(wallpaper(wide), 960, 800);
        RuntimeEnvironment.setQualifiers("w240dp-h320dp");
        assertWrapped(wallpaper(wide), 480, 320);
    }

    @Test
    public void moreAppsPageLoadsListBetweenBanners() throws Exception {
        Activity page = moreApk();
        WebView web = page.findViewById(R.id.wv_page);
        assertEquals("http://" + page.getString(R.string.webapkurl), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(label(page), page.getTitle().toString());
        ViewGroup top = page.findViewById(R.id.adlayout_top);
        ViewGroup bottom = page.findViewById(R.id.adlayout_bottom);
        // Only the top banner has had an ad loaded, which shows up as a background. The bottom
        // banner starts hidden and unloaded.
        assertNotNull(top.getChildAt(0).getBackground());
        assertEquals(View.GONE, bottom.getVisibility());
        assertNull(bottom.getChildAt(0).getBackground());

        WebView secure = moreApk("https://example.com/apps.html").findViewById(R.id.wv_page);
        assertEquals("https://example.com/apps.html", shadowOf(secure).getLastLoadedUrl());
    }

    @Test
    public void linksOnTheHomeHostStayInTheWebView() throws Exception {
        Activity page = moreApk();
        WebView web = page.findViewById(R.id.wv_page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The same address as the home page with a query added, so it is on the same host.
        String own = shadowOf(web).getLastLoadedUrl() + "?page=2";
        // Returns true and the WebView now holds this URL, so the client loads home-host links
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        // Returns false for another http host, which leaves loading to the WebView: the client
        // neither loads the link nor starts an activity.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://elsewhere.test/app"));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
        // A market: link goes to another activity, with the link as its data, and the WebView
        // stays where it was.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=other.app"));
        assertEquals("market://details?id=other.app", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
    }

    /** The shadow WebView is never laid out (height 0): the scroll view's height says whether the page fills it. */
    private static void finish(Activity page, String url, int viewHeight) {
        WebView web = page.findViewById(R.id.wv_page);
        View view = page.findViewById(R.id.scrollview);
        // The scroll view's height is set before onPageFinished, which has to be called by hand so
        // that the client sees that height when it decides about the bottom banner.
        web.loadUrl(url);
        idle();
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + viewHeight);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    @Test
    public void bottomBannerShowsOnOtherPagesThatFillTheScreen() throws Exception {
        Activity page = moreApk();
        ViewGroup bottom = page.findViewById(R.id.adlayout_bottom);
        String home = shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl();
        // On another host at scroll height 40, the bottom banner shows and gets its ad.
        finish(page, "http://elsewhere.test/long", 40);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertNotNull(bottom.getChildAt(0).getBackground());
        // The home page hides the bottom banner again, even at height 40.
        finish(page, home, 40);
        assertEquals(View.GONE, bottom.getVisibility());
        // At height 400, another page leaves the bottom banner hidden.
        finish(page, "http://elsewhere.test/short", 400);
        assertEquals(View.GONE, bottom.getVisibility());

        View top = page.findViewById(R.id.adlayout_top);
        // With the top banner collapsed to zero height, the same 400 page shows the bottom banner,
        // so the top banner's height counts in the decision too.
        top.layout(top.getLeft(), top.getTop(), top.getRight(), top.getTop());
        finish(page, "http://elsewhere.test/short", 400);
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void refreshReloadsThePage() throws Exception {
        Activity page = moreApk();
        // The refresh item must trigger exactly one reload of the WebView.
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf((WebView) page.findViewById(R.id.wv_page)).getReloadInvocations());
    }

    /**
     * Checks a dialog by its shown title, message and button labels, all compared with the page's
     * strings. The title is always txt_cquit_title.
     */
    private static void assertQuitDialog(AlertDialog dialog, Activity page, int message, int yes, int no) {
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.txt_cquit_title), shadowOf(dialog).getTitle());
        assertEquals(page.getString(message), shadowOf(dialog).getMessage());
        assertEquals(page.getString(yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(page.getString(no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void backWalksHistoryThenAsksToQuit() throws Exception {
        Activity page = moreApk();
        WebView web = page.findViewById(R.id.wv_page);
        // Two history entries, home and then another page, so exactly one step back is possible.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://elsewhere.test/app");
        // The first back steps the WebView back instead of offering to quit.
        back(page);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no history left, back opens the rating quit dialog: btn_crate_quit is the positive
        // button and btn_crate the negative.
        back(page);
        assertQuitDialog(ShadowAlertDialog.getLatestAlertDialog(), page, R.string.txt_crate, R.string.btn_crate_quit,
                R.string.btn_crate);

        // quitSystemNoRate is public, called here by reflection, and opens the plain quit dialog
        // with yes and no.
        page.getClass().getMethod("quitSystemNoRate").invoke(page);
        AlertDialog noRate = ShadowAlertDialog.getLatestAlertDialog();
        assertQuitDialog(noRate, page, R.string.txt_cquit_body, R.string.txt_yes, R.string.txt_no);
        // Choosing no closes the dialog after idling and leaves the activity running.
        noRate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(noRate.isShowing());
        assertFalse(page.isFinishing());
    }
}
