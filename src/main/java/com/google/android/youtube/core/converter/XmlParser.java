/*
 * Drives SAX parsing with path-keyed rules. parse creates a Handler, which builds each element's
 * path from its parent's path and runs that path's rules at the start and end tags against one
 * shared object stack. Rules build the result by pushing, filling and popping objects, and parse
 * returns the bottom of the stack. Rule failures leave SAX wrapped in SAXException and are
 * unwrapped back into ConverterException, so callers see only ConverterException and IOException.
 */
package com.google.android.youtube.core.converter;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Namespace-aware, rule-driven XML parser. Thread-safe: each call to {@link #parse} makes its own
 * SAX parser.
 *
 * <p>{@link Rules} map element paths to {@link Rule}s. A path names each element from the root,
 * with the namespace prefixes below (the Atom namespace has none), e.g.
 * {@code /feed/entry/media:group/yt:duration}. Rules share an object stack; whatever is left at the
 * bottom of the stack when the document ends is the result.
 */
public final class XmlParser {

  public static final String ATOM = "http://www.w3.org/2005/Atom";
  public static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";
  public static final String MEDIA = "http://search.yahoo.com/mrss/";
  public static final String YT = "http://gdata.youtube.com/schemas/2007";
  public static final String GD = "http://schemas.google.com/g/2005";
  public static final String APP = "http://www.w3.org/2007/app";

  /**
   * Maps a namespace URI to its path prefix. Atom maps to an empty prefix, so its elements read as
   * plain names such as /feed/entry. A namespace missing here shows up as {uri}local in paths.
   */
  private static final Map<String, String> PREFIXES = new HashMap<String, String>();

  static {
    PREFIXES.put(ATOM, "");
    PREFIXES.put(OPENSEARCH, "openSearch:");
    PREFIXES.put(MEDIA, "media:");
    PREFIXES.put(YT, "yt:");
    PREFIXES.put(GD, "gd:");
    PREFIXES.put(APP, "app:");
  }

  /** Handlers for one element path. Both methods do nothing by default. */
  public abstract static class Rule {
    /** Called at the start tag. */
    public void start(Deque<Object> stack, Attributes attributes) throws ConverterException {
    }

    /** Called at the end tag, with the element's attributes and its trimmed text. */
    public void end(Deque<Object> stack, Attributes attributes, String text)
        throws ConverterException {
    }
  }

  /** An immutable map from element paths to rules; a path may have several rules, run in order. */
  public static final class Rules {
    private final Map<String, List<Rule>> rules;

    private Rules(Map<String, List<Rule>> rules) {
      this.rules = rules;
    }

    List<Rule> get(String path) {
      List<Rule> list = rules.get(path);
      // Paths without rules get an empty list, so the handler can loop over the rules without a
      // null check.
      return list == null ? Collections.<Rule>emptyList() : list;
    }

    public static final class Builder {
      private final Map<String, List<Rule>> rules = new HashMap<String, List<Rule>>();

      public Builder add(String path, Rule rule) {
        List<Rule> list = rules.get(path);
        if (list == null) {
          list = new ArrayList<Rule>();
          rules.put(path, list);
        }
        list.add(rule);
        return this;
      }

      public Rules build() {
        // Copies the map of paths, so paths first added to the builder after build do not appear
        // in the built Rules.
        return new Rules(new HashMap<String, List<Rule>>(rules));
      }
    }
  }

  /**
   * Parses the stream with the rules and returns the object left at the bottom of the stack.
   *
   * @throws ConverterException if the document is malformed, a rule fails, or nothing was produced
   */
  @SuppressWarnings("unchecked")
  public <T> T parse(InputStream in, Rules rules) throws ConverterException, IOException {
    Handler handler = new Handler(rules);
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness makes SAX pass the namespace URI that the PREFIXES lookup needs;
      // without it, elements would not get their prefixes in paths.
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
      parser.parse(new InputSource(in), handler);
    } catch (ParserConfigurationException e) {
      throw new ConverterException(e);
    } catch (SAXException e) {
      // The handler wraps a rule's ConverterException in SAXException. Rethrowing the inner
      // exception keeps the rule's own message for the caller.
      if (e.getException() instanceof ConverterException) {
        throw (ConverterException) e.getException();
      }
      throw new ConverterException("malformed XML", e);
    }
    // Empty when no rule pushed anything, or when everything pushed was popped again, for example
    // when no path in the document matched a rule.
    if (handler.stack.isEmpty()) {
      throw new ConverterException("document has no expected content");
    }
    // ArrayDeque.push adds at the head, so getLast is the earliest object still on the stack.
    return (T) handler.stack.getLast();
  }

  private static final class Handler extends DefaultHandler {
    private final Rules rules;
    final Deque<Object> stack = new ArrayDeque<Object>();
    /**
     * These three lists grow and shrink together, one entry for each open element, so the last
     * index always refers to the innermost open element.
     */
    private final List<String> paths = new ArrayList<String>();
    private final List<Attributes> attributes = new ArrayList<Attributes>();
    private final List<StringBuilder> texts = new ArrayList<StringBuilder>();

    Handler(Rules rules) {
      this.rules = rules;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException {
      String prefix = PREFIXES.get(uri);
      // Example: uri YT and localName duration under /feed/entry/media:group give
      // /feed/entry/media:group/yt:duration.
      String name = (prefix != null ? prefix : "{" + uri + "}") + localName;
      String parent = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
      String path = parent + "/" + name;
      // SAX may reuse its Attributes object after startElement returns, so a copy is kept for the
      // end rules.
      Attributes copy = new AttributesImpl(atts);
      paths.add(path);
      attributes.add(copy);
      texts.add(new StringBuilder());
      try {
        for (Rule rule : rules.get(path)) {
          rule.start(stack, copy);
        }
      } catch (ConverterException e) {
        throw new SAXException(e);
      } catch (RuntimeException e) {
        // Unchecked errors from rules, such as a NumberFormatException, become a
        // ConverterException that names the path.
        throw new SAXException(new ConverterException("bad value in " + path, e));
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      // Skips characters reported while no element is open.
      if (!texts.isEmpty()) {
        // Text goes only to the innermost open element, so a parent's text leaves out its
        // children's. SAX may split text over several calls, hence the appending.
        texts.get(texts.size() - 1).append(ch, start, length);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      int last = paths.size() - 1;
      String path = paths.remove(last);
      Attributes atts = attributes.remove(last);
      // Trimmed once here, so end rules see text such as " 42\n" as "42".
      String text = texts.remove(last).toString().trim();
      try {
        for (Rule rule : rules.get(path)) {
          rule.end(stack, atts, text);
        }
      } catch (ConverterException e) {
        throw new SAXException(e);
      } catch (RuntimeException e) {
        throw new SAXException(new ConverterException("bad value in " + path, e));
      }
    }
  }
}
