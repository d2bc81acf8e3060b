/*
 * Carries a token and a session token as plain strings; both stay null until set, and no method
 * checks or combines them.
 */
package il.velriza.tricom.login.POJO;

public class AgeRestrictionResponse {

    private String ARtoken;
    private String ARtokenSession;

    public String getARtoken() {
        return ARtoken;
    }

    public void setARtoken(String ARtoken) {
        this.ARtoken = ARtoken;
    }

    public String getARtokenSession() {
        return ARtokenSession;
    }

    public void setARtokenSession(String ARtokenSession) {
        this.ARtokenSession = ARtokenSession;
    }
}
