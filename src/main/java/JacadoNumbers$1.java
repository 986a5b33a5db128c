/**
 * Declares an empty package-private class with no fields or methods.
 */
class JacadoNumbers$1 {
}
