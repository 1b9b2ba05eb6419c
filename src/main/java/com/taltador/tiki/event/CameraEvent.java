/*
 * Empty marker types for events that start or stop camera capture.
 */
package com.taltador.tiki.event;

public class CameraEvent {
    public static class StartCaptureEvent {
    }

    public static class StopCaptureEvent {
    }
}
