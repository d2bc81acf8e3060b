/*
 * Shows a login dialog that collects an account identifier and a numeric PIN, requires a terms
 * checkbox, and passes the entries to a LoginFragmentListener. onCreateView inflates the layout,
 * fills translated texts and wires every listener. The two text watchers and the checkbox all call
 * checkValidation, which alone decides whether the connect button is enabled. Connect, close,
 * register and cancel all go through the listener field, so setListener must be called before the
 * user can touch the dialog. A progress dialog opened on connect or on the terms link is closed
 * through dismissProgresssBar or onCancel.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.Manifest;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;

public class LoginFragment extends DialogFragment implements DialogInterface.OnCancelListener, LegalConditionsFragment.LegalConditionsFragmentListener {

    ImageButton closeLoginButton;
    EditText accountTextView;
    EditText pinTextView;
    Button connectButton;
    /**
     * account is set only when the account watcher judges the text valid, and keeps the last valid
     * value if the text later becomes invalid.
     */
    String account, id;
    LoginFragmentListener listener;
    CheckBox approveTermsCheckBox;
    TextView termsAndConditionsTextView;
    TextView notSignIn;
    TextView registerText;
    RelativeLayout registrationLayout;

    public void setListener(LoginFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    LoginFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In release builds FLAG_SECURE keeps the window content out of screenshots and non-secure
        // displays, which matters here because a PIN is typed in.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimations;
        if (AppController.isRelease())
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        View rootView = inflater.inflate(R.layout.login_layout, container, false);
        instance = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        int deviceHeightResolution = metrics.heightPixels;
        int deviceWidthResolution = metrics.widthPixels;

        new FrameLayout.LayoutParams(deviceWidthResolution, deviceHeightResolution);

        closeLoginButton = (ImageButton) rootView.findViewById(R.id.close_dialog_btn);
        connectButton = (Button) rootView.findViewById(R.id.connect_btn);
        pinTextView = (EditText) rootView.findViewById(R.id.pin_edittext);
        accountTextView = (EditText) rootView.findViewById(R.id.account_edittext);
        approveTermsCheckBox = (CheckBox) rootView.findViewById(R.id.approve_terms_checkbox);
        termsAndConditionsTextView = (TextView) rootView.findViewById(R.id.terms_and_conditions_textview);
        registrationLayout = (RelativeLayout)rootView.findViewById(R.id.registration_layout);

        // The registration row is shown only for the "next" flavor, so notSignIn and registerText
        // are assigned only in this branch and stay null for other flavors.
        if (AppController.getFlavoreName().equals("next")) {
            registrationLayout.setVisibility(View.VISIBLE);
            notSignIn = (TextView) rootView.findViewById(R.id.not_sign_in_text);
            registerText = (TextView) rootView.findViewById(R.id.register_text);
            notSignIn.setText(ContentHelperUtils.getTranslationByKey("Login_notSignIn"));
            SpannableString s = new SpannableString(ContentHelperUtils.getTranslationByKey("RegisterButtonText"));
            // The underline span covers the whole translated string, from index 0 to its length,
            // so the text reads as a link.
            s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
            registerText.setText(s);
            registerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRegisterClick();
                }
            });
        }
        //set translated strings
        SpannableString termsString =
                new SpannableString(ContentHelperUtils.getTranslationByKey("Login_termsCheckbox"));
        termsString.setSpan(new UnderlineSpan(), 0, termsString.length(), 0);
        termsAndConditionsTextView.setText(termsString);
        accountTextView.setHint(ContentHelperUtils.getTranslationByKey("Login_firstFieldPlaceHolder"));
        pinTextView.setHint(ContentHelperUtils.getTranslationByKey("Login_secondFieldPlaceHolder"));
        connectButton.setText(ContentHelperUtils.getTranslationByKey("Login_loginButton"));


        // The button starts disabled and is enabled only by checkValidation once the lengths and
        // the checkbox are satisfied.
        disableContinueButton();

        termsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.showProgressDialog(getActivity());
                // The progress dialog opened here is closed through dismissProgresssBar, the
                // LegalConditionsFragment callback.
                AppController.getLoginManager().serviceActionGetTermsOfService();
            }
        });

        closeLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The listener is told whether the host is the SplashActivity. A checked
                    // exception from it is printed so the pending post-login parameters are still
                    // cleared and the dialog still dismissed.
                    listener.onLoginDismiss(getActivity() instanceof SplashActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (PostLoginActionsManager.getInstance() != null) {
                    PostLoginActionsManager.getInstance().clearActionToExecuteParameters();
                }
                dismiss();
            }
        });

        approveTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box re-runs the full validation, while unchecking disables the
                // button straight away, since every enabling path needs the box checked.
                if (b) {
                    checkValidation();
                } else {
                    disableContinueButton();
                }
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showProgressDialog(getActivity());
                // The argument order of launchLogin(phone, account) depends on the flavor. For
                // "tricom" the account field goes first and the PIN second; for every other flavor
                // the PIN field is passed as phone and the account field as account.
                if (!AppController.getFlavoreName().equals("tricom")) {
                    listener.launchLogin(pinTextView.getText().toString(), accountTextView.getText().toString());
                } else if (AppController.getFlavoreName().equals("tricom")) {
                    listener.launchLogin(accountTextView.getText().toString(), pinTextView.getText().toString());
                }
            }
        });

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(10);
        accountTextView.setFilters(filterArray);
        // The PIN cap is 10 characters, or 6 for "tricom". These caps equal the minimums in
        // checkValidation, so the button is enabled only at exactly the cap length.
        int maxPinLength = 10;
        if (AppController.getFlavoreName().equals("tricom")) {
            maxPinLength = 6;
        }
        InputFilter[] filterArray2 = new InputFilter[1];
        filterArray2[0] = new InputFilter.LengthFilter(maxPinLength);
        pinTextView.setFilters(filterArray2);
        pinTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!s.toString().matches("[0-9]+")) {
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validation runs after every PIN edit, so deleting a digit disables the button
                // again.
                checkValidation();
            }
        });

        accountTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                accountTextView.setCursorVisible(true);
                // Returning false lets the EditText keep its normal touch handling, so focus and
                // cursor placement still happen.
                return false;
            }
        });
        accountTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // isValid stays false for any flavor other than "next", "play" or "tricom", so
                // those flavors always take the invalid branch below.
                boolean isValid = false;
                if (AppController.getFlavoreName().equals("next") || AppController.getFlavoreName().equals("play")) {
                    isValid = Utils.isIdValid(editable.toString());
                } else if (AppController.getFlavoreName().equals("tricom")) {
                    isValid = Utils.isValidAccount(editable.toString());
                }

                if (isValid) {
                    account = editable.toString();
                    accountTextView.setCursorVisible(false);
                    // A valid account moves focus to the PIN field. The keyboard is closed and
                    // reopened on the PIN field so the input now targets it.
                    Utils.closeKeyboard(pinTextView);
                    pinTextView.requestFocus();
                    pinTextView.setCursorVisible(true);
                    Utils.openKeyBoard(pinTextView);

                    ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.divider_color));
                    // setBackgroundTintList exists only from API 21 on, so older devices keep the
                    // default underline color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        accountTextView.setBackgroundTintList(colorStateList);
                    }
                } else {
                    accountTextView.setCursorVisible(true);
                    ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorAccent));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        accountTextView.setBackgroundTintList(colorStateList);
                    }
                }
                // Validation still runs after the tint change, because the button state depends on
                // lengths and the checkbox rather than on isValid.
                checkValidation();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void enableContinueButton() {
        // Alpha 0.5 against 1 is the visual cue. setEnabled and setClickable together stop clicks
        // while disabled.
        connectButton.setAlpha(1f);
        connectButton.setEnabled(true);
        connectButton.setClickable(true);
    }

    protected void disableContinueButton() {
        connectButton.setAlpha(0.5f);
        connectButton.setEnabled(false);
        connectButton.setClickable(false);
    }

    @Override
    public void dismissProgresssBar() {
        Utils.dismissProgressDialog();
    }


    /**
     * Example for a non-"tricom" flavor: a 10-character PIN, a 9-character account and an
     * unchecked box take the middle branch, which hides the keyboard but keeps the button
     * disabled. Checking the box then takes the first branch and enables it. With 5 PIN characters
     * the last branch disables it whatever the other values are.
     */
    private void checkValidation() {
        int numberLenght = pinTextView.getText().toString().length();
        int idLength = accountTextView.getText().toString().length();
        // Enabling needs at least 10 characters in the pin field (6 for "tricom"), at least 9 in
        // the account field and the terms box checked. The length filters below cap these fields,
        // so any new caps must still allow these minimums.
        int minPinLength = AppController.getFlavoreName().equals("tricom") ? 6 : 10;
        if (numberLenght >= minPinLength && idLength >= 9 && approveTermsCheckBox.isChecked()) {
            enableContinueButton();
            Utils.closeKeyboard(connectButton);
        } else if (numberLenght >= minPinLength && idLength >= 9) {
            Utils.closeKeyboard(connectButton);
            disableContinueButton();
        } else {
            disableContinueButton();
        }
    }


    /**
     * Callbacks the host must supply. launchLogin receives the two field texts in the
     * flavor-dependent order set by the connect button.
     */
    public interface LoginFragmentListener {
        public void onLoginDismiss(boolean fromSplash) throws Exception;

        public void launchLogin(String phone, String account);

        public void onRegisterClick();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            Utils.dismissProgressDialog();
            listener.onLoginDismiss(getActivity() instanceof SplashActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dismiss();
    }

    private boolean checkSmsPermission() {
        // When READ_SMS is not granted this asks the host activity for it with request code 1 and
        // returns false. The outcome is delivered to that activity's permission result callback,
        // not returned here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_SMS}, 1);
            return false;
        }
        return true;
    }

    /**
     * Shows the progress dialog and always passes the PIN text first and the account text second,
     * the same order the connect button uses for flavors other than "tricom".
     */
    public void callLoginButtonClickAfterSmsPermissionGranted() {
        Utils.showProgressDialog(getActivity());
        listener.launchLogin(pinTextView.getText().toString(), accountTextView.getText().toString());
    }


}
