/*
 * FTP connection to the receiver: commons-net's FTPClient with the settings the app gives before
 * connecting (control encoding, port, timeout), applied when it connects, and the steps it runs
 * before transfers under the app's names: passive mode, binary file type, stream transfer mode.
 * getFileStatus changes into a directory and returns the reply code (2xx when it exists).
 */
package system;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class RemoteFileSystem extends FTPClient {
    public String controlEncoding = FTP.DEFAULT_CONTROL_ENCODING;
    public int remotePort = FTP.DEFAULT_PORT;
    public int defaultTimeout = 0;

    @Override
    public void connect(String hostname) throws IOException {
        setControlEncoding(this.controlEncoding);
        setDefaultPort(this.remotePort);
        setDefaultTimeout(this.defaultTimeout);
        super.connect(hostname);
    }

    public void enterPassiveMode() {
        enterLocalPassiveMode();
    }

    public boolean prepareBinaryMode() throws IOException {
        return setFileType(FTP.BINARY_FILE_TYPE);
    }

    public boolean prepareDataConnection() throws IOException {
        return setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
    }

    public int getFileStatus(String path) throws IOException {
        return cwd(path);
    }

    public void close() throws IOException {
        disconnect();
    }
}
