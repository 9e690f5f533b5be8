// Stand-in for the esperandro type that the served esperandro-api 2.2.0 lacks (later esperandro versions are
// served by no registry): the action of a cached preference interface that empties its in-memory cache, so the
// next getters read the preferences file again.
package de.devland.esperandro;

public interface CacheActions {
    void resetCache();
}
