/*
 * Empty marker type for an event signalling that recording stopped.
 */
package com.taltador.tiki.event.video;

public class RecordStopEvent {
}
