/*
 * Unlike the library's view, which shows the live rendered page, this one rebuilds only when a
 * frame finishes loading, so later script changes stay unseen.
 */
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.InputElement;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jsoup.nodes.TextNode;

/**
 * Stand-in of the browser library (see README): a Swing view of a browser's page. After each load it shows the
 * page's title and text, and its inputs and buttons as Swing controls tied to the DOM (each named by its
 * element's id); elements styled "display: none" are left out. No page is rendered.
 */
public class BrowserView extends JPanel {
  private final Browser browser;

  private BrowserView(Browser browser) {
    this.browser = browser;
    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    setPreferredSize(new Dimension(600, 500));
    browser.navigation().on(FrameLoadFinished.class, event -> SwingUtilities.invokeLater(this::showPage));
    showPage();
  }

  public static BrowserView newInstance(Browser browser) {
    return new BrowserView(browser);
  }

  /** @return the drag and drop setting: the stand-in view takes no drop */
  public DragAndDrop dragAndDrop() {
    return () -> { };
  }

  public interface DragAndDrop {
    void disable();
  }

  private void showPage() {
    removeAll();
    browser.mainFrame().ifPresent(frame -> {
      add(new JLabel(frame.dom().title()));
      show(frame, frame.dom().body());
    });
    revalidate();
    repaint();
  }

  private void show(Frame frame, org.jsoup.nodes.Element node) {
    // Only an inline style hides an element here, whereas a browser also hides by stylesheet rules
    // and the hidden attribute.
    if (node.attr("style").replace(" ", "").contains("display:none") || node.normalName().equals("script")) {
      return;
    }
    Element element = Element.of(frame, node);
    String type = node.attr("type").toLowerCase();
    JComponent control;
    if (node.normalName().equals("button") || type.equals("submit")) {
      JButton button = new JButton(node.normalName().equals("button") ? node.text() : node.val());
      button.addActionListener(event -> element.click());
      control = button;
    } else if (type.equals("checkbox")) {
      InputElement input = (InputElement) element;
      JCheckBox checkBox = new JCheckBox(node.id(), input.isChecked());
      checkBox.addActionListener(event -> {
        if (checkBox.isSelected()) {
          input.check();
        } else {
          input.uncheck();
        }
      });
      control = checkBox;
    } else if (element instanceof InputElement && !type.equals("hidden")) {
      InputElement input = (InputElement) element;
      JTextComponent field = type.equals("password") ? new JPasswordField(input.value()) : new JTextField(input.value());
      field.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          input.value(field.getText());
        }

        public void removeUpdate(DocumentEvent e) {
          input.value(field.getText());
        }

        public void changedUpdate(DocumentEvent e) {
          input.value(field.getText());
        }
      });
      add(new JLabel(node.attr("name")));
      control = field;
    } else {
      for (org.jsoup.nodes.Node child : node.childNodes()) {
        if (child instanceof org.jsoup.nodes.Element) {
          show(frame, (org.jsoup.nodes.Element) child);
        } else if (child instanceof TextNode && !((TextNode) child).isBlank()) {
          add(new JLabel(((TextNode) child).text().trim()));
        }
      }
      return;
    }
    control.setName(node.id());
    control.setMaximumSize(new Dimension(Integer.MAX_VALUE, control.getPreferredSize().height));
    add(control);
  }
}
