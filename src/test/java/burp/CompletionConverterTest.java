/*
 * Checks CompletionConverter against expected API records. It uses hand-built JDT proposals and
 * real parses from Example.parse. Method proposals check parameter types, names and varargs
 * marking. Type proposals check how the kind is chosen. Javadoc parsing checks the shape of the
 * tag tree, and problem conversion checks severity, line, range and null input.
 */
package burp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.portswigger.javatooling.api.Flag;
import net.portswigger.javatooling.api.JavadocNode;
import net.portswigger.javatooling.api.JavadocTag;
import net.portswigger.javatooling.api.Kind;
import net.portswigger.javatooling.api.Parameter;
import net.portswigger.javatooling.api.Problem;
import net.portswigger.javatooling.api.Range;
import net.portswigger.javatooling.api.Severity;
import net.portswigger.javatooling.api.Signature;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.jupiter.api.Test;

class CompletionConverterTest {

    @Test
    void methodProposalKeepsEveryParameterAndMarksOnlyTheLastVarargs() {
        // The signature (II)Ljava.lang.String; takes two ints and returns String, so each expected
        // parameter is int. Its names come from setParameterNames in order.
        final CompletionProposal substring = proposal(CompletionProposal.METHOD_REF, "substring()",
                "(II)Ljava.lang.String;", Flags.AccPublic);
        substring.setName("substring".toCharArray());
        substring.setDeclarationSignature("Ljava.lang.String;".toCharArray());
        substring.setParameterNames(new char[][] {"beginIndex".toCharArray(), "endIndex".toCharArray()});
        substring.setRelevance(7);
        substring.setReplaceRange(3, 8);

        // The declaration signature Ljava.lang.String; comes back as java.lang.String. Relevance 7
        // and range 3 to 8 pass through unchanged, and AccPublic becomes PUBLIC.
        assertEquals(new net.portswigger.javatooling.api.CompletionProposal(Kind.METHOD_REF, "substring()", 7,
                        "substring", "java.lang.String",
                        new Signature("java.lang.String", List.of(
                                new Parameter("int", "beginIndex", false),
                                new Parameter("int", "endIndex", false))),
                        new Range(3, 8), EnumSet.of(Flag.PUBLIC)),
                CompletionConverter.toCompletionProposal(substring));

        // No parameter names are set here, so both names come back null. AccVarargs marks only the
        // last parameter, and [Ljava.lang.Object; becomes java.lang.Object[], while the String
        // parameter stays non-varargs.
        final CompletionProposal format = proposal(CompletionProposal.METHOD_REF, "format()",
                "(Ljava.lang.String;[Ljava.lang.Object;)Ljava.lang.String;", Flags.AccStatic | Flags.AccVarargs);
        assertEquals(List.of(new Parameter("java.lang.String", null, false), new Parameter("java.lang.Object[]", null, true)),
                CompletionConverter.toCompletionProposal(format).signature().parameters());
    }

    @Test
    void typeSignatureKindsKeepTheirTypeAndPackage() {
        final var count = CompletionConverter.toCompletionProposal(
                proposal(CompletionProposal.LOCAL_VARIABLE_REF, "count", "I", 0));
        assertEquals(Kind.LOCAL_VARIABLE_REF, count.kind());
        assertEquals(new Signature("int", null), count.signature());

        // A TYPE_REF named IOException comes back as EXCEPTION_REF. Its declaration signature here
        // is the package name java.io, which passes through as given.
        final CompletionProposal ioException = proposal(CompletionProposal.TYPE_REF, "IOException",
                "Ljava.io.IOException;", Flags.AccPublic);
        ioException.setDeclarationSignature("java.io".toCharArray());
        final var converted = CompletionConverter.toCompletionProposal(ioException);
        assertEquals(Kind.EXCEPTION_REF, converted.kind());
        assertEquals(new Signature("java.io.IOException", null), converted.signature());
        assertEquals("java.io", converted.declarationSignature());
    }

    @Test
    void throwableNamesAreExceptionRefs() {
        // The three throwable-style names map to EXCEPTION_REF, while List and a null name fall
        // back to TYPE_REF.
        Stream.of("IOException", "StackOverflowError", "Throwable").forEach(name ->
                assertEquals(Kind.EXCEPTION_REF, CompletionConverter.toTypeOrExceptionKind(name.toCharArray()), name));
        assertEquals(Kind.TYPE_REF, CompletionConverter.toTypeOrExceptionKind("List".toCharArray()));
        assertEquals(Kind.TYPE_REF, CompletionConverter.toTypeOrExceptionKind(null));
    }

    @Test
    void javadocTagsAreMapped() {
        // The comment has a description followed by five block tags, one of them the unknown
        // @custom.
        final CompilationUnit unit = Example.parse("A.java", """
                /**
                 * Reads {@code text}, see {@link java.util.List}.
                 * @param text the {@literal <text>}
                 * @return nothing
                 * @throws IllegalStateException never
                 * @author someone
                 * @custom unknown
                 */
                class A {}
                """);
        final Javadoc javadoc = ((TypeDeclaration) unit.types().get(0)).getJavadoc();
        final JavadocNode root = CompletionConverter.toJavadocNode(javadoc);

        // The root keeps the Javadoc's full toString text and has no tag itself.
        assertEquals(javadoc.toString(), root.text());
        assertEquals(Optional.empty(), root.tag());
        // Children follow source order, and the leading description is untagged. @custom has no
        // matching tag, so it also maps to empty, while @author does map.
        assertEquals(List.of(Optional.empty(), Optional.of(JavadocTag.PARAM), Optional.of(JavadocTag.RETURN),
                        Optional.of(JavadocTag.THROWS), Optional.of(JavadocTag.AUTHOR), Optional.empty()),
                root.children().stream().map(JavadocNode::tag).toList());
        // The inline tags inside the description come out in order, and flatMap drops the untagged
        // plain-text fragments.
        assertEquals(List.of(JavadocTag.CODE, JavadocTag.LINK),
                root.children().get(0).children().stream().flatMap(node -> node.tag().stream()).toList());
        // In the @param child, the {@literal} fragment is at index 2, after the parameter name at
        // index 0.
        assertEquals(Optional.of(JavadocTag.LITERAL), root.children().get(1).children().get(2).tag());
        // The parameter name becomes a plain leaf, equal to one built with the one-argument
        // constructor.
        assertEquals(new JavadocNode("text"), root.children().get(1).children().get(0));
    }

    @Test
    void problemsCarrySeverityLineAndRange() {
        final String source = "class A extends Exception {\n    int f() { return 1 }\n}\n";
        final CompilationUnit unit = Example.parse("A.java", source);
        final Set<Problem> problems = CompletionConverter.toProblems(Example.problems(unit));

        // The error's range starts and ends at the offset of the 1 token, so both ends equal one.
        final int one = source.indexOf("1 }");
        assertTrue(problems.contains(new Problem("Syntax error, insert \";\" to complete BlockStatements",
                Severity.ERROR, 2, new Range(one, one))), problems::toString);
        // The warning is matched only by severity and line, not by message text.
        assertTrue(problems.stream().anyMatch(problem -> problem.severity() == Severity.WARNING && problem.line() == 1),
                problems::toString);
        // A null problem array gives an empty set.
        assertEquals(Set.of(), CompletionConverter.toProblems(null));
    }

    private static CompletionProposal proposal(final int kind, final String completion, final String signature,
                                               final int flags) {
        // Only completion, signature and flags are set here, at offset 0. Name, declaration
        // signature, parameter names, relevance and range keep JDT's defaults unless a test sets
        // them.
        final CompletionProposal proposal = CompletionProposal.create(kind, 0);
        proposal.setCompletion(completion.toCharArray());
        proposal.setSignature(signature.toCharArray());
        proposal.setFlags(flags);
        return proposal;
    }
}
