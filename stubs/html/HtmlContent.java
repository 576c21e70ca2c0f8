package html;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HTML-to-bitmap library's page content (the library is on no registry here):
 * the page's HTML and, in {@code a}, the remote resources it asked for while loading, which the
 * caller logs when rendering times out. This stand-in loads no remote resources.
 */
public class HtmlContent {
    public final String html;
    public final List<String> a = new ArrayList<>();

    public HtmlContent(String html) {
        this.html = html;
    }
}
