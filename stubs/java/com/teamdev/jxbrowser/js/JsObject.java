package com.teamdev.jxbrowser.js;

import com.teamdev.jxbrowser.frame.Frame;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** Stand-in of the browser library (see README): a script object of a page. */
public class JsObject {
  private final Scriptable object;

  public JsObject(Scriptable object) {
    this.object = object;
  }

  /** Sets a property; a Java object stays callable from the page's scripts. */
  public void putProperty(String name, Object value) {
    Frame.enterContext();
    try {
      ScriptableObject.putProperty(object, name, Context.javaToJS(value, object));
    } finally {
      Context.exit();
    }
  }
}
