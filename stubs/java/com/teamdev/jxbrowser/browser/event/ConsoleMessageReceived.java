package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.js.ConsoleMessage;

/** Stand-in of the browser library (see README): a page wrote to its console. */
public record ConsoleMessageReceived(ConsoleMessage consoleMessage) {
}
