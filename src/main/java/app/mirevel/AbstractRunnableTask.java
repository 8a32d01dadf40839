/*
 * Declares an empty abstract Runnable base in this package, with no members of its own.
 */
package app.mirevel;

abstract class AbstractRunnableTask implements Runnable {
}
