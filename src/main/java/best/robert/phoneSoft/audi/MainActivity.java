/*
 * Fills a list from a one-time, sorted snapshot of the app's pictures folder and hands the tapped
 * entry's full path to ImgViewLarge in the "path" extra. The same array backs both the adapter and
 * the click lookup, so a row's position is an index into strFiles. onCreate also measures the
 * display and writes the static bHighRes, which the picture code reads and every new launcher
 * instance rewrites. The options menu comes from main_menu.
 */
package best.robert.phoneSoft.audi;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * The launcher: lists the picture files of the app's pictures folder by name and opens the tapped
 * one in ImgViewLarge. Its menu opens MoreApk.
 */
public class MainActivity extends ListActivity {

    /**
     * Set on creation: true on a display of at least 480×800 in either orientation, where
     * combinHImage keeps tall pictures unscaled.
     */
    public static boolean bHighRes = false;
    private File picDir;
    private String[] strFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Compares pixels, not dp. Reading WIDTH as 480 and HEIGHT as 800, a 480x600 display
        // passes both tests, and so does 320x800, while 320x480 fails the first. In effect, both
        // sides must reach 480 or one side must reach 800.
        bHighRes = (dm.widthPixels >= ImgViewLarge.LARGE_SCREEN_WIDTH || dm.heightPixels >= ImgViewLarge.LARGE_SCREEN_HEIGHT) &&
                (dm.widthPixels >= ImgViewLarge.LARGE_SCREEN_HEIGHT || dm.heightPixels >= ImgViewLarge.LARGE_SCREEN_WIDTH);

        picDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Every entry is listed, including folders and non-picture files. Files added later show
        // only when the activity is created again.
        strFiles = picDir.list();
        // String order is case-sensitive, so B.png sorts before a.png.
        Arrays.sort(strFiles);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strFiles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, ImgViewLarge.class);
        intent.putExtra("path", new File(picDir, strFiles[position]).getPath());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.more_apk:
                startActivity(new Intent(this, MoreApk.class));
                break;

            default:
                break;
        }
        // Every item is reported as handled, even an unmatched one, and the result of super is
        // discarded.
        return true;
    }
}
