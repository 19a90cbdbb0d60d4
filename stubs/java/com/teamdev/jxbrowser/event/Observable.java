package com.teamdev.jxbrowser.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in of the browser library (see README): the observers of an object, by event class. */
public class Observable {
  private final Map<Class<?>, List<Observer<Object>>> observers = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  public <E> void on(Class<E> eventClass, Observer<E> observer) {
    observers.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add((Observer<Object>) observer);
  }

  public void fire(Object event) {
    observers.getOrDefault(event.getClass(), List.of()).forEach(observer -> observer.on(event));
  }
}
