/*
 * A single shared instance keeps one WebSocket subscription to a tourney channel and turns each
 * server message into a "START_TOURNEY" broadcast that carries an int code. connect starts a
 * thread that closes any earlier connection, starts a watchdog timer and a ping timer, and opens
 * the socket. On open, and on every ping, onOpenTourney checks the tourney status over HTTP
 * through RequestManager and broadcasts 999 when the local state matches or 14 after a reload.
 * Reconnects come from the watchdog after more than 5 s of silence, and from onClose after a 3 s
 * wait. The public fields are read and written by the socket callbacks, the worker threads and the
 * timer threads.
 */
package ru.quarorel.chgkonline.server;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.response.CheckStatus;
import ru.quarorel.chgkonline.utils.Player;
import ru.quarorel.chgkonline.utils.Settings;

public class SocketListener {

    private final static String TAG = SocketListener.class.getSimpleName();

    // scheme://host[:port] of the tourney WebSocket; the system property chgk.ws.endpoint replaces it.
    public final static String URL_ENDPOINT = System.getProperty("chgk.ws.endpoint", "wss://app.trivia.example");

    /**
     * Set by connect and cleared by disconnect; onClose treats null as a deliberate disconnect and
     * does not reconnect.
     */
    public Tourney mTourney = null;
    /**
     * Time in milliseconds of the last received message or connect attempt; the watchdog measures
     * silence from this value.
     */
    public long mLastMessage = 0;
    public int mLastType = -1;
    /**
     * True only while a type 14 message's getGame call runs, so a type 12 that arrives meanwhile
     * can be held back.
     */
    public boolean isReloading = false;
    /**
     * Set when a type 12 arrives during a reload; the handler of the type 14 message then re-sends
     * it after that message's broadcast.
     */
    public boolean needShowAnswer = false;
    public Context mContext = MainApplication_.getInstance().getApplicationContext();
    private WebSocketConnection mConnection = null;
    /**
     * Latest result of getTourneyStatus; message handling keeps its round and status in step with
     * the socket events.
     */
    public CheckStatus mLastStatus = null;

    private static SocketListener mInstance = null;

    /**
     * Creates the instance lazily under the class lock, so concurrent first callers share one
     * object.
     */
    public static SocketListener getInstance() {
        synchronized (SocketListener.class) {
            if (mInstance == null)
                mInstance = new SocketListener();
        }

        return mInstance;
    }

    public void connect(final Tourney tourney) {
        connect(tourney, false);
    }

    public void connect(final Tourney tourney, boolean isServer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resetting the timestamp before the timers start keeps the new watchdog from
                    // seeing a stale value and reconnecting again at once.
                    mLastMessage = System.currentTimeMillis();
                    // disconnect also cancels the previous timers, so each live connection has one
                    // watchdog and one ping timer.
                    if(mConnection != null) {
                        disconnect();
                    }
                    startTimer();
                    mConnection = new WebSocketConnection();
                    mTourney = tourney;
                    // For tourney id 42 this gives URL_ENDPOINT +
                    // "/ws/tourney-42?subscribe-broadcast&subscribe-user" followed by the stored
                    // socket auth suffix, appended as is.
                    String url = URL_ENDPOINT + "/ws/tourney-" + mTourney.id
                            + "?subscribe-broadcast&subscribe-user" + Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfoSocket();
                    mConnection.connect(url, new WebSocketHandler() {
                        @Override
                        public void onOpen() {
                            onOpenTourney(tourney, false);
                            boolean streamNull = TextUtils.isEmpty(tourney.audio_stream_url);
                            boolean isPlay = Player.getInstance(mContext).isPlayingUrl();
                            Log.d("CHGK_PLAYER", "stream_null = " + streamNull + " isPlayingUrl = " + isPlay);
                            // Audio starts only when the tourney has a stream URL and the player
                            // is not already playing one, so a reconnect does not restart the
                            // stream.
                            if(!streamNull && !isPlay) {
                                Player.getInstance(mContext).playSong(Player.Song.URL, tourney.audio_stream_url);
                            }

                        }

                        @Override
                        public void onTextMessage(final String payload) {

                            // Each message gets its own thread so the blocking HTTP reload and the
                            // 1 s sleep stay off the socket callback; messages can therefore
                            // finish out of order.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mLastMessage = System.currentTimeMillis();
                                    try {
                                        JSONObject json = new JSONObject(payload);
                                        // A payload without an int "type" throws here and is
                                        // caught below, so no broadcast is sent for it.
                                        int type = json.getInt("type");
                                        mLastType = type;
                                        if (isReloading && type == 12) {
                                            // the answer is shown once the reload has finished
                                            needShowAnswer = true;
                                            return;
                                        } else {

                                            // Receivers get the raw server type as the
                                            // "START_TOURNEY" extra.
                                            Intent intent = new Intent("START_TOURNEY");
                                            intent.putExtra("START_TOURNEY", type);
                                            // Type 14 reloads the current game synchronously on
                                            // this thread before its broadcast goes out.
                                            if (type == 14) {
                                                isReloading = true;
                                                RequestManager.getInstance().getGame(Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo(), RequestManager.getInstance().getCurrentGame().id);
                                                isReloading = false;
                                            } else {
                                                // Round and status are copied only when both keys
                                                // are present. They go into the cached game and into
                                                // the last status, so the next ping comparison in
                                                // onOpenTourney uses the newest values.
                                                if(RequestManager.getInstance().getCurrentGame() != null && !json.isNull("game_round") && !json.isNull("game_status")) {
                                                    RequestManager.getInstance().getCurrentGame().tourney_obj.game_round = json.getInt("game_round");
                                                    RequestManager.getInstance().getCurrentGame().tourney_obj.game_status = json.getInt("game_status");
                                                }
                                                if(mLastStatus != null && mLastStatus.result != null && !json.isNull("game_round") && !json.isNull("game_status")) {
                                                    mLastStatus.result.game_round = json.getInt("game_round");
                                                    mLastStatus.result.game_status = json.getInt("game_status");
                                                }
                                            }
                                            MainApplication_.getInstance().getApplicationContext().sendBroadcast(intent);
                                            // Example: a 14 arrives and, while getGame runs, a 12
                                            // arrives; that thread only sets the flag and returns.
                                            // The 14 thread then broadcasts 14, waits 1 s and
                                            // broadcasts 12.
                                            if (needShowAnswer) {
                                                needShowAnswer = false;
                                                Thread.sleep(1000);
                                                Intent intentNew = new Intent("START_TOURNEY");
                                                intentNew.putExtra("START_TOURNEY", 12);
                                                MainApplication_.getInstance().getApplicationContext().sendBroadcast(intentNew);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // The deferred type 12 path returns before reaching this log
                                    // call.
                                    Log.d(TAG, payload);

                                }
                            });
                            thread.start();
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            Log.d(TAG, "SOCKET CLOSE : " + "code : " + code + " reason : " + reason);
                            // disconnect() clears mTourney: no reconnect after a disconnect on purpose
                            if(code == 4 || mTourney == null) return;
                            // Code -1 tells receivers the socket closed unexpectedly.
                            Intent intent = new Intent("START_TOURNEY");
                            intent.putExtra("START_TOURNEY", -1);
                            MainApplication_.getInstance().getApplicationContext().sendBroadcast(intent);

                            if(mTourney != null && !TextUtils.isEmpty(mTourney.audio_stream_url)) {
                                Player.getInstance(mContext).stop();
                            }

                            // The reconnect runs 3 s later on its own thread. It prefers the
                            // synced current game's tourney_obj over mTourney, and the isConnected
                            // check avoids opening a second socket if the watchdog has already
                            // reconnected.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }


                                    if(RequestManager.getInstance().getCurrentGame() != null
                                            && RequestManager.getInstance().getCurrentGame().is_sync
                                            && RequestManager.getInstance().getCurrentGame().tourney_obj != null) {
                                        if(!SocketListener.getInstance().isConnected()) {
                                            SocketListener.getInstance().connect(RequestManager.getInstance().getCurrentGame().tourney_obj, true);
                                        }
                                    } else {
                                        if(!SocketListener.getInstance().isConnected())
                                            SocketListener.getInstance().connect(mTourney, true);
                                    }
                                }
                            });

                            thread.start();
                        }

                        // Raw and binary frames are only logged; only text frames drive the
                        // broadcasts.
                        @Override
                        public void onRawTextMessage(byte[] payload) {
                            Log.d(TAG, "onRawTextMessage");
                        }

                        @Override
                        public void onBinaryMessage(byte[] payload) {
                            Log.d(TAG, "onBinaryMessage");
                        }
                    });
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * Both timer pairs are replaced by every startTimer call and cancelled by disconnect.
     */
    TimerTask task;
    Timer timer;

    TimerTask taskPing;
    Timer timerPing;


    /**
     * The watchdog first runs after 1 s and then every 1 s, reconnecting once more than 5000 ms
     * pass without a message. Example: with the last message at t=0, the checks at 1 to 5 s pass
     * and the one at 6 s (6000 > 5000) reconnects. That connect calls disconnect, which cancels
     * this timer.
     */
    void startTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if((System.currentTimeMillis() - mLastMessage) > 5000) {
                    if(RequestManager.getInstance().getCurrentGame() != null
                            && RequestManager.getInstance().getCurrentGame().is_sync
                            && RequestManager.getInstance().getCurrentGame().tourney_obj != null) {
                        SocketListener.getInstance().connect(RequestManager.getInstance().getCurrentGame().tourney_obj, true);
                    }
                    else {
                        SocketListener.getInstance().connect(mTourney, true);
                    }
                }
            }
        };
        timer.schedule(task, 1000L, 1000L);

        // While connected, the ping repeats the status check every 5 s after a 1 s delay. Because
        // it passes ping=false, each run also broadcasts -2.
        timerPing = new Timer();
        taskPing = new TimerTask() {
            @Override
            public void run() {
                if(isConnected()) {
                    onOpenTourney(mTourney, false);
                }
            }
        };
        timerPing.schedule(taskPing, 1000L, 5000L);
    }

    public boolean isConnected() {
        return mConnection != null && mConnection.isConnected();
    }

    /**
     * Cancels both timers, closes the socket and clears mTourney so that onClose skips its
     * reconnect. The catch branch still resets the watchdog and both references when closing
     * throws.
     */
    public void disconnect() {
        try {
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
            if(timerPing != null) {
                timerPing.cancel();
                timerPing = null;
            }
            mConnection.disconnect();
            mConnection = null;
            mTourney = null;
        }catch(Exception e) {
            e.printStackTrace();
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
            mConnection = null;
            mTourney = null;
        }
    }

    /**
     * Runs on a new thread. It broadcasts -2 unless ping is set, then fetches the server status
     * only when a current game exists. Matching round and status give a 999 broadcast. Otherwise
     * the game is reloaded, the server values are written into the cache and 14 is broadcast with
     * "connection" = true. Example: cached round 3 with status 1 and server round 4 with status 0
     * lead to a reload, a 4/0 cache and a 14 broadcast.
     */
    private void onOpenTourney(final Tourney tourney, final boolean ping) {
        Thread threadNew = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "SOCKET OPEN");
                Intent intentinit = new Intent("START_TOURNEY");
                intentinit.putExtra("START_TOURNEY", -2);
                try {
                    if(!ping)
                        MainApplication_.getInstance().getApplicationContext().sendBroadcast(intentinit);
                    if(RequestManager.getInstance().getCurrentGame() != null) {
                        mLastStatus = RequestManager.getInstance().getTourneyStatus(String.valueOf(tourney.id), Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo());
                        if(mLastStatus != null) {
                            if (mLastStatus.result != null) {
                                // A null tourney_obj or null current game makes this line throw,
                                // which takes the retry path below.
                                if ((mLastStatus.result.game_round == RequestManager.getInstance().getCurrentGame().tourney_obj.game_round) && (mLastStatus.result.game_status == RequestManager.getInstance().getCurrentGame().tourney_obj.game_status)) {
                                    Intent intentPing = new Intent("START_TOURNEY");
                                    intentPing.putExtra("START_TOURNEY", 999);
                                    MainApplication_.getInstance().getApplicationContext().sendBroadcast(intentPing);
                                } else {
                                    RequestManager.getInstance().reloadGame(Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo(), RequestManager.getInstance().getCurrentGame().id);
                                    RequestManager.getInstance().getCurrentGame().tourney_obj.game_round = mLastStatus.result.game_round;
                                    RequestManager.getInstance().getCurrentGame().tourney_obj.game_status = mLastStatus.result.game_status;
                                    Intent intent = new Intent("START_TOURNEY");
                                    intent.putExtra("START_TOURNEY", 14);
                                    intent.putExtra("connection", true);
                                    MainApplication_.getInstance().getApplicationContext().sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }catch(Exception e) {
                    // On any failure it waits 3 s and, if the socket is still connected, starts
                    // the whole check again with the same arguments on a new thread.
                    try {
                        Thread.sleep(3000);
                    }catch(Exception r) {
                        r.printStackTrace();
                    }
                    if(isConnected())
                        onOpenTourney(tourney, ping);
                    e.printStackTrace();
                }
            }
        });
        threadNew.start();
    }

}
