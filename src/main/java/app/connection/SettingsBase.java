/*
 * Abstract base that adds nothing to BasePropertyListener.
 */
package app.connection;

public abstract class SettingsBase extends BasePropertyListener {

}
