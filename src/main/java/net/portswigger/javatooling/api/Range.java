/*
 * Holds a pair of character offsets that mark a span of source.
 */
package net.portswigger.javatooling.api;

public record Range(int start, int end) {
}
