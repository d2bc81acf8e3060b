package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** zzbm reads a zzbl from a SafeParcel object: fields by id in any order, unknown ones skipped, and stops at the object's end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CastParcelReadTest {

    private static int begin(Parcel p, int id) {
        p.writeInt(0xffff0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    private static void end(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void readsFieldsInAnyOrderSkipsUnknownAndStopsAtObjectEnd() throws Exception {
        Parcel p = Parcel.obtain();
        int object = begin(p, 20293);
        int s = begin(p, 5);
        p.writeString("urn:x-cast:receiver");
        end(p, s);
        p.writeInt((4 << 16) | 9);          // unknown int field 9, short size form
        p.writeInt(12345);
        p.writeInt((4 << 16) | 3);
        p.writeInt(42);
        s = begin(p, 2);
        p.writeString("Living room TV");
        end(p, s);
        end(p, object);                      // field 4 left out
        p.writeInt(77);                      // what follows the object in the parcel
        p.setDataPosition(0);

        Object read = new zzbm().createFromParcel(p);

        assertEquals("Living room TV", field(read, "zza"));
        assertEquals(42, field(read, "zzb"));
        assertEquals(0, field(read, "zzc"));
        assertEquals("urn:x-cast:receiver", field(read, "zzd"));
        assertEquals(77, p.readInt());
        p.recycle();
    }
}
