/*
 * Picks the implementation by SDK level: below 34 gives FallbackImpl, while 34 or higher, or an
 * unknown level, gives ModernImpl.
 */
package app.sdk;

import impl.FallbackImpl;
import impl.PlatformImpl;
import modern.ModernImpl;
import platform.PlatformFactory;

public class VersionedFactory extends PlatformFactory {
    @Override
    public final PlatformImpl create() {

        final Integer sdkInt = SdkVersion.sdkInt;
        return sdkInt != null && sdkInt < 34 ? new FallbackImpl() : new ModernImpl();
    }
}
