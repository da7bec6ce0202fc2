/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookOperationCanceledException): the
 * player closed a dialog without completing it.
 */
package com.facebook;

/**
 * Only the no-argument constructor; the SDK's also takes a message.
 */
public class FacebookOperationCanceledException extends FacebookException {
}
