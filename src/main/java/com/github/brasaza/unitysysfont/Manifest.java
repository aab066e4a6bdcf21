/*
 * Declares an empty final Manifest class with no members for this package.
 */
package com.github.brasaza.unitysysfont;

public final class Manifest {
}
