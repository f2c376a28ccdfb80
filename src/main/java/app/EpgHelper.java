/*
 * EpgHelper is the second name of the app-wide helper AppUtils: the same class and the same shared
 * instance (AppUtils.instance), so EpgHelper.obtain, EpgHelper.log and the static flags read
 * through this name reach AppUtils. Nothing creates an EpgHelper object of its own.
 */
package app;

import android.content.Context;

public class EpgHelper extends AppUtils {
    private EpgHelper(Context context) {
        super(context);
    }
}
