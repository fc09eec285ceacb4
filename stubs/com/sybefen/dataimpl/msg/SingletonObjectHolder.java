// Stand-in for the host's process-wide object registry (com.sybefen.dataimpl.msg); plug-in's callers only.
package com.sybefen.dataimpl.msg;

import java.util.ArrayList;
import java.util.List;

public class SingletonObjectHolder {
    private static final SingletonObjectHolder sInstance = new SingletonObjectHolder();

    private final List<Object> objects = new ArrayList<>();

    public static SingletonObjectHolder getInstance() {
        return sInstance;
    }

    public synchronized void addObject(Object o) {
        if (o != null) {
            objects.add(o);
        }
    }

    public synchronized void removeObject(Object o) {
        objects.remove(o);
    }

    /** Every held object that is an instance of clazz, in the order added. */
    public synchronized <T> List<T> findObjects(Class<T> clazz) {
        List<T> found = new ArrayList<>();
        for (Object o : objects) {
            if (clazz.isInstance(o)) {
                found.add(clazz.cast(o));
            }
        }
        return found;
    }
}
