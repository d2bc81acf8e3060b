/*
 * Two environment parameter strings: "0" for debug, "1" for production.
 */
package il.velriza.tricom.networking.Pojo;

public class NetworkingConstants {

    public static final String ENV_DEBUG_PARAM = "0";
    public static final String ENV_PRODUCTION_PARAM = "1";

}
