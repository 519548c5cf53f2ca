/*
 * A generic interface over two type parameters, P and R, that declares no methods.
 */
package app.function;

public interface UnaryFunction<P,R> {
}
