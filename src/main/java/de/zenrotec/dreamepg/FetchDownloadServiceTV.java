package de.zenrotec.dreamepg;

import app.connection.FetchDownloadService;

public class FetchDownloadServiceTV extends FetchDownloadService{


}
