package dorsafen.nmp.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry point of the NMP SDK. load() must run once per process before an NMPVideoView or
 * NMPMediaPlayer is created: it loads the native player library that NMPMediaPlayer's native
 * methods live in.
 */
public final class NMPSDK
{
    private static final String TAG = "NMPSDK";

    /** Version of the SDK's Java layer. */
    public static final String SDK_VERSION = "1.0.0";

    /** Name of the native player library as System.loadLibrary takes it (libnmpplayer.so). */
    public static final String NATIVE_LIBRARY_NAME = "nmpplayer";

    /**
     * System property that, when set, names the native player library file to load instead of
     * searching java.library.path.
     */
    public static final String NATIVE_LIBRARY_PROPERTY = "nmp.native.lib";

    /** This SDK is built for release; debug builds carry a watermark on the video. */
    private static final boolean PRODUCTION_BUILD = true;

    private static boolean sLoaded = false;
    private static String sNativeVersion = null;
    private static Context sApplicationContext = null;

    private NMPSDK()
    {
    }

    /**
     * Loads the native player. Calling it again after a success does nothing.
     *
     * @return true when the native player is loaded and answers; false when it is missing or
     *         cannot be loaded, in which case players cannot be created
     */
    public static synchronized boolean load(Context context)
    {
        if (context != null)
        {
            Context applicationContext = context.getApplicationContext();
            sApplicationContext = applicationContext != null ? applicationContext : context;
        }
        if (sLoaded)
        {
            return true;
        }

        String path = System.getProperty(NATIVE_LIBRARY_PROPERTY);
        try
        {
            if (path != null && !path.isEmpty())
            {
                NMPLog.i(TAG, "Loading native player from " + path);
                loadFromPath(path);
            }
            else
            {
                NMPLog.i(TAG, "Loading native player " + System.mapLibraryName(NATIVE_LIBRARY_NAME));
                System.loadLibrary(NATIVE_LIBRARY_NAME);
            }
            // A call into the library proves it is really bound to this class loader.
            sNativeVersion = nativeGetVersion();
            sLoaded = true;
            NMPLog.always(TAG, "Native player loaded: " + sNativeVersion);
        }
        catch (UnsatisfiedLinkError | SecurityException | IOException e)
        {
            NMPLog.e(TAG, "Native player could not be loaded: " + e);
            sLoaded = false;
        }
        return sLoaded;
    }

    /** Whether load() has succeeded in this process. */
    public static synchronized boolean isLoaded()
    {
        return sLoaded;
    }

    /** The context given to load(), as its application context; null before load(). */
    public static synchronized Context getApplicationContext()
    {
        return sApplicationContext;
    }

    public static String getSdkVersion()
    {
        String nativeVersion;
        synchronized (NMPSDK.class)
        {
            nativeVersion = sNativeVersion;
        }
        return nativeVersion == null ? SDK_VERSION : SDK_VERSION + " (" + nativeVersion + ")";
    }

    public static boolean isProductionBuild()
    {
        return PRODUCTION_BUILD;
    }

    /**
     * Whether the SDK runs under a trial licence. This build carries no SDK licence, so it always
     * does, and NMPVideoView shows the trial overlay.
     */
    public static boolean isUsingTrialLicense()
    {
        return true;
    }

    /**
     * A native library can be bound to one class loader only. When another loader (for example an
     * earlier test sandbox) already holds this file, a private copy of it is loaded instead.
     */
    private static void loadFromPath(String path) throws IOException
    {
        File file = new File(path);
        try
        {
            System.load(file.getAbsolutePath());
        }
        catch (UnsatisfiedLinkError e)
        {
            String message = e.getMessage();
            if (message == null || !message.contains("another classloader") || !file.isFile())
            {
                throw e;
            }
            File copy = File.createTempFile("libnmpplayer", ".so");
            copy.deleteOnExit();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy))
            {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, n);
                }
            }
            NMPLog.i(TAG, "Library is bound to another class loader, loading copy " + copy);
            System.load(copy.getAbsolutePath());
        }
    }

    /** Version string of the native player library. */
    private static native String nativeGetVersion();
}
