/*
 * Lets any thread notify every object that implements a callback interface, with delivery on the
 * main thread. Interfaces are registered first with addCallbacks, observers are then listed under
 * each registered interface they implement, and getObserver returns a proxy that passes each call
 * to that interface's list. All of this shares one map, whose concurrent collections let a
 * dispatch walk a list while other threads add or remove observers.
 */
package com.yy.androidlib.util.notification;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of callback interfaces. addCallbacks registers the interfaces; addObserver lists an object
 * under each registered interface it implements; getObserver(iface) gives a proxy whose every call is
 * passed to each observer listed under iface, on the main thread.
 */
public enum NotificationCenter {
	INSTANCE;

	/**
	 * Maps a registered callback interface to its observers; a key exists only after addCallbacks.
	 */
	private final Map<Class<?>, CopyOnWriteArrayList<Object>> observers = new ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<Object>>();

	/**
	 * Must run before addObserver: an observer added before its interface is registered is not
	 * listed when the interface is registered later. Registering an interface twice keeps its
	 * existing list.
	 */
	public void addCallbacks(Class<?>... callbacks) {
		for (Class<?> callback : callbacks) {
			if (!observers.containsKey(callback)) {
				observers.put(callback, new CopyOnWriteArrayList<Object>());
			}
		}
	}

	public void addObserver(Object observer) {
		// An object that implements two registered interfaces is listed under both; addIfAbsent
		// keeps a repeated add from delivering twice.
		for (Map.Entry<Class<?>, CopyOnWriteArrayList<Object>> entry : observers.entrySet()) {
			if (entry.getKey().isInstance(observer)) {
				entry.getValue().addIfAbsent(observer);
			}
		}
	}

	public void removeObserver(Object observer) {
		for (CopyOnWriteArrayList<Object> list : observers.values()) {
			list.remove(observer);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getObserver(final Class<T> callback) {
		return (T) Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
				// equals, hashCode and toString are answered by the handler itself, not sent to
				// observers.
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(this, args);
				}
				Runnable dispatch = new Runnable() {
					@Override
					public void run() {
						// The list is read when the Runnable runs, so observers added or removed
						// between the post and the run are counted.
						CopyOnWriteArrayList<Object> list = observers.get(callback);
						if (list == null) {
							return;
						}
						for (Object observer : list) {
							try {
								method.invoke(observer, args);
							} catch (Exception e) {
								// An observer that throws stops delivery to the rest of the list,
								// and the wrapped exception reaches whoever ran the Runnable.
								throw new RuntimeException(e);
							}
						}
					}
				};
				if (Looper.myLooper() == Looper.getMainLooper()) {
					dispatch.run();
				} else {
					new Handler(Looper.getMainLooper()).post(dispatch);
				}
				// Also returned after a posted dispatch, so observer return values never reach the
				// caller.
				return null;
			}
		});
	}
}
