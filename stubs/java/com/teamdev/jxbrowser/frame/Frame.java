package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.js.ConsoleMessage;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/** Stand-in of the browser library (see README):
 * a page's frame: its DOM (jsoup), the click listeners of its nodes, and its scripts (Rhino), which see window,
 * location.href, localStorage and console.log.
 */
public class Frame {
  private final Browser browser;
  private final org.jsoup.nodes.Document dom;
  private final Map<org.jsoup.nodes.Element, List<Observer<Element>>> listeners = new IdentityHashMap<>();
  private Scriptable window;
  private volatile String nextUrl;

  public Frame(Browser browser, String url, String html) {
    this.browser = browser;
    this.dom = Jsoup.parse(html, url);
  }

  public Browser browser() {
    return browser;
  }

  public org.jsoup.nodes.Document dom() {
    return dom;
  }

  public Optional<Document> document() {
    return Optional.of(new Document(this));
  }

  public WebStorage localStorage() {
    return browser.profile().localStorage();
  }

  /** @return the click listeners of a DOM node, whichever wrapper added them */
  public synchronized List<Observer<Element>> listeners(org.jsoup.nodes.Element node) {
    return listeners.computeIfAbsent(node, n -> new ArrayList<>());
  }

  /** Runs a script; a URL it gave to location.href is loaded once it has run. */
  public <T> T executeJavaScript(String script) {
    T result = run(script);
    followLocation();
    return result;
  }

  public void runScripts() {
    // Only inline scripts run, on Rhino; scripts given by src are never fetched, unlike Chromium,
    // which loads and runs them.
    dom.select("script:not([src])").forEach(script -> run(script.data()));
  }

  public void followLocation() {
    String url = nextUrl;
    nextUrl = null;
    if (url != null) {
      browser.navigation().loadUrl(url);
    }
  }

  public static Context enterContext() {
    Context context = Context.enter();
    context.setOptimizationLevel(-1);
    context.setLanguageVersion(Context.VERSION_ES6);
    context.getWrapFactory().setJavaPrimitiveWrap(false);
    return context;
  }

  @SuppressWarnings("unchecked")
  private synchronized <T> T run(String script) {
    Context context = enterContext();
    try {
      // Scripts see only window, location, localStorage and console, with no document object as a
      // browser page has.
      if (window == null) {
        window = context.initStandardObjects();
        ScriptableObject.putProperty(window, "window", window);
        ScriptableObject.putProperty(window, "location", Context.javaToJS(new Location(), window));
        ScriptableObject.putProperty(window, "localStorage", Context.javaToJS(localStorage(), window));
        ScriptableObject.putProperty(window, "console", Context.javaToJS(new Console(), window));
      }
      Object result = context.evaluateString(window, script, dom.location(), 1, null);
      if (result instanceof Wrapper) {
        result = ((Wrapper) result).unwrap();
      }
      if (Undefined.isUndefined(result)) {
        return null;
      }
      if (result instanceof Scriptable) {
        return (T) new JsObject((Scriptable) result);
      }
      return (T) (result instanceof CharSequence ? result.toString() : result);
    } catch (RhinoException e) {
      new Console().log(e.getMessage());
      return null;
    } finally {
      Context.exit();
    }
  }

  public class Location {
    public String getHref() {
      return dom.location();
    }

    public void setHref(String url) {
      nextUrl = StringUtil.resolve(dom.location(), url);
    }
  }

  public class Console {
    public void log(Object message) {
      browser.fire(new ConsoleMessageReceived(new ConsoleMessage(String.valueOf(message))));
    }
  }
}
