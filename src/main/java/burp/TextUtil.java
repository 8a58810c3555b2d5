/*
 * Removes leading and trailing whitespace from text, as String.strip does.
 */
package burp;

class TextUtil {

    static String normalize(final String text) {
        return text.strip();
    }
}
