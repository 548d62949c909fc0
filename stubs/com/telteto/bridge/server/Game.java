/*
 * Part of the stand-in for the game's server, written for this project: one game, served as
 * "<name>_service". Lobby, start, the 400 ms state updates with dark players that chase the
 * nearest living light player in a 1000 x 1000 px world, and the end. Key names and number types
 * follow the app's readers: health and ids are whole numbers or strings, positions, velocities
 * (px/s) and angles (radians) are doubles, the update's timestamp is System.nanoTime().
 * Runs only on the server's loop thread.
 */
package com.telteto.bridge.server;

import static com.telteto.bridge.server.GameServer.msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class Game {
    static final int WORLD = 1000, TICK_MS = 400, COUNTDOWN_MS = 3000;
    static final int LIGHT_HEALTH = 3, DARK_HEALTH = 100, MAX_DARKS = 12, EDGE = 20;
    static final double DARK_SPEED = 56, REACH = 24; // px/s; a dark this close stops
    static final int DEAD_DARK_TICKS = 25; // a dark at 0 health nobody reported is dropped after this

    enum State { LOBBY, RUNNING, ENDED }

    static class Body {
        final String id;
        double x, y, vx, vy, o;
        int health;
        Body(String id, int health) { this.id = id; this.health = health; }
    }

    static final class Light extends Body {
        GameServer.Ref channel;
        boolean ready;
        Object options;
        Light(String id) { super(id, LIGHT_HEALTH); }
    }

    static final class Dark extends Body {
        int deadTicks;
        Dark(String id) { super(id, DARK_HEALTH); }
    }

    final String name;
    private final GameServer server;
    private final boolean ai, solo;
    private State state = State.LOBBY;
    private final LinkedHashMap<String, Light> lights = new LinkedHashMap<>();
    private final LinkedHashMap<String, Dark> darks = new LinkedHashMap<>();
    private int nextDark = 1, kills, ticks;
    private long startNanos, lastTick;
    private ScheduledFuture<?> ticker;

    Game(GameServer server, String name, boolean ai, boolean solo) {
        this.server = server;
        this.name = name;
        this.ai = ai;
        this.solo = solo;
    }

    private int capacity() {
        return solo ? 1 : 2;
    }

    boolean isWaiting(boolean pAi, boolean pSolo) {
        return state == State.LOBBY && ai == pAi && solo == pSolo && lights.size() < capacity();
    }

    void call(GameServer.Conn c, String method, List<Object> args) {
        Light p = args.size() > 0 && args.get(0) instanceof String ? lights.get(args.get(0)) : null;
        switch (method + "/" + args.size()) {
            case "connect/4": connect(GameServer.Ref.arg(args, 0), GameServer.Ref.arg(args, 1), String.valueOf(args.get(2)), args.get(3)); break;
            case "lobbyUpdate/3": if (p != null && state == State.LOBBY && args.get(1) instanceof Map) lobbyUpdate(p, (Map<?, ?>) args.get(1)); break;
            case "userUpdate/2": if (p != null && state == State.RUNNING && args.get(1) instanceof Map) userUpdate(p, (Map<?, ?>) args.get(1)); break;
            case "disconnect/2": if (p != null) remove(p, "disconnected"); break;
            case "latencyTrace/2": if (p != null) p.channel.call("latencyTrace", args.get(1)); break;
            case "getCompleteState/1": if (p != null && state == State.RUNNING) p.channel.call("updateState", snapshot(System.nanoTime())); break;
            case "userEvent/3": server.log(name + ": event " + args.get(1) + " from " + args.get(0) + ": " + args.get(2)); break;
            default: c.error("No method " + method + " with " + args.size() + " arguments on " + name + "_service");
        }
    }

    private void connect(GameServer.Ref callback, GameServer.Ref channel, String userId, Object options) {
        Light p = lights.get(userId);
        if (state != State.LOBBY || (p == null && lights.size() >= capacity())) {
            callback.call("connectionFailure");
            return;
        }
        if (p == null) lights.put(userId, p = new Light(userId));
        p.channel = channel;
        p.options = options;
        server.log(name + ": " + userId + " joined (" + lights.size() + "/" + capacity() + ")");
        callback.call("connectionAccepted", true, TICK_MS);
        sendLobby();
    }

    private void lobbyUpdate(Light p, Map<?, ?> update) {
        p.ready = Boolean.TRUE.equals(update.get("ready"));
        if (update.get("options") != null) p.options = update.get("options");
        sendLobby();
        if (lights.size() == capacity() && lights.values().stream().allMatch(l -> l.ready)) start();
    }

    private void sendLobby() {
        List<Object> clients = new ArrayList<>();
        for (Light l : lights.values()) clients.add(msg("device_id", l.id, "ready", l.ready, "options", l.options));
        for (Light l : lights.values()) l.channel.call("updateLobbyState", msg("clients", clients));
    }

    private void start() {
        state = State.RUNNING;
        List<Object> players = new ArrayList<>();
        int i = 0;
        for (Light l : lights.values()) {
            l.x = WORLD / 2.0 + (i - (lights.size() - 1) / 2.0) * 100;
            l.y = WORLD / 2.0;
            l.health = LIGHT_HEALTH;
            players.add(msg("device_id", l.id,
                    "state_location", msg("orientation", l.o, "center_x", l.x, "center_y", l.y),
                    "state_status", msg("health", l.health), "state_sprite", i++));
        }
        for (Light l : lights.values()) l.channel.call("startGame", COUNTDOWN_MS, msg("state_light_players", players));
        startNanos = lastTick = System.nanoTime() + COUNTDOWN_MS * 1_000_000L;
        // The clients start their own TICK_MS reports when the countdown ends; ticking half a tick
        // later puts each update between two reports, so the health an update hands back does not
        // overwrite the damage a client counted just after its last report.
        ticker = server.loop.scheduleAtFixedRate(() -> server.guard(this::tick), COUNTDOWN_MS + TICK_MS / 2, TICK_MS, TimeUnit.MILLISECONDS);
        server.log(name + ": started with " + lights.keySet());
    }

    private void userUpdate(Light p, Map<?, ?> update) {
        if (update.get("movement") instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) update.get("movement");
            p.x = clamp(num(m.get("center_x"), p.x), 0, WORLD);
            p.y = clamp(num(m.get("center_y"), p.y), 0, WORLD);
            p.vx = num(m.get("x_vel"), 0);
            p.vy = num(m.get("y_vel"), 0);
            p.o = num(m.get("orientation"), p.o);
        }
        if (update.get("player_status") instanceof Map && ((Map<?, ?>) update.get("player_status")).get("health") instanceof Number) {
            p.health = Math.max(0, ((Number) ((Map<?, ?>) update.get("player_status")).get("health")).intValue());
            if (p.health == 0) server.log(name + ": " + p.id + " died");
        }
        if (update.get("dark_players") instanceof List) {
            for (Object o : (List<?>) update.get("dark_players")) {
                if (!(o instanceof Map)) continue;
                Dark d = darks.get(String.valueOf(((Map<?, ?>) o).get("id")));
                int damage = (int) num(((Map<?, ?>) o).get("damage"), 0);
                if (d != null && damage > 0) d.health = Math.max(0, d.health - damage); // no healing by report
            }
        }
        if (update.get("dead_dark_players") instanceof List) {
            for (Object id : (List<?>) update.get("dead_dark_players")) {
                if (darks.remove(String.valueOf(id)) != null) kills++;
            }
        }
    }

    private void remove(Light p, String why) {
        lights.remove(p.id);
        server.log(name + ": " + p.id + " " + why);
        if (state != State.ENDED) for (Light l : lights.values()) l.channel.call("removePlayer", p.id);
        if (state == State.LOBBY && !lights.isEmpty()) sendLobby();
        if (state == State.RUNNING && lights.isEmpty()) end();
    }

    void connectionLost(GameServer.Conn c) {
        for (Light l : new ArrayList<>(lights.values())) {
            if (l.channel.conn == c) remove(l, "lost its connection");
        }
    }

    private void tick() {
        if (state != State.RUNNING) return;
        long now = System.nanoTime();
        double dt = Math.max(0, (now - lastTick) / 1e9);
        lastTick = now;
        ticks++;
        List<Light> alive = new ArrayList<>();
        for (Light l : lights.values()) if (l.health > 0) alive.add(l);
        if (alive.isEmpty()) {
            end();
            return;
        }
        // a new dark every 6 ticks (2.4 s) at first, down to every 2 ticks after 80 s
        int every = Math.max(2, 6 - (int) ((now - startNanos) / 20_000_000_000L));
        long living = darks.values().stream().filter(d -> d.health > 0).count();
        if ((ticks - 1) % every == 0 && living < MAX_DARKS) spawn();
        for (Iterator<Dark> it = darks.values().iterator(); it.hasNext(); ) {
            Dark d = it.next();
            if (d.health <= 0) {
                d.vx = d.vy = 0;
                if (++d.deadTicks > DEAD_DARK_TICKS) {
                    it.remove();
                    kills++;
                }
                continue;
            }
            Light target = null;
            double best = Double.MAX_VALUE;
            for (Light l : alive) {
                double dist = Math.hypot(l.x - d.x, l.y - d.y);
                if (dist < best) { best = dist; target = l; }
            }
            double dx = target.x - d.x, dy = target.y - d.y;
            d.vx = best > REACH ? dx / best * DARK_SPEED : 0;
            d.vy = best > REACH ? dy / best * DARK_SPEED : 0;
            if (best > REACH) d.o = angle(dx, dy);
            d.x = clamp(d.x + d.vx * dt, 0, WORLD);
            d.y = clamp(d.y + d.vy * dt, 0, WORLD);
        }
        Map<String, Object> update = snapshot(now);
        for (Light l : lights.values()) l.channel.call("updateState", update);
    }

    private void spawn() {
        Dark d = new Dark(String.valueOf(nextDark++));
        double along = EDGE + server.random.nextDouble() * (WORLD - 2 * EDGE);
        switch (server.random.nextInt(4)) {
            case 0: d.x = along; d.y = EDGE; break;
            case 1: d.x = along; d.y = WORLD - EDGE; break;
            case 2: d.x = EDGE; d.y = along; break;
            default: d.x = WORLD - EDGE; d.y = along;
        }
        d.o = angle(WORLD / 2.0 - d.x, WORLD / 2.0 - d.y);
        darks.put(d.id, d);
    }

    private Map<String, Object> snapshot(long now) {
        List<Object> darkStates = new ArrayList<>(), lightStates = new ArrayList<>(), movement = new ArrayList<>();
        for (Dark d : darks.values()) {
            darkStates.add(msg("dark_player_id", d.id, "state_status", msg("health", d.health)));
            movement.add(movement(d, "dark_player"));
        }
        for (Light l : lights.values()) {
            lightStates.add(msg("device_id", l.id, "state_status", msg("health", l.health)));
            movement.add(movement(l, "light_player"));
        }
        return msg("user_state", msg("state_dark_players", darkStates, "state_light_players", lightStates),
                "movement_state", movement, "timestamp", now);
    }

    private static Map<String, Object> movement(Body b, String tag) {
        return msg("uuid", b.id, "tag", tag, "loc", msg("p", msg("x", b.x, "y", b.y),
                "v", msg("x", b.vx, "y", b.vy), "o", msg("x", b.o, "y", 0.0)));
    }

    private void end() {
        state = State.ENDED;
        if (ticker != null) ticker.cancel(false);
        long totalTime = Math.max(0, (System.nanoTime() - startNanos) / 1_000_000L);
        for (Light l : lights.values()) l.channel.call("endGame", msg("totalKills", kills, "totalTime", totalTime));
        server.log(name + ": ended, " + kills + " kills, " + totalTime + " ms");
    }

    /** Facing angle in [0, 2pi): 0 is up the screen (-y), pi/2 is right, as the app's stick maps it. */
    private static double angle(double dx, double dy) {
        double a = Math.atan2(dx, -dy);
        return a < 0 ? a + 2 * Math.PI : a;
    }

    private static double num(Object value, double fallback) {
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
