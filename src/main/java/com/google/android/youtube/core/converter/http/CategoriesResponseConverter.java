/*
 * Collects assignable categories into a list. The root element pushes an ArrayList, and each
 * category pushes a CategoryHolder above it. The yt:assignable and yt:deprecated children set
 * flags on that holder. The category's end rule then pops the holder and adds a Category to the
 * list beneath it. Because the flags come from child elements, the keep-or-drop decision can only
 * be made at the category's end tag, after all its children are seen.
 */
package com.google.android.youtube.core.converter.http;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.XmlParser.Rule;
import com.google.android.youtube.core.converter.http.GDataRules.FieldRule;
import com.google.android.youtube.core.converter.http.GDataRules.PushRule;
import com.google.android.youtube.core.model.Category;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Parses the categories document: each {@code app:categories/atom:category} gives its
 * {@code @term} and {@code @label}. Only the categories marked {@code <yt:assignable/>} and not
 * {@code <yt:deprecated/>} are kept, in document order.
 */
public final class CategoriesResponseConverter extends XmlResponseConverter<List<Category>> {

  public CategoriesResponseConverter(XmlParser parser) {
    super(parser, rules());
  }

  private static XmlParser.Rules rules() {
    XmlParser.Rules.Builder builder = new XmlParser.Rules.Builder();
    builder.add("/app:categories", new PushRule() {
      @Override
      Object create() {
        return new ArrayList<Category>();
      }
    });
    // category has no prefix because it is in the Atom namespace.
    String p = "/app:categories/category";
    builder.add(p, new Rule() {
      @Override
      public void start(Deque<Object> stack, Attributes attributes) {
        stack.push(new CategoryHolder());
      }

      @Override
      @SuppressWarnings("unchecked")
      public void end(Deque<Object> stack, Attributes attributes, String text) {
        // Popping the holder leaves the list on top, so the peek below reaches it.
        CategoryHolder category = (CategoryHolder) stack.pop();
        String term = attributes.getValue("term");
        // Example: a category with yt:assignable and no yt:deprecated is kept. One with both, or
        // one without a term attribute, is dropped. The label is passed as found, possibly null.
        if (category.assignable && !category.deprecated && term != null) {
          ((List<Category>) stack.peek()).add(new Category(term, attributes.getValue("label")));
        }
      }
    });
    builder.add(p + "/yt:assignable", new FieldRule<CategoryHolder>() {
      @Override
      void end(CategoryHolder category, Attributes attributes, String text) {
        // Only the element's presence counts; its attributes and text are ignored, and the same
        // holds for yt:deprecated.
        category.assignable = true;
      }
    });
    builder.add(p + "/yt:deprecated", new FieldRule<CategoryHolder>() {
      @Override
      void end(CategoryHolder category, Attributes attributes, String text) {
        category.deprecated = true;
      }
    });
    return builder.build();
  }

  private static final class CategoryHolder {
    boolean assignable;
    boolean deprecated;
  }
}
