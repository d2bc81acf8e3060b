package dorsafen.nmp.sdk;

import android.content.Context;

import dorsafen.nmp.sdk.info.Device;
import dorsafen.nmp.sdk.info.SecurePlayer;

/**
 *  Class that wraps all device capabilities and specifications.
 */
public class DeviceInformation
{

  /**
   *  Handler for all device hardware information.
   */
  private Device mDevice;

  /**
   *  Handler for all digital rights management (DRM) capabilities, video decoders and supported streaming.
   */
  private SecurePlayer mSecurePlayer;

  /**
   *  Class that wraps all device capabilities and specifications.
   *
   *  @param context Context.
   */
  public DeviceInformation( Context context )
  {
    // Both handlers are created once per instance, and the getters hand back these same objects on
    // every call.
    mDevice = new Device( context );
    mSecurePlayer = new SecurePlayer();
  }

  /**
   *  Get handler for all device hardware information.
   *
   *  @return Device object.
   */
  public Device getDevice()
  {
    return mDevice;
  }

  /**
   *  Get handler for all digital rights management (DRM) capabilities, video decoders and supported streaming.
   *
   *  @return Secure player object.
   */
  public SecurePlayer getSecurePlayer()
  {
    return mSecurePlayer;
  }

  /**
   *  Get the concatenated description of device capabilities and specifications.
   *
   *  @return String with all device capabilities and specifications.
   */
  @Override
  public String toString()
  {
    // Parts are joined with no separator, in a fixed order: OS, CPU, GPU, hardware and screen,
    // then codecs, DRMs and streaming types.
    return mDevice.getOS().toString() + mDevice.getCPU().toString() + mDevice.getGPU().toString() + mDevice.getHardware().toString() + mDevice.getScreen().toString()
            + mSecurePlayer.getCodecTypeString() + mSecurePlayer.getDRMTypeString() + mSecurePlayer.getStreamingTypeString();
  }

  /**
   * Get JSON object with device capabilities and specifications.
   *
   * @return String with all device capabilities and specifications in JSON format.
   */
  public String toJSONString()
  {
    // JSON is built by plain concatenation, so each handler's JSON text is inserted as returned,
    // without checks or escaping.
    String dinfo = "{";

    {
      dinfo += "\"device\":{";

      dinfo += "\"OS\":" + mDevice.getOS().toJSONString() + ",";
      dinfo += "\"CPU\":" + mDevice.getCPU().toJSONString() + ",";
      dinfo += "\"GPU\":" + mDevice.getGPU().toJSONString() + ",";
      dinfo += "\"hardware\":" + mDevice.getHardware().toJSONString() + ",";
      // The last member has no trailing comma, because JSON does not allow one.
      dinfo += "\"screen\":" + mDevice.getScreen().toJSONString();
    }
    // Closes the "device" object and opens "secureplayer". Keep the braces balanced with the
    // closing line below.
    dinfo += "} , \"secureplayer\": {";
    {
        dinfo += "\"codecs\":" + mSecurePlayer.getCodecJSONString() + ",";
        dinfo += "\"DRMs\":" + mSecurePlayer.getDRMTypeJSONString() + ",";
        dinfo += "\"streamings\":" + mSecurePlayer.getStreamingTypeJSONString();
    }

    // The first brace closes "secureplayer" and the second closes the outer object.
    dinfo += "}}";
    return dinfo;
  }
}
