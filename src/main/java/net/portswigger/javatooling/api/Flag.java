/*
 * Lists modifier and declaration-kind flags a proposal can carry; the tests map JDT's public flag
 * to PUBLIC.
 */
package net.portswigger.javatooling.api;

public enum Flag {
    ABSTRACT,
    ANNOTATION,
    ANNOTATION_DEFAULT,
    DEFAULT_METHOD,
    DEPRECATED,
    ENUM,
    FINAL,
    INTERFACE,
    MODULE,
    NATIVE,
    NON_SEALED,
    PRIVATE,
    PROTECTED,
    PUBLIC,
    RECORD,
    SEALED,
    STATIC,
    STRICTFP,
    SYNCHRONIZED,
    TRANSIENT,
    VOLATILE
}
