/*
 * Stand-in for the remote-object bridge's client, written for this project from the calls that
 * com.quavalix.network makes on it. It speaks this project's own wire: newline-delimited JSON
 * objects over TCP (see com.telteto.bridge.network.TcpSocket):
 *   client -> server  {"op":"connect","key":K}
 *   server -> client  {"op":"ready"}  or  {"op":"error","message":M}
 *   either way        {"op":"call","target":T,"method":M,"args":[...]}
 * T is a service name (client -> server) or the id of an object that the client passed as an
 * argument earlier (server -> client). A BridgeObject argument travels as {"ref":"<id>"} and is
 * kept here, so that the server can call its methods later; those calls run on this bridge's
 * reader thread, one at a time across all bridges of the process. Calls are fire-and-forget. The system properties bridge.host and bridge.port,
 * when set, replace the host and port given to the constructor. A connection stays open until
 * the process ends: the project keeps service proxies of an earlier bridge after it builds a
 * new one.
 */
package com.telteto.bridge;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telteto.bridge.network.TcpSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Bridge {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final AtomicLong NEXT_REF = new AtomicLong();
    /**
     * Held while a message is handled, so that callbacks of all bridges in the process run one at
     * a time: the project answers on an older bridge's connection while a newer bridge's onReady
     * is still running, and its timers are not safe against that overlap.
     */
    private static final Object DISPATCH_LOCK = new Object();

    private final String key;
    private final String host;
    private final int port;
    private volatile BridgeEventHandler handler = new BridgeEventHandler();
    private volatile TcpSocket socket;
    private volatile boolean failureReported;
    /** Messages sent through a proxy before connect(); they follow the connect message. */
    private final List<String> pending = new ArrayList<>();
    private final Map<String, Object> localObjects = new ConcurrentHashMap<>();
    private final Map<Object, String> localIds = Collections.synchronizedMap(new IdentityHashMap<>());

    public Bridge(String key, String host, Integer port) {
        this.key = key;
        String h = System.getProperty("bridge.host");
        String p = System.getProperty("bridge.port");
        this.host = h != null && !h.isBlank() ? h.trim() : host;
        this.port = p != null && !p.isBlank() ? Integer.parseInt(p.trim()) : (port == null ? 0 : port);
    }

    public void setEventHandler(BridgeEventHandler pHandler) {
        handler = pHandler != null ? pHandler : new BridgeEventHandler();
    }

    /**
     * Opens the connection and sends the key; onReady follows once the server accepts it. A
     * failed connection throws. Calling it while connected does nothing.
     */
    public synchronized void connect() throws IOException {
        if (socket != null && socket.isOpen()) return;
        final TcpSocket s = new TcpSocket(host, port);
        failureReported = false;
        socket = s;
        LinkedHashMap<String, Object> hello = new LinkedHashMap<>();
        hello.put("op", "connect");
        hello.put("key", key);
        s.send(encode(hello));
        synchronized (pending) {
            for (String message : pending) s.send(message);
            pending.clear();
        }
        Thread reader = new Thread(() -> readLoop(s), "bridge-reader-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    /** A proxy of type whose method calls are sent to the named service. */
    public <T> T getService(final String name, Class<T> type) {
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return "BridgeService[" + name + "]";
                }
            }
            call(name, method.getName(), args == null ? new Object[0] : args);
            return defaultValue(method.getReturnType());
        });
        return type.cast(proxy);
    }

    // ---- outgoing ----

    private void call(String target, String method, Object[] args) {
        LinkedHashMap<String, Object> message = new LinkedHashMap<>();
        message.put("op", "call");
        message.put("target", target);
        message.put("method", method);
        List<Object> wireArgs = new ArrayList<>();
        for (Object arg : args) wireArgs.add(toWire(arg));
        message.put("args", wireArgs);
        String line = encode(message);
        TcpSocket s;
        synchronized (this) {
            s = socket;
            if (s == null) {
                synchronized (pending) { pending.add(line); }
                return;
            }
        }
        if (s.isOpen()) s.send(line);
        else System.err.println("[bridge] connection closed, dropped call " + target + "." + method);
    }

    /** BridgeObjects become references; maps, collections and arrays are walked; the rest is plain JSON. */
    private Object toWire(Object value) {
        if (value instanceof BridgeObject) {
            String id = localIds.computeIfAbsent(value, o -> "obj" + NEXT_REF.incrementAndGet());
            localObjects.put(id, value);
            return Collections.singletonMap("ref", id);
        }
        if (value instanceof Map) {
            LinkedHashMap<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put(String.valueOf(e.getKey()), toWire(e.getValue()));
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) value) out.add(toWire(o));
            return out;
        }
        if (value instanceof Object[]) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Object[]) value) out.add(toWire(o));
            return out;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? null : value; // JSON has no NaN
        }
        return value;
    }

    private static String encode(Object message) {
        try {
            return JSON.writeValueAsString(message);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot encode bridge message: " + e.getMessage(), e);
        }
    }

    // ---- incoming ----

    private void readLoop(TcpSocket s) {
        try {
            String line;
            while ((line = s.readLine()) != null) {
                if (line.isBlank()) continue;
                try {
                    LinkedHashMap<?, ?> message = JSON.readValue(line, LinkedHashMap.class);
                    synchronized (DISPATCH_LOCK) {
                        handle(message);
                    }
                } catch (RuntimeException | IOException e) {
                    System.err.println("[bridge] failed to handle message " + line);
                    e.printStackTrace();
                }
            }
        } catch (IOException ignored) {
            // treated as the end of the connection
        }
        s.close();
        synchronized (DISPATCH_LOCK) {
            reportFailure("Connection to bridge server " + host + ":" + port + " was lost");
        }
    }

    private void handle(Map<?, ?> message) {
        Object op = message.get("op");
        if ("ready".equals(op)) {
            handler.onReady();
        } else if ("error".equals(op)) {
            handler.onRemoteError(String.valueOf(message.get("message")));
        } else if ("call".equals(op)) {
            Object args = message.get("args");
            dispatch(String.valueOf(message.get("target")), String.valueOf(message.get("method")),
                    args instanceof List ? (List<?>) args : Collections.emptyList());
        } else {
            System.err.println("[bridge] unknown message " + message);
        }
    }

    /** Runs target.method(args) by name and argument count, numbers converted to the parameter types. */
    private void dispatch(String targetId, String methodName, List<?> args) {
        Object target = localObjects.get(targetId);
        if (target == null) {
            System.err.println("[bridge] call to unknown object " + targetId + "." + methodName);
            return;
        }
        Method method = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.size()
                    && !Modifier.isStatic(m.getModifiers())) {
                method = m;
                break;
            }
        }
        if (method == null) {
            System.err.println("[bridge] " + target.getClass().getName() + " has no method "
                    + methodName + " taking " + args.size() + " arguments");
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) values[i] = convert(args.get(i), types[i]);
        try {
            method.setAccessible(true);
            method.invoke(target, values);
        } catch (InvocationTargetException e) {
            System.err.println("[bridge] " + target.getClass().getName() + "." + methodName + " threw:");
            e.getCause().printStackTrace();
        } catch (IllegalAccessException | IllegalArgumentException e) {
            System.err.println("[bridge] cannot call " + target.getClass().getName() + "." + methodName + ": " + e);
        }
    }

    private Object convert(Object value, Class<?> type) {
        if (value == null) return type.isPrimitive() ? defaultValue(type) : null;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Short.class || type == short.class) return n.shortValue();
            if (type == Byte.class || type == byte.class) return n.byteValue();
            if (type == String.class) return n.toString();
            return n;
        }
        if (value instanceof Map && ((Map<?, ?>) value).size() == 1 && !type.isAssignableFrom(value.getClass())) {
            Object ref = ((Map<?, ?>) value).get("ref");
            if (ref != null && localObjects.containsKey(String.valueOf(ref))) return localObjects.get(String.valueOf(ref));
        }
        return value;
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        if (type == int.class) return 0;
        if (type == short.class) return (short) 0;
        return (byte) 0;
    }

    private void reportFailure(String message) {
        if (failureReported) return;
        failureReported = true;
        handler.onRemoteError(message);
    }
}
