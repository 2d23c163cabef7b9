/*
 * Declares the one method a component calls to inject an AlertWatchService's dependencies.
 */
package ma.inar.app.service.watch;

public interface AlertWatchService_GeneratedInjector {
  void injectAlertWatchService(AlertWatchService alertWatchService);
}
