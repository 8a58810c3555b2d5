/*
 * Reads the Java file named by the first argument, parses it with JDT, and prints three kinds of
 * converted output in order: compiler problems, each Javadoc comment, then one completion proposal
 * per type or method declaration. The tests also use parse and problems, so the parser options
 * here decide what the tests see. printType and printMethod build a JDT CompletionProposal from
 * each declaration and pass it to print for conversion.
 */
package burp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;

public class Example {

    public static void main(final String[] args) throws Exception {
        final Path file = Path.of(args[0]);
        // The file name is passed as the unit name, which JDT needs when it resolves bindings for
        // source given as a char array.
        final CompilationUnit unit = parse(file.getFileName().toString(), Files.readString(file));
        CompletionConverter.toProblems(problems(unit)).forEach(System.out::println);

        // getCommentList also holds line and block comments, and only the Javadoc ones are
        // converted.
        unit.getCommentList().stream()
                .filter(Javadoc.class::isInstance)
                .map(comment -> CompletionConverter.toJavadocNode((Javadoc) comment))
                .forEach(System.out::println);

        // postVisit runs after a node's children, so members print before their enclosing type:
        // for class A { void f() {} } the output is f, then A.
        unit.accept(new ASTVisitor() {
            @Override
            public void postVisit(final ASTNode node) {
                if (node instanceof AbstractTypeDeclaration type) {
                    printType(type);
                } else if (node instanceof MethodDeclaration method) {
                    printMethod(method);
                }
            }
        });
    }

    static CompilationUnit parse(final String unitName, final String source) {
        final ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(source.toCharArray());
        parser.setUnitName(unitName);
        // The language level is Java 17, and doc comment support makes Javadoc comments parse into
        // tag elements for the Javadoc conversion.
        parser.setCompilerOptions(Map.of(
                JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_17,
                JavaCore.COMPILER_SOURCE, JavaCore.VERSION_17,
                JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, JavaCore.VERSION_17,
                JavaCore.COMPILER_DOC_COMMENT_SUPPORT, JavaCore.ENABLED));
        // No extra classpath or sourcepath is given, but the running VM's boot classpath is
        // included so that JDK types such as String resolve.
        parser.setEnvironment(null, null, null, true);
        parser.setResolveBindings(true);
        return (CompilationUnit) parser.createAST(null);
    }

    static CategorizedProblem[] problems(final CompilationUnit unit) {
        return Arrays.stream(unit.getProblems()).map(CategorizedProblem.class::cast).toArray(CategorizedProblem[]::new);
    }

    private static void printType(final AbstractTypeDeclaration type) {
        final ITypeBinding binding = type.resolveBinding();
        // Without a binding the simple name is used; with one, class A in package p becomes p.A,
        // with signature Lp.A;.
        final String name = binding == null ? type.getName().getIdentifier() : binding.getQualifiedName();
        print(CompletionProposal.TYPE_REF, type.getName(), type.getName().getIdentifier(),
                Signature.createTypeSignature(name, true), null, type.getModifiers());
    }

    private static void printMethod(final MethodDeclaration method) {
        final String[] types = new String[method.parameters().size()];
        final char[][] names = new char[types.length][];
        for (int i = 0; i < types.length; i++) {
            final SingleVariableDeclaration parameter = (SingleVariableDeclaration) method.parameters().get(i);
            // A varargs parameter adds one array level: String... args becomes [QString;, and a
            // declaration like int a[] adds its extra dimension.
            types[i] = typeSignature(parameter.getType(), parameter.getExtraDimensions() + (parameter.isVarargs() ? 1 : 0));
            names[i] = parameter.getName().getIdentifier().toCharArray();
        }
        final Type returnType = method.getReturnType2();
        // getReturnType2 is null for constructors, which get a void return. The varargs flag is
        // ORed in from isVarargs, and the tests show it marks the last parameter.
        print(CompletionProposal.METHOD_REF, method.getName(), method.getName().getIdentifier() + "()",
                Signature.createMethodSignature(types,
                        returnType == null ? Signature.SIG_VOID : typeSignature(returnType, method.getExtraDimensions())),
                names, method.getModifiers() | (method.isVarargs() ? Flags.AccVarargs : 0));
    }

    private static String typeSignature(final Type type, final int dimensions) {
        return Signature.createArraySignature(Signature.createTypeSignature(type.toString(), false), dimensions);
    }

    private static void print(final int kind, final SimpleName name, final String completion,
                              final String signature, final char[][] parameterNames, final int flags) {
        final CompletionProposal proposal = CompletionProposal.create(kind, name.getStartPosition());
        proposal.setCompletion(completion.toCharArray());
        proposal.setName(name.getIdentifier().toCharArray());
        proposal.setSignature(signature.toCharArray());
        proposal.setParameterNames(parameterNames);
        proposal.setFlags(flags);
        // The replace range covers exactly the declared identifier: a name at offset 10 with
        // length 3 gives 10 to 13.
        proposal.setReplaceRange(name.getStartPosition(), name.getStartPosition() + name.getLength());
        System.out.println(CompletionConverter.toCompletionProposal(proposal));
    }
}
