/*
 * Declares the single hook the component uses to inject a NotificationActionReceiver.
 */
package ma.inar.app.service;

public interface NotificationActionReceiver_GeneratedInjector {
  void injectNotificationActionReceiver(NotificationActionReceiver notificationActionReceiver);
}
