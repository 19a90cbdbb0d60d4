package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;

/** Stand-in of the browser library (see README): a frame's page is loaded. */
public record FrameLoadFinished(Frame frame) {
}
