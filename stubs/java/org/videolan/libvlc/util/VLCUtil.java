/*
 * Stand-in for libVLC's VLCUtil (the served libVLC holds only Android-native code that cannot load
 * on this JVM): the machine's fitness for libVLC and its processor figures (count of processors from
 * the runtime; no ARM or MIPS flags, frequency and BogoMIPS unknown, 0).
 */
package org.videolan.libvlc.util;

import android.content.Context;

public final class VLCUtil {
    private VLCUtil() {
    }

    public static boolean hasCompatibleCPU(Context context) {
        return true;
    }

    public static MachineSpecs getMachineSpecs() {
        MachineSpecs specs = new MachineSpecs();
        specs.processors = Runtime.getRuntime().availableProcessors();
        return specs;
    }

    public static final class MachineSpecs {
        public boolean hasArmV6;
        public boolean hasArmV7;
        public boolean hasMips;
        public float frequency;
        public float bogoMIPS;
        public int processors;
    }
}
