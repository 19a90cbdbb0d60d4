package com.teamdev.jxbrowser.engine.event;

/** Stand-in of the browser library (see README): the engine was closed. */
public record EngineClosed() {
}
