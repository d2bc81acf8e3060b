/*
 * Reads a text file located under the external storage root and returns its contents as one
 * string.
 */
package net.ixvino.artisdk.impl.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class StorageFileReader {

    private static final String logTag = "HDK:: " + StorageFileReader.class.getSimpleName();

    /**
     * The path is appended directly to the storage root, so filePath must start with a slash.
     * Because fileName is appended next, filePath must also end with one, as in
     * "/artiSdkConfigStore/".
     */
    private static String getStoragePath(String filePath) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + filePath;
    }

    public static String readFile(String filePath, String fileName){

        return readFileLines(filePath, fileName);

    }

    /**
     * Lines are joined with no separator, so a file holding a and b on two lines reads as "ab". A
     * missing file is logged and gives an empty string. A read error returns whatever was read
     * before it. The reader is closed in finally if it was opened.
     */
    private static String readFileLines(String filePath, String fileName) {


        BufferedReader br=null;
        String line;
        StringBuilder sb = new StringBuilder();
        try {

            String path = getStoragePath(filePath) + fileName;

            File file = new File(path);
            if (!file.exists()) {
                Logger.error(logTag, path + " NOT exists.");
                return sb.toString();
            }

            FileInputStream fileInputStream = new FileInputStream(file);

            br = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.error(logTag, "", e);
                }
            }
        }
        return sb.toString();
    }
}
