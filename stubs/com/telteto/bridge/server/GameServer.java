/*
 * Stand-in for the game's server, written for this project from the interfaces in
 * com.quavalix.network.connection and from what the app reads (NetworkManager,
 * GameServiceChannel, GameStateManager, PlayerManager, InterpolationEngine). It speaks the bridge
 * wire of com.telteto.bridge.Bridge (newline-delimited JSON over TCP, 127.0.0.1 only) and serves:
 *   QuavalixGameRedirector, QuavalixGameRedirectorDEVTEST  connectServer(cb, key)
 *   GameController                                         connectGame(cb, key, aiMode, soloMode)
 *   <game>_service   connect, lobbyUpdate, userUpdate, userEvent, latencyTrace, getCompleteState,
 *                    disconnect
 * Games (see Game) run in one thread, so all game state is touched by that thread only.
 * Start: java ... com.telteto.bridge.server.GameServer [port]   (or -Dbridge.port; 0 = any free)
 *        optional -Dbridge.key=K accepts only that bridge key (default: any non-blank key).
 * In-process: GameServer s = new GameServer(0).start(); s.getPort(); ... s.stop();
 */
package com.telteto.bridge.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telteto.bridge.network.TcpSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class GameServer {
    static final String CONTROLLER = "GameController";
    static final List<String> REDIRECTORS = Arrays.asList("QuavalixGameRedirector", "QuavalixGameRedirectorDEVTEST");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final int requestedPort;
    private final String requiredKey;
    final Random random;
    final ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "game-server-loop"));
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final Map<String, Game> games = new LinkedHashMap<>();
    private ServerSocket listener;
    private int gameCount;
    private volatile boolean quiet = Boolean.getBoolean("bridge.server.quiet");

    public GameServer(int port) {
        this(port, null, new Random());
    }

    /** requiredKey null accepts any non-blank key; random drives spawn points and timing. */
    public GameServer(int port, String requiredKey, Random random) {
        this.requestedPort = port;
        this.requiredKey = requiredKey;
        this.random = random;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("bridge.port", 8090);
        GameServer server = new GameServer(port, System.getProperty("bridge.key"), new Random()).start();
        System.out.println("Game server listening on 127.0.0.1:" + server.getPort());
        new CountDownLatch(1).await();
    }

    public synchronized GameServer start() throws IOException {
        if (listener != null) return this;
        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
        daemon(this::acceptLoop, "game-server-accept").start();
        return this;
    }

    /** The port listened on (the real one when 0 was asked for), or -1 before start(). */
    public synchronized int getPort() {
        return listener == null ? -1 : listener.getLocalPort();
    }

    public void setQuiet(boolean q) {
        quiet = q;
    }

    /** Stops listening, closes every connection and every game's timer. */
    public void stop() {
        synchronized (this) {
            try {
                if (listener != null) listener.close();
            } catch (IOException ignored) {
            }
        }
        loop.shutdownNow();
        for (Conn c : conns) c.socket.close();
        conns.clear();
    }

    void log(String text) {
        if (!quiet) System.out.println("[game-server] " + text);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true); // a test JVM or main's wait keeps the process alive
        return t;
    }

    private void acceptLoop() {
        while (true) {
            final Conn c;
            try {
                c = new Conn(new TcpSocket(listener.accept()));
            } catch (IOException e) {
                return; // closed by stop()
            }
            conns.add(c);
            daemon(() -> readLoop(c), "game-server-conn").start();
        }
    }

    private void readLoop(Conn c) {
        try {
            String line;
            while ((line = c.socket.readLine()) != null) {
                if (line.isBlank()) continue;
                final Map<?, ?> message;
                try {
                    message = JSON.readValue(line, LinkedHashMap.class);
                } catch (IOException e) {
                    c.error("Malformed message: " + e.getMessage());
                    continue;
                }
                submit(() -> handle(c, message));
            }
        } catch (IOException ignored) {
        }
        c.socket.close();
        conns.remove(c);
        submit(() -> {
            for (Game g : games.values()) g.connectionLost(c);
        });
    }

    private void submit(Runnable task) {
        try {
            loop.execute(() -> guard(task));
        } catch (java.util.concurrent.RejectedExecutionException stopped) {
            // server stopped
        }
    }

    /** Runs a task of the loop thread; a fault is printed and the loop goes on. */
    void guard(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void handle(Conn c, Map<?, ?> message) {
        Object op = message.get("op");
        if ("connect".equals(op)) {
            Object key = message.get("key");
            if (key instanceof String && !((String) key).isBlank() && (requiredKey == null || requiredKey.equals(key))) {
                c.ready = true;
                c.send(msg("op", "ready"));
            } else {
                c.error("Bridge key rejected");
            }
        } else if (!"call".equals(op)) {
            c.error("Unknown op " + op);
        } else if (!c.ready) {
            c.error("Not connected: send connect with a valid key first");
        } else {
            String target = String.valueOf(message.get("target"));
            String method = String.valueOf(message.get("method"));
            List<Object> args = new ArrayList<>();
            if (message.get("args") instanceof List) {
                for (Object a : (List<?>) message.get("args")) args.add(Ref.from(c, a));
            }
            try {
                call(c, target, method, args);
            } catch (IllegalArgumentException e) {
                c.error(target + "." + method + ": " + e.getMessage());
            }
        }
    }

    private void call(Conn c, String target, String method, List<Object> args) {
        if (REDIRECTORS.contains(target) && method.equals("connectServer") && args.size() == 2) {
            Ref cb = Ref.arg(args, 0);
            if (args.get(1) instanceof String) cb.call("connectToServer", CONTROLLER);
            else cb.call("connectionFailure");
        } else if (target.equals(CONTROLLER) && method.equals("connectGame") && args.size() == 4) {
            boolean ai = Boolean.TRUE.equals(args.get(2)), solo = Boolean.TRUE.equals(args.get(3));
            Game game = null;
            for (Game g : games.values()) if (game == null && g.isWaiting(ai, solo)) game = g;
            if (game == null) {
                game = new Game(this, "game" + (++gameCount), ai, solo);
                games.put(game.name, game);
                log("created " + game.name + (solo ? " (solo)" : " (2 players)"));
            }
            Ref.arg(args, 0).call("connectToGame", game.name);
        } else if (target.endsWith("_service") && games.containsKey(target.substring(0, target.length() - 8))) {
            games.get(target.substring(0, target.length() - 8)).call(c, method, args);
        } else if (target.endsWith("_service") && method.equals("connect") && args.size() == 4) {
            Ref.arg(args, 0).call("connectionFailure"); // no such game
        } else {
            c.error("No service " + target + " with a method " + method + " taking " + args.size() + " arguments");
        }
    }

    static LinkedHashMap<String, Object> msg(Object... keyValues) {
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** One client connection. */
    static final class Conn {
        final TcpSocket socket;
        boolean ready;

        Conn(TcpSocket socket) {
            this.socket = socket;
        }

        void send(Map<String, Object> message) {
            try {
                socket.send(JSON.writeValueAsString(message));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        void error(String text) {
            send(msg("op", "error", "message", text));
        }
    }

    /** An object that a client passed as {"ref":id}; calls on it go back over that client's connection. */
    static final class Ref {
        final Conn conn;
        final String id;

        Ref(Conn conn, String id) {
            this.conn = conn;
            this.id = id;
        }

        static Object from(Conn c, Object arg) {
            if (arg instanceof Map && ((Map<?, ?>) arg).size() == 1 && ((Map<?, ?>) arg).get("ref") instanceof String) {
                return new Ref(c, (String) ((Map<?, ?>) arg).get("ref"));
            }
            return arg;
        }

        static Ref arg(List<Object> args, int i) {
            if (args.get(i) instanceof Ref) return (Ref) args.get(i);
            throw new IllegalArgumentException("argument " + i + " must be an object reference, got " + args.get(i));
        }

        void call(String method, Object... args) {
            if (conn.socket.isOpen()) {
                conn.send(msg("op", "call", "target", id, "method", method, "args", Arrays.asList(args)));
            }
        }
    }
}
