package app.epg;

/**
 * Abstract base that implements ViewControls and declares no members of its own.
 */
public abstract class ServiceBase implements ViewControls {
}
