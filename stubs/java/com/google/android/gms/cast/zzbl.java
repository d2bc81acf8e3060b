// Stand-in for com.google.android.gms.cast.zzbl, a Parcelable of play-services-cast (kept out of
// the build) whose creator, zzbm.java, is in the tree. Written in the SafeParcel layout zzbm reads:
// fields 2 (String), 3 (int), 4 (int), 5 (String); a null String is left out.
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzbl implements Parcelable {

    public static final Parcelable.Creator CREATOR = new zzbm();

    private static final int OBJECT_HEADER_ID = 20293;

    private final String zza;
    private final int zzb;
    private final int zzc;
    private final String zzd;

    zzbl(String firstString, int firstInt, int secondInt, String secondString) {
        this.zza = firstString;
        this.zzb = firstInt;
        this.zzc = secondInt;
        this.zzd = secondString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = beginField(dest, OBJECT_HEADER_ID);
        writeString(dest, 2, zza);
        writeInt(dest, 3, zzb);
        writeInt(dest, 4, zzc);
        writeString(dest, 5, zzd);
        endField(dest, start);
    }

    /**
     * Writes a header with the long size form and a size placeholder; returns where the value
     * starts.
     */
    private static int beginField(Parcel dest, int id) {
        dest.writeInt(0xffff0000 | id);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    private static void endField(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    private static void writeString(Parcel dest, int id, String value) {
        if (value != null) {
            int start = beginField(dest, id);
            dest.writeString(value);
            endField(dest, start);
        }
    }

    private static void writeInt(Parcel dest, int id, int value) {
        dest.writeInt((4 << 16) | id);
        dest.writeInt(value);
    }
}
