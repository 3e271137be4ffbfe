/*
 * Holds one playback volume that the sound manager applies to both channels. The presets are low
 * 0.6, medium 0.7 and high 1.0. current() returns the default 0.6, which is the same as low().
 */
package io.jallavik.sdk.sound

/**
 * The value is not clamped here; SoundPool volumes range from 0.0 to 1.0.
 */
data class JallavikSoundVolume(
    val value: Float = JALLAVIK_SOUND_DEFAULT_VOLUME
) {
    companion object {

        fun low(): JallavikSoundVolume =
            JallavikSoundVolume(
                value = JALLAVIK_SOUND_DEFAULT_VOLUME,
            )

        fun medium(): JallavikSoundVolume =
            JallavikSoundVolume(
                value = 0.7f,
            )

        fun high(): JallavikSoundVolume =
            JallavikSoundVolume(
                value = JALLAVIK_SOUND_MAX_VOLUME,
            )

        fun current(): JallavikSoundVolume =
            JallavikSoundVolume()

        const val JALLAVIK_SOUND_MAX_VOLUME = 1f

        const val JALLAVIK_SOUND_MIN_VOLUME = 0f

        const val JALLAVIK_SOUND_DEFAULT_VOLUME = 0.6f
    }
}
