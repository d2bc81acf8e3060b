/*
 * Full-screen dialog where the user types a login token; the confirm button is enabled only while
 * Utils.isTokenValid accepts the text. User actions go to a listener taken from
 * AppController.getLoginManager() at construction: confirm sends the typed token, resend requests
 * a new one while a progress bar replaces the resend link, and close or Back report the popup as
 * canceled. setToken lets outside code fill in a token and submit it at once when it validates,
 * and the public hideProgressBarAndShowResendBtn lets the listener side bring the resend link
 * back.
 */
package il.net.sysazo.sharedvod.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;

public class LoginTokenPopup extends Dialog implements TextWatcher, DialogInterface.OnCancelListener {

    private EditText tokenEditText;
    private ProgressBar progressBar;
    private TextView enterTokenTextView;
    private TextView resendTokenTextView;
    private Button confirmButton;
    private ImageButton closeButton;
    private TextView titleTextView;
    private LoginTokenPopoupListener listener;
    private Context context;

    public LoginTokenPopup(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // Confirm checks this listener for null, but close, resend, cancel and Back call it
        // directly, so the login manager must be non-null.
        this.listener = AppController.getLoginManager();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_token_layout);
        super.onCreate(savedInstanceState);
        // In release builds FLAG_SECURE keeps the token screen out of screenshots and non-secure
        // displays.
        if (AppController.isRelease())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViews();
        // Starts disabled so an empty field cannot be submitted; afterTextChanged toggles it from
        // then on.
        disableContinueButton();
        tokenEditText.addTextChangedListener(this);
        tokenEditText.requestFocus();
    }

    private void findViews() {
        tokenEditText = (EditText) findViewById(R.id.token_edittext);
        enterTokenTextView = (TextView) findViewById(R.id.subtitle_textview);
        resendTokenTextView = (TextView) findViewById(R.id.resend_token_textview);
        closeButton = (ImageButton) findViewById(R.id.close_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        progressBar = (ProgressBar) findViewById(R.id.token_dialog_progress_bar);

        enterTokenTextView.setText(ContentHelperUtils.getTranslationByKey("Login_tokencode_placeholder"));
        resendTokenTextView.setText(ContentHelperUtils.getTranslationByKey("Login_resendsmstoken"));
        confirmButton.setText(ContentHelperUtils.getTranslationByKey("Login_sendtokenbutton"));
        // This underlined text from key Resend_token replaces the Login_resendsmstoken text set
        // just above.
        SpannableString content = new SpannableString(ContentHelperUtils.getTranslationByKey("Resend_token"));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        resendTokenTextView.setText(content);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener and clears any stored post-login
                // action parameters.
                dismiss();
                listener.tokenPopupCanceled();
                // getInstance may return null, so it is checked before use.
                if (PostLoginActionsManager.getInstance() != null) {
                    PostLoginActionsManager.getInstance().clearActionToExecuteParameters();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This popup does not dismiss the progress dialog itself; the token is sent
                // exactly as typed.
                Utils.showProgressDialog(context);
                String token = tokenEditText.getText().toString();
                if (listener != null) {
                    listener.tokenConnectButtonClick(token);
                }
            }
        });
        resendTokenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend link stays hidden until hideProgressBarAndShowResendBtn or setToken
                // shows it again, so it cannot be tapped repeatedly meanwhile.
                showProgressBarAndHideResendBtn();
                listener.resendTokenClicked();
            }
        });
    }

    /**
     * hideProgressBarAndShowResendBtn reverses it.
     */
    private void showProgressBarAndHideResendBtn() {
        progressBar.setVisibility(View.VISIBLE);
        resendTokenTextView.setVisibility(View.GONE);

    }

    public void hideProgressBarAndShowResendBtn() {
        progressBar.setVisibility(View.GONE);
        resendTokenTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit: a valid token enables confirm and hides the keyboard, anything else
        // disables it again, so deleting one character blocks submission.
        if (Utils.isTokenValid(editable.toString())) {
            enableContinueButton();
            Utils.closeKeyboard(tokenEditText);
        } else {
            disableContinueButton();
        }
    }

    // fills in the token and submits it when it is valid
    public void setToken(String tokenCode) {
        // Resets the resend area the same way hideProgressBarAndShowResendBtn does.
        progressBar.setVisibility(View.GONE);
        resendTokenTextView.setVisibility(View.VISIBLE);
        // setText runs afterTextChanged synchronously, which enables confirm if the token is
        // valid; that is why isEnabled is checked only after this line.
        tokenEditText.setText(tokenCode);
        if (confirmButton.isEnabled()) {
            confirmButton.performClick();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Reports a cancel to the listener when this object is registered as the dialog's cancel
        // listener.
        listener.tokenPopupCanceled();
    }

    @Override
    public void onBackPressed() {
        // The base call cancels the dialog when it is cancelable; the listener is notified
        // afterwards.
        super.onBackPressed();
        listener.tokenPopupCanceled();
    }

    public interface LoginTokenPopoupListener {
        void tokenConnectButtonClick(String token);

        void tokenPopupCanceled();

        void resendTokenClicked();
    }

    /**
     * Alpha 1 and 0.5 give the enabled and disabled looks; enabled and clickable are set together
     * so neither path can submit.
     */
    protected void enableContinueButton() {
        confirmButton.setAlpha(1);
        confirmButton.setEnabled(true);
        confirmButton.setClickable(true);
    }

    protected void disableContinueButton() {
        confirmButton.setAlpha(0.5f);
        confirmButton.setEnabled(false);
        confirmButton.setClickable(false);
    }

    private boolean checkSmsPermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

}
