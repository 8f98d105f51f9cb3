/*
 * Static helpers around AudioManager: they read the ringer mode, set the music and ring stream
 * volumes from a 0..1 fraction, and switch among silent, vibrate and ring profiles. Each method
 * fetches AudioManager from the given Context again and keeps no state. The profile setters pair
 * setRingerMode with setVibrateSetting for both call and notification vibration, so one call
 * changes three settings.
 */
package com.brilezo.cube.util;

import android.content.Context;
import android.media.AudioManager;

final public class AudioHelper {

    /**
     * 获取音频模式
     * 
     * @return 铃声模式，参见 AudioManager 的 RINGER_MODE_* 常量
     */
    public static int getRingerMode(Context context) {
        // Returns RINGER_MODE_SILENT (0), RINGER_MODE_VIBRATE (1) or RINGER_MODE_NORMAL (2).
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * 设置媒体音量大小,范围在[0-1]之间
     */
    public static void setMusicVolume(Context context, float volume) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the upper bound is clamped before scaling; a negative fraction is caught
        // afterwards.
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        // The fraction scales the stream's own maximum and the cast truncates; e.g. a maximum of
        // 15 and 0.5 give 7.5, set as 7.
        int targetVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
        if (targetVolume < 0) {
            targetVolume = 0;
        }
        // FLAG_SHOW_UI makes the system show its volume panel when the level changes.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 设置响铃声音大小,范围在[0-1]之间
     */
    public static void setRingVolume(Context context, float volume) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        // Same scaling against the ring stream's maximum, e.g. a maximum of 7 and 0.3 give 2.1,
        // set as 2.
        int targetVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * volume);
        if (targetVolume < 0) {
            targetVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_RING, targetVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 当前手机是否是静音模式.
     * 
     * @return true if in silentwise
     */
    public static boolean isSilent(Context context) {
        // Vibrate mode does not count as silent here.
        return (getRingerMode(context) == AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * 当前手机是否是震动模式.
     * 
     * @return true if in vibratewise
     */
    public static boolean isVibrateMode(Context context) {
        // 1 is the value of AudioManager.RINGER_MODE_VIBRATE.
        return (1 == getRingerMode(context));
    }

    /**
     * 设置全静音模式
     */
    public static void setSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Vibration is switched off separately for incoming calls (VIBRATE_TYPE_RINGER) and for
        // notifications.
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
    }

    /**
     * 设置静音但震动模式.
     */
    public static void setVibrateMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);

    }

    /**
     * 仅响铃
     */
    public static void setRingOnly(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Normal ringer with both vibrate types off; setRingAndVibrate differs only by turning
        // them on.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
    }

    /**
     * 设置响铃并振动模式
     */
    public static void setRingAndVibrate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
    }
}
