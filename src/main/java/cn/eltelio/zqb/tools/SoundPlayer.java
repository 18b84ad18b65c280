/*
 * Plays the app's sound: a looping background track through MediaPlayer and short effects through
 * a SoundPool. The pool is preloaded with five resources when the single instance is first
 * created. playSound and playLoopSound scale volume to the current music-stream level and record
 * stream ids, so stopLoopSound can stop the looping effect.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public final class SoundPlayer {

    /**
     * Created by the first getInstance call; that call's context is kept, and contexts passed
     * later are ignored.
     */
    private static SoundPlayer instance;

    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Maps a resource id to the stream id of its latest play; playing the same effect again
     * overwrites the earlier entry.
     */
    private HashMap<Integer, Integer> playingStreams = new HashMap<Integer, Integer>();
    /**
     * Maps a resource id to the sample id from SoundPool.load; playSound ignores ids not in this
     * map.
     */
    private HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();
    private Context context;
    private MediaPlayer musicPlayer;
    private boolean musicPaused;

    private SoundPlayer(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Allows up to 100 simultaneous streams on the music stream type; the last argument is the
        // sample-rate converter quality.
        this.soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
    }

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
            // Effects load only when the instance is first created; SoundPool loads
            // asynchronously, so a play right afterwards may find a sample not yet ready.
            instance.loadSound(2131034113);

            instance.loadSound(2131034114);

            instance.loadSound(2131034115);

            instance.loadSound(2131034117);

            instance.loadSound(2131034118);
        }
        return instance;
    }

    /**
     * 音乐播放
     */
    public void playMusic(int music) {
        // The previous track is released first, so at most one MediaPlayer is held.
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = MediaPlayer.create(context, music);
        // MediaPlayer.create returns null when the resource cannot be prepared; the field then
        // stays null and pause, stop and resume do nothing.
        if (musicPlayer != null) {
            musicPlayer.setLooping(true);// 设置循环播放
            musicPlayer.start();
        }
    }

    public void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
            // resumeMusic checks this flag, so only a track paused here is restarted.
            musicPaused = true;
        }
    }

    public void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            // Clearing the flag keeps resumeMusic from calling start on a stopped player, which
            // would first need preparing again.
            musicPaused = false;
        }
    }

    public void resumeMusic() {
        if (musicPlayer != null && musicPaused) {
            musicPlayer.start();
        }
    }

    private void loadSound(int soundId) {
        this.loadedSounds.put(soundId, this.soundPool.load(context, soundId, 1));
    }

    public void playSound(int soundId) {
        if (this.loadedSounds.containsKey(soundId)) {
            float audioMaxVolumn = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volumnCurrent = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Example: at level 7 of 15 the ratio is about 0.47, used for both channels; float
            // division keeps it from rounding down to 0.
            float volumnRatio = volumnCurrent / audioMaxVolumn;

            // Priority 1, loop 0 plays once, and rate 1 is normal speed.
            int streamId = soundPool.play(loadedSounds.get(soundId), volumnRatio, volumnRatio, 1, 0, 1);
            playingStreams.put(soundId, streamId);
        }
    }

    public void playLoopSound() {
        if (this.loadedSounds.containsKey(2131034118)) {

            float audioMaxVolumn = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volumnCurrent = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float volumnRatio = volumnCurrent / audioMaxVolumn;

            // Loop -1 repeats until stopped; the stream id is stored under the key stopLoopSound
            // looks up.
            int streamId = soundPool.play(loadedSounds.get(2131034118), volumnRatio, volumnRatio, 1, -1, 1);
            playingStreams.put(2131034118, streamId);
        }
    }

    public void stopLoopSound() {
        Integer streamId = playingStreams.get(2131034118);
        // 未播放过循环音效时没有可停止的流
        if (soundPool != null && streamId != null) {
            soundPool.stop(streamId);
        }
    }

}
