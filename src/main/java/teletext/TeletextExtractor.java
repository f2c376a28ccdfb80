/*
 * Reads the teletext rows that the patched libVLC teletext decoder logs (tag TLX, lines
 * "telx: [page|row]text") and files them in TeletextStore, which tells the player of each page
 * that is complete. It runs until TeletextStore.cancelAll starts a new session.
 */
package teletext;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import app.AppUtils;
import app.player.PlayerActivity;

public final class TeletextExtractor implements Runnable {
    public final PlayerActivity activity;
    public final int kind;

    public TeletextExtractor(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The session number at start; cancelAll increments the shared counter, which ends this
        // loop at its next check.
        int session = TeletextStore.session.get();
        Process process = null;
        try {
            AppUtils.log("Start LogCat [Teletext]", false, false, false);
            process = Runtime.getRuntime().exec("logcat d TLX:V *:S");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (TeletextStore.session.get() == session) {
                // When no line is buffered, exitValue tells whether logcat has ended: it throws
                // IllegalThreadStateException while the process runs, so the loop sleeps 100 ms
                // and checks the session again instead of blocking in readLine.
                if (!reader.ready()) {
                    try {
                        process.exitValue();
                        break;
                    } catch (IllegalThreadStateException e) {
                        Thread.sleep(100);
                        continue;
                    }
                }
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                int start = line.indexOf("telx: [");
                if (start < 0) {
                    continue;
                }
                // Skips the seven characters of the marker. Example: "telx: [100|3]Hello" leaves
                // "100|3]Hello", with the bar at 3 and the bracket at 5, giving page 100, row 3
                // and text "Hello".
                String text = line.substring(start + 7);
                int end = text.indexOf("]");
                int separator = text.indexOf("|");
                // Both numbers must sit inside the brackets, with the bar before the closing
                // bracket.
                if (end < 0 || separator < 0 || separator > end) {
                    continue;
                }
                try {
                    int page = Integer.parseInt(text.substring(0, separator).trim());
                    int row = Integer.parseInt(text.substring(separator + 1, end).trim());
                    TeletextStore.addRow(page, row, text.substring(end + 1), activity);
                } catch (NumberFormatException e) {
                    // not a page row
                }
            }
        } catch (Exception e) {
            // A failure to start logcat or to read its output ends the extractor with only a log
            // line.
            AppUtils.log("Teletext: no teletext source: " + e.getMessage(), false, false, false);
        } finally {
            if (process != null) {
                // Destroying the process stops logcat whether the loop ended by a cancel, by the
                // end of output or by an error.
                process.destroy();
            }
        }
    }
}
