package il.net.sysazo.sharedvod.networking.interactors;

import il.net.sysazo.sharedvod.networking.managers.LoginManager;

/**
 * Login is split into two calls: the first ends while waiting for the SMS PIN, and the second
 * finishes the sequence after the user enters it.
 */
public class LoginInteractor extends RootLoginInteractor {


    //Constructor
    public LoginInteractor(LoginManager _loginManager) {
        super(_loginManager);
    }


    /**
     * Login sequences:
     * (1)  ClearSession
     * (2)  OttLoginInit
     * (3)  OttLoginData
     * (4)  PerformUserSignInSequence
     * (5)  GetMediaPlayerId
     * (6)  GetBookmarks
     * (7)  GetFavorites
     */


    //<editor-fold desc="Login sequences">

    /**
     * Launch login sequence chain ended with sms token pop up
     *
     * @param userId
     * @param userMDN
     * @return boolean - true if success, false otherwise
     */
    @Override
    public boolean startLoginSequenceForId(String userId, String userMDN) {
        try {

            //clear session from previous user if exists
            if (super.loginClearSession()) {

                //once session is clear show sms token popup
                callBack.showSmsTokenPopup();

                if (super.ottLoginInit(userMDN, userId)) {
                    //if the ottLoginInit is successful ---> return true so the current sequence can stop here and continue only after user insert his 6 digit sms token PIN
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Method that continue login sequence after the user insert his 6 digit PIN and running the following sequences:
     * (1)  ottLoginData
     * (2)  performUserSignInSequence
     * (3)  getMediaPlayerID
     * (4)  getBookmarks
     * (5)  getFavorites
     * (6)  onLoginSuccess Callback (if all the above executed gracefully
     *
     * @param smsTokenPIN -> the 6 digit PIN sent as SMS
     */
    @Override
    public boolean continueLoginSequenceForSmsToken(String smsTokenPIN) {
        try {

            // Steps run left to right and stop at the first false; onLoginSequenceSuccess fires
            // only when all five pass.
            if (super.ottLoginData() && performUserSignInSequence() && super.getMediaPlayerId() && super.getBookmarks() && super.getFavorites()) {
                callBack.onLoginSequenceSuccess();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Always succeeds
     *
     * @return true
     */
    @Override
    public boolean continueLoginSequenceWithChosenAccount() {
        return true;
    }
    //</editor-fold>
}
