/*
 * Declares a subclass of app.connection.DownloadService that adds nothing.
 */
package de.zenrotec.dreamepg;

import app.connection.DownloadService;

public class FetchDownloadServiceTV extends DownloadService {


}
