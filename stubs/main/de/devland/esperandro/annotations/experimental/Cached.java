// Stand-in for the esperandro annotation that the served esperandro-api 2.2.0 lacks (later esperandro versions are
// served by no registry): marks a preference interface whose implementation keeps read values in a memory cache;
// cacheOnPut also caches written values, support means the cache is the support library's LruCache. The
// implementation (PrefManager$$Impl) is already generated, so nothing reads it at run time.
package de.devland.esperandro.annotations.experimental;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Cached {
    boolean cacheOnPut() default false;

    boolean support() default false;
}
