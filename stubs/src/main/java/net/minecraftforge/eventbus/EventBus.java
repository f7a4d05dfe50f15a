// Stand-in for Forge's event bus: static listeners by event type, called in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private final List<Method> listeners = new ArrayList<>();

    /** Takes the class's static methods annotated @SubscribeEvent. */
    public void register(Class<?> target) {
        for (Method method : target.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1) {
                listeners.add(method);
            }
        }
    }

    /**
     * Calls the listeners of the event's class and its supertypes, by priority and then in the order they
     * were registered; a cancelled event reaches only those with receiveCanceled. Returns whether the event
     * ended cancelled.
     */
    public boolean post(Event event) {
        List<Method> matching = listeners.stream()
                .filter(method -> method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(method -> method.getAnnotation(SubscribeEvent.class).priority()))
                .toList();
        for (Method method : matching) {
            if (event.isCanceled() && !method.getAnnotation(SubscribeEvent.class).receiveCanceled()) {
                continue;
            }
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException ex) {
                throw ex.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return event.isCanceled();
    }
}
