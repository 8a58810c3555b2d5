package net.portswigger.javatooling.api;

/**
 * Lists problem severities, from ERROR down to NONE.
 */
public enum Severity {
    ERROR,
    WARNING,
    INFO,
    NONE
}
