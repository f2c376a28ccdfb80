/*
 * Gathers metadata values in one Bundle, either empty or copied from an existing
 * MediaMetadataCompat.
 */
package android.support.v4.media;

import android.os.Bundle;
import android.support.v4.media.session.i0_2;

import androidx.collection.SimpleArrayMap;

import helpers.StringHelper;

public final class q_2 {
    public final Bundle a;

    public q_2() {
        this.a = new Bundle();
    }

    public final void a(String key, String value) {
        SimpleArrayMap types = MediaMetadataCompat.k;
        // A key with a recorded type other than 1 cannot take a String, while keys with no
        // recorded type are accepted as they are.
        if (types.containsKey(key) && ((Integer) types.get(key)).intValue() != 1) {
            throw new IllegalArgumentException(StringHelper.join("The ", key, " key cannot be used to put a String"));
        } else {
            this.a.putCharSequence(key, value);
        }
    }

    public q_2(MediaMetadataCompat compat) {
        // Copies the source bundle first, so the changes made through this builder never alter
        // compat.h.
        this.a = new Bundle(compat.h);
        i0_2.a(this.a);
    }

}
