/*
 * Activity the system opens to set up this TV input; on creation it only shows the rich_setup
 * layout.
 */
package de.zenrotec.dreamepg.rich;

import android.app.Activity;
import android.os.Bundle;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class RichTvInputSetupActivity extends Activity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rich_setup);
    }
}
