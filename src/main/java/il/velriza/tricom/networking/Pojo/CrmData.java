/*
 * Holds a CRM response as a tree of plain objects: a numeric status, error and message strings,
 * and a Data payload whose list of AccountsArr entries each carry customer, billing-state and
 * contact details. Each account nests EmailInfo, SiteAddressInfo, PhonesInfo, SiteWizInfo and
 * JacadaParams. The list-bearing ones lead down to EmailsInfo, to BasicAddressesInfo and then
 * AddressInfo, and to PhoneInfo. Every type only stores and returns values through paired getters
 * and setters, with no validation or copying, so callers read back exactly what was set, including
 * null.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

/**
 * The nested types are inner, non-static classes, so by Java rules creating one with new needs an
 * existing CrmData instance, for example crm.new Data(). Each such object also keeps a hidden
 * reference to that outer instance.
 */
public class CrmData {
    /**
     * Defaults to 0 when never set, and isSuccess treats 0 as failure.
     */
    private int status;
    /**
     * err and message are independent strings. Nothing here derives either one from status or from
     * the other.
     */
    private String err;
    /**
     * Null until setData is called, so walking getData().getAccountsArr() needs a null check at
     * both levels.
     */
    private Data data;
    private String message;

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True only for exactly 1. For example, status 0 (the default), 2 or -1 all give false, and
     * err and message are never consulted.
     */
    public boolean isSuccess() {
        return this.status == 1;
    }

    public String getErr() {
        return this.err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public Data getData() {
        return this.data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Field names keep their mixed spellings (snake_case plus AccountStatus) while the accessors
     * are camelCase. The two are independent, so renaming a field does not rename its getter or
     * setter, and the reverse also holds.
     */
    public class AccountsArr {
        private String account_number;
        private String site_status;
        private String site_status_description;
        private String customer_type;
        private String first_name;
        private String last_name;
        private String customer_identity;
        private String coupon_indication;
        /**
         * Stored as an int, unlike site_status which is a String. An unset value reads as 0, which
         * cannot be told apart from a real 0.
         */
        private int AccountStatus;
        /**
         * Freeze and disconnect dates are raw strings. Nothing parses them or checks that the
         * start precedes the end.
         */
        private String start_freeze_date;
        private String end_freeze_date;
        /**
         * Whole-number int. Without a setter call it reads 0, so zero debt and a missing value
         * look the same.
         */
        private int total_debt_to_pay;
        private String disconnected_date;
        private EmailInfo email_info;
        private SiteAddressInfo site_address_info;
        private PhonesInfo phones_info;
        private SiteWizInfo site_wiz_info;
        private JacadaParams jacada_params;
        /**
         * Boxed Integers, so the list may hold null elements, and unboxing such an element into an
         * int throws NullPointerException.
         */
        private ArrayList<Integer> equipment_categories;
        /**
         * An int flag rather than a boolean. The code only stores the value and gives no meaning
         * to any particular number.
         */
        private int get_recipet_by_email;

        public String getAccountNumber() {
            return this.account_number;
        }

        public void setAccountNumber(String account_number) {
            this.account_number = account_number;
        }

        public String getSiteStatus() {
            return this.site_status;
        }

        public void setSiteStatus(String site_status) {
            this.site_status = site_status;
        }

        public String getSiteStatusDescription() {
            return this.site_status_description;
        }

        public void setSiteStatusDescription(String site_status_description) {
            this.site_status_description = site_status_description;
        }

        public String getCustomerType() {
            return this.customer_type;
        }

        public void setCustomerType(String customer_type) {
            this.customer_type = customer_type;
        }

        public String getFirstName() {
            return this.first_name;
        }

        public void setFirstName(String first_name) {
            this.first_name = first_name;
        }

        public String getLastName() {
            return this.last_name;
        }

        public void setLastName(String last_name) {
            this.last_name = last_name;
        }

        public String getCustomerIdentity() {
            return this.customer_identity;
        }

        public void setCustomerIdentity(String customer_identity) {
            this.customer_identity = customer_identity;
        }

        public String getCouponIndication() {
            return this.coupon_indication;
        }

        public void setCouponIndication(String coupon_indication) {
            this.coupon_indication = coupon_indication;
        }

        public int getAccountStatus() {
            return this.AccountStatus;
        }

        public void setAccountStatus(int AccountStatus) {
            this.AccountStatus = AccountStatus;
        }

        public String getStartFreezeDate() {
            return this.start_freeze_date;
        }

        public void setStartFreezeDate(String start_freeze_date) {
            this.start_freeze_date = start_freeze_date;
        }

        public String getEndFreezeDate() {
            return this.end_freeze_date;
        }

        public void setEndFreezeDate(String end_freeze_date) {
            this.end_freeze_date = end_freeze_date;
        }

        public int getTotalDebtToPay() {
            return this.total_debt_to_pay;
        }

        public void setTotalDebtToPay(int total_debt_to_pay) {
            this.total_debt_to_pay = total_debt_to_pay;
        }

        public EmailInfo getEmailInfo() {
            return this.email_info;
        }

        public void setEmailInfo(EmailInfo email_info) {
            this.email_info = email_info;
        }

        public SiteAddressInfo getSiteAddressInfo() {
            return this.site_address_info;
        }

        public void setSiteAddressInfo(SiteAddressInfo site_address_info) {
            this.site_address_info = site_address_info;
        }

        public PhonesInfo getPhonesInfo() {
            return this.phones_info;
        }

        public void setPhonesInfo(PhonesInfo phones_info) {
            this.phones_info = phones_info;
        }

        public SiteWizInfo getSiteWizInfo() {
            return this.site_wiz_info;
        }

        public void setSiteWizInfo(SiteWizInfo site_wiz_info) {
            this.site_wiz_info = site_wiz_info;
        }

        public JacadaParams getJacadaParams() {
            return this.jacada_params;
        }

        public void setJacadaParams(JacadaParams jacada_params) {
            this.jacada_params = jacada_params;
        }

        /**
         * Returns the live list rather than a copy, so adding or removing categories through it
         * changes this account directly.
         */
        public ArrayList<Integer> getEquipmentCategories() {
            return this.equipment_categories;
        }

        public void setEquipmentCategories(ArrayList<Integer> equipment_categories) {
            this.equipment_categories = equipment_categories;
        }

        public int getGetRecipetByEmail() {
            return this.get_recipet_by_email;
        }

        public void setGetRecipetByEmail(int get_recipet_by_email) {
            this.get_recipet_by_email = get_recipet_by_email;
        }

        public String getDisconnectedDate() {
            return this.disconnected_date;
        }

        public void setDisconnectedDate(String disconnected_date) {
            this.disconnected_date = disconnected_date;
        }
    }

    /**
     * qam and city_area_code duplicate the same-named fields on AddressInfo. Nothing links the
     * two, so setting one leaves the other unchanged.
     */
    public class JacadaParams {
        private String qam;
        private String city_area_code;

        public String getQam() {
            return this.qam;
        }

        public void setQam(String qam) {
            this.qam = qam;
        }

        public String getCityAreaCode() {
            return this.city_area_code;
        }

        public void setCityAreaCode(String city_area_code) {
            this.city_area_code = city_area_code;
        }
    }

    public class SiteWizInfo {
        /**
         * Keeps its capitalised underscore spelling while its accessors are getPrintStmtCode and
         * setPrintStmtCode. The indications below are strings, not booleans.
         */
        private String Print_Stmt_Code;
        private String collection_indication;
        private String freeze_indication;

        public String getPrintStmtCode() {
            return this.Print_Stmt_Code;
        }

        public void setPrintStmtCode(String Print_Stmt_Code) {
            this.Print_Stmt_Code = Print_Stmt_Code;
        }

        public String getCollectionIndication() {
            return this.collection_indication;
        }

        public void setCollectionIndication(String collection_indication) {
            this.collection_indication = collection_indication;
        }

        public String getFreezeIndication() {
            return this.freeze_indication;
        }

        public void setFreezeIndication(String freeze_indication) {
            this.freeze_indication = freeze_indication;
        }
    }

    /**
     * number_of_phones is a String held apart from phone_info, and neither setter updates the
     * other, so the stated count and the list size can differ. Converting the count with
     * Integer.parseInt throws NumberFormatException on null or non-numeric text.
     */
    public class PhonesInfo {
        private String number_of_phones;
        private ArrayList<PhoneInfo> phone_info;

        public String getNumberOfPhones() {
            return this.number_of_phones;
        }

        public void setNumberOfPhones(String number_of_phones) {
            this.number_of_phones = number_of_phones;
        }

        public ArrayList<PhoneInfo> getPhoneInfo() {
            return this.phone_info;
        }

        public void setPhoneInfo(ArrayList<PhoneInfo> phone_info) {
            this.phone_info = phone_info;
        }
    }

    public class PhoneInfo {
        private String phone_number;
        /**
         * A string rather than a boolean. Several entries in one list may each carry a primary
         * value, and nothing here selects a single one.
         */
        private String primary_phone;
        private String purpose_type_id;

        public String getPurposeTypeId() {
            return this.purpose_type_id;
        }

        public void setPurposeTypeId(String purpose_type_id) {
            this.purpose_type_id = purpose_type_id;
        }

        public String getPhoneNumber() {
            return this.phone_number;
        }

        public void setPhoneNumber(String phone_number) {
            this.phone_number = phone_number;
        }

        public String getPrimaryPhone() {
            return this.primary_phone;
        }

        public void setPrimaryPhone(String primary_phone) {
            this.primary_phone = primary_phone;
        }
    }

    /**
     * Same shape as PhonesInfo: number_of_addresses is text kept separately from the list, so code
     * should iterate the list itself rather than trust the count.
     */
    public class SiteAddressInfo {
        private String number_of_addresses;
        private ArrayList<BasicAddressesInfo> basic_addresses_info;

        public String getNumberOfAddresses() {
            return this.number_of_addresses;
        }

        public void setNumberOfAddresses(String number_of_addresses) {
            this.number_of_addresses = number_of_addresses;
        }

        public ArrayList<BasicAddressesInfo> getBasicAddressesInfo() {
            return this.basic_addresses_info;
        }

        public void setBasicAddressesInfo(ArrayList<BasicAddressesInfo> basic_addresses_info) {
            this.basic_addresses_info = basic_addresses_info;
        }
    }

    /**
     * Wraps exactly one AddressInfo, adding a level of nesting. Reaching a city goes
     * getBasicAddressesInfo().get(i).getAddressInfo().getCityName(), and each step may be null.
     */
    public class BasicAddressesInfo {
        private AddressInfo address_info;

        public AddressInfo getAddressInfo() {
            return this.address_info;
        }

        public void setAddressInfo(AddressInfo address_info) {
            this.address_info = address_info;
        }
    }

    public class AddressInfo {
        private String address_id;
        private String city_name;
        private String street_name;
        private String apartment;
        private String house;
        /**
         * Typed as Object, so it can hold any value. Callers must check its runtime type before
         * casting, or the cast throws ClassCastException.
         */
        private Object entry;
        private String address_direction;
        /**
         * Per-address copy of qam and city area code. An account with several addresses can carry
         * different values here than in its JacadaParams.
         */
        private String qam;
        private String city_area_code;

        public String getAddressId() {
            return this.address_id;
        }

        public void setAddressId(String address_id) {
            this.address_id = address_id;
        }

        public String getCityName() {
            return this.city_name;
        }

        public void setCityName(String city_name) {
            this.city_name = city_name;
        }

        public String getStreetName() {
            return this.street_name;
        }

        public void setStreetName(String street_name) {
            this.street_name = street_name;
        }

        public String getApartment() {
            return this.apartment;
        }

        public void setApartment(String apartment) {
            this.apartment = apartment;
        }

        public String getHouse() {
            return this.house;
        }

        public void setHouse(String house) {
            this.house = house;
        }

        public Object getEntry() {
            return this.entry;
        }

        public void setEntry(Object entry) {
            this.entry = entry;
        }

        public String getAddressDirection() {
            return this.address_direction;
        }

        public void setAddressDirection(String address_direction) {
            this.address_direction = address_direction;
        }

        public String getQam() {
            return this.qam;
        }

        public void setQam(String qam) {
            this.qam = qam;
        }

        public String getCityAreaCode() {
            return this.city_area_code;
        }

        public void setCityAreaCode(String city_area_code) {
            this.city_area_code = city_area_code;
        }
    }

    /**
     * number_of_emails is text stored independently of emails_info, with the same risk of
     * disagreeing with the list size as the phone and address counts.
     */
    public class EmailInfo {
        private String number_of_emails;
        private ArrayList<EmailsInfo> emails_info;

        public String getNumberOfEmails() {
            return this.number_of_emails;
        }

        public void setNumberOfEmails(String number_of_emails) {
            this.number_of_emails = number_of_emails;
        }

        public ArrayList<EmailsInfo> getEmailsInfo() {
            return this.emails_info;
        }

        public void setEmailsInfo(ArrayList<EmailsInfo> emails_info) {
            this.emails_info = emails_info;
        }
    }

    public class EmailsInfo {
        private String email_address;
        /**
         * A string marker, not a boolean. Deciding which address is primary is left to callers,
         * and more than one entry may carry a primary value.
         */
        private String primary_mail;

        public String getEmailAddress() {
            return this.email_address;
        }

        public void setEmailAddress(String email_address) {
            this.email_address = email_address;
        }

        public String getPrimaryMail() {
            return this.primary_mail;
        }

        public void setPrimaryMail(String primary_mail) {
            this.primary_mail = primary_mail;
        }
    }

    /**
     * Sole payload wrapper. An empty list and a null list are distinct states, and both mean there
     * are no accounts to walk.
     */
    public class Data {
        private ArrayList<AccountsArr> accountsArr;

        /**
         * Returns the stored list itself, so changes made through it alter this Data and every
         * holder of the same reference.
         */
        public ArrayList<AccountsArr> getAccountsArr() {
            return this.accountsArr;
        }

        public void setAccountsArr(ArrayList<AccountsArr> accountsArr) {
            this.accountsArr = accountsArr;
        }
    }
}
