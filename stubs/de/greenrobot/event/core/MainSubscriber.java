// Stand-in for the host's EventBus subscriber helper; hands on to the served EventBus 2.4.0.
package de.greenrobot.event.core;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

public abstract class MainSubscriber<T> {
    private final Relay relay = new Relay();

    public abstract void onEventMainThread(T event);

    public void register() {
        EventBus.getDefault().register(relay);
    }

    public void unregister() {
        EventBus.getDefault().unregister(relay);
    }

    /** EventBus calls public members of public classes only; subclasses are often anonymous. */
    public final class Relay {
        public void onEventMainThread(Object event) {
            for (Method m : MainSubscriber.this.getClass().getMethods()) {
                if (m.getName().equals("onEventMainThread") && !m.isBridge()
                        && m.getParameterTypes()[0].isInstance(event)) {
                    MainSubscriber.this.onEventMainThread((T) event);
                    return;
                }
            }
        }
    }
}
