/*
 * Plays SDK sounds through one SoundPool that allows at most 7 simultaneous streams, with one
 * cached SoundEntity per settings id. The first play() for an id only starts an asynchronous load.
 * onLoadComplete then marks the entry as loaded and starts it. Later play() calls replay from the
 * cache. stop() halts the current stream and, while a load is still pending, cancels the deferred
 * start through shouldPlay. release() pauses and frees the pool.
 */
package io.jallavik.sdk.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/**
 * Manager class for sound pool - manages sounds loading and playing inside Jallavik SDK.
 */
class JallavikSoundPoolManager : SoundPool.OnLoadCompleteListener {
    private val soundPool = createSoundPool()
    /**
     * Keyed by settings id, so two settings objects with the same id share one entry, and the
     * first one's resource, volume and loop flag are the ones used.
     */
    private val cachedSounds = HashMap<String, SoundEntity>()

    init {
        // Registered at construction, so the listener is in place before play() can issue any
        // load().
        soundPool.setOnLoadCompleteListener(this)
    }

    /**
     * Unknown id: load it and queue a start. Loaded entry: play it now. Entry still loading:
     * re-arm shouldPlay so that onLoadComplete starts it.
     */
    fun play(soundSettings: JallavikSoundSettings, context: Context) {
        val soundEntity = cachedSounds[soundSettings.id]
        if (soundEntity != null) {
            if (soundEntity.isLoaded) {
                // A play request after an earlier stop must not stay cancelled
                soundEntity.shouldPlay = true
                playCachedSound(soundEntity)
            } else {
                soundEntity.shouldPlay = true
            }
        } else {
            loadSound(soundSettings, context)
        }
    }

    fun stop(soundSettings: JallavikSoundSettings) {
        val soundEntity = cachedSounds[soundSettings.id]
        if (soundEntity != null) {
            // A streamId of -1 means no stream has been started for this entry yet.
            if (soundEntity.streamId != -1) {
                soundPool.stop(soundEntity.streamId)
            }

            // A loaded entry keeps shouldPlay as true, so the next play() replays immediately;
            // only a pending load gets cancelled.
            if (!soundEntity.isLoaded) {
                soundEntity.shouldPlay = false
            }
        }
    }

    fun release() {
        soundPool.autoPause()
        soundPool.release()
    }

    /**
     * This method listens for sound file loading and triggers playing sound when it's loaded.
     */
    override fun onLoadComplete(pool: SoundPool?, id: Int, status: Int) {
        // The cache is keyed by settings id rather than by soundId, so every entry is scanned for
        // a matching soundId.
        cachedSounds.values.forEach { soundEntity ->
            if (soundEntity.soundId == id) {
                // Status 0 means success. Any other status leaves the entry unloaded, and later
                // play() calls will only set shouldPlay without retrying the load.
                soundEntity.isLoaded = status == 0

                if (soundEntity.isLoaded) {
                    playCachedSound(soundEntity)
                }
            }
        }
    }


    /**
     * This method loads sound sources.
     */
    private fun loadSound(settings: JallavikSoundSettings, context: Context) {
        val soundId = soundPool.load(context, settings.soundRes, 1)
        // The entry starts with no stream (-1), not yet loaded, and with shouldPlay true so that
        // the load callback plays it.
        cachedSounds[settings.id] = SoundEntity(settings, soundId, -1, false, true)
    }

    private fun playCachedSound(soundEntity: SoundEntity) {
        if (!soundEntity.isLoaded) return

        if (!soundEntity.shouldPlay) return

        val soundSettings = soundEntity.soundSettings
        val soundVolume = soundSettings.volume.value
        val soundId = soundEntity.soundId

        // A looped sound keeps one stream: the one still looping stops before the new one starts.
        if (soundSettings.looped && soundEntity.streamId != -1) {
            soundPool.stop(soundEntity.streamId)
        }

        // Plays at the same volume on both channels, with priority 1 and rate 1f. The loop value
        // is -1 (repeat until stopped) for looped sounds and 0 (play once) otherwise.
        val streamId = soundPool.play(
            soundId,
            soundVolume,
            soundVolume,
            1,
            if (soundSettings.looped) -1 else 0,
            1f,
        )

        soundEntity.streamId = streamId
    }

    private fun createSoundPool(): SoundPool {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        return SoundPool.Builder()
            .setMaxStreams(7)
            .setAudioAttributes(audioAttributes)
            .build()
    }

    /**
     * Mutable per-sound state shared by play(), stop() and onLoadComplete().
     */
    private data class SoundEntity(
        val soundSettings: JallavikSoundSettings,
        val soundId: Int,
        var streamId: Int,
        var isLoaded: Boolean,
        var shouldPlay: Boolean,
    )

    companion object
}
