package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.net.NetError;

/** Stand-in of the browser library (see README): a load ended, with its final URL and error. */
public record NavigationFinished(String url, NetError error) {
}
