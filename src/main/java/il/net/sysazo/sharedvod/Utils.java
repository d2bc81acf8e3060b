package il.net.sysazo.sharedvod;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import dorsafen.nmp.sdk.download.Download;
import dorsafen.nmp.sdk.download.DownloadState;
import dorsafen.nmp.sdk.download.MediaInfo;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.TranslationsKeys;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.LinearNavigationMenuAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.GenericDialog;
import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.UniverseData;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens, services and network managers: screen size and
 * orientation, locale, keyboard, the app-wide progress dialog, permission checks, request-body
 * helpers for the metadata templates, storage space and formatting.
 */
public class Utils {

    private static final String TAG = "Utils";

    private static final long MB = 1024L * 1024L;
    private static final long GB = 1024L * MB;

    /**
     * Screen width in pixels, written by setWidth when MainActivity is created.
     */
    public static int SCREEN_WIDTH;

    /**
     * Vault resource name chosen per flavour in AppController; "" until one is set.
     */
    private static String opvaultName = "";

    private static String language;

    private static Dialog progressDialog;
    private static Activity progressDialogActivity;

    //<editor-fold desc="Flavour">
    public static String getOpvaultName() {
        return opvaultName;
    }

    public static void setOpvaultName(String opvaultName) {
        Utils.opvaultName = opvaultName != null ? opvaultName : "";
    }

    /**
     * True when the general declaration names a BTV (linear) universe and that universe is one of
     * the loaded universes. Only then are linear products fetched and kept.
     */
    public static boolean isBTV() {
        GeneralDeclaration.Data data = GeneralDeclaration.getInstance().getData();
        List<UniverseData.Universe> universes = ApplicationContent.getInstance().getUniversesArray();
        if (data == null || data.getGdParameters() == null || universes == null) {
            return false;
        }
        String btvUniverseId = data.getGdParameters().getBtvUniverseId();
        for (UniverseData.Universe universe : universes) {
            if (universe != null && btvUniverseId.equals(universe.getUniverseID())) {
                return true;
            }
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold desc="Screen">
    /**
     * Large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    public static void setWidth(Activity activity) {
        SCREEN_WIDTH = getWidth(activity);
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        if (activity == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void lockOrientationLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Widens the touch area of a view by the given pixels on each side (left, top, right, bottom),
     * through a TouchDelegate on its parent once the view is laid out. Several views of one parent
     * each keep their own widened area; calling again for a view replaces its area.
     */
    public static void increaseTouchHitArea(final View view, final int left, final int top, final int right, final int bottom) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                TouchDelegateGroup group = parent.getTouchDelegate() instanceof TouchDelegateGroup
                        ? (TouchDelegateGroup) parent.getTouchDelegate() : new TouchDelegateGroup(parent);
                group.put(view, new TouchDelegate(rect, view));
                parent.setTouchDelegate(group);
            }
        });
    }

    /**
     * A parent takes one TouchDelegate; this one hands each event (as a copy, since a delegate
     * moves the event it forwards) to the delegate of every widened child.
     */
    private static class TouchDelegateGroup extends TouchDelegate {
        private final Map<View, TouchDelegate> delegates = new LinkedHashMap<>();

        TouchDelegateGroup(View parent) {
            super(new Rect(), parent);
        }

        void put(View view, TouchDelegate delegate) {
            delegates.put(view, delegate);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = false;
            for (TouchDelegate delegate : delegates.values()) {
                MotionEvent copy = MotionEvent.obtain(event);
                handled |= delegate.onTouchEvent(copy);
                copy.recycle();
            }
            return handled;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Language">
    /**
     * Applies the language ("iw", "en"...) to the activity's resources and as the default locale.
     * Must run before setContentView so the layout inflates in it.
     */
    public static void setLanguage(String lang, Activity activity) {
        language = lang;
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The language last set by setLanguage (else the default locale's), as a two-letter code with
     * the legacy Hebrew code "iw" given as "he".
     */
    public static String getLanguage() {
        String lang = language != null ? language : Locale.getDefault().getLanguage();
        return lang.equals("iw") ? "he" : lang;
    }

    public static String getDayHebrewName(String dayName) {
        if (dayName == null) {
            return "";
        }
        switch (dayName.toLowerCase(Locale.ENGLISH)) {
            case "sunday":
                return "יום ראשון";
            case "monday":
                return "יום שני";
            case "tuesday":
                return "יום שלישי";
            case "wednesday":
                return "יום רביעי";
            case "thursday":
                return "יום חמישי";
            case "friday":
                return "יום שישי";
            case "saturday":
                return "שבת";
            default:
                // already Hebrew, or unknown
                return dayName;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Keyboard">
    public static void closeKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openKeyBoard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Progress dialog">
    /**
     * Shows the one app-wide blocking progress dialog over the activity behind the context. A
     * non-activity context falls back to MainActivity when it is alive; with no activity nothing
     * is shown. Safe to call from any thread; a dialog already showing is kept.
     */
    public static void showProgressDialog(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = findActivity(context);
                if (activity == null && MainActivity.getInstance() != null) {
                    activity = MainActivity.getInstance();
                }
                if (!isAlive(activity)) {
                    Log.w(TAG, "showProgressDialog: no live activity for " + context);
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (isAlive(progressDialogActivity)) {
                        return;
                    }
                    dismissQuietly(progressDialog);
                }
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(new ProgressBar(activity));
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                try {
                    dialog.show();
                    progressDialog = dialog;
                    progressDialogActivity = activity;
                } catch (WindowManager.BadTokenException e) {
                    Log.w(TAG, "showProgressDialog", e);
                }
            }
        });
    }

    public static void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    dismissQuietly(progressDialog);
                }
                progressDialog = null;
                progressDialogActivity = null;
            }
        });
    }

    private static void dismissQuietly(Dialog dialog) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the window went with its activity
        }
    }

    private static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
    //</editor-fold>

    //<editor-fold desc="Dialogs">
    /**
     * Lists the editorial's technicals by title; the listener gets the picked index, which is
     * the technical index to choose, or the dismissal.
     */
    public static void buildAlertForViewingOptions(Context context, Editorial editorial, String title,
                                                   ViewingOptionsAlertDialog.IViewingOptionsListener listener) {
        List<String> titles = new ArrayList<>();
        if (editorial.getTechnicals() != null) {
            for (Editorial.Technical technical : editorial.getTechnicals()) {
                titles.add(technical.getTitle());
            }
        }
        ViewingOptionsAlertDialog dialog = new ViewingOptionsAlertDialog(context, R.style.DialogStyle, titles, title);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * Shows a program that is not on air now: title, start-end time and synopsis.
     */
    public static void showEpgProgramDialog(Activity activity, Program program) {
        if (!isAlive(activity) || program == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        if (program.getPeriod() != null && GeneralDeclaration.getInstance().getData() != null) {
            message.append(ContentHelperUtils.getDateFromSeconds(program.getPeriod().getStart(), "HH:mm"))
                    .append(" - ")
                    .append(ContentHelperUtils.getDateFromSeconds(program.getPeriod().getEnd(), "HH:mm"));
        }
        if (program.getSynopsis() != null && !program.getSynopsis().isEmpty()) {
            if (message.length() > 0) {
                message.append("\n");
            }
            message.append(program.getSynopsis());
        }
        new GenericDialog(activity, program.getTitle() != null ? program.getTitle() : "", message.toString()).show();
    }

    /**
     * Rating label for the "next" flavour, from the rating code: 8 gives "8+", 14 "14+", 18 and
     * 9 to 12 "18+"; other codes give no label.
     */
    public static void fixProgramRating(Program program) {
        if (program == null || program.getRating() == null) {
            return;
        }
        String code = program.getRating().getCode() != null ? program.getRating().getCode() : "";
        String title;
        switch (code) {
            case "8":
                title = "8+";
                break;
            case "14":
                title = "14+";
                break;
            case "18":
            case "9":
            case "10":
            case "11":
            case "12":
                title = "18+";
                break;
            default:
                title = "";
        }
        program.getRating().setTitle(title);
    }
    //</editor-fold>

    //<editor-fold desc="Permissions">
    /**
     * True only when READ_PHONE_STATE is granted. The splash screen asks for it.
     */
    public static boolean checkPhoneStatePermissions(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
    //</editor-fold>

    //<editor-fold desc="Validation">
    /**
     * An Israeli identity number: nine digits whose check digit is right.
     */
    public static boolean isIdValid(String id) {
        if (id == null || !id.matches("\\d{9}") || id.matches("0+")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            int digit = (id.charAt(i) - '0') * ((i % 2) + 1);
            sum += digit > 9 ? digit - 9 : digit;
        }
        return sum % 10 == 0;
    }

    /**
     * An account number of nine or ten digits.
     */
    public static boolean isValidAccount(String account) {
        return account != null && account.matches("\\d{9,10}");
    }

    /**
     * The login token sent by SMS: exactly six digits.
     */
    public static boolean isTokenValid(String token) {
        return token != null && token.matches("\\d{6}");
    }

    public static boolean pathIsUrl(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.trim().toLowerCase(Locale.ENGLISH);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static String removeSpecialCharacters(String text) {
        return text == null ? "" : text.replaceAll("[^\\p{L}\\p{N} ]", "");
    }
    //</editor-fold>

    //<editor-fold desc="Metadata requests">
    /**
     * Ids for a template's node-id placeholder that the template code wraps in quotes:
     * [a, b] gives a","b, which becomes "a","b".
     */
    public static String buildChildrenIDsArray(List<String> childrenIds) {
        if (childrenIds == null) {
            return "";
        }
        StringBuilder ids = new StringBuilder();
        for (String id : childrenIds) {
            if (ids.length() > 0) {
                ids.append("\",\"");
            }
            ids.append(id);
        }
        return ids.toString();
    }

    /**
     * Ids for a UAV template's node-id placeholder, each a quoted JSON string: [a, b] gives
     * "a","b".
     */
    public static String buildFavoriteChildrenIDsArray(ArrayList<String> ids) {
        StringBuilder result = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(JSONObject.quote(id));
            }
        }
        return result.toString();
    }

    /**
     * A UAV request template with spaces, tabs and backslashes removed, as the metadata templates
     * are; null gives "".
     */
    public static String fixFavoritesBody(String body) {
        return body == null ? "" : body.replace(" ", "").replace("\t", "").replace("\\", "");
    }

    public static Constants.LayoutType convertContextIdToLayoutType(String contextId) {
        return ContentHelperUtils.convertContextIdToLayoutType(contextId);
    }

    public static String getScreenIdByContextId(Node node) {
        return ContentHelperUtils.getScreenIdByContextId(node);
    }

    public static boolean isVirtualLinkMetaDataId(String metadataId) {
        return ContentHelperUtils.isVirtualLinkMetadataId(metadataId);
    }

    /**
     * The sort-key value for a node's sort: 5 title sort, 6 descending, anything else the default.
     */
    public static String getSortKey(int sort) {
        GeneralDeclaration.Data data = GeneralDeclaration.getInstance().getData();
        if (data == null || data.getGdParameters() == null) {
            return null;
        }
        switch (sort) {
            case Constants.SORT_TITLE_SORT_ID:
                return data.getGdParameters().getTitleSort();
            case Constants.SORT_DESCENDING_ID:
                return data.getGdParameters().getDescendingSort();
            default:
                return data.getGdParameters().getDefaultSort();
        }
    }

    /**
     * Sorts in place by id, numerically when both ids are numbers.
     */
    public static ArrayList<Editorial> getEditorialsSortedByID(ArrayList<Editorial> editorials) {
        if (editorials == null) {
            return null;
        }
        Collections.sort(editorials, new Comparator<Editorial>() {
            @Override
            public int compare(Editorial first, Editorial second) {
                String a = first.getId() != null ? first.getId() : "";
                String b = second.getId() != null ? second.getId() : "";
                try {
                    return Long.compare(Long.parseLong(a), Long.parseLong(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b);
                }
            }
        });
        return editorials;
    }
    //</editor-fold>

    //<editor-fold desc="Device">
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        if (model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))) {
            return model;
        }
        return (manufacturer + " " + model).trim();
    }

    public static String getNotificationTitle() {
        return AppController.getInstance().getString(R.string.app_name);
    }

    public static String getNotificationText() {
        return AppController.isRTL() ? "האפליקציה פועלת ברקע" : "The app is running in the background";
    }

    public static String getBottomBarPhotosDir() {
        return new File(AppController.getInstance().getFilesDir(), "bottom_bar_photos").getAbsolutePath();
    }

    public static String getSideMenuPhotosDir() {
        return new File(AppController.getInstance().getFilesDir(), "side_menu_photos").getAbsolutePath();
    }
    //</editor-fold>

    //<editor-fold desc="Storage">
    private static long getAvailableInternalBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    private static long getTotalInternalBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes();
    }

    /**
     * Free internal storage in MB.
     */
    public static int getInternalAvailableMemorySize() {
        return (int) (getAvailableInternalBytes() / MB);
    }

    /**
     * Internal storage size in MB.
     */
    public static int getTotalDiskSpace() {
        return (int) (getTotalInternalBytes() / MB);
    }

    public static String getInternalAviableSpaceGbFormat() {
        return String.format(Locale.US, "%.2f GB", getAvailableInternalBytes() / (double) GB);
    }

    public static boolean hasEnoughSpateForDownlad(long downloadSize) {
        return downloadSize <= getAvailableInternalBytes();
    }

    /**
     * Whether what the unfinished downloads still have to fetch fits in the free space. For each
     * one the rendition with the most bytes fetched counts, or the largest one when none started.
     */
    public static boolean hasEnoughSpateForDownladWithQueueTotalSize(ArrayList<Download> downloads) {
        long remaining = 0;
        if (downloads != null) {
            for (Download download : downloads) {
                if (download == null || download.getAsset() == null || download.getAsset().getMediaInfo() == null
                        || download.getState() == DownloadState.STATE_SUCCESSFUL || download.getState() == DownloadState.STATE_FAILED) {
                    continue;
                }
                MediaInfo chosen = null;
                for (MediaInfo mediaInfo : download.getAsset().getMediaInfo()) {
                    if (chosen == null
                            || mediaInfo.getTotalSizeDownloadWithLong() > chosen.getTotalSizeDownloadWithLong()
                            || (chosen.getTotalSizeDownloadWithLong() == 0 && mediaInfo.getTotalSizeDownloadWithLong() == 0
                                && mediaInfo.getTotalSizeEstimateWithLong() > chosen.getTotalSizeEstimateWithLong())) {
                        chosen = mediaInfo;
                    }
                }
                if (chosen != null) {
                    remaining += Math.max(0, chosen.getTotalSizeEstimateWithLong() - chosen.getTotalSizeDownloadWithLong());
                }
            }
        }
        return remaining <= getAvailableInternalBytes();
    }
    //</editor-fold>

    //<editor-fold desc="Formatting">
    /**
     * Milliseconds as "m:ss"-style clock text: "05:07", or "1:02:03" from an hour up.
     */
    public static String getFormatedTimeIndication(int millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Whole minutes of a duration in milliseconds: 90000 gives "1".
     */
    public static String getMinutsFormatedTimeIndication(long millis) {
        return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(Math.max(0, millis)));
    }

    /**
     * Bytes as "350 MB", or "1.2 GB" from a gigabyte up.
     */
    public static String getDownloadSizeFormated(long bytes) {
        if (bytes >= GB) {
            return String.format(Locale.US, "%.1f GB", bytes / (double) GB);
        }
        return String.format(Locale.US, "%d MB", Math.max(0, bytes) / MB);
    }

    public static String getTotalDownloadsSize(ArrayList<SharedVodDownload> downloads) {
        long total = 0;
        if (downloads != null) {
            for (SharedVodDownload download : downloads) {
                if (download != null) {
                    total += download.getDownloadSize();
                }
            }
        }
        return getDownloadSizeFormated(total);
    }
    //</editor-fold>

    /**
     * Moves a progress bar (or seek bar) from one value to another over the animation's duration.
     */
    public static class ProgressBarAnimation extends Animation {
        private final ProgressBar progressBar;
        private final float from;
        private final float to;

        public ProgressBarAnimation(ProgressBar progressBar, int from, int to) {
            super();
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
        }
    }

    /**
     * Lets a user with several accounts pick one. The pick becomes the current account and the
     * login sequence goes on with it; cancelling closes the progress dialog.
     */
    public static class AccountsPickerDialog {
        private final Activity activity;
        private final ArrayList<String> accounts;

        public AccountsPickerDialog(Activity activity, ArrayList<String> accounts) {
            this.activity = activity;
            this.accounts = accounts != null ? accounts : new ArrayList<String>();
        }

        /**
         * May be called off the UI thread.
         */
        public void show() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive(activity)) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogStyle));
                    builder.setTitle(ContentHelperUtils.getTranslationByKey(TranslationsKeys.ACCOUNTS_PICKER_DIALOG_TITLE));
                    builder.setItems(accounts.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserLoginData.getUser().setAccount(null);
                            UserLoginData.getUser().setCurrentAccountIndex(which);
                            AppController.getLoginManager().serviceActionContinueLoginSequenceWithChosenAccount();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissProgressDialog();
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * The linear screens menu dropped under the top bar: a grid of the linear navigation screens
     * (three columns on tablets, two on phones). Picking one closes it.
     */
    public static class LinearScreensTopMenu extends Dialog implements LinearNavigationMenuAdapter.LinearNavigationMenuAdapterListenerDismiss {
        private final LinearNavigationMenuAdapter navigationMenuAdapter;

        public LinearScreensTopMenu(Activity activity, int themeResId) {
            super(activity, themeResId);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, isTablet(activity) ? 3 : 2));
            // The cells split this height between at most four (tablet) or six (phone) rows.
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight(activity) / 2));
            navigationMenuAdapter = new LinearNavigationMenuAdapter(activity, recyclerView, AppController.getLinearNavigationManager(), this);
            recyclerView.setAdapter(navigationMenuAdapter);
            setContentView(recyclerView);
            setCanceledOnTouchOutside(true);

            Window window = getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.TOP);
                if (activity instanceof MainActivity) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.y = Math.max(0, ((MainActivity) activity).getTopNavigationHeight());
                    window.setAttributes(params);
                }
            }
        }

        public LinearNavigationMenuAdapter getNavigationMenuAdapter() {
            return navigationMenuAdapter;
        }

        @Override
        public void dismissOnItemClick() {
            dismiss();
        }
    }
}
