// Stand-in for DiscordSRV's API: keeps the subscribed listeners and hands events to their @Subscribe methods.
package github.scarsz.discordsrv.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import github.scarsz.discordsrv.DiscordSRV;

public class ApiManager {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(Object listener) {
        listeners.add(listener);
        DiscordSRV.getPlugin().getLogger().info("Subscribed " + listener.getClass().getName());
    }

    public boolean unsubscribe(Object listener) {
        DiscordSRV.getPlugin().getLogger().info("Unsubscribed " + listener.getClass().getName());
        return listeners.remove(listener);
    }

    public void callEvent(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
