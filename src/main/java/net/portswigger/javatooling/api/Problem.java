/*
 * Holds a compiler problem's message, severity, line number and source range.
 */
package net.portswigger.javatooling.api;

public record Problem(String message, Severity severity, int line, Range range) {
}
