package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;

/**
 * Realm row holding one downloaded icon (bottom bar or side menu) for offline mode. imagePath is
 * only the key the bytes are stored under; no file is written.
 */
public class OfflineImage extends RealmObject {
    private String imagePath;
    private byte[] imageByteArray;

    public OfflineImage() {
    }

    public OfflineImage(String imagePath, byte[] imageByteArray) {
        this.imagePath = imagePath;
        this.imageByteArray = imageByteArray;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public byte[] getImageByteArray() {
        return imageByteArray;
    }

    public void setImageByteArray(byte[] imageByteArray) {
        this.imageByteArray = imageByteArray;
    }
}
