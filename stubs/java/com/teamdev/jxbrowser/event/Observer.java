package com.teamdev.jxbrowser.event;

/** Stand-in of the browser library (see README): an observer of events of one type. */
@FunctionalInterface
public interface Observer<E> {
  void on(E event);
}
