/*
 * Stand-in for the RichText library (com.zzhoujay.richtext), which no registry serves: the
 * markdown is turned into HTML by commonmark and shown in the TextView as formatted text.
 */
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class RichText {

    private final String markdown;

    private RichText(String markdown) {
        this.markdown = markdown;
    }

    public static RichText fromMarkdown(String markdown) {
        return new RichText(markdown);
    }

    public void into(TextView textView) {
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown == null ? "" : markdown));
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
