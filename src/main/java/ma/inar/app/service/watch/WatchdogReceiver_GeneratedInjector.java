/*
 * Declares the one method a component calls to inject a WatchdogReceiver's dependencies.
 */
package ma.inar.app.service.watch;

public interface WatchdogReceiver_GeneratedInjector {
  void injectWatchdogReceiver(WatchdogReceiver watchdogReceiver);
}
