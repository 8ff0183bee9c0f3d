/*
 * The copying has to come first, because the launcher reads its pictures folder only once, while
 * it is created. The launcher class is looked up by name from the app property, so one body serves
 * every package. Output lines are indented under the title, one per list entry, with menu items in
 * brackets.
 */
package best.robert.phoneSoft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Environment;
import android.view.Menu;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, run only when named: mvn -q test -Dtest=StartApp -Dapp=audi -Dpictures=DIR. In the
 * Robolectric host it copies the files of DIR into the app's pictures folder, starts the app's
 * launcher and prints its title, the pictures it lists and its menu items.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This is the same folder the launcher lists, inside Robolectric's app sandbox.
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String dir = System.getProperty("pictures");
        // Without the property nothing is copied, and the launcher shows only what the folder
        // already holds.
        if (dir != null) {
            for (File file : new File(dir).listFiles()) {
                Files.copy(file.toPath(), new File(pictures, file.getName()).toPath());
            }
        }
        // The app value must be a package name such as highway or nfsCar; anything else makes
        // Class.forName throw ClassNotFoundException.
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(
                "best.robert.phoneSoft." + System.getProperty("app", "audi") + ".MainActivity");
        // setup() runs creation through resume, so onCreate has already filled the adapter read
        // below.
        ListActivity main = (ListActivity) Robolectric.buildActivity(launcher).setup().get();

        System.out.println(main.getTitle());
        ListAdapter list = main.getListAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItem(i));
        }
        // These are the items of the menu the launcher inflated during setup.
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  [" + menu.getItem(i).getTitle() + "]");
        }
    }
}
