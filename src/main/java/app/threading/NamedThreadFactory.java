/*
 * ThreadFactory that gives every thread it creates the same fixed name and daemon setting; daemon
 * threads do not keep the JVM running once all non-daemon threads have ended.
 */
package app.threading;

import java.util.concurrent.ThreadFactory;

import checks.AppLog;

public final class NamedThreadFactory implements ThreadFactory {

  public final boolean daemon;
  public final String name;

  public NamedThreadFactory(String name, boolean daemon) {
    this.name = name;
    this.daemon = daemon;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    AppLog.checkNotNullParameter(name, "$name");
    Thread thread = new Thread(runnable, name);
    thread.setDaemon(daemon);
    return thread;
  }
}
