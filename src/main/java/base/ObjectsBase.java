package base;

/**
 * The common base of the null-safe object helpers; it holds nothing of its own.
 */
abstract class ObjectsBase {
}
