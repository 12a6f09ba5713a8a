/*
 * Plays the app's bundled tracks and one streamed URL through a single MediaPlayer kept in static
 * fields and shared by a lazily created singleton. playSong releases any current player before
 * building a new one. A raw track starts at once and, when it completes, hands over to its paired
 * track, so the main and answer music loop. A URL is prepared asynchronously, and on error it is
 * rebuilt by pause followed by resume. Raw tracks play only while Settings reports music on,
 * whereas URL playback ignores that setting.
 */
package ru.quarorel.chgkonline.utils;

import android.content.Context;
import android.media.MediaPlayer;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.R;

public class Player {
    public enum Song {START_SONG_1, START_SONG_2, LAST_SECONDS, RIGHT, WRONG, WIN, WIN_GREAT, LOSE, GONG, GAME_SHORT, ANSWER_1, ANSWER_2, URL, NONE}

    /**
     * volatile makes the instance written inside the synchronized block visible to the
     * unsynchronized first read in getInstance.
     */
    private static volatile Player instance;
    private static Context mContext;
    private static MediaPlayer mPlayer;
    private static Song mCurrentSong = Song.NONE;
    private static String mCurentUrl = null;

    public static Player getInstance(Context context) {
        Player localInstance = instance;
        // The context is replaced on every call, even when the instance already exists, so the
        // latest caller's context is the one used by Settings and MediaPlayer.create.
        mContext = context;
        if (localInstance == null) {
            synchronized (Player.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Player();
                    mCurrentSong = Song.NONE;
                    mContext = context;
                    mPlayer = new MediaPlayer();
                }
            }
        }
        return localInstance;
    }

    public static Player getInstance() {
        Player localInstance = instance;
        // Works like getInstance(Context), but takes the application context from MainApplication_
        // instead.
        mContext = MainApplication_.getInstance().getApplicationContext();
        if (localInstance == null) {
            synchronized (Player.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Player();
                    mCurrentSong = Song.NONE;
                    mContext = MainApplication_.getInstance().getApplicationContext();
                    mPlayer = new MediaPlayer();
                }
            }
        }
        return localInstance;
    }

    public Song getCurrentSong() {
        return mCurrentSong;
    }

    public boolean isPlayngMainSong() {
        return mCurrentSong == Song.START_SONG_1 || mCurrentSong == Song.START_SONG_2;
    }

    public boolean isPlayngAnswerSong() {
        return mCurrentSong == Song.ANSWER_1 || mCurrentSong == Song.ANSWER_2;
    }

    /**
     * Clears the current track and URL and releases the player; the completion listener is
     * detached first so nothing further runs on this player.
     */
    public void stop() {
        mCurrentSong = Song.NONE;
        mCurentUrl = null;
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(null);
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlayingUrl(){
        return mPlayer != null && mCurrentSong == Song.URL;
    }

    /**
     * A URL stream is torn down entirely while mCurrentSong and mCurentUrl are kept, so that
     * resume can reopen it; a raw track is only paused and keeps its position.
     */
    public void pause(){
        if (mPlayer != null){
            if (mCurrentSong == Song.URL){
                mPlayer.setOnCompletionListener(null);
                mPlayer.stop();
                mPlayer.release();
                mPlayer.setOnErrorListener(null);
                mPlayer = null;
            }else{
                mPlayer.pause();
            }
        }
    }

    public void resume(){
        // Nothing happens while music is off, unless the track is a URL. With NONE there is
        // nothing to resume; a raw track restarts from its paused position, and a URL gets a fresh
        // player built from the saved address.
        if (Settings.getInstance(mContext).getMusic() || mCurrentSong == Song.URL){
            if (mCurrentSong != Song.NONE){
                if (mCurrentSong != Song.URL){
                    if (mPlayer != null && !mPlayer.isPlaying()) {
                        mPlayer.start();
                    }
                }else{
                    if (mPlayer == null || !mPlayer.isPlaying()) {
                        try{
                            // A stopped or released player cannot be prepared again, so it is
                            // replaced.
                            if (mPlayer != null) mPlayer.release();
                            mPlayer = new MediaPlayer();
                            mPlayer.setDataSource(mCurentUrl);
                        }catch (Exception e){
                            e.printStackTrace();
                            if (mPlayer != null) {
                                mPlayer.release();
                                mPlayer = null;
                            }
                        }
                        if (mPlayer != null){
                            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // The error listener is attached only once the stream is
                                    // prepared, so errors during preparation do not trigger the
                                    // reconnect.
                                    mPlayer.setOnErrorListener(onErrorListener);
                                    mPlayer.start();
                                }
                            });
                            mPlayer.prepareAsync();
                        }
                    }
                }
            }
        }
    }

    public void playSong(Song song){
        playSong(song, null);
    }

    public void playSong(Song song, String url) {
        // Raw tracks are skipped outright while music is off, without stopping whatever is already
        // playing; URL playback goes ahead regardless of the setting.
        if (!Settings.getInstance(mContext).getMusic() && song != Song.URL) return;

        // Releases the previous player, so at most one MediaPlayer is held at a time.
        stop();

        mCurrentSong = song;
        mCurentUrl = url;

        try{
            if (mCurrentSong == Song.URL){
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(url);
            }else{
                // MediaPlayer.create returns a player that is already prepared, so start can run
                // at once below; it returns null when creation fails.
                mPlayer = MediaPlayer.create(mContext, getResFromSong(song));
            }
        }catch (Exception e){
            e.printStackTrace();
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }

        // If creation failed, mCurrentSong still names the requested track, so a later resume of a
        // URL retries it.
        if (mPlayer == null) return;


        if (mCurrentSong == Song.URL){
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.setOnErrorListener(onErrorListener);
                    mPlayer.start();
                }
            });
            mPlayer.prepareAsync();
        }else{
            // Each playSong call made from here passes the music check again, so turning music off
            // ends a loop at the next track boundary; one-shot effects end in stop, which resets
            // the track to NONE.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayer != null){
                        mPlayer.setOnCompletionListener(null);
                        mPlayer.release();
                        mPlayer = null;
                    }

                    // Looping tracks alternate between their two parts
                    if (mCurrentSong == Song.START_SONG_1){
                        playSong(Song.START_SONG_2);
                    }else if (mCurrentSong == Song.START_SONG_2){
                        playSong(Song.START_SONG_1);
                    }else if (mCurrentSong == Song.ANSWER_1){
                        playSong(Song.ANSWER_2);
                    }else if (mCurrentSong == Song.ANSWER_2){
                        playSong(Song.ANSWER_1);
                    }else{
                        stop();
                    }
                }
            });
            mPlayer.start();
        }
    }

    /**
     * On a stream error, pause tears down the player and resume rebuilds it from mCurentUrl, so
     * the stream reconnects; returning false means MediaPlayer also calls any completion listener
     * that is set.
     */
    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mCurrentSong == Song.URL){
                pause();
                resume();
            }
            return false;
        }
    };

    /**
     * Maps each raw track to its resource id; URL and NONE have no case and give -1.
     */
    private int getResFromSong(Song song){
        int res = -1;
        switch (song) {
            case START_SONG_1:
                res = R.raw.main1;
                break;
            case START_SONG_2:
                res = R.raw.main2;
                break;
            case LAST_SECONDS:
                res = R.raw.last_minut;
                break;
            case RIGHT:
                res = R.raw.true_word;
                break;
            case WRONG:
                res = R.raw.false_word;
                break;
            case WIN:
                res = R.raw.win;
                break;
            case WIN_GREAT:
                res = R.raw.win_great;
                break;
            case LOSE:
                res = R.raw.lose;
                break;
            case GONG:
                res = R.raw.gong;
                break;
            case GAME_SHORT:
                res = R.raw.game_short;
                break;
            case ANSWER_1:
                res = R.raw.answer1;
                break;
            case ANSWER_2:
                res = R.raw.answer2;
                break;
        }
        return res;
    }
}
