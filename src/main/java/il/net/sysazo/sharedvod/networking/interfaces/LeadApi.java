/*
 * Declares the lead submission as a single Retrofit call that POSTs a form-encoded body to a url
 * the caller supplies whole. Each parameter becomes one form field named by its annotation. The
 * reply comes back as a raw ResponseBody for the caller to read.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The lead form: one form-encoded POST of every field, in the order LeadDetailsInteractor passes
 * them. The same timestamp goes into leadDate and submitDate.
 */
public interface LeadApi {

    /**
     * Field names are sent exactly as spelled, case included, so mediaPlayerID here is a different
     * key from the mediaPlayerId used elsewhere; renaming a Java parameter is harmless, but
     * editing an annotation string changes what the server receives.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> sendLead(@Url String url,
                                @Field("elqFormName") String elqFormName,
                                @Field("elqSiteId") String elqSiteId,
                                @Field("account") String account,
                                @Field("activityTypes") String activityTypes,
                                @Field("appVersion") String appVersion,
                                @Field("businessUnit") String businessUnit,
                                @Field("deviceModel") String deviceModel,
                                @Field("email") String email,
                                @Field("firstName") String firstName,
                                @Field("lastName") String lastName,
                                @Field("mediaPlayerID") String mediaPlayerID,
                                @Field("minisiteName") String minisiteName,
                                @Field("operationSystemVersion") String operationSystemVersion,
                                @Field("phone") String phone,
                                @Field("leadDate") String leadDate,
                                @Field("subscribe") String subscribe,
                                @Field("submitDate") String submitDate);
}
