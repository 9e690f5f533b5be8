// Stand-in for the icepick runtime (not served by any registry): saves and restores an object's @State fields
// through the generated <Class>$$Icepick class of the object's class (or of its nearest superclass that has one).
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Icepick {

    private static final Injector.Object<java.lang.Object> NO_OP = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<java.lang.Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<java.lang.Object> injectorFor(Class<?> cls) {
        Injector.Object<java.lang.Object> injector = INJECTORS.get(cls);
        if (injector != null) {
            return injector;
        }
        String name = cls.getName();
        if (name.startsWith("android.") || name.startsWith("java.")) {
            injector = NO_OP;
        } else {
            try {
                injector = (Injector.Object<java.lang.Object>) Class.forName(name + "$$Icepick").getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                injector = cls.getSuperclass() == null ? NO_OP : injectorFor(cls.getSuperclass());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create the state injector of " + name, e);
            }
        }
        INJECTORS.put(cls, injector);
        return injector;
    }
}
