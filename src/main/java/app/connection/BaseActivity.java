/*
 * Abstract activity base that listens for property changes and player activity events, and holds
 * static state shared process-wide: a BaseTimerFragment, a query string and a pending list.
 */
package app.connection;

import androidx.appcompat.app.AppCompatActivity;

import app.player.ActivityListener;
import app.timer.edit.BaseTimerFragment;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements PropertyChangeListener, ActivityListener {
    public static BaseTimerFragment currentService = null;
    public static String currentQuery = "";
    public static final ArrayList pendingItems = new ArrayList();
}
