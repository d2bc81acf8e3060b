/*
 * Device and time helpers. An instance carries the app version and screen density: a caller builds
 * it with a Context, then calls init with an Activity to fill those two fields. The Context sits
 * in a static field shared by every instance, and getInstance reuses it to make a lazy singleton.
 * The static time helpers take millisecond timestamps and return whole seconds.
 */
package il.net.beldelix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GeneralUtils {

    private PackageInfo info = null;
    private String versionName;
    private int screenDensity;
    /**
     * The singleton is created lazily by getInstance; the constructor does not set it.
     */
    private  static GeneralUtils instance;
    /**
     * Static, so each call to the constructor replaces the Context that every instance uses.
     */
    private static Context context;

    public GeneralUtils(Context context){
        GeneralUtils.context = context;
    }

    /**
     * Not synchronized. If the constructor has never run, the singleton is created with a null
     * context, and getAccuntNumberFromSharedPrefrences then returns "".
     */
    public static GeneralUtils getInstance(){
        if(instance == null){
            instance = new GeneralUtils(context);
        }
        return instance;
    }

    /**
     * Reads Constants.ACCOUNT_NUMBER from the Constants.USER_PREFERENCE file. Returns "" when the
     * key is missing or no context is set.
     */
    public String getAccuntNumberFromSharedPrefrences(){
        String number = "";
        if(context != null){
            SharedPreferences prefs = context.getSharedPreferences(Constants.USER_PREFERENCE, Context.MODE_PRIVATE);

            number = prefs.getString(Constants.ACCOUNT_NUMBER, "");
        }
        return number;
    }


    /**
     * Has soft keys boolean.
     *
     * @param windowManager the window manager
     * @param activity      the activity
     * @return the boolean
     */
    public static boolean hasSoftKeys(WindowManager windowManager, Activity activity){
        boolean hasSoftwareKeys;

        // On API 17 and later, the full panel size is compared with the usable area. For example,
        // a real height of 1920 against a usable 1794 leaves 126 pixels, so the result is true.
        if (Build.VERSION.SDK_INT >= 17){
            Display d = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            // Before API 17, the device is taken to have soft keys only when it has neither a
            // permanent menu key nor a hardware back key.
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;

    }

    private int getDensity(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    private String getAppVersion(Activity activity) {
        PackageManager m = activity.getPackageManager();
        try {
            this.info = m.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return this.info.versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(int screenDensity) {
        this.screenDensity = screenDensity;
    }

    /**
     * Must run before getVersionName and getScreenDensity; until then they return null and 0.
     */
    public void init(Activity activity) {
        this.versionName = getAppVersion(activity);
        this.screenDensity = getDensity(activity);
    }

    /**
     * Takes milliseconds and returns seconds as text. For example, 1,000,000 ms plus 2 hours
     * (7,200,000 ms) gives 8,200,000 ms, which returns "8200".
     */
    public static String addHoursToUnixTime(long origTime, int hoursToAdd){
        long millis = origTime + TimeUnit.HOURS.toMillis(hoursToAdd);
        return String.valueOf(millis / 1000);
    }

    public static long addHoursToGivenTime(long origTime, int hoursToAdd){
        long time =  origTime + TimeUnit.HOURS.toMillis(hoursToAdd);
        return time / 1000;
    }

    /**
     * Long division truncates the seconds, so 1,999 ms minus 0 hours gives 1.
     */
    public static long reduceHoursToGivenTime(long origTime, int hoursToReduce) {
        long millis = TimeUnit.HOURS.toMillis(hoursToReduce);
        long time = (origTime - millis) / 1000;
        return time;
    }
    public static long getCurrentTime(){
       // Current epoch time in seconds, shifted back by a fixed 3 hours.
       return  reduceHoursToGivenTime(System.currentTimeMillis(), 3);
    }

    public static long getTimeInMilisecondsFromDate(String dateString) {

        // Uses the "iw" locale, so the full day name must be in that language. The date is read at
        // midnight in the default time zone, and a parse failure returns 0.
        Locale locale = new Locale("iw");
            SimpleDateFormat f = new SimpleDateFormat("EEEE dd.MM.yy", locale);
        Date date = null;
        long timeInMilliseconds = 0;
        try {
            date = f.parse(dateString);
            timeInMilliseconds = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

}
