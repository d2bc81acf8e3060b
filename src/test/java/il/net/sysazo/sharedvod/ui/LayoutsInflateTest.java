/*
 * Inflates every layout the app itself defines, under R.style.AppTheme, and collects each failure
 * so that one broken layout cannot hide the others. The layout ids come from reflecting on
 * R.layout's public fields. That list is narrowed to the names with a matching XML file under
 * src/main/res/layout, and abc_ names are dropped. The final count check makes sure the filter
 * actually selected layouts rather than passing with nothing inflated.
 */
package il.net.sysazo.sharedvod.ui;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import il.net.sysazo.sharedvod.AndroidHost;
import il.net.sysazo.sharedvod.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout of the app inflates under the app's theme. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DeviceAudio.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!field.getName().startsWith("abc_") && isAppLayout(field)) {
                count++;
                try {
                    // A fresh FrameLayout parent supplies layout params for each root's
                    // attributes, and attachToRoot false keeps the inflated view out of it.
                    inflater.inflate(field.getInt(null), new FrameLayout(inflater.getContext()), false);
                } catch (RuntimeException e) {
                    failed.add(field.getName() + ": " + e);
                }
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        // The path in isAppLayout is relative to the working directory. From another directory no
        // file matches, count stays 0, and only this check fails.
        assertTrue(count > 90);
    }

    /** The app's own layouts, not the libraries' that aapt merges into the same R. */
    private static boolean isAppLayout(Field field) {
        return new java.io.File("src/main/res/layout/" + field.getName() + ".xml").exists();
    }
}
