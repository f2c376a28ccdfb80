/*
 * Receives results of WebView JavaScript evaluations and acts on them by mode. Modes 0 to 7 pass
 * the result string to HbbtvController.evaluateScript. Mode 7 then runs a further script on the
 * owner's WebView with a mode 8 callback, chaining the two evaluations. Mode 8 stores the returned
 * text as the controller's script only while that script is empty, so once a non-empty value is
 * stored, later results leave it alone. Modes 7 and 8 need an HbbtvController as owner, and any
 * other mode does nothing.
 */
package app.connection;

import android.webkit.ValueCallback;

import app.backup.ImportExporter;

public final class ScriptResultCallback implements ValueCallback {
  public final int mode;
  public final Object owner;

  public ScriptResultCallback(Object owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void onReceiveValue(Object value) {
    switch (this.mode)
    {
      case 0:
        HbbtvController.evaluateScript((String)value);
        break;
      case 1:
        HbbtvController.evaluateScript((String)value);
        break;
      case 2:
        HbbtvController.evaluateScript((String)value);
        break;
      case 3:
        HbbtvController.evaluateScript((String)value);
        break;
      case 4:
        HbbtvController.evaluateScript((String)value);
        break;
      case 5:
        HbbtvController.evaluateScript((String)value);
        break;
      case 6:
        HbbtvController.evaluateScript((String)value);
        break;
      case 7:
      {
        HbbtvController controller = (HbbtvController)this.owner;
        HbbtvController.evaluateScript((String)value);
        controller.webView.evaluateJavascript(ImportExporter.decode("/Ad0uzgh3BzNCLcPwLk+NyAQEkyZE0mt7h8fSvC9DSxs70btQKCVaMBjvjMoKPmv5Z7pq0PDDqRfZ4GqaXunSg=="),
            new ScriptResultCallback(controller, 8));
        break;
      }
      case 8:
      {
        HbbtvController controller = (HbbtvController)this.owner;
        String content = (String)value;
        if (controller.script.length() == 0) {
          controller.script = content;
        }
        break;
      }
      default:
    }

  }
}
