/*
 * Sets up log4j 1.2 for the app's log file, in the shape of android-logging-log4j's
 * LogConfigurator: configure() resets the configuration, gives the root logger a rolling file
 * appender on filePath (rolled over at maxFileSize, five old files kept), optionally a console
 * appender, and sets its level.
 */
package app.logging;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

public final class LogConfig {
    public String filePath = "android-log4j.log";
    public String filePattern = "%d - [%p::%c::%C] - %m%n";
    public Level level = Level.DEBUG;
    public long maxFileSize = 524288L;
    public int maxBackupSize = 5;
    public boolean consoleOutput = true;

    public void configure() {
        Logger root = Logger.getRootLogger();
        LogManager.getLoggerRepository().resetConfiguration();
        try {
            RollingFileAppender fileAppender = new RollingFileAppender(new PatternLayout(this.filePattern), this.filePath);
            fileAppender.setMaxBackupIndex(this.maxBackupSize);
            fileAppender.setMaximumFileSize(this.maxFileSize);
            fileAppender.setImmediateFlush(true);
            root.addAppender(fileAppender);
        } catch (IOException e) {
            throw new RuntimeException("Exception configuring log system", e);
        }
        if (this.consoleOutput) {
            root.addAppender(new ConsoleAppender(new PatternLayout("%c: %m%n")));
        }
        LogLog.setInternalDebugging(false);
        root.setLevel(this.level);
    }
}
