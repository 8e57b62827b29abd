// Stand-in for net.minecraftforge.eventbus.EventBus (not served by any registry): a plain working event bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (Modifier.isStatic(m.getModifiers()) != statics) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + m
                            + " must take exactly one Event parameter");
                }
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                listeners.add(new Listener(target, params[0], event -> invoke(m, receiver, event)));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The event type of a lambda or method reference cannot be read by reflection, so it is found
     * by trial: the first event of each class is offered, and a ClassCastException thrown by the
     * lambda's own argument cast (not by the listener's body) marks that class as not accepted.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(consumer, null, (Consumer<Event>) consumer));
    }

    @Override
    public void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in registration order, not by Forge's priorities. The loop stops at the
        // first cancellation, so unlike Forge's bus, no later listener ever receives a cancelled
        // event, even one that would ask to.
        for (Listener l : listeners) {
            if (event.isCanceled()) break;
            l.offer(event);
        }
        return event.isCanceled();
    }

    private static final class Listener {
        final Object owner;
        final Class<?> eventType;
        final Consumer<Event> call;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(Object owner, Class<?> eventType, Consumer<Event> call) {
            this.owner = owner;
            this.eventType = eventType;
            this.call = call;
        }

        void offer(Event event) {
            if (eventType != null) {
                if (eventType.isInstance(event)) call.accept(event);
                return;
            }
            Class<?> type = event.getClass();
            Boolean known = accepts.get(type);
            if (known == Boolean.FALSE) return;
            if (known == Boolean.TRUE) {
                call.accept(event);
                return;
            }
            try {
                call.accept(event);
                accepts.put(type, Boolean.TRUE);
            } catch (ClassCastException e) {
                if (!isArgumentCast(e, type)) throw e;
                accepts.put(type, Boolean.FALSE);
            }
        }

        private boolean isArgumentCast(ClassCastException e, Class<?> type) {
            String msg = e.getMessage();
            if (msg == null || !msg.startsWith("class " + type.getName() + " cannot be cast")) return false;
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) return true;
            String top = trace[0].getClassName();
            // Lambda classes are hidden frames, so their cast shows up as thrown right here.
            return top.equals(Listener.class.getName()) || top.contains("$$Lambda")
                    || top.equals(owner.getClass().getName());
        }
    }
}
