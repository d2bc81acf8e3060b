package dorsafen.nmp.sdk.download;

import android.os.StatFs;

import dorsafen.nmp.sdk.NMPLog;

/**
 * Reports free space on the filesystem that holds a configured root path, using Android's StatFs.
 * setStorageRoot must be called before hasFreeSpaceAvailable, since StatFs is built from the
 * stored path.
 */
public class FileSystemStorage {
    public static final String TAG = "FileSystemStorage";
    private String mStorageRoot = null;

    public boolean hasFreeSpaceAvailable(long freeSpaceNeeded) {
        long size = getBytesAvailable();
        NMPLog.d(TAG, "Bytes available: " + size);
        // Strictly greater: exactly the needed number of free bytes counts as not enough.
        return (size > freeSpaceNeeded);
    }

    private long getBytesAvailable() {
        final StatFs stats = new StatFs(mStorageRoot);
        // Casting before multiplying keeps large volumes from overflowing int.
        return ((long) stats.getBlockSize() * (long) stats.getAvailableBlocks());
    }

    public void setStorageRoot(String storageRoot) {
        mStorageRoot = storageRoot;
    }

    public String getStorageRoot() {
        return mStorageRoot;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FileSystemStorage mStorageRoot: ").append(mStorageRoot);
        return sb.toString();
    }
}
