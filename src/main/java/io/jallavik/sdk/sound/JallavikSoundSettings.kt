package io.jallavik.sdk.sound

/** One sound for JallavikSoundPoolManager: id keys its cache, soundRes is the raw resource. */
data class JallavikSoundSettings(
    val id: String,
    val soundRes: Int,
    val volume: JallavikSoundVolume = JallavikSoundVolume.current(),
    val looped: Boolean = false
)
