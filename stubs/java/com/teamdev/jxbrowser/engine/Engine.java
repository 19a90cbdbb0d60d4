package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.event.Observable;
import com.teamdev.jxbrowser.profile.Profiles;

import java.nio.file.Path;

/** Stand-in of the browser library (see README): the engine, in this process, with its user data folder. */
public class Engine extends Observable {
  private final Path userDataDir;
  private final Profiles profiles = new Profiles(this);
  private volatile boolean closed;

  public Engine(Path userDataDir) {
    this.userDataDir = userDataDir;
  }

  public Path userDataDir() {
    return userDataDir;
  }

  /** @return the address a debugger would attach to (no debugging server stands behind it) */
  public String remoteDebuggingUrl() {
    return "http://localhost:9222";
  }

  public Profiles profiles() {
    return profiles;
  }

  public boolean isClosed() {
    return closed;
  }

  public void close() {
    closed = true;
    fire(new EngineClosed());
  }
}
