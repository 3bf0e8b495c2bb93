package com.ixneria.hapshopping.utils;

/**
 * EventBus event: the alert sound has been downloaded and can be played.
 */
public class UploadCompleteEvent {
}
