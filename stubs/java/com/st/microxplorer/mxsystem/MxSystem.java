/*
 * One shared instance forwards listeners and events to a PropertyChangeSupport.
 */
package com.st.microxplorer.mxsystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** Stand-in of the host's system event bus. */
public class MxSystem {
  private static final MxSystem mxSystem = new MxSystem();
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  public static MxSystem getMxSystem() {
    return mxSystem;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  public void firePropertyChange(String name, Object oldValue, Object newValue) {
    pcs.firePropertyChange(name, oldValue, newValue);
  }
}
