/*
 * Holds no members; serves only as an empty marker type in the application package.
 */
package ma.inar.app;

public final class INARApplication_ComponentTreeDeps {
}
