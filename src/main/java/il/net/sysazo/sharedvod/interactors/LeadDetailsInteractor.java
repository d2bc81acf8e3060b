/*
 * Collects a lead form's first name, last name, phone and email, plus terms and subscription
 * toggles. It validates them and posts them with fixed form metadata through a Retrofit service,
 * reporting the result to ILeadResponse. Values arrive through setText or the individual setters.
 * isValidToSubmit recomputes the per-field validity flags that the isXIsValid getters return.
 * sendDataToServer does not check validity itself, so callers are expected to call isValidToSubmit
 * first.
 */
package il.net.sysazo.sharedvod.interactors;

import android.os.Build;

import il.velriza.tricom.login.UserLoginData;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.LeadApi;
import il.net.sysazo.sharedvod.networking.models.input_validator.InputValidatorBuilder;
import il.net.sysazo.sharedvod.ui.fragments.lead.ILeadResponse;
import il.net.beldelix.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeadDetailsInteractor {
    public enum LeadDetailsFieldType {
        NAME, LAST_NAME, PHONE, EMAIL
    }
    private static final String ELQ_SITE_ID = "YOUR_ELQ_SITE_ID";
    private static final String ELQ_FORM_NAME = "App";
    private static final String ACCOUNT = "NO_CUSTOMER";
    private static final String ACTIVITY_TYPES = "sales";
    /**
     * Read once when the class loads, as are the device model and the OS release.
     */
    private static final String APP_VERSION = GeneralUtils.getInstance().getVersionName();
    private static final String BUSINESS_UNIT = "HOT";
    private static final String DEVICE_MODEL = android.os.Build.MODEL;
    private static final String MINISITE_NAME = "play_benefit";
    private static final String OPERATION_SYSTEM_VERSION = Build.VERSION.RELEASE;
    private static final String SUBSCRIBE = "subscribe";
    private static final String UNSUBSCRIBE = "Unsubscribe";
    /**
     * The fields start as empty strings, so validation and the request see null only if a setter
     * passes one.
     */
    private String firstName = "";
    private String lastName = "";
    private String phone = "";
    private String email = "";
    private boolean nameIsValid, lastNameIsValid, phoneIsValid, emailIsValid;
	private ILeadResponse iLeadResponse;
    /**
     * Terms start off, so a new form cannot pass isValidToSubmit until the user turns them on.
     * Subscription starts on.
     */
    private boolean isTermsOn = false;
    private boolean isSubscriberOn = true;

	public LeadDetailsInteractor(ILeadResponse iLeadResponse) {
		this.iLeadResponse = iLeadResponse;
	}

    public void setText(LeadDetailsFieldType type, String text) {
        switch (type) {
            case NAME:
                firstName = text;
                break;
            case LAST_NAME:
                lastName = text;
                break;
            case PHONE:
                phone = text;
                break;
            case EMAIL:
                email = text;
                break;
        }
    }

    public void sendDataToServer() {
        LeadApi service = NetworkService.getLeadNetworkService("https://lead-forms.example");
		String date = getDate();
        String mediaPlayerID = getMediaPlayerID();

        // The arguments are matched by position with LeadApi.sendLead, and most are strings, so
        // swapping two would still compile. The same timestamp fills two parameters, and the
        // subscription flag is sent as "subscribe" or "Unsubscribe".
        service.sendLead("/e/f2", ELQ_FORM_NAME, ELQ_SITE_ID, ACCOUNT, ACTIVITY_TYPES, APP_VERSION, BUSINESS_UNIT, DEVICE_MODEL, email, firstName, lastName, mediaPlayerID, MINISITE_NAME, OPERATION_SYSTEM_VERSION, phone, date, (isSubscriberOn() ? SUBSCRIBE : UNSUBSCRIBE), date)
			.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A response outside the 2xx range is reported the same way as a network
                    // failure.
                    if (response.isSuccessful())
                        iLeadResponse.onSubmitSuccess();
                    else
                        iLeadResponse.onSubmitFailure();
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
                    iLeadResponse.onSubmitFailure();
				}
			});
	}

    /**
     * Returns an empty string when there is no logged-in user or no device initialization.
     * Otherwise it follows the initialization response to the device's secret id.
     */
    private String getMediaPlayerID() {
        if(UserLoginData.getUser() != null && UserLoginData.getUser().getDeviceInitialization() != null)
            return UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        else
            return "";
    }

    private String getDate() {
		// Uses a 12-hour clock with an AM/PM marker and dots between the time parts. The English
		// locale keeps the marker in English whatever the device locale is.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa", Locale.ENGLISH);
		return simpleDateFormat.format(new Date());
	}

	/**
	 * Names must be 2 to 15 alphabetic characters. The phone must be numeric, start with 0 and
	 * have 9 or 10 characters. The email must have a valid structure. All four flags are updated
	 * on every call, even when an earlier field fails.
	 */
	public boolean isValidToSubmit() {
        nameIsValid = InputValidatorBuilder.inputValidator().isAlphabetic(true).setMinLength(2).setMaxLength(15).isValid(firstName);
        lastNameIsValid = InputValidatorBuilder.inputValidator().isAlphabetic(true).setMinLength(2).setMaxLength(15).isValid(lastName);
        phoneIsValid = InputValidatorBuilder.inputValidator().isNumeric(true).withPrefix("0").setMinLength(9).setMaxLength(10).isValid(phone);
        emailIsValid = InputValidatorBuilder.inputValidator().emailStructure(true).isValid(email);
        return nameIsValid && lastNameIsValid && phoneIsValid && emailIsValid && isTermsOn();
	}

    /**
     * Flips the terms flag, which the last condition of isValidToSubmit requires to be on.
     */
    public void toggleTermsCheck() {
        if(isTermsOn())
            setCheckBoxTerms(false);
        else
            setCheckBoxTerms(true);
    }

    public void toggleSubscriberCheck() {
        if(isSubscriberOn())
            setSubscriberOn(false);
        else
            setSubscriberOn(true);
    }

    public boolean isSubscriberOn() {
        return isSubscriberOn;
    }

    public boolean isTermsOn() {
        return isTermsOn;
    }

    private void setCheckBoxTerms(boolean isOn) {
        isTermsOn = isOn;
    }

    private void setSubscriberOn(boolean isOn) {
        isSubscriberOn = isOn;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * These reflect the last isValidToSubmit call and are false before the first one.
     */
    public boolean isNameIsValid() {
        return nameIsValid;
    }

    public boolean isPhoneIsValid() {
        return phoneIsValid;
    }

    public boolean isLastNameIsValid() {
        return lastNameIsValid;
    }

    public boolean isEmailIsValid() {
        return emailIsValid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
