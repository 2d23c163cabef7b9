/*
 * Declares the single hook the component uses to inject a BootCompletedReceiver.
 */
package ma.inar.app.service.sync;

public interface BootCompletedReceiver_GeneratedInjector {
  void injectBootCompletedReceiver(BootCompletedReceiver bootCompletedReceiver);
}
