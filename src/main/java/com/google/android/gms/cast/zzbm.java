/*
 * Rebuilds a zzbl from a Parcel by reading field headers until the end position given by
 * zzbfn.zzd, keeping ids 2 to 5 and passing any other header to zzbfn.zzb.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbfn;

public final class zzbm implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel keep these defaults of null strings and zero ints.
        String firstString = null;
        int end = zzbfn.zzd(parcel);
        int secondInt = 0;
        int firstInt = 0;
        String secondString = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Only the low 16 bits pick the field, so header 0x00040003 gives id 3 and fills
            // firstInt.
            switch (65535 & readInt) {
                case 2:
                    firstString = zzbfn.zzq(parcel, readInt);
                    break;
                case 3:
                    firstInt = zzbfn.zzg(parcel, readInt);
                    break;
                case 4:
                    secondInt = zzbfn.zzg(parcel, readInt);
                    break;
                case 5:
                    secondString = zzbfn.zzq(parcel, readInt);
                    break;
                default:
                    zzbfn.zzb(parcel, readInt);
                    break;
            }
        }
        zzbfn.zzaf(parcel, end);
        // Ids 2, 3, 4 and 5 map in that order to the constructor arguments.
        return new zzbl(firstString, firstInt, secondInt, secondString);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzbl[i];
    }
}
