/*
 * The dialog factory of the cast button (CustomMediaRouteActionProvider): the route chooser and
 * controller dialogs of the media router library.
 */
package mediadialog;

import androidx.mediarouter.app.MediaRouteDialogFactory;

public class CustomMediaRouteDialogFactory extends MediaRouteDialogFactory {
}
