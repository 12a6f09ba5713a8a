// Stand-in for the quiz game's server: the tourney WebSocket of the loopback stand-in (GameServer), on Java-WebSocket.
// Not the real server. A subscriber connects to ws://127.0.0.1:PORT/ws/tourney-ID?subscribe-broadcast&subscribe-user
// &username=..&api_key=.. and is known by its API key (as REST knows it by the key alone). For a live (is_server)
// tourney it pushes {type, game_round, game_status}: 10 start (round 1, status 1), 11 question (status 2), 12 answer
// (status 4), 13 next round (round + 1, status 1; status 10 after the last round), 14 reload (test hook only), and
// "--heartbeat--" every 2 s. The app sends nothing over the socket; its REST calls drive the steps. Each step is taken
// a short while (step, 2 s) after the subscribers still playing (not yet at 6 points or the end) are ready for it:
// the start time reached (with a subscriber); each fetched the tourney in status 1 (its splash before the question);
// each answered the round's question; the answer was shown. Else a round moves on after 70 s. With step < 0 only the
// hooks move a tourney.
package standin;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import standin.State.Game;
import standin.State.Tourney;

final class TourneySocket extends WebSocketServer {
    static final String HEARTBEAT = "--heartbeat--";
    private static final long HEARTBEAT_MS = 2000, WAIT_LIMIT_MS = 70000;
    private static final Pattern PATH = Pattern.compile("/ws/tourney-(\\d+)/?");

    /** Who is on a connection: the tourney of its path and the account of its key. */
    private static final class Sub {
        final int tourneyId, accountId;

        Sub(int tourneyId, int accountId) {
            this.tourneyId = tourneyId;
            this.accountId = accountId;
        }
    }

    private final GameServer gs;
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "TourneySocket");
        t.setDaemon(true);
        return t;
    });
    // guarded by gs, as the state is
    private long step = 2000;
    private final Map<Integer, Set<Integer>> ready = new HashMap<>();   // tourney -> accounts that fetched it in status 1
    private final Set<String> due = new HashSet<>();                    // "tourney:round:status:delay" scheduled

    TourneySocket(GameServer gs) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.gs = gs;
        setReuseAddr(true);
        setDaemon(true);
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("the tourney WebSocket did not start");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        timer.scheduleAtFixedRate(this::tick, HEARTBEAT_MS, HEARTBEAT_MS, TimeUnit.MILLISECONDS);
    }

    void close() {
        timer.shutdownNow();
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Connections

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws InvalidDataException {
        ServerHandshakeBuilder reply = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        String target = request.getResourceDescriptor();
        int q = target.indexOf('?');
        Matcher m = PATH.matcher(q < 0 ? target : target.substring(0, q));
        String key = null;
        for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
            if (pair.startsWith("api_key=")) key = URLDecoder.decode(pair.substring(8).replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        synchronized (gs) {
            if (!m.matches() || gs.tourney(Integer.parseInt(m.group(1))) == null) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "No such tourney");
            }
            State.Account a = key == null ? null : gs.accountByKey(key);
            if (a == null) throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Unauthorized");
            conn.setAttachment(new Sub(Integer.parseInt(m.group(1)), a.id));
        }
        return reply;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (gs) {
            check(((Sub) conn.getAttachment()).tourneyId);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Sub sub = conn.getAttachment();
        if (sub == null) return;
        synchronized (gs) {
            check(sub.tourneyId);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // the app sends nothing over the socket; its answers come through REST (question/{id}/check)
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** Accounts connected to the tourney's socket now. */
    private Set<Integer> subscribers(int tourneyId) {
        Set<Integer> out = new HashSet<>();
        for (WebSocket c : getConnections()) {
            Sub sub = c.getAttachment();
            if (sub != null && sub.tourneyId == tourneyId && c.isOpen()) out.add(sub.accountId);
        }
        return out;
    }

    private void send(Integer tourneyId, String text) {
        for (WebSocket c : getConnections()) {
            Sub sub = c.getAttachment();
            if (sub == null || (tourneyId != null && sub.tourneyId != tourneyId)) continue;
            try {
                c.send(text);
            } catch (RuntimeException e) {
                // closed meanwhile; the app reconnects by itself
            }
        }
    }

    private void tick() {
        send(null, HEARTBEAT);
        synchronized (gs) {
            for (Tourney t : new ArrayList<>(gs.state().tourneys.values())) check(t.id);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The live flow (all under the GameServer lock)

    /** REST GET tourney/{id}/ by the account: in status 1 it is that player's splash before the question. */
    void fetched(int tourneyId, int accountId) {
        if (gs.tourney(tourneyId).gameStatus == 1) ready.computeIfAbsent(tourneyId, k -> new HashSet<>()).add(accountId);
        check(tourneyId);
    }

    /** REST question/{id}/check for a game of the tourney. */
    void answered(int tourneyId) { check(tourneyId); }

    void setStep(long millis) { step = millis; }

    /** Starts the tourney now if it has not started; returns the message sent, or null. */
    JsonObject start(int tourneyId) {
        return gs.tourney(tourneyId).gameStatus == 0 ? advance(tourneyId) : null;
    }

    /** Pushes 14 with the tourney's state: the app reloads its game over REST. */
    JsonObject reload(int tourneyId) {
        Tourney t = gs.tourney(tourneyId);
        JsonObject msg = gs.setTourneyState(tourneyId, t.gameRound, t.gameStatus, 14);
        send(tourneyId, msg.toString());
        return msg;
    }

    /** The next step of the tourney, pushed to its subscribers; returns the message, or null once finished. */
    JsonObject advance(int tourneyId) {
        Tourney t = gs.tourney(tourneyId);
        int round = t.gameRound;
        JsonObject msg;
        switch (t.gameStatus) {
            case 0:
                msg = gs.setTourneyState(tourneyId, 1, 1, 10);
                break;
            case 1:
                msg = gs.setTourneyState(tourneyId, round, 2, 11);
                break;
            case 2:
            case 3:
                msg = gs.setTourneyState(tourneyId, round, 4, 12);
                break;
            case 4:
                gs.closeTourneyRound(tourneyId, round);
                msg = round >= t.questions.size()
                        ? gs.setTourneyState(tourneyId, round, 10, 13)
                        : gs.setTourneyState(tourneyId, round + 1, 1, 13);
                break;
            default:
                return null;
        }
        ready.remove(tourneyId);
        due.removeIf(k -> k.startsWith(tourneyId + ":"));
        send(tourneyId, msg.toString());
        check(tourneyId);
        return msg;
    }

    /** Schedules the tourney's next step once its players are ready for it (see the top of the file). */
    private void check(int tourneyId) {
        Tourney t = gs.tourney(tourneyId);
        if (step < 0 || t == null || !t.server) return;
        Set<Integer> subs = subscribers(tourneyId);
        Map<Integer, Game> players = players(t, subs);
        switch (t.gameStatus) {
            case 0:
                if (!subs.isEmpty() && t.dateStart != null && !Instant.parse(t.dateStart).isAfter(Instant.now())) schedule(t, step);
                break;
            case 1:
                schedule(t, !subs.isEmpty() && ready.getOrDefault(tourneyId, new HashSet<>()).containsAll(players.keySet()) ? step : WAIT_LIMIT_MS);
                break;
            case 2:
            case 3:
                boolean all = !subs.isEmpty();
                for (Game g : players.values()) {
                    if (g != null && t.gameRound >= 1 && t.gameRound <= g.questions.size() && !g.questions.get(t.gameRound - 1).answered) all = false;
                }
                schedule(t, all ? step : WAIT_LIMIT_MS);
                break;
            case 4:
                schedule(t, step);
                break;
            default:
                break;
        }
    }

    /**
     * The subscribers still playing, with their games in the tourney (null: none yet). The app
     * leaves a game for its results once it is over in the app's sense (Utils.isLastQuesion).
     */
    private Map<Integer, Game> players(Tourney t, Set<Integer> subs) {
        Map<Integer, Game> out = new HashMap<>();
        for (int accountId : subs) {
            Game game = null;
            for (Game g : gs.gamesOf(accountId)) if (Integer.valueOf(t.id).equals(g.tourneyId)) game = g;
            if (game == null || !over(game)) out.put(accountId, game);
        }
        return out;
    }

    /** Over for the app: finished, 6 points on either side, or every question answered. */
    static boolean over(Game g) {
        return g.finished || g.userScore >= GameServer.WIN_SCORE || g.authorScore >= GameServer.WIN_SCORE
                || g.questions.stream().allMatch(x -> x.answered);
    }

    private void schedule(Tourney t, long delay) {
        final int id = t.id, round = t.gameRound, status = t.gameStatus;
        if (!due.add(id + ":" + round + ":" + status + ":" + delay)) return;
        timer.schedule(() -> {
            synchronized (gs) {
                Tourney now = gs.tourney(id);
                if (step >= 0 && now.gameRound == round && now.gameStatus == status) {
                    try {
                        advance(id);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
