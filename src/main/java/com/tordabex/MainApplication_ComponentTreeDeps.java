/*
 * Declares an empty final class with no members of its own.
 */
package com.tordabex;

public final class MainApplication_ComponentTreeDeps {
}
