// Stand-in for com.google.android.gms.internal.zzbfn, the obfuscated SafeParcel reader of older
// Play services (absent from the served jars), as com.google.android.gms.cast.zzbm calls it.
// Layout read: an object header (id 20293) with the object's size, then per field a header int
// whose low 16 bits are the field id and high 16 bits the size; a size of 0xffff means the real
// size follows as an int.
package com.google.android.gms.internal;

import android.os.BadParcelableException;
import android.os.Parcel;

public final class zzbfn {

    private static final int OBJECT_HEADER_ID = 20293;

    private zzbfn() {
    }

    /**
     * Size of the field whose header was just read; the parcel then stands at the field's value.
     */
    public static int zza(Parcel parcel, int header) {
        if ((header & 0xffff0000) != 0xffff0000) {
            return (header >>> 16) & 0xffff;
        }
        return parcel.readInt();
    }

    /**
     * Reads the object header and returns the position where the object ends.
     */
    public static int zzd(Parcel parcel) {
        int header = parcel.readInt();
        int size = zza(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xffff) != OBJECT_HEADER_ID) {
            throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        if (size < 0 || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /**
     * Skips a field the reader does not know.
     */
    public static void zzb(Parcel parcel, int header) {
        int size = zza(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * An int field; its size must be 4.
     */
    public static int zzg(Parcel parcel, int header) {
        int size = zza(parcel, header);
        if (size != 4) {
            throw new BadParcelableException("Expected size 4 got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
        return parcel.readInt();
    }

    /**
     * A String field; null when its size is 0. The parcel is left at the field's end.
     */
    public static String zzq(Parcel parcel, int header) {
        int size = zza(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /**
     * Checks that reading stopped exactly at the object's end.
     */
    public static void zzaf(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }
}
