// Stand-in for the JavaScript runtime that hosts the generated bindings (com.tns.gen). The
// JavaScript side (in a run here: the caller playing it) registers a handler per object and method
// name once the object is recorded; callJSMethod runs that handler with the same arguments.
// The real runtime's classes need its native engine, which does not load in a JVM run.
package com.tns;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
	public interface Handler {
		Object call(Object[] args) throws Throwable;
	}

	private static final Map<Object, Map<String, Handler>> instances =
		Collections.synchronizedMap(new IdentityHashMap<>());

	private Runtime() {
	}

	public static void initInstance(Object instance) {
		if (instances.putIfAbsent(instance, new ConcurrentHashMap<>()) != null) {
			throw new IllegalStateException("Instance already initialized: " + instance.getClass().getName());
		}
	}

	public static void register(Object instance, String methodName, Handler handler) {
		Map<String, Handler> handlers = instances.get(instance);
		if (handlers == null) {
			throw new IllegalStateException("Instance not initialized: " + instance.getClass().getName());
		}
		handlers.put(methodName, handler);
	}

	public static Object callJSMethod(Object instance, String methodName, Class<?> retType, Object... args) {
		Map<String, Handler> handlers = instances.get(instance);
		Handler handler = handlers == null ? null : handlers.get(methodName);
		if (handler == null) {
			throw new IllegalStateException("No JavaScript implementation for " + instance.getClass().getName() + "." + methodName);
		}
		try {
			Object result = handler.call(args);
			return retType == void.class ? null : result;
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
