/*
 * A Runnable that shows a fetched page in the HbbTV web view in two steps. Kind 0 can run on any
 * thread and only posts a kind-1 copy, with the same controller and data, to the host activity's
 * UI thread. Kind 1 loads the page into the web view. Errors at either step are logged and
 * dropped.
 */
package app.connection;

import app.AppUtils;

public final class ContentOpener implements Runnable {
    public final int kind;
    public final WebPageClient controller;
    public final PageFetchTask data;

    public ContentOpener(WebPageClient controller, PageFetchTask data, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.data = data;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        WebPageClient controller = this.controller;
        PageFetchTask data = this.data;
        switch (kind) {
            case 0:
                controller.getClass();
                try {
                    controller.host.activity.runOnUiThread(new ContentOpener(controller, data, 1));
                    return;
                } catch (Exception e) {
                    AppUtils.logError("Error in runTask", e);
                    return;
                }
            default:
                String htmlType = "text/html";
                HbbtvController host = controller.host;
                try {
                    // The request URL serves as the base, so relative links resolve against the
                    // fetched page, and host.url is passed as the history URL. The MIME type is
                    // text/html only when pageTitle contains "text/html" in any letter case;
                    // otherwise it is application/xhtml+xml.
                    host.webView.loadDataWithBaseURL(data.fetchResult.request().url().toString(), data.pageContent, !data.pageTitle.toLowerCase().contains("text/html") ? "application/xhtml+xml" : htmlType, null, host.url);
                    return;
                } catch (Exception e) {
                    AppUtils.logError("Error in openBrowser", e);
                    return;
                }
        }
    }
}
