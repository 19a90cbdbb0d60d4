package com.teamdev.jxbrowser.net.event;

/** Stand-in of the browser library (see README): the network changed (never fired by the stand-in). */
public record NetworkChanged() {
}
