/*
 * Device properties for the players and the decoder settings: Android system properties
 * (ro.product.brand, ro.product.board, ...) read through android.os.SystemProperties and kept in
 * properties once read, and the hardware decoder to use on a board listed in entries.
 */
package vlc.playback;

import org.videolan.libvlc.util.HWDecoderUtil;

import java.util.HashMap;

public final class DeviceInfo2 {
    public static final HashMap properties = new HashMap();
    public static final HashMap entries = new HashMap();

    public static String getSystemProperty(String key) {
        if (properties.containsKey(key))
            return (String) properties.get(key);
        String value = null;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            value = (String) systemProperties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
        }
        properties.put(key, value);
        return value;
    }

    public static HWDecoderUtil.Decoder getDecoder() {
        return (HWDecoderUtil.Decoder) entries.get(getSystemProperty("ro.product.board"));
    }
}
