/*
 * Answers provisioning and license requests for the Widevine session manager that
 * PlayingInteractor builds for DASH playback. Provisioning goes through ExoPlayer's
 * HttpDataSource, with the request data appended to the provisioning URL as a query parameter.
 * License requests bypass that data source. executeKeyRequest picks the license URL, and
 * executePost sends the challenge over HttpURLConnection with the asset's DRM token in a header,
 * then returns the decoded license bytes. The asset, default license URL and forcing flag are
 * fixed at construction.
 */
package il.net.sysazo.sharedvod.tv;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MyHttpMediaDrmCallback implements MediaDrmCallback {


  public Context context;

  private HttpDataSource.Factory dataSourceFactory;
  private String defaultLicenseUrl;
  private boolean forceDefaultLicenseUrl;
  /**
   * Extra key-request headers, copied into each key request's header map under this map's own
   * lock. The map starts empty.
   */
  private Map<String, String> keyRequestProperties;
  private Asset asset;

    MyHttpMediaDrmCallback(Context context, String defaultLicenseUrl, boolean forceDefaultLicenseUrl,
                           HttpDataSource.Factory dataSourceFactory, Asset asset) {

    this.dataSourceFactory = dataSourceFactory;
    this.defaultLicenseUrl = defaultLicenseUrl;
    this.context = context;
    this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
    keyRequestProperties = new HashMap<>();
    this.asset = asset;
  }

  @Override
  public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
    // The request data is read as UTF-8 text and appended after "&signedRequest=" as is, without
    // URL encoding.
    String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
    try {
      return executePostProvision(dataSourceFactory, url, new byte[0], null);
    } catch (IOException e) {
      // I/O failures are wrapped with a DataSpec for the same URL, an empty header map and zero
      // bytes loaded.
      throw new MediaDrmCallbackException(new DataSpec(Uri.parse(url)), Uri.parse(url), Collections.emptyMap(), 0, e);
    }
  }

  @Override
  public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) {
    String url = request.getLicenseServerUrl();
    // PlayingInteractor passes forceDefaultLicenseUrl as true, so the URL from the key request is
    // replaced even when it is present. Otherwise the default only fills in for a null or empty
    // URL.
    if (forceDefaultLicenseUrl || TextUtils.isEmpty(url)) {
      url = defaultLicenseUrl;
    }
    Map<String, String> requestProperties = new HashMap<>();

    // The content type follows the DRM scheme: PlayReady gets text/xml, ClearKey gets
    // application/json, and any other scheme, Widevine included, gets application/octet-stream.
    requestProperties.put("Content-Type", C.PLAYREADY_UUID.equals(uuid) ? "text/xml"
            : (C.CLEARKEY_UUID.equals(uuid) ? "application/json" : "application/octet-stream"));

    if (C.PLAYREADY_UUID.equals(uuid)) {
      requestProperties.put("SOAPAction",
              "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
    }
    synchronized (keyRequestProperties) {
      requestProperties.putAll(keyRequestProperties);
    }
    return executePost(url, request.getData());
  }
  private static byte[] executePostProvision(HttpDataSource.Factory dataSourceFactory, String url, byte[] httpBody,
                                             Map<String, String> requestProperties) throws IOException {
    HttpDataSource dataSource = dataSourceFactory.createDataSource();
    if (requestProperties != null) {
      for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
        dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
      }
    }
    // Each pass builds a fresh DataSpec and stream. A response-code failure is rethrown only when
    // url is null; otherwise the loop requests again. The stream is closed after every attempt.
    while (true) {
      DataSpec dataSpec =
              new DataSpec(Uri.parse(url), httpBody, 0, 0, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
      DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
      try {
        return Util.toByteArray(inputStream);
      } catch (HttpDataSource.InvalidResponseCodeException e) {
        if (url == null) {
          throw e;
        }
      } finally {
        Util.closeQuietly(inputStream);
      }
    }
  }
  // Posts the base64 challenge as JSON and returns the decoded license from the response.
  private byte[] executePost(String url, byte[] data) {
    HttpURLConnection urlConnection;
    String license = "";
    try {

      URL url1 = new URL(url);
      urlConnection = (HttpURLConnection) url1.openConnection();
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      urlConnection.setUseCaches(false);
      urlConnection.setRequestProperty("Content-Type", "application/json");
      urlConnection.setRequestMethod("POST");
      // The asset's DRM token is read at request time, not at construction, and sent in this
      // header on every license request.
      urlConnection.setRequestProperty("nv-application-data", asset.getDrmToken());

      StringBuilder result = new StringBuilder();
      DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
      // writeBytes keeps only the low byte of each char. That loses nothing here, because Base64
      // output and the JSON wrapper are ASCII.
      dos.writeBytes("{\"challenge\":\"" + Base64.encodeToString(data, Base64.NO_WRAP) + "\"}");
      dos.flush();
      dos.close();

      int responseCode = urlConnection.getResponseCode();
      // Only 200 and 201 responses are read. Any other status leaves license at its initial value.
      if(responseCode == HttpURLConnection.HTTP_OK ||
              responseCode == HttpURLConnection.HTTP_CREATED) {


        String line;
        BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
        while ((line=br.readLine()) != null) {
          result.append(line + "\n");
        }
        br.close();

        license = result.toString();
        JSONObject jb = new JSONObject(license);
        // The license value's text is split on double quotes and the second piece is kept: a value
        // that prints as ["abc"] becomes abc. A value with no quote makes the index fail, and the
        // catch below absorbs that.
        license = jb.get("license").toString().split("\"")[1];
      }
    } catch (Exception e) {
      // Failures from connecting through JSON parsing are printed and not rethrown, so the method
      // still reaches the decode below.
      e.printStackTrace();
    }

    byte[] licenseAfter = Base64.decode(license, Base64.NO_WRAP);
    return licenseAfter;
  }
}
