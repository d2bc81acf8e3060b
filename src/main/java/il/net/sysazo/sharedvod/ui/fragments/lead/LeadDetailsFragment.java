/*
 * Collects first name, last name, phone and email in a dialog, mirrors each edit into a
 * LeadDetailsInteractor, and submits through it. The interactor holds the form state. Text
 * watchers write each field into it, and bindScreen rewrites all fields, check boxes, the submit
 * button and the field underlines from it. It detaches the watchers meanwhile so the rewrite does
 * not re-enter them. Name and phone edits are validated on every change, and an invalid edit is
 * rolled back. The interactor reports the submit result through ILeadResponse. The owner, via
 * ILeadDetailsListener, plays the editorial, shows the terms and learns of dismissal.
 */
package il.net.sysazo.sharedvod.ui.fragments.lead;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.LeadDetailsInteractor;
import il.net.sysazo.sharedvod.networking.models.input_validator.InputValidatorBuilder;

public class LeadDetailsFragment extends DialogFragment implements ILeadResponse, View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    private TextInputEditText textInputETName, textInputETLastName, textInputETPhone, textInputETEmail;
    private TextInputLayout inputNameLayout, inputETLastNameLayout, inputETPhoneLayout,  inputETEmailLayout;
    private Button btnSubmit;
    private CheckBox cbTerms, cbSubscriber;
    private TextView tvTopTitle, tvSubTitle, tvTerms, tvSubscriber;
    private LeadDetailsInteractor leadDetailsInteractor;

    /**
     * One watcher per field. Each keeps the field it watches, so a single class can branch on that
     * field's id.
     */
    private MyTextWatcher nameTextWatcher, lastNameTextWatcher, emailTextWatcher, phoneTextWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interactor is created before the view and keeps the form values, so bindScreen can
        // refill recreated views from it.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        leadDetailsInteractor = new LeadDetailsInteractor(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lead_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setTranslations();
        createWatchers();
        setListeners();
        // Order matters: watchers must exist before setListeners attaches them, and
        // setTranslations must fill the terms text before setTermsTextClickable reads it.
        setFirstTimeFocus();
        setTermsTextClickable();
    }


    private void findViews(View view) {
        //findEditTexts
        textInputETName = (TextInputEditText)view.findViewById(R.id.tiet_name);
        textInputETLastName = (TextInputEditText)view.findViewById(R.id.tiet_last_name);
        textInputETPhone = (TextInputEditText)view.findViewById(R.id.tiet_phone);
        textInputETEmail = (TextInputEditText)view.findViewById(R.id.tiet_email);

        inputNameLayout = (TextInputLayout)view.findViewById(R.id.tiet_name_layout);
        inputETLastNameLayout = (TextInputLayout)view.findViewById(R.id.tiet_last_name_layout);
        inputETPhoneLayout = (TextInputLayout)view.findViewById(R.id.tiet_phone_layout);
        inputETEmailLayout = (TextInputLayout)view.findViewById(R.id.tiet_email_layout);

        //buttons
        btnSubmit = (Button)view.findViewById(R.id.btn_submit);
        tvTerms = (TextView)view.findViewById(R.id.tv_terms);
        //textViews
        tvTopTitle = (TextView)view.findViewById(R.id.tv_top_title);
        tvSubTitle = (TextView)view.findViewById(R.id.tv_sub_title);

        //CheckBox
        cbTerms = (CheckBox)view.findViewById(R.id.cb_terms);
        cbSubscriber = (CheckBox)view.findViewById(R.id.cb_subscriber);
        //TextView
        tvSubscriber = (TextView)view.findViewById(R.id.tv_subscriber);
    }
    private void setTranslations(){
        // Every label and hint comes from the translation lookup by key, replacing any layout
        // text.
        String topTitleText = ContentHelperUtils.getTranslationByKey("Leadform_header");
        tvTopTitle.setText(topTitleText);

        String subTitleText = ContentHelperUtils.getTranslationByKey("LeadForm_text");
        tvSubTitle.setText(subTitleText);
        //EditText
        String nameHolderText = ContentHelperUtils.getTranslationByKey("LeadForm_NameHolder");
        inputNameLayout.setHint(nameHolderText);

        String lastNameHolderText = ContentHelperUtils.getTranslationByKey("LeadForm_SurNameHolder");
        inputETLastNameLayout.setHint(lastNameHolderText);

        String phoneHolderText = ContentHelperUtils.getTranslationByKey("LeadForm_MobileHolder");
        inputETPhoneLayout.setHint(phoneHolderText);

        String emailHolderText = ContentHelperUtils.getTranslationByKey("LeadForm_EmailHolder");
        inputETEmailLayout.setHint(emailHolderText);

        //checkBox
        String termsText = ContentHelperUtils.getTranslationByKey("LeadForm_TOU");
        tvTerms.setText(termsText);
        String subscriberText = ContentHelperUtils.getTranslationByKey("LeadForm_MarketingConsent");
        tvSubscriber.setText(subscriberText);
        //button
        String submitText = ContentHelperUtils.getTranslationByKey("LeadForm_Button");
        btnSubmit.setText(submitText);
    }
    /**
     * Built once per view and kept in fields, because bindScreen and afterTextChanged detach and
     * reattach these same instances.
     */
    private void createWatchers(){
        //create Watchers
        nameTextWatcher = new MyTextWatcher(textInputETName);
        lastNameTextWatcher = new MyTextWatcher(textInputETLastName);
        emailTextWatcher = new MyTextWatcher(textInputETEmail);
        phoneTextWatcher = new MyTextWatcher(textInputETPhone);
    }

    private void setListeners(){
        addClick();
        addWatchers();
        addEditorActions();
        addTouch();
    }

    private void addClick(){
        btnSubmit.setOnClickListener(this);
        cbTerms.setOnClickListener(this);
        cbSubscriber.setOnClickListener(this);
    }
    private void addWatchers(){
        textInputETName.addTextChangedListener(nameTextWatcher);
        textInputETLastName.addTextChangedListener(lastNameTextWatcher);
        textInputETPhone.addTextChangedListener(phoneTextWatcher);
        textInputETEmail.addTextChangedListener(emailTextWatcher);
    }
    private void addEditorActions(){
        textInputETName.setOnEditorActionListener(this);
        textInputETLastName.setOnEditorActionListener(this);
        textInputETPhone.setOnEditorActionListener(this);
        textInputETEmail.setOnEditorActionListener(this);
    }
    private void addTouch(){
        // The root view's touch listener lets a tap outside the fields hide the keyboard. It is
        // attached only when a view exists.
        View v = getView();
        if (v != null) {
            v.setOnTouchListener(this);
        }
    }

    private void setFirstTimeFocus() {
        textInputETName.requestFocus();
    }

    private void setTermsTextClickable() {
        String termsTitle = ContentHelperUtils.getTranslationByKey("Leadform_TOU_LinkString");
        SpannableString spannableString =  new SpannableString(tvTerms.getText().toString());
        // The link is taken to be the tail of the terms text. For a 30-character text whose link
        // string has 5 characters, the span covers characters 25 to 30. The link string must be no
        // longer than the text, or startSpan is negative.
        int startSpan = spannableString.length() - termsTitle.length();

        ClickableSpan termsLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Needs the listener set through setILeadDeatilsListener first. The same holds for
                // playEditorial and onDismiss.
                iLeadDetailsListener.showTerms();
            }
        };

        spannableString.setSpan(
                termsLinkSpan, startSpan, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTerms.setText(spannableString);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        Context context = getContext();
        if( context != null){
            tvTerms.setLinkTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refills the form from the interactor each time the dialog comes back.
        bindScreen();
    }
    public void bindScreen(){
        // Watchers are detached while fields are rewritten. Otherwise each setText would fire
        // afterTextChanged, which calls bindScreen again.
        removeWatchers();
        setText();
        setChecksBox();
        addWatchers();
        // The button state is recomputed on every bind, so a check box toggle or a field edit
        // immediately enables or disables submit.
        if(isValidToSubmit()){
            btnSubmitOn();
        }else{
            btnSubmitOff();
        }
        // Underlines are also refreshed from the interactor's per-field validity on every bind.
        changeInputEditTextBottomLineIfNeeded(textInputETName, leadDetailsInteractor.isNameIsValid());
        changeInputEditTextBottomLineIfNeeded(textInputETLastName, leadDetailsInteractor.isLastNameIsValid());
        changeInputEditTextBottomLineIfNeeded(textInputETPhone, leadDetailsInteractor.isPhoneIsValid());
        changeInputEditTextBottomLineIfNeeded(textInputETEmail, leadDetailsInteractor.isEmailIsValid());
    }

    private void removeWatchers(){
        textInputETName.removeTextChangedListener(nameTextWatcher);
        textInputETLastName.removeTextChangedListener(lastNameTextWatcher);
        textInputETPhone.removeTextChangedListener(phoneTextWatcher);
        textInputETEmail.removeTextChangedListener(emailTextWatcher);
    }
    private void setText() {
        // setText resets the cursor, so each field's cursor end is saved first and restored
        // afterwards. This keeps the typing position through the rewrite that follows every
        // change.
        int nameSelection = textInputETName.getSelectionEnd();
        int lastNameSelection = textInputETLastName.getSelectionEnd();
        int phoneSelection = textInputETPhone.getSelectionEnd();
        int emailSelection = textInputETEmail.getSelectionEnd();

        textInputETName.setText(leadDetailsInteractor.getFirstName());
        textInputETLastName.setText(leadDetailsInteractor.getLastName());
        textInputETPhone.setText(leadDetailsInteractor.getPhone());
        textInputETEmail.setText(leadDetailsInteractor.getEmail());
        setCourserToEditText(nameSelection,lastNameSelection,phoneSelection,emailSelection);
    }

    private void setCourserToEditText(int nameSelection, int lastNameSelection, int phoneSelection, int emailSelection) {
        textInputETName.setSelection(nameSelection);
        textInputETLastName.setSelection(lastNameSelection);
        textInputETPhone.setSelection(phoneSelection);
        textInputETEmail.setSelection(emailSelection);
    }

    private void setChecksBox() {
        // The boxes show the interactor's flags. The click handler toggles the interactor and then
        // rebinds, so the stored flag decides what is shown.
        cbSubscriber.setChecked(leadDetailsInteractor.isSubscriberOn());
        cbTerms.setChecked(leadDetailsInteractor.isTermsOn());
    }


    private boolean isValidToSubmit(){
        return leadDetailsInteractor.isValidToSubmit();
    }

    private void btnSubmitOn(){
        // Red and enabled when submittable, light gray and disabled otherwise.
        btnSubmit.setBackgroundColor(Color.RED);
        btnSubmit.setEnabled(true);
    }
    private void btnSubmitOff(){
        btnSubmit.setBackgroundColor(Color.LTGRAY);
        btnSubmit.setEnabled(false);
    }

    private void changeInputEditTextBottomLineIfNeeded(TextInputEditText et, boolean isValid){
        Context context = getContext();
        // Skipped when detached, since the drawables need a context.
        if(et.getText()!= null && context != null){
            // An empty field always gets the white line, whatever its validity, so untouched
            // fields are not marked. A non-empty field is white when valid and red when not.
            if (et.getText().toString().isEmpty()) {
                changeInputEditTextBottomLine(et, ContextCompat.getDrawable(context, R.drawable.rect_edit_text_white_line));
                return;
            }
            if (isValid) {
                changeInputEditTextBottomLine(et, ContextCompat.getDrawable(context, R.drawable.rect_edit_text_white_line));
            } else {
                changeInputEditTextBottomLine(et, ContextCompat.getDrawable(context, R.drawable.rect_edit_text_red_line));
            }
        }
    }

    private void changeInputEditTextBottomLine(TextInputEditText et, Drawable drawable) {
        et.setBackground(drawable);
    }

    @Override
    public void onSubmitSuccess() {
        // Success and failure both close the dialog and let the listener play the editorial. Only
        // success stores the submitted flag.
        dismiss();
        saveLeadInSharedPreferences();
        playEditorial();
    }

    @Override
    public void onSubmitFailure() {
        dismiss();
        playEditorial();
    }

    private void saveLeadInSharedPreferences(){
        // Without an activity there is no preferences store, so the flag is not written.
        if(getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_pref_lead", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("did_submit_lead_details", true);
            editor.apply();
        }
    }
    private void playEditorial(){
        iLeadDetailsListener.playEditorial();
    }
    //submit
    private void submit(){
        // The interactor was given this fragment as its ILeadResponse, the channel for the
        // outcome.
        leadDetailsInteractor.sendDataToServer();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit://Submit Button
                submit();
                break;
            // Check box clicks flip the value stored in the interactor and rebind, so the boxes
            // and submit button follow the stored state.
            case R.id.cb_terms:
                toggleTermsCheck();
                bindScreen();
                break;
            case R.id.cb_subscriber:
                toggleSubscriberCheck();
                bindScreen();
                break;

        }
    }

    private void toggleTermsCheck(){
        leadDetailsInteractor.toggleTermsCheck();
    }
    private void toggleSubscriberCheck(){
        leadDetailsInteractor.toggleSubscriberCheck();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the root view closes the keyboard and drops focus from all four fields.
        // Returning false leaves the touch unconsumed.
        Utils.closeKeyboard(v);
        clearTextInputFocus();
        return false;
    }

    public void clearTextInputFocus(){
        textInputETEmail.clearFocus();
        textInputETName.clearFocus();
        textInputETLastName.clearFocus();
        textInputETPhone.clearFocus();
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // NEXT walks name, last name, phone, email and returns true so the platform does not
            // move focus itself. NEXT on email keeps focus but is still consumed.
            if (actionId == EditorInfo.IME_ACTION_NEXT){
                switch (v.getId()){
                    case R.id.tiet_name:
                        textInputETLastName.requestFocus();
                        break;
                    case R.id.tiet_last_name:
                        textInputETPhone.requestFocus();
                        break;
                    case R.id.tiet_phone:
                        textInputETEmail.requestFocus();
                        break;
                }

                return true;
            }else if(actionId == EditorInfo.IME_ACTION_DONE){

                // DONE clears focus only on the email field. Returning false leaves the action to
                // the platform's default handling.
                if (v.getId() == R.id.tiet_email) {
                    textInputETEmail.clearFocus();
                }

            }
        return false;
    }

    public class MyTextWatcher implements TextWatcher{
        /**
         * Cursor end captured before a change to a name or phone field, used to put the cursor
         * back when that edit is rolled back. Email changes never update it.
         */
        int selected = 0;
        TextInputEditText textInputEditText;

        MyTextWatcher(TextInputEditText textInputEditText){
            this.textInputEditText = textInputEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            switch (textInputEditText.getId()) {
                case R.id.tiet_name:
                    selected = textInputEditText.getSelectionEnd();
                    // Storing the pre-change text makes getFirstName return the old value when
                    // afterTextChanged validates, giving the rollback target. Last name works the
                    // same way.
                    leadDetailsInteractor.setFirstName(s.toString());
                    break;
                case R.id.tiet_last_name:
                    selected = textInputEditText.getSelectionEnd();
                    leadDetailsInteractor.setLastName(s.toString());
                    break;
                case R.id.tiet_phone:
                    // The phone's last accepted value is already in the interactor from
                    // setVariables, so only the cursor is saved.
                    selected = textInputETPhone.getSelectionEnd();
                    break;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Watchers are removed first because rolling back s with clear and append would
            // otherwise re-enter this watcher.
            removeWatchers();
            setVariables(s);

            addWatchers();
            // bindScreen then reloads every field from the interactor and refreshes the button and
            // underlines.
            bindScreen();
        }
        private void setVariables(Editable s){
            switch (textInputEditText.getId()) {
                case R.id.tiet_name:
                    validationInput(textInputETName,s,leadDetailsInteractor.getFirstName());
                    // After a rollback s holds the previous text again, so storing it leaves the
                    // interactor's value unchanged.
                    leadDetailsInteractor.setFirstName(s.toString());
                    break;
                case R.id.tiet_last_name:
                    validationInput(textInputETLastName,s,leadDetailsInteractor.getLastName());
                    leadDetailsInteractor.setLastName(s.toString());
                    break;
                case R.id.tiet_phone:
                    validationInput(textInputETPhone,s,leadDetailsInteractor.getPhone());
                    leadDetailsInteractor.setPhone(s.toString());
                    break;
                case R.id.tiet_email:
                    // Email is stored as typed, without validation on each change.
                    leadDetailsInteractor.setEmail(s.toString());
                    break;
            }
        }

        private void validationInput(TextInputEditText et, Editable s,String previousString) {
            boolean valid = true;

            switch (et.getId()) {
                case R.id.tiet_name:
                case R.id.tiet_last_name:
                    // Names must be alphabetic and at most 15 characters. The phone must be
                    // numeric and at most 10. Any other field stays valid.
                    valid = InputValidatorBuilder.inputValidator().isAlphabetic(true).setMaxLength(15).isValid(s.toString());
                    break;
                case R.id.tiet_phone:
                    valid = InputValidatorBuilder.inputValidator().isNumeric(true).setMaxLength(10).isValid(s.toString());
                    break;
            }

            // An invalid edit is replaced by the previous value. For example, with 10 digits in
            // the phone, typing an 11th fails the length check, the field goes back to those 10
            // digits and the cursor returns to where it was before the keystroke.
            if (!valid) {
                s.clear();
                s.append(previousString);
                et.setSelection(selected);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(getView() != null){
            // Hides the keyboard when the dialog closes, then tells the listener.
            Utils.closeKeyboard(getView());
        }
        iLeadDetailsListener.onDismiss();
    }

    /**
     * Dereferenced without a null check by the terms link, submit results and dismissal, so it
     * must be set before the dialog is used.
     */
    private ILeadDetailsListener iLeadDetailsListener;

    public void setILeadDeatilsListener(ILeadDetailsListener iLeadDetailsListener){
        this.iLeadDetailsListener = iLeadDetailsListener;
    }
    public interface ILeadDetailsListener {
        void playEditorial();
        void showTerms();
        void onDismiss();
    }
}
