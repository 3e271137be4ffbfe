/*
 * Manages the local player, whose PFIPlayer is stored as JSON and read afresh on every access to
 * localPlayer, so savePlayer is the only way its state changes. Each server call is enqueued with
 * Retrofit, sends localPlayer even when it is null, and answers its listener once, on success or
 * error. A rename or avatar change is saved only after the server confirms it. getMySensors passes
 * the server's list to the Bluetooth manager, reached through a Lazy. setConfig must run before
 * createInviteCode or findFriends.
 */
package io.jallavik.sdk.managers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import io.jallavik.sdk.Player
import io.jallavik.sdk.bluetooth.PFIBluetoothManagerImpl
import io.jallavik.sdk.callbacks.AcceptInviteListener
import io.jallavik.sdk.callbacks.FriendsListener
import io.jallavik.sdk.callbacks.InviteCodeListener
import io.jallavik.sdk.callbacks.MySensorsListener
import io.jallavik.sdk.callbacks.PlayerAvatarListener
import io.jallavik.sdk.callbacks.PlayerNameListener
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIPlayer
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.sdk.models.AcceptFriendRequestCodeParameters
import io.jallavik.sdk.models.AcceptFriendRequestCodeResponse
import io.jallavik.sdk.models.ApiListOfSensors
import io.jallavik.sdk.models.ApiResultWrapper
import io.jallavik.sdk.models.ApiUpdateResult
import io.jallavik.sdk.models.ApiUserNewAvatarParameters
import io.jallavik.sdk.models.ApiUserNewAvatarResult
import io.jallavik.sdk.models.ApiUserNewNicknameParameters
import io.jallavik.sdk.models.ApiUserSensorsParameters
import io.jallavik.sdk.models.CreateFriendRequestCodeResponse
import io.jallavik.sdk.models.CreateInviteLinkParameters
import io.jallavik.sdk.models.FindPlayerFiendsParameters
import io.jallavik.sdk.models.FindPlayerFiendsResults
import io.jallavik.sdk.network.ApiServices
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the local player in SharedPreferences and runs the player's server calls.
 */
internal class PFIPlayerManager(
    context: Context,
    private val gson: Gson,
    private val apiServices: ApiServices,
    private val bluetoothManager: Lazy<PFIBluetoothManagerImpl>
) : PlayerManager {
    companion object {
        private const val player_key = "io.jallavik.sdk.player.key"
    }

    /**
     * The player's own preferences file, separate from the firmware one.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("io.jallavik.sdk.preferences.player", Context.MODE_PRIVATE)

    /**
     * Set by setConfig; createInviteCode and findFriends read it, and reading it before setConfig
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var config: PFIConfiguration

    /**
     * Parsed from preferences on every read, so it always reflects the last savePlayer; it is null
     * when nothing has been saved.
     */
    val localPlayer: PFIPlayer?
        get() {
            val json = sharedPreferences.getString(player_key, "") ?: ""
            return if (json.isEmpty()) null else gson.fromJson(json, PFIPlayer::class.java)
        }

    fun setConfig(configuration: PFIConfiguration) {
        this.config = configuration
    }

    fun savePlayer(player: PFIPlayer) {
        // Replaces the stored player whole; apply makes the change visible to the next read at
        // once.
        sharedPreferences.edit().putString(player_key, gson.toJson(player)).apply()
    }

    fun updatePlayer(player: Player) {
        // Turns a public Player into the stored form and saves it over the current one.
        savePlayer(PFIPlayer(player))
    }

    /**
     * Missing fields get defaults: an empty id, "PLAYER" as nickname and "default" as avatar; with
     * no saved player the result is null.
     */
    override fun getPlayer(): Player? = localPlayer?.let { Player(it.playerId ?: "", it.nickname ?: "PLAYER", it.avatar ?: "default") }

    override fun updatePlayerName(name: String, callback: PlayerNameListener) {
        // The request goes out even when localPlayer is null; the server's answer decides.
        apiServices.updatePlayerName(ApiUserNewNicknameParameters(localPlayer, name)).enqueue(object : Callback<ApiResultWrapper<ApiUpdateResult?>?> {
            override fun onFailure(call: Call<ApiResultWrapper<ApiUpdateResult?>?>, t: Throwable) {
                callback.onPlayerNameError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiResultWrapper<ApiUpdateResult?>?>, response: Response<ApiResultWrapper<ApiUpdateResult?>?>) {
                // Read again when the answer comes, so only the nickname changes in whatever is
                // saved at that moment.
                val player = localPlayer
                // The name is kept only when the server says it stored it.
                if (response.isSuccessful && response.body()?.result?.result == true && player != null) {
                    savePlayer(player.copy(nickname = name))
                    // apply has already updated the in-memory preferences, so getPlayer returns
                    // the player with the new name.
                    callback.onPlayerNameUpdated(getPlayer()!!)
                } else {
                    // A failed status, a false result and a missing saved player all give the same
                    // message.
                    callback.onPlayerNameError(JallavikThrowable("Can't rename player"))
                }
            }
        })
    }

    override fun updatePlayerAvatar(avatarName: String, callback: PlayerAvatarListener) {
        // As with the name, the request goes out with whatever localPlayer holds.
        apiServices.updatePlayerAvatar(ApiUserNewAvatarParameters(localPlayer, avatarName)).enqueue(object : Callback<ApiUserNewAvatarResult?> {
            override fun onFailure(call: Call<ApiUserNewAvatarResult?>, t: Throwable) {
                callback.onPlayerAvatarError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiUserNewAvatarResult?>, response: Response<ApiUserNewAvatarResult?>) {
                val player = localPlayer
                // Here result is a plain Boolean on the body, not a nested wrapper.
                if (response.isSuccessful && response.body()?.result == true && player != null) {
                    // Only the avatar changes in the player saved when the answer comes.
                    savePlayer(player.copy(avatar = avatarName))
                    callback.onPlayerAvatarUpdated(getPlayer()!!)
                } else {
                    callback.onPlayerAvatarError(JallavikThrowable("Can't set avatar"))
                }
            }
        })
    }

    override fun createInviteCode(callback: InviteCodeListener) {
        // Reads config, so setConfig must have run first.
        apiServices.createInviteLink(CreateInviteLinkParameters(localPlayer, config)).enqueue(object : Callback<CreateFriendRequestCodeResponse?> {
            override fun onFailure(call: Call<CreateFriendRequestCodeResponse?>, t: Throwable) {
                callback.onInviteCodeError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<CreateFriendRequestCodeResponse?>, response: Response<CreateFriendRequestCodeResponse?>) {
                // consumable holds the code that is handed to the app.
                val code = response.body()?.consumable
                // An empty code counts as a failure, just like a missing one.
                if (response.isSuccessful && !code.isNullOrEmpty()) {
                    callback.onInviteCodeCreated(code)
                } else {
                    callback.onInviteCodeError(JallavikThrowable("Can't create invitation"))
                }
            }
        })
    }

    override fun acceptInviteCode(code: String, callback: AcceptInviteListener) {
        apiServices.acceptFriendRequestCode(AcceptFriendRequestCodeParameters(localPlayer, code)).enqueue(object : Callback<AcceptFriendRequestCodeResponse?> {
            override fun onFailure(call: Call<AcceptFriendRequestCodeResponse?>, t: Throwable) {
                callback.onInviteAcceptError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<AcceptFriendRequestCodeResponse?>, response: Response<AcceptFriendRequestCodeResponse?>) {
                // Only accepted == true counts as success; nothing else comes back to the app.
                if (response.isSuccessful && response.body()?.accepted == true) {
                    callback.onInviteAccepted()
                } else {
                    callback.onInviteAcceptError(JallavikThrowable("Can't accept invitation"))
                }
            }
        })
    }

    override fun findFriends(callback: FriendsListener) {
        // Reads config as well, so setConfig must have run first.
        apiServices.findPlayerFriends(FindPlayerFiendsParameters(localPlayer, config)).enqueue(object : Callback<FindPlayerFiendsResults?> {
            override fun onFailure(call: Call<FindPlayerFiendsResults?>, t: Throwable) {
                callback.onFriendsError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<FindPlayerFiendsResults?>, response: Response<FindPlayerFiendsResults?>) {
                val friends = response.body()?.result
                // An empty list counts as a success with no friends.
                if (response.isSuccessful && friends != null) {
                    // Each server entry becomes a public Player.
                    callback.onFriendsFound(friends.map { Player(it) })
                } else {
                    callback.onFriendsError(JallavikThrowable("Can't find friends"))
                }
            }
        })
    }

    override fun getMySensors(callback: MySensorsListener) {
        apiServices.getUserSensors(ApiUserSensorsParameters(localPlayer)).enqueue(object : Callback<ApiResultWrapper<ApiListOfSensors?>?> {
            override fun onFailure(call: Call<ApiResultWrapper<ApiListOfSensors?>?>, t: Throwable) {
                callback.onMySensorsError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiResultWrapper<ApiListOfSensors?>?>, response: Response<ApiResultWrapper<ApiListOfSensors?>?>) {
                val sensors = response.body()?.result?.sensors
                // An empty list still succeeds; the Lazy Bluetooth manager is resolved here on
                // first use.
                if (response.isSuccessful && sensors != null) {
                    // A sensor the scan already found comes back as that same object.
                    callback.onMySensorsFound(bluetoothManager.value.getSensors(sensors))
                } else {
                    callback.onMySensorsError(JallavikThrowable("Can't find sensors"))
                }
            }
        })
    }
}
