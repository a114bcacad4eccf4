/*
 * Stand-in for HtmlBuilder (com.jaredrummler html-builder, not served): builds the small HTML string
 * the weather news dialog passes to Html.fromHtml, a coloured <font> span per text part, raw text in
 * between and a line break.
 */
package com.jaredrummler.android.util;

import android.text.TextUtils;

public class HtmlBuilder {

    private final StringBuilder html = new StringBuilder();

    /** Opens a <font> span; its color and text are set on the returned Font, which close() ends. */
    public Font font() {
        return new Font(this);
    }

    /** Appends text as it is (no escaping). */
    public HtmlBuilder append(String text) {
        html.append(text);
        return this;
    }

    /** Appends a line break. */
    public HtmlBuilder br() {
        html.append("<br>");
        return this;
    }

    @Override
    public String toString() {
        return html.toString();
    }

    public static class Font {

        private final HtmlBuilder builder;
        private String color;
        private String text = "";

        Font(HtmlBuilder builder) {
            this.builder = builder;
        }

        public Font color(int color) {
            this.color = String.format("#%06x", color & 0xFFFFFF);
            return this;
        }

        public Font text(String text) {
            this.text = text;
            return this;
        }

        /** Writes the span into the builder and returns the builder. */
        public HtmlBuilder close() {
            builder.html.append("<font");
            if (color != null) {
                builder.html.append(" color=\"").append(color).append('"');
            }
            builder.html.append('>').append(TextUtils.htmlEncode(text)).append("</font>");
            return builder;
        }
    }
}
