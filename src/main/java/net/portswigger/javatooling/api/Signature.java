/*
 * Holds a signature's type plus its parameters, which the tests leave null for non-method
 * signatures.
 */
package net.portswigger.javatooling.api;

import java.util.List;

public record Signature(String type, List<Parameter> parameters) {
}
