package il.net.beldelix;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Makes the app font the default for one of the system families, so views asking for that
 * family (for example typeface "serif") draw with it.
 */
public class TypefaceUtil {

    private static final String TAG = "TypefaceUtil";

    /**
     * Loads the font from assets and puts it in place of the Typeface constant named
     * defaultFontNameToOverride ("SERIF", "SANS_SERIF", "MONOSPACE"), and under the matching
     * family name ("serif"...) in the system font map. A missing asset or a field that cannot be
     * replaced leaves the system font and is only logged.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        final Typeface customFontTypeface;
        try {
            customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
        } catch (RuntimeException e) {
            Log.w(TAG, "Font asset not loaded: " + customFontFileNameInAssets, e);
            return;
        }

        try {
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.w(TAG, "Cannot replace Typeface." + defaultFontNameToOverride, e);
        }

        try {
            Field systemFontMapField = Typeface.class.getDeclaredField("sSystemFontMap");
            systemFontMapField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Typeface> systemFontMap = (Map<String, Typeface>) systemFontMapField.get(null);
            if (systemFontMap != null) {
                systemFontMap.put(defaultFontNameToOverride.toLowerCase(Locale.ENGLISH).replace('_', '-'), customFontTypeface);
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot replace the " + defaultFontNameToOverride + " family", e);
        }
    }
}
