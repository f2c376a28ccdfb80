/*
 * Abstract activity base that also listens for property change events and adds one zero constant.
 */
package app.connection;

import app.base.BaseActivity;

import java.beans.PropertyChangeListener;

public abstract class BasePropertyListener extends BaseActivity implements PropertyChangeListener {

   public static final int DEFAULT_FLAG = 0;
}
