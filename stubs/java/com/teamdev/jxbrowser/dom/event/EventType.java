package com.teamdev.jxbrowser.dom.event;

/** Stand-in of the browser library (see README): the DOM event types. */
public enum EventType {
  CLICK
}
