package com.teamdev.jxbrowser.js;

/** Stand-in of the browser library (see README): a console message. */
public record ConsoleMessage(String message) {
}
