/*
 * Forms a tree of Javadoc text with optional tags; the one-argument constructor builds an untagged
 * leaf.
 */
package net.portswigger.javatooling.api;

import java.util.List;
import java.util.Optional;

public record JavadocNode(String text, Optional<JavadocTag> tag, List<JavadocNode> children) {

    public JavadocNode(final String text) {
        this(text, Optional.empty(), List.of());
    }
}
