// IDE API stand-in.
package com.intellij.notification;

/**
 * Only ERROR exists here, while the platform also has INFORMATION and WARNING.
 */
public enum NotificationType { ERROR }
