package com.teamdev.jxbrowser.profile;

import com.teamdev.jxbrowser.engine.Engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of the browser library (see README): the engine's profiles, by name. */
public class Profiles {
  private final Engine engine;
  private final Map<String, Profile> profiles = new ConcurrentHashMap<>();

  public Profiles(Engine engine) {
    this.engine = engine;
  }

  public Profile newProfile(String name) {
    return profiles.computeIfAbsent(name, n -> new Profile(engine, n));
  }

  public Profile defaultProfile() {
    return newProfile("Default");
  }
}
