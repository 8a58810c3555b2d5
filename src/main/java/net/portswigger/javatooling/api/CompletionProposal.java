/*
 * Holds one converted completion: kind, inserted text, relevance, names, signatures, replace range
 * and flags.
 */
package net.portswigger.javatooling.api;

import java.util.EnumSet;

public record CompletionProposal(Kind kind, String completion, int relevance, String name, String declarationSignature,
                                 Signature signature, Range range, EnumSet<Flag> flags) {
}
