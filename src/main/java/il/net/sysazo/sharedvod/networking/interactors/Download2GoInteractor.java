package il.net.sysazo.sharedvod.networking.interactors;

import com.google.gson.Gson;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsRequest;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.Download2GoHotApi;
import il.net.sysazo.sharedvod.networking.managers.Download2GoManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network side of Download2Go: the CDN url of a download, its head-end entitlements (only a
 * GRANTED answer gives the dcm/dmm the licence is made of), the order record of a finished
 * download and the play log. The requests run asynchronously except sendLogForOfflineItem.
 */
public class Download2GoInteractor {

    private static final String LOG_URL = ApplicationUrls.VERSION + ApplicationUrls.ERROR_MANAGER_Loger;
    private static final String LOG_EVENT_ID = "6";
    private static final String LOG_DOWNLOADED = "1";
    private static final String LOG_OFFLINE_PLAY = "2";

    /**
     * The head-end token of the Download2Go lab sign-in (dev mode only).
     */
    private String TEMP_TOKEN;

    public void setTEMP_TOKEN(String TEMP_TOKEN) {
        this.TEMP_TOKEN = TEMP_TOKEN;
    }

    /**
     * Asks the CDN for the download playlist of drm (".../shls/<drm>/5.m3u8"). An answer that is a
     * url is the download url; otherwise the answer is the playlist itself and the url it came
     * from is the download url. Nothing is reported when the request fails.
     */
    public void getCdnXML(final String id, final String drm, final Download2GoManager.GetXmlCompletionHandler completionHandler) {
        String cdnBaseUrl = AppController.getFlavoreName().equals("play") ? ApplicationUrls.PLAY_CDN_BASE_URL_D2GO : ApplicationUrls.D2GO_NEXT_XML;
        NetworkService.getDownload2GoApiXML(cdnBaseUrl)
                .getXml(cdnBaseUrl + drm + ApplicationUrls.CDN_D2G, ApplicationUrls.CDN_D2G_DEVICE, ApplicationUrls.CLIENT_VERSION, getToken())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (!response.isSuccessful() || response.body() == null) {
                                return;
                            }
                            String body = response.body().string().trim();
                            String xmlUrl = body.startsWith("http") ? body : response.raw().request().url().toString();
                            completionHandler.onComplete(id, drm, xmlUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Asks the head-end for the entitlement of drm; message is PakCore's opaque payload. Only
     * authStatus GRANTED with an entitlement completes, with its dcm as certificate and its dmm as
     * message; any other answer or a failed request fails.
     */
    public void getEntitlements(final String id, final String drm, String message, final Download2GoManager.GetEntitlementsCompletionHandler completionHandler) {
        EntitlementsRequest.GetEntitlementsRequest getEntitlementsRequest = new EntitlementsRequest.GetEntitlementsRequest();
        getEntitlementsRequest.setApplicationData(getToken());
        getEntitlementsRequest.getContentSpecification().setContentId(drm);
        getEntitlementsRequest.getDeviceSpecification().setOpaqueData(message);
        getEntitlementsRequest.getDrmSpecification().setName("SWPRM");
        EntitlementsRequest entitlementsRequest = new EntitlementsRequest();
        entitlementsRequest.setGetEntitlementsRequest(getEntitlementsRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(entitlementsRequest));

        // the lab of dev mode hands out its own tokens (TEMP_TOKEN), so it is also asked for the entitlement
        String baseUrl = AppController.isIsDownload2GoDev() ? ApplicationUrls.D2GO_LAB : ApplicationUrls.DORSAFEN_BASE_URL;
        NetworkService.getDownload2GoApiForEntitlements(baseUrl)
                .getEntitlements(baseUrl + ApplicationUrls.CLIENT + ApplicationUrls.GET_ENTITLEMENTS, body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        EntitlementsResponse.GetEntitlementsResponse granted = null;
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                EntitlementsResponse entitlementsResponse = BodyToObjectConverter.getEntitlementsResponseFromBody(response.body().string());
                                if (entitlementsResponse != null && entitlementsResponse.getGetEntitlementsResponse() != null
                                        && "GRANTED".equals(entitlementsResponse.getGetEntitlementsResponse().getAuthStatus())
                                        && entitlementsResponse.getGetEntitlementsResponse().getEntitlements() != null
                                        && entitlementsResponse.getGetEntitlementsResponse().getEntitlements().length > 0) {
                                    granted = entitlementsResponse.getGetEntitlementsResponse();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (granted != null) {
                            completionHandler.onComplete(id, drm, granted.getEntitlements()[0].getDcm(), granted.getEntitlements()[0].getDmm());
                        } else {
                            completionHandler.onFail(id, drm);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        completionHandler.onFail(id, drm);
                    }
                });
    }

    /**
     * Records the order of a downloaded editorial on the host (the "logOrder/" record streaming
     * sends), then completes. The node ref is parentId, or the first node ref of the editorial's
     * first product; the price is that product's. username is not sent (the callers have none).
     */
    public void sendCdr(Editorial editorial, String accountNumber, String username, String parentId, String universeId, final Download2GoManager.SendCdrCompletionHandler completionHandler) {
        String nodeRef = parentId;
        String price = "";
        try {
            Editorial.Product product = editorial.getChosenTechnical().getProducts().get(0);
            price = product.getPrice().getValue();
            if (nodeRef == null || nodeRef.isEmpty() || nodeRef.equals("0")) {
                nodeRef = product.getVodItems().get(0).getNodeRefs()[0];
            }
        } catch (Exception e) {
            // no chosen technical or product: the record goes without them
        }
        String mediaPlayerId = null;
        if (UserLoginData.getUser().getDeviceInitialization() != null
                && UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse() != null
                && UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice() != null) {
            mediaPlayerId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        }
        getHotApi().sendCdr(ApplicationUrls.LOG_ORDER, getToken(), accountNumber, universeId, AppController.getClientID(),
                mediaPlayerId, editorial.getId(), editorial.getTitle(), nodeRef, "", Utils.getDeviceName(), null, price)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            completionHandler.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Logs a finished download, or (isOffline) the play of a downloaded asset, on the host.
     */
    public void sendLog(String accountNumber, String id, String title, String phone, boolean isOffline) {
        getHotApi().sendLog(LOG_URL, accountNumber, LOG_EVENT_ID, isOffline ? LOG_OFFLINE_PLAY : LOG_DOWNLOADED, id, title, phone)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Sends a play log that was queued while offline, blocking. Throws when it was not accepted, so
     * the item stays queued.
     */
    public void sendLogForOfflineItem(OfflineLoggerItem item) throws IOException {
        Response<ResponseBody> response = getHotApi().sendLog(LOG_URL, item.getAccountNumber(), item.getEventId(),
                item.getParam1(), item.getAssetID(), item.getAssetName(), item.getPhone()).execute();
        if (response.body() != null) {
            response.body().close();
        }
        if (!response.isSuccessful()) {
            throw new IOException("offline log not accepted: HTTP " + response.code());
        }
    }

    /**
     * A download can be played once it is complete, or once enough of it is down
     * (readyForPlaying); folders have no play button. The licence is checked when playing.
     */
    public boolean shouldShowPlayButtonOnDownload(SharedVodDownload download) {
        return download != null && !download.isParentFolder()
                && (download.getDownloadState() == Download2GoManager.USER_DOWNLOAD_STATE_SUCCESS || download.isReadyForPlaying());
    }

    private Download2GoHotApi getHotApi() {
        return NetworkService.getDownload2GoApiHotApi(ApplicationUrls.getHostBaseDevUrl());
    }

    private String getToken() {
        if (AppController.isIsDownload2GoDev() && TEMP_TOKEN != null) {
            return TEMP_TOKEN;
        }
        return UserLoginData.getUser().getDorsafenToken();
    }
}
