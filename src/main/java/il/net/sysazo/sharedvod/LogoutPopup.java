package il.net.sysazo.sharedvod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import il.net.beldelix.TranslationsKeys;

/**
 * Asks the user to confirm the logout. Confirming tells the screen that opened it, which must be a
 * LogoutListener; cancelling only closes it.
 */
public class LogoutPopup extends AlertDialog {

    public LogoutPopup(final Context context) {
        super(context);
        setMessage(ContentHelperUtils.getTranslationByKey(TranslationsKeys.DISCONNECT_DESCRIPTION_TEXT));
        setButton(BUTTON_POSITIVE, textOr(TranslationsKeys.DISCONNECT_OK_BTN, android.R.string.ok, context), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (context instanceof LogoutListener) {
                    ((LogoutListener) context).onLogoutConfirm();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, textOr(TranslationsKeys.DISCONNECT_CANCEL_BTN, android.R.string.cancel, context), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    /**
     * The translation, or the framework's label when the general declaration has none, so both
     * buttons always show.
     */
    private static String textOr(String translationKey, int fallbackResId, Context context) {
        String text = ContentHelperUtils.getTranslationByKey(translationKey);
        return text == null || text.isEmpty() ? context.getString(fallbackResId) : text;
    }

    public interface LogoutListener {
        void onLogoutConfirm();
    }
}
