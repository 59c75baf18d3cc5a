// Stand-in for the maker's org.gardavan.util DependencyPolicy (not published).
package org.gardavan.util.cntr;

public enum DependencyPolicy {
    Custom, ConflictIsolate, PublicFirst
}
