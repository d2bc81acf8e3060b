package dorsafen.nmp.sdk.caption.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

import dorsafen.nmp.sdk.NMPLog;

/**
 * A subclass of {@link Reader} to detect encoding and read file without BOM;
 * Java reader take UTF-8 BOM as the first character of the first line;
 * UnicodeReader will neglect BOM if exists;
 *
 */
public class UnicodeReader extends Reader {
    /**
     * Room for the longest BOM, the four UTF-32 bytes. The pushback buffer has the same size, so
     * every byte read can be unread.
     */
    private static final int BOM_SIZE = 4;
    private static final String TAG = "UnicodeReader";
    private InputStreamReader mInternalIn = null;
    private InputStream mInputStream = null;

    /**
     * UnicodeReader Constructor;
     *
     * @param stream InputStream;
     * @param encoding string format encoding;
     */
    public UnicodeReader(InputStream stream, String encoding) {
        init(stream, encoding);
    }

    /**
     * With a null stream, mInternalIn stays null: read returns -1, getEncoding returns null and
     * close does nothing.
     */
    protected void init(InputStream stream, String encoding) {
        if (stream == null) {
            return;
        }
        mInputStream = stream;
        PushbackInputStream pushbackStream = new PushbackInputStream(stream, BOM_SIZE);
        byte bom[] = new byte[BOM_SIZE];
        int read, bomLength;

        try {
            read = pushbackStream.read(bom, 0, bom.length);

            // The masks drop sign extension of negative bytes. Example: (byte)0xEF << 8 is
            // 0xFFFFEF00, which masks to 0xEF00; with bom[1] = 0xBB the value is 0xEFBB.
            int firstTwoBytes =
                    (bom[0] << 8) & 0x0000FF00 |
                    (bom[1] << 0) & 0x000000FF;

            switch (firstTwoBytes) {
                case 0x00000000:  // UTF-32,    big-endian
                    if (bom[2] == (byte) 0xFE
                        && bom[3] == (byte) 0xFF) {
                        bomLength = 4;
                        encoding = "UTF-32BE";
                    } else {
                        bomLength = 0;
                    }
                    break;

                case 0x0000FFFE:  // UTF-32 or UTF-16, little-endian
                    // FF FE 00 00 is taken as UTF-32LE; FF FE alone is taken as UTF-16LE.
                    if (bom[2] == (byte) 0x00
                        && bom[3] == (byte) 0x00) {
                        bomLength = 4;
                        encoding = "UTF-32LE";
                    } else {
                        bomLength = 2;
                        encoding = "UTF-16LE";
                    }
                    break;

                case 0x0000FEFF:  // UTF-16, big-endian
                    bomLength = 2;
                    encoding = "UTF-16BE";
                    break;

                case 0x0000EFBB:  // UTF-8
                    if (bom[2] == (byte) 0xBF) {
                        bomLength = 3;
                        encoding = "UTF-8";
                    } else {
                        bomLength = 0;
                    }
                    break;
                default:
                    bomLength = 0;
                    break;
            }
            // When no BOM is recognised, this is still the caller's encoding.
            NMPLog.d(TAG, "encoding " + encoding);

            // push back every byte read after the BOM
            if (bomLength < read) {
                pushbackStream.unread(bom, bomLength, (read - bomLength));
            }

            // A null or unsupported encoding throws here; the catch leaves mInternalIn null.
            mInternalIn = new InputStreamReader(pushbackStream, encoding);
        } catch (Exception e) {
            NMPLog.e(TAG, e.toString());
            mInternalIn = null;
        }
    }

    /**
     * Get encoding type of this Reader.
     *
     * @return encoding string format;
     */
    public String getEncoding() {
        if (mInternalIn == null) {
            return null;
        }

        return mInternalIn.getEncoding();
    }

    @Override
    public void close() throws IOException {
        if (mInternalIn == null) {
            if (mInputStream != null) {
                mInputStream.close();
            }
            return;
        }

        mInternalIn.close();
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        if (mInternalIn == null) {
            return -1;
        }
        return mInternalIn.read(buffer, offset, length);
    }
}
