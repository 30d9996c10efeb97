package vc

/**
 * Turns a response (its text, or the body itself) into the result a request hands on.
 */
abstract class Transformer<T, R> {
    abstract fun apply(t: T): R
}
