/*
 * Converts results from the Eclipse JDT compiler and DOM into the javatooling API value types:
 * completion proposals, categorized problems and Javadoc trees. toCompletionProposal maps the JDT
 * integer kind to a Kind first. It then passes that Kind to the declaration-signature and
 * signature helpers, whose switches decide which proposal fields get decoded and how. Javadoc
 * trees are converted recursively, and tag names are matched against string constants that
 * decodeString derives from tables filled by the static initializer. Those two static arrays are
 * the only shared state, and each decoded string is computed on first request and then cached.
 */
package burp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.portswigger.javatooling.api.CompletionProposal;
import net.portswigger.javatooling.api.Flag;
import net.portswigger.javatooling.api.JavadocNode;
import net.portswigger.javatooling.api.JavadocTag;
import net.portswigger.javatooling.api.Kind;
import net.portswigger.javatooling.api.Parameter;
import net.portswigger.javatooling.api.Problem;
import net.portswigger.javatooling.api.Range;
import net.portswigger.javatooling.api.Severity;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TagElement;

/**
 * Has only static conversion methods and no instance state. It is package-private, so its callers
 * live in the burp package.
 */
class CompletionConverter {

    static CompletionProposal toCompletionProposal(org.eclipse.jdt.core.CompletionProposal proposal) {
        // The kind is computed once and passed to both signature helpers. A JDT kind that toKind
        // does not list yields a null Kind, so both the declaration signature and the signature
        // come out null while every other field is still filled in.
        final Kind kind = toKind(proposal.getKind(), proposal.getCompletion());
        return new CompletionProposal(
                kind,
                completionText(proposal.getCompletion()),
                proposal.getRelevance(),
                proposalName(proposal.getName()),
                declarationSignature(kind, proposal),
                toSignature(kind, proposal),
                toRange(proposal.getReplaceStart(), proposal.getReplaceEnd()),
                toFlags(proposal.getFlags()));
    }

    /**
     * The root node carries the whole Javadoc text from toString and never a tag. It gets one
     * child per element of tags(), in the same order.
     */
    static JavadocNode toJavadocNode(final Javadoc javadoc) {
        return new JavadocNode(javadoc.toString(), Optional.empty(), toJavadocNodes(javadoc.tags()));
    }

    /**
     * Takes an untyped list because the JDT DOM returns raw lists. Each element goes through
     * toNode, and Stream.toList returns an unmodifiable list that is allowed to hold the nulls
     * toNode can produce.
     */
    private static List<JavadocNode> toJavadocNodes(final List<?> nodes) {
        return nodes.stream().map(CompletionConverter::toNode).toList();
    }

    private static JavadocNode toNode(final Object node) {
        // A TagElement becomes a node whose tag is mapped by toJavadocTag and whose fragments are
        // converted recursively, so nested inline tags become nested nodes. JDT reports a null tag
        // name for the untagged leading description, and that case, like any unrecognised name,
        // ends up as an empty Optional.
        if (node instanceof TagElement tag) {
            return new JavadocNode(node.toString(),
                    Optional.ofNullable(toJavadocTag(tag.getTagName())),
                    toJavadocNodes(tag.fragments()));
        } else {
            // Text, names, member references and any other fragment become leaf nodes built from
            // their toString. A null element stays null in the resulting list instead of raising
            // an exception.
            return node == null ? null : new JavadocNode(node.toString());
        }
    }

    static Set<Problem> toProblems(final CategorizedProblem[] problems) {
        // A null array gives an empty set instead of failing. Otherwise each problem is converted
        // and collected with Collectors.toSet, which keeps no ordering of the input array.
        return problems == null
                ? Collections.emptySet()
                : Arrays.stream(problems).map(CompletionConverter::toProblem).collect(Collectors.toSet());
    }

    private static Problem toProblem(CategorizedProblem problem) {
        // Keeps the compiler's message, its source line number and its start and end source
        // offsets. The range is built directly here rather than through toRange, with the same
        // result.
        return new Problem(problem.getMessage(), toSeverity(problem), problem.getSourceLineNumber(),
                new Range(problem.getSourceStart(), problem.getSourceEnd()));
    }

    private static Severity toSeverity(CategorizedProblem problem) {
        // Tests error, then warning, then info, so the first predicate that holds decides the
        // severity. A problem for which none of the three holds maps to NONE.
        return problem.isError()
                ? Severity.ERROR
                : (problem.isWarning()
                ? Severity.WARNING
                : (problem.isInfo() ? Severity.INFO : Severity.NONE));
    }

    private static Kind toKind(final int kind, final char[] completion) {
        // Each listed JDT proposal constant maps to the Kind of the same name, except TYPE_REF,
        // which is refined from the completion text. Any constant not listed falls to the default
        // and yields null, which both signature helpers treat as having no signature.
        return switch (kind) {
            case org.eclipse.jdt.core.CompletionProposal.ANONYMOUS_CLASS_DECLARATION -> Kind.ANONYMOUS_CLASS_DECLARATION;
            case org.eclipse.jdt.core.CompletionProposal.FIELD_REF -> Kind.FIELD_REF;
            case org.eclipse.jdt.core.CompletionProposal.KEYWORD -> Kind.KEYWORD;
            case org.eclipse.jdt.core.CompletionProposal.LABEL_REF -> Kind.LABEL_REF;
            case org.eclipse.jdt.core.CompletionProposal.LOCAL_VARIABLE_REF -> Kind.LOCAL_VARIABLE_REF;
            case org.eclipse.jdt.core.CompletionProposal.METHOD_REF -> Kind.METHOD_REF;
            case org.eclipse.jdt.core.CompletionProposal.METHOD_DECLARATION -> Kind.METHOD_DECLARATION;
            case org.eclipse.jdt.core.CompletionProposal.PACKAGE_REF -> Kind.PACKAGE_REF;
            // Only type references are split further, because EXCEPTION_REF has no JDT constant of
            // its own and is recognised from the completion text alone.
            case org.eclipse.jdt.core.CompletionProposal.TYPE_REF -> toTypeOrExceptionKind(completion);
            case org.eclipse.jdt.core.CompletionProposal.VARIABLE_DECLARATION -> Kind.VARIABLE_DECLARATION;
            case org.eclipse.jdt.core.CompletionProposal.POTENTIAL_METHOD_DECLARATION -> Kind.POTENTIAL_METHOD_DECLARATION;
            case org.eclipse.jdt.core.CompletionProposal.METHOD_NAME_REFERENCE -> Kind.METHOD_NAME_REFERENCE;
            case org.eclipse.jdt.core.CompletionProposal.ANNOTATION_ATTRIBUTE_REF -> Kind.ANNOTATION_ATTRIBUTE_REF;
            case org.eclipse.jdt.core.CompletionProposal.JAVADOC_FIELD_REF -> Kind.JAVADOC_FIELD_REF;
            case org.eclipse.jdt.core.CompletionProposal.JAVADOC_METHOD_REF -> Kind.JAVADOC_METHOD_REF;
            case org.eclipse.jdt.core.CompletionProposal.JAVADOC_TYPE_REF -> Kind.JAVADOC_TYPE_REF;
            case org.eclipse.jdt.core.CompletionProposal.JAVADOC_VALUE_REF -> Kind.JAVADOC_VALUE_REF;
            case org.eclipse.jdt.core.CompletionProposal.JAVADOC_PARAM_REF -> Kind.JAVADOC_PARAM_REF;
            case org.eclipse.jdt.core.CompletionProposal.JAVADOC_BLOCK_TAG -> Kind.JAVADOC_BLOCK_TAG;
            case org.eclipse.jdt.core.CompletionProposal.JAVADOC_INLINE_TAG -> Kind.JAVADOC_INLINE_TAG;
            case org.eclipse.jdt.core.CompletionProposal.FIELD_IMPORT -> Kind.FIELD_IMPORT;
            case org.eclipse.jdt.core.CompletionProposal.METHOD_IMPORT -> Kind.METHOD_IMPORT;
            case org.eclipse.jdt.core.CompletionProposal.TYPE_IMPORT -> Kind.TYPE_IMPORT;
            case org.eclipse.jdt.core.CompletionProposal.METHOD_REF_WITH_CASTED_RECEIVER -> Kind.METHOD_REF_WITH_CASTED_RECEIVER;
            case org.eclipse.jdt.core.CompletionProposal.FIELD_REF_WITH_CASTED_RECEIVER -> Kind.FIELD_REF_WITH_CASTED_RECEIVER;
            case org.eclipse.jdt.core.CompletionProposal.CONSTRUCTOR_INVOCATION -> Kind.CONSTRUCTOR_INVOCATION;
            case org.eclipse.jdt.core.CompletionProposal.ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION -> Kind.ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION;
            case org.eclipse.jdt.core.CompletionProposal.MODULE_DECLARATION -> Kind.MODULE_DECLARATION;
            case org.eclipse.jdt.core.CompletionProposal.MODULE_REF -> Kind.MODULE_REF;
            case org.eclipse.jdt.core.CompletionProposal.LAMBDA_EXPRESSION -> Kind.LAMBDA_EXPRESSION;
            default -> null;
        };
    }

    /**
     * Package-private, unlike the other helpers here, so it can be called from elsewhere in the
     * package. A null completion has no text to inspect and counts as a plain type reference.
     */
    static Kind toTypeOrExceptionKind(final char[] completion) {
        if (completion == null) {
            return Kind.TYPE_REF;
        }
        // Normalising through TextUtil and lower-casing makes the following comparisons
        // case-insensitive. All three strings compared against come from decodeString.
        final String text = TextUtil.normalize(new String(completion)).toLowerCase();
        // A match on either suffix, or on the whole text, gives EXCEPTION_REF. Anything else stays
        // TYPE_REF.
        return (text.endsWith(decodeString(20618,7771)) || text.endsWith(decodeString(20617,3783)) || text.equals(decodeString(20609,5052)))
                ? Kind.EXCEPTION_REF
                : Kind.TYPE_REF;
    }

    private static String completionText(final char[] completion) {
        // String.valueOf(char[]) throws on a null array, so the check returns null instead of
        // failing or producing an empty string.
        return completion == null ? null : String.valueOf(completion);
    }

    private static String proposalName(final char[] name) {
        // Same null handling as completionText, applied to the proposal name.
        return name == null ? null : String.valueOf(name);
    }

    private static Range toRange(final int replaceStart, final int replaceEnd) {
        // The offsets are passed through unchanged, so the range follows JDT's convention for the
        // region of the document that the completion replaces.
        return new Range(replaceStart, replaceEnd);
    }

    private static String declarationSignature(final Kind kind, final org.eclipse.jdt.core.CompletionProposal proposal) {
        // Only kinds whose declaration signature is in JDT type-signature form are run through
        // Signature.toString. For example, a declaring type given as Ljava.util.List; becomes
        // java.util.List.
        final char[] declarationSignature = proposal.getDeclarationSignature();
        // A null kind or a missing declaration signature gives null before the switch is reached.
        if (kind != null && declarationSignature != null) {
            return switch (kind) {
                case ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION,
                        ANNOTATION_ATTRIBUTE_REF,
                        CONSTRUCTOR_INVOCATION,
                        FIELD_REF,
                        FIELD_REF_WITH_CASTED_RECEIVER,
                        JAVADOC_FIELD_REF,
                        JAVADOC_METHOD_REF,
                        JAVADOC_VALUE_REF,
                        KEYWORD,
                        LOCAL_VARIABLE_REF,
                        METHOD_DECLARATION,
                        METHOD_NAME_REFERENCE,
                        POTENTIAL_METHOD_DECLARATION,
                        METHOD_REF,
                        METHOD_REF_WITH_CASTED_RECEIVER -> Signature.toString(String.valueOf(declarationSignature));

                // For package, exception, Javadoc type and tag, and import proposals, the raw
                // characters are returned as they are, without signature decoding.
                case PACKAGE_REF,
                        EXCEPTION_REF,
                        JAVADOC_TYPE_REF,
                        JAVADOC_BLOCK_TAG,
                        JAVADOC_INLINE_TAG,
                        FIELD_IMPORT,
                        METHOD_IMPORT,
                        TYPE_IMPORT -> String.valueOf(declarationSignature);

                // Every remaining kind gives null, including TYPE_REF, VARIABLE_DECLARATION,
                // LABEL_REF, the module kinds and LAMBDA_EXPRESSION.
                default -> null;
            };
        } else {
            return null;
        }
    }

    /**
     * Method-like kinds get a return type plus a parameter list, while value-like and type-like
     * kinds get a single readable type with no parameter list. A null kind, a missing signature,
     * or a kind in neither group, such as PACKAGE_REF or LABEL_REF, gives null.
     */
    private static net.portswigger.javatooling.api.Signature toSignature(
            final Kind kind,
            final org.eclipse.jdt.core.CompletionProposal proposal) {
        final char[] signature = proposal.getSignature();
        if (kind != null && signature != null) {
            return switch (kind) {
                // findParameterNames is passed a null progress monitor, and the null it returns
                // when no names are found is handled in toParameters. The varargs bit of the
                // proposal's flags decides whether the last parameter is marked as variable arity.
                case ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION,
                        KEYWORD,
                        METHOD_REF,
                        METHOD_NAME_REFERENCE,
                        JAVADOC_METHOD_REF,
                        METHOD_REF_WITH_CASTED_RECEIVER -> toSignatureWithParameters(
                                signature,
                                proposal.findParameterNames(null),
                                Flags.isVarargs(proposal.getFlags()));

                // For these kinds the whole signature is decoded as one type, so the result
                // carries that type and null parameters.
                case FIELD_REF,
                        LOCAL_VARIABLE_REF,
                        EXCEPTION_REF,
                        ANNOTATION_ATTRIBUTE_REF,
                        JAVADOC_TYPE_REF,
                        JAVADOC_VALUE_REF,
                        POTENTIAL_METHOD_DECLARATION,
                        METHOD_DECLARATION,
                        CONSTRUCTOR_INVOCATION,
                        JAVADOC_FIELD_REF,
                        TYPE_REF,
                        JAVADOC_BLOCK_TAG,
                        FIELD_IMPORT,
                        METHOD_IMPORT,
                        VARIABLE_DECLARATION,
                        FIELD_REF_WITH_CASTED_RECEIVER -> toPlainSignature(signature);

                default -> null;
            };
        } else {
            return null;
        }
    }

    /**
     * For example, the JDT signature (ILjava.lang.String;)V gives the return type void and two
     * parameters typed int and java.lang.String. Each parameter is paired with the name at the
     * same index when names are available.
     */
    private static net.portswigger.javatooling.api.Signature toSignatureWithParameters(
            final char[] signature,
            final char[][] parameterNames,
            final boolean varargs) {
        // Signature.getReturnType strips the parameter part, and Signature.toString turns the
        // remaining type signature into readable source form.
        final String returnType = Signature.toString(String.valueOf(Signature.getReturnType(signature)));
        final List<Parameter> parameters = toParameters(signature, parameterNames, varargs);
        return new net.portswigger.javatooling.api.Signature(returnType, parameters);
    }

    private static net.portswigger.javatooling.api.Signature toPlainSignature(final char[] signature) {
        // Parameters are null rather than an empty list, which separates a non-method signature
        // from a method that takes no parameters.
        return new net.portswigger.javatooling.api.Signature(Signature.toString(String.valueOf(signature)), null);
    }

    /**
     * When parameterNames is present, it is read at the same index as each type, so it needs an
     * entry for every parameter type. A method with no parameters yields an empty list.
     */
    private static List<Parameter> toParameters(final char[] signature, final char[][] parameterNames, final boolean varargs) {
        final char[][] parameterTypes = Signature.getParameterTypes(signature);
        // A LinkedList is filled in declaration order, so the list order matches the parameter
        // positions in the signature.
        final List<Parameter> parameters = new LinkedList<>();
        for (int i = 0; i < parameterTypes.length; i++) {
            final char[] parameterType = parameterTypes[i];
            // A null names array leaves every name null, while a single null entry leaves only
            // that one name null.
            final char[] parameterName = parameterNames == null ? null : parameterNames[i];
            parameters.add(new Parameter(
                    Signature.toString(String.valueOf(parameterType)),
                    parameterName == null ? null : String.valueOf(parameterName),
                    varargs && i == parameterTypes.length - 1));
        }
        return parameters;
    }

    private static EnumSet<Flag> toFlags(final int flags) {
        // Each JDT modifier bit is tested on its own, so one flags value can yield several Flag
        // entries.
        final List<Flag> result = new ArrayList<>();
        if (Flags.isAbstract(flags)) {
            result.add(Flag.ABSTRACT);
        }

        if (Flags.isAnnotation(flags)) {
            result.add(Flag.ANNOTATION);
        }

        if (Flags.isAnnnotationDefault(flags)) {
            result.add(Flag.ANNOTATION_DEFAULT);
        }

        if (Flags.isDefaultMethod(flags)) {
            result.add(Flag.DEFAULT_METHOD);
        }

        if (Flags.isDeprecated(flags)) {
            result.add(Flag.DEPRECATED);
        }

        if (Flags.isEnum(flags)) {
            result.add(Flag.ENUM);
        }

        if (Flags.isFinal(flags)) {
            result.add(Flag.FINAL);
        }

        if (Flags.isInterface(flags)) {
            result.add(Flag.INTERFACE);
        }

        if (Flags.isModule(flags)) {
            result.add(Flag.MODULE);
        }

        if (Flags.isNative(flags)) {
            result.add(Flag.NATIVE);
        }

        if (Flags.isNonSealed(flags)) {
            result.add(Flag.NON_SEALED);
        }

        if (Flags.isPrivate(flags)) {
            result.add(Flag.PRIVATE);
        }

        if (Flags.isProtected(flags)) {
            result.add(Flag.PROTECTED);
        }

        if (Flags.isPublic(flags)) {
            result.add(Flag.PUBLIC);
        }

        if (Flags.isRecord(flags)) {
            result.add(Flag.RECORD);
        }

        if (Flags.isSealed(flags)) {
            result.add(Flag.SEALED);
        }

        if (Flags.isStatic(flags)) {
            result.add(Flag.STATIC);
        }

        if (Flags.isStrictfp(flags)) {
            result.add(Flag.STRICTFP);
        }

        if (Flags.isSynchronized(flags)) {
            result.add(Flag.SYNCHRONIZED);
        }

        if (Flags.isTransient(flags)) {
            result.add(Flag.TRANSIENT);
        }

        if (Flags.isVolatile(flags)) {
            result.add(Flag.VOLATILE);
        }

        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
        // EnumSet, so an empty result uses EnumSet.noneOf instead. The order of the checks above
        // has no effect on the result, because an EnumSet iterates in enum declaration order.
        return result.isEmpty() ? EnumSet.noneOf(Flag.class) : EnumSet.copyOf(result);
    }

    private static JavadocTag toJavadocTag(final String tagName) {
        // Compares the name with String.equals against one decoded constant per branch, in order,
        // and returns the first match, so the comparison is exact and case-sensitive. Each
        // constant is decoded on its first use and then cached, so later calls cost only the
        // comparisons.
        if (tagName == null) {
            return null;
        }
        if (tagName.equals(decodeString(20638,27832))) {
            return JavadocTag.AUTHOR;
        }
        if (tagName.equals(decodeString(20630,21146))) {
            return JavadocTag.CODE;
        }
        if (tagName.equals(decodeString(20614,-7592))) {
            return JavadocTag.DEPRECATED;
        }
        if (tagName.equals(decodeString(20636,-15838))) {
            return JavadocTag.DOCROOT;
        }
        if (tagName.equals(decodeString(20635,-13562))) {
            return JavadocTag.EXCEPTION;
        }
        if (tagName.equals(decodeString(20637,25506))) {
            return JavadocTag.HIDDEN;
        }
        if (tagName.equals(decodeString(20634,6787))) {
            return JavadocTag.INDEX;
        }
        if (tagName.equals(decodeString(20616,-938))) {
            return JavadocTag.INHERITDOC;
        }
        if (tagName.equals(decodeString(20632,11830))) {
            return JavadocTag.LINK;
        }
        if (tagName.equals(decodeString(20608,20476))) {
            return JavadocTag.LINKPLAIN;
        }
        if (tagName.equals(decodeString(20628,-1461))) {
            return JavadocTag.LITERAL;
        }
        if (tagName.equals(decodeString(20633,22657))) {
            return JavadocTag.PARAM;
        }
        if (tagName.equals(decodeString(20621,-20232))) {
            return JavadocTag.PROVIDES;
        }
        if (tagName.equals(decodeString(20620,-23285))) {
            return JavadocTag.RETURN;
        }
        if (tagName.equals(decodeString(20612,16694))) {
            return JavadocTag.SEE;
        }
        if (tagName.equals(decodeString(20627,-7970))) {
            return JavadocTag.SERIAL;
        }
        if (tagName.equals(decodeString(20615,-11027))) {
            return JavadocTag.SERIALDATA;
        }
        if (tagName.equals(decodeString(20625,31209))) {
            return JavadocTag.SERIALFIELD;
        }
        if (tagName.equals(decodeString(20631,4991))) {
            return JavadocTag.SINCE;
        }
        if (tagName.equals(decodeString(20622,-29027))) {
            return JavadocTag.SUMMARY;
        }
        if (tagName.equals(decodeString(20647,8820))) {
            return JavadocTag.THROWS;
        }
        if (tagName.equals(decodeString(20613,25385))) {
            return JavadocTag.USES;
        }
        if (tagName.equals(decodeString(20624,19064))) {
            return JavadocTag.VALUE;
        }
        if (tagName.equals(decodeString(20639,875))) {
            return JavadocTag.VERSION;
        }
        if (tagName.equals(decodeString(20629,24571))) {
            return JavadocTag.API_NOTE;
        }
        if (tagName.equals(decodeString(20623,-25201))) {
            return JavadocTag.IMPL_SPEC;
        }
        if (tagName.equals(decodeString(20611,5118))) {
            return JavadocTag.IMPL_NOTE;
        }
        if (tagName.equals(decodeString(20619,5101))) {
            return JavadocTag.SNIPPET;
        }
        if (tagName.equals(decodeString(20610,3232))) {
            return JavadocTag.HIGHLIGHT;
        }
        if (tagName.equals(decodeString(20626,908))) {
            return JavadocTag.REPLACE;
        }
        // A name that matches no branch returns null, which toNode turns into an empty Optional.
        return null;
    }

    /**
     * Holds one entry per string constant after the first XOR pass in the static initializer.
     * decodeString selects an entry through its key argument.
     */
    private static final String[] encodedStrings;
    /**
     * Runs parallel to encodedStrings. Each slot stays null until decodeString first fills it with
     * the fully decoded string.
     */
    private static final String[] stringCache;
    // splits the two length-prefixed blobs into chunks and removes the first XOR layer
    static {
        // Has 33 slots, so the two blobs together must split into no more than 33 chunks.
        String[] strings = new String[33];
        int index = 0;
        // The length of the first chunk comes from the initial value of chunk, not from the data.
        // Every later chunk is preceded by one character that gives its length.
        String data = "\012\005\027\321\114\244\367\047\321\047\010\013\004\315\326\077\157\077\344\365\110\355\211\005\062\226\006\162\240\004\002\121\026\114\011\102\005\026\212\140\242\324\035\322\012\253\164\057\222\307\166\242\362\327\332\011\122\272\271\103\162\110\343\222\230\012\336\372\201\316\021\311\036\234\344\313\011\001\101\176\002\155\256\152\063\377\010\074\145\301\302\200\072\364\311\011\061\022\147\115\250\201\237\253\307\007\237\154\245\333\006\060\043\010\012\104\034\342\136\253\206\305\011\002\171\221\043\103\032\051\154\240\005\202\167\220\243\122\013\161\371\163\015\246\165\042\134\353\145\314\006\054\070\337\152\322\110";
        int length = data.length();
        char chunk = 11;
        // Starts at -1 because the loop increments position before reading, so the first chunk
        // begins at index 0.
        int position = -1;
        boolean secondBlob = false;
        while (true) {
            position++;
            // For example, with chunk 11 the first read takes indexes 0 to 10. Index 11 then
            // supplies the next length L, and after the increment the next chunk covers indexes 12
            // to 11 + L.
            char[] array = data.substring(position, position + chunk).toCharArray();
            int off = 0;
            do {
                char val = array[off];
                int key = 0;
                // The key depends on the offset within the chunk modulo 7, so the seven-value
                // cycle restarts at the beginning of every chunk.
                switch (off % 7) {
                    case 0: key = 26; break;
                    case 1: key = 65; break;
                    case 2: key = 56; break;
                    case 3: key = 54; break;
                    case 4: key = 9; break;
                    case 5: key = 5; break;
                    default: key = 119; break;
                }
                array[off] = (char)(val ^ key);
                off++;
            } while (off < array.length);
            // Interning makes equal chunks share one String instance.
            strings[index++] = new String(array).intern();
            position += chunk;
            // A length character is read only while one remains. Reaching the end of the data ends
            // the current blob.
            if (position < length) {
                chunk = data.charAt(position);
                continue;
            }
            // The loop stops after the second blob is used up; after the first blob, it falls
            // through to switch data.
            if (secondBlob) {
                break;
            }
            // The second blob repeats the same walk, with position reset to -1 and a fixed first
            // chunk length of 5. Its chunks keep filling strings after the last chunk of the first
            // blob.
            data = "\106\366\224\253\173\010\127\121\251\020\013\352\304\000\010\351\117\147\142\303\007\206\012\007\110\046\137\265\105\050\326\010\040\302\122\012\341\235\350\041\014\034\344\325\355\024\043\374\325\270\052\041\346\006\023\054\060\117\060\256\010\136\253\235\241\007\242\304\304\007\010\046\107\343\125\052\353\007\135\341\361\043\020\052\322\010\065\052\372\320\201\271\021\173\012\254\237\336\107\307\124\023\047\130\265\006\153\340\060\042\316\027\006\124\324\330\210\071\203\005\002\175\032\076\142\007\174\341\324\252\236\335\164";
            length = data.length();
            chunk = 5;
            position = -1;
            secondBlob = true;
        }
        // Both finals are assigned once, after the loop, while the class is being initialised.
        // That happens before any static method of the class can run.
        encodedStrings = strings;
        stringCache = new String[33];
    }

    // decodes an entry of encodedStrings once and caches the result
    private static String decodeString(int key, int seed)
    {
        // The key argument selects the slot by XOR with 0x5087 and keeping the low 16 bits. For
        // example, 0x5081 XOR 0x5087 is 6, so that key reads slot 6.
        final int index = (key ^ 0x5087) & 0xFFFF;
        // Decoding happens only on a cache miss. Later calls for the same slot return the cached
        // string and ignore their seed.
        if(stringCache[index] == null)
        {
            char[] array = encodedStrings[index].toCharArray();
            // The low byte of the first character selects a value v from the fixed table below,
            // with explicit cases for 0 to 254 and the default for 255. That first character is
            // still decoded together with the rest.
            int state = array[0] & 0xFF;
            final int v = switch(state)
            {
                case 0 -> 196;
                case 1 -> 254;
                case 2 -> 243;
                case 3 -> 203;
                case 4 -> 23;
                case 5 -> 106;
                case 6 -> 163;
                case 7 -> 217;
                case 8 -> 142;
                case 9 -> 47;
                case 10 -> 229;
                case 11 -> 129;
                case 12 -> 66;
                case 13 -> 140;
                case 14 -> 161;
                case 15 -> 168;
                case 16 -> 157;
                case 17 -> 197;
                case 18 -> 102;
                case 19 -> 98;
                case 20 -> 246;
                case 21 -> 26;
                case 22 -> 108;
                case 23 -> 143;
                case 24 -> 222;
                case 25 -> 182;
                case 26 -> 228;
                case 27 -> 52;
                case 28 -> 221;
                case 29 -> 240;
                case 30 -> 250;
                case 31 -> 198;
                case 32 -> 67;
                case 33 -> 227;
                case 34 -> 12;
                case 35 -> 105;
                case 36 -> 192;
                case 37 -> 214;
                case 38 -> 55;
                case 39 -> 213;
                case 40 -> 193;
                case 41 -> 234;
                case 42 -> 162;
                case 43 -> 141;
                case 44 -> 151;
                case 45 -> 56;
                case 46 -> 184;
                case 47 -> 179;
                case 48 -> 53;
                case 49 -> 160;
                case 50 -> 60;
                case 51 -> 150;
                case 52 -> 125;
                case 53 -> 8;
                case 54 -> 9;
                case 55 -> 225;
                case 56 -> 218;
                case 57 -> 231;
                case 58 -> 18;
                case 59 -> 21;
                case 60 -> 44;
                case 61 -> 48;
                case 62 -> 72;
                case 63 -> 208;
                case 64 -> 165;
                case 65 -> 164;
                case 66 -> 11;
                case 67 -> 31;
                case 68 -> 103;
                case 69 -> 107;
                case 70 -> 109;
                case 71 -> 155;
                case 72 -> 128;
                case 73 -> 100;
                case 74 -> 45;
                case 75 -> 137;
                case 76 -> 241;
                case 77 -> 238;
                case 78 -> 115;
                case 79 -> 253;
                case 80 -> 187;
                case 81 -> 169;
                case 82 -> 204;
                case 83 -> 149;
                case 84 -> 145;
                case 85 -> 119;
                case 86 -> 5;
                case 87 -> 91;
                case 88 -> 230;
                case 89 -> 62;
                case 90 -> 39;
                case 91 -> 116;
                case 92 -> 126;
                case 93 -> 22;
                case 94 -> 207;
                case 95 -> 205;
                case 96 -> 95;
                case 97 -> 236;
                case 98 -> 25;
                case 99 -> 35;
                case 100 -> 201;
                case 101 -> 178;
                case 102 -> 78;
                case 103 -> 146;
                case 104 -> 235;
                case 105 -> 172;
                case 106 -> 135;
                case 107 -> 43;
                case 108 -> 89;
                case 109 -> 65;
                case 110 -> 49;
                case 111 -> 32;
                case 112 -> 24;
                case 113 -> 82;
                case 114 -> 219;
                case 115 -> 19;
                case 116 -> 209;
                case 117 -> 138;
                case 118 -> 112;
                case 119 -> 71;
                case 120 -> 212;
                case 121 -> 118;
                case 122 -> 211;
                case 123 -> 113;
                case 124 -> 215;
                case 125 -> 68;
                case 126 -> 176;
                case 127 -> 6;
                case 128 -> 42;
                case 129 -> 3;
                case 130 -> 20;
                case 131 -> 156;
                case 132 -> 96;
                case 133 -> 70;
                case 134 -> 50;
                case 135 -> 148;
                case 136 -> 132;
                case 137 -> 167;
                case 138 -> 14;
                case 139 -> 121;
                case 140 -> 92;
                case 141 -> 34;
                case 142 -> 244;
                case 143 -> 189;
                case 144 -> 173;
                case 145 -> 237;
                case 146 -> 85;
                case 147 -> 81;
                case 148 -> 73;
                case 149 -> 134;
                case 150 -> 33;
                case 151 -> 87;
                case 152 -> 202;
                case 153 -> 166;
                case 154 -> 93;
                case 155 -> 224;
                case 156 -> 13;
                case 157 -> 17;
                case 158 -> 104;
                case 159 -> 111;
                case 160 -> 124;
                case 161 -> 200;
                case 162 -> 40;
                case 163 -> 136;
                case 164 -> 252;
                case 165 -> 159;
                case 166 -> 38;
                case 167 -> 64;
                case 168 -> 174;
                case 169 -> 154;
                case 170 -> 251;
                case 171 -> 247;
                case 172 -> 75;
                case 173 -> 101;
                case 174 -> 139;
                case 175 -> 86;
                case 176 -> 185;
                case 177 -> 175;
                case 178 -> 51;
                case 179 -> 153;
                case 180 -> 191;
                case 181 -> 74;
                case 182 -> 16;
                case 183 -> 232;
                case 184 -> 170;
                case 185 -> 84;
                case 186 -> 7;
                case 187 -> 249;
                case 188 -> 15;
                case 189 -> 131;
                case 190 -> 210;
                case 191 -> 199;
                case 192 -> 69;
                case 193 -> 242;
                case 194 -> 181;
                case 195 -> 123;
                case 196 -> 120;
                case 197 -> 63;
                case 198 -> 223;
                case 199 -> 127;
                case 200 -> 233;
                case 201 -> 144;
                case 202 -> 188;
                case 203 -> 97;
                case 204 -> 61;
                case 205 -> 0;
                case 206 -> 99;
                case 207 -> 130;
                case 208 -> 90;
                case 209 -> 216;
                case 210 -> 248;
                case 211 -> 114;
                case 212 -> 190;
                case 213 -> 226;
                case 214 -> 147;
                case 215 -> 122;
                case 216 -> 79;
                case 217 -> 76;
                case 218 -> 30;
                case 219 -> 239;
                case 220 -> 28;
                case 221 -> 54;
                case 222 -> 171;
                case 223 -> 158;
                case 224 -> 94;
                case 225 -> 110;
                case 226 -> 180;
                case 227 -> 58;
                case 228 -> 177;
                case 229 -> 133;
                case 230 -> 206;
                case 231 -> 220;
                case 232 -> 4;
                case 233 -> 186;
                case 234 -> 255;
                case 235 -> 41;
                case 236 -> 245;
                case 237 -> 183;
                case 238 -> 59;
                case 239 -> 88;
                case 240 -> 57;
                case 241 -> 2;
                case 242 -> 37;
                case 243 -> 152;
                case 244 -> 195;
                case 245 -> 29;
                case 246 -> 27;
                case 247 -> 194;
                case 248 -> 77;
                case 249 -> 1;
                case 250 -> 80;
                case 251 -> 36;
                case 252 -> 10;
                case 253 -> 117;
                case 254 -> 46;
                default -> 83;
            };
            // Two starting keys come from seed: key1 from its low byte and key2 from its second
            // byte, each minus v modulo 256. For example, seed 0x1234 with v 0x40 gives key1 =
            // 0x34 - 0x40 + 256 = 0xF4 and key2 = 0x12 - 0x40 + 256 = 0xD2.
            int pos1 = seed & 0xFF;
            int pos2 = seed & 0xFFFF;
            int key1 = pos1 - v;
            // v is at most 255 and each byte is at least 0, so one addition of 256 always brings a
            // key back into 0 to 255.
            if(key1 < 0)
            {
                key1+=256;
            }
            int key2 = (pos2 >>> 8) - v;
            if(key2 < 0)
            {
                key2 += 256;
            }
            // Even indexes use key1 and odd indexes use key2. After each character, its key is
            // rotated right by 3 within 8 bits and then XORed with the character just decoded.
            // Every key therefore depends on the earlier output of the same parity, so the
            // characters must be decoded in order from the start.
            for (int i = 0; i < array.length; i++)
            {
                int pairKey = ((i % 2) == 0) ? key1 : key2;
                array[i] = (char) (array[i] ^ pairKey);
                if ((i % 2) == 0)
                {
                    // Example rotation: 0xF4 gives (0x1E | 0x1E80) & 0xFF = 0x9E before the XOR
                    // with the decoded character.
                    key1 = (key1 >>> 3 | key1 << 5) & 0xFF;
                    key1 = (key1 ^ (int) array[i]) & 0xFF;

                }
                else
                {
                    key2 = (key2 >>> 3 | key2 << 5) & 0xFF;
                    key2 = (key2 ^ (int) array[i]) & 0xFF;
                }
            }
            // The result is stored interned, so each slot keeps a single shared String that every
            // later call returns.
            stringCache[index] = new String(array).intern();
        }
        return stringCache[index];
    }
}
