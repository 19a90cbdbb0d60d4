package com.teamdev.jxbrowser.engine.event;

/** Stand-in of the browser library (see README): the engine crashed (never fired by the stand-in). */
public record EngineCrashed(int exitCode) {
}
