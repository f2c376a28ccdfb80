package app.connection;

/**
 * This interface is used for elements that can be refreshed.
 *
 */
public interface Refreshable {
  /**
   * This method is called to refresh the Refreshable element.
   */
  public void refresh();
}
