/*
 * Stand-in for the SDK's backend (a game's server that cannot be had here): an HTTP server on
 * 127.0.0.1 serving the POST paths of io.jallavik.sdk.network.ApiServices from in-memory maps.
 * Every answer is computed from what was posted and stored; the token's value is never checked.
 */
package io.jallavik.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class BackendStandIn(private val topCount: Int = 10, private val ranksBetween: Int = 5) : AutoCloseable {

    class Firmware(val version: String, val size: Int)

    private class App(val name: String, val blocked: Boolean, val firmwares: List<Firmware>?)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val apps = HashMap<String, App>()
    private val phoneOwners = HashMap<String, String>()
    val phoneTokens = HashMap<String, String>()
    private val players = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val scores = ArrayList<Map<String, Any?>>()
    private val challenges = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val attempts = ArrayList<Map<String, Any?>>()
    private val invitations = HashMap<String, String>()
    private val friends = HashMap<String, MutableSet<String>>()
    private val lobbies = HashMap<String, MutableMap<String, Any?>>()
    val lobbyPlayers = HashMap<String, MutableList<String?>>()
    private val sessions = HashMap<String, MutableMap<String, Any?>>()
    val sessionPlayers = HashMap<String, MutableList<String?>>()
    val sessionRounds = HashMap<String, Int>()
    private val stories = HashMap<String, JsonObject>()
    private val sensors = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val failures = HashMap<String, Int>()
    val requests = ArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    /** Apps not registered here are answered as unknown; firmwares null means none recorded. */
    fun registerApp(appId: String, name: String, blocked: Boolean = false, firmwares: List<Firmware>? = emptyList()) {
        apps[appId] = App(name, blocked, firmwares)
    }

    fun addPlayer(nickname: String): String = newPlayer(nickname)

    fun playerName(playerId: String): Any? = players[playerId]?.get("NickName")

    fun sensorRecord(sensorId: String): Map<String, Any?>? = sensors[sensorId]

    /** The next request to the path is answered with this HTTP status and no body. */
    fun failNext(path: String, status: Int) {
        failures[path] = status
    }

    override fun close() = server.stop(0)

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(24)

    private fun newPlayer(nickname: String): String {
        val id = newId()
        players[id] = mutableMapOf("PLAYER_ID" to id, "NickName" to nickname, "AvatarName" to "default")
        return id
    }

    private fun isoTime(millis: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        requests.add(path)
        val body = JsonParser.parseString(exchange.requestBody.reader().readText().ifEmpty { "{}" }).asJsonObject
        val failure = failures.remove(path)
        val answer: Any? = if (failure != null) failure else synchronized(this) { answer(path, body) }
        val bytes = if (answer is Int || answer == null) ByteArray(0) else gson.toJson(answer).toByteArray()
        val status = (answer as? Int) ?: 200
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    /** An Int answer is an HTTP status without a body, null an empty 200, anything else JSON. */
    private fun answer(path: String, body: JsonObject): Any? = when (path) {
        "app/start" -> start(body)
        "phone/owner/update" -> {
            val newOwner = body.str("newOwnerId")
            val phoneId = body.str("phoneId")
            val moved = newOwner in players && phoneId in phoneOwners
            if (moved) phoneOwners[phoneId!!] = newOwner!!
            mapOf("result" to moved)
        }
        "phone/token" -> { phoneTokens[body.str("phoneId") ?: ""] = body.str("phoneToken") ?: ""; null }
        "score/new" -> {
            val score = body.obj("score")
            scores.add(mapOf("app" to score.str("APP_ID"), "config" to score.str("CONFIG_ID"),
                "player" to score.str("PLAYER_ID"), "score" to score.int("score"), "title" to score.str("gametitle"),
                "lon" to score.get("geoLon")?.asDouble, "lat" to score.get("geoLat")?.asDouble))
            val mine = score.int("score") ?: 0
            mapOf("rank" to 1 + configScores(score.str("APP_ID"), score.str("CONFIG_ID")).count { it > mine })
        }
        "score/list" -> {
            val sorted = configScores(body.str("appId"), body.str("configId")).sortedDescending()
            val rest = sorted.drop(topCount)
            val additional = (ranksBetween..rest.size step ranksBetween).map { mapOf("score" to rest[it - 1]) }
            mapOf("topscores" to sorted.take(topCount).map { mapOf("score" to it) },
                "additional" to mapOf("scores" to additional, "ranksBetween" to ranksBetween))
        }
        "challenge/new" -> {
            val challenge = body.obj("challenge")
            val id = newId()
            val now = System.currentTimeMillis()
            val record = gson.fromJson<MutableMap<String, Any?>>(challenge, MutableMap::class.java)
            record["CHALL_ID"] = id
            record["DateRegistered"] = isoTime(now)
            record["ExpiryTime"] = isoTime(now + 1000L * (challenge.int("durationSeconds") ?: 0))
            record["scoreToBeat"] = challenge.str("scoreToBeat")?.toIntOrNull() ?: 0
            record["TotalAttempts"] = 0
            challenges[id] = record
            mapOf("result" to mapOf("saved" to true, "challengeId" to id))
        }
        "challenge/findtome" -> {
            val playerId = body.str("ToPlayerId")
            mapOf("result" to mapOf("found" to (playerId in players),
                "challenges" to challenges.values.filter { (it["ToPlayerIds"] as? List<*>)?.contains(playerId) == true }))
        }
        "challenge/attempt/new" -> {
            val attempt = body.obj("challengeAttempt")
            val challenge = challenges[attempt.str("challengeId")]
            if (challenge == null) emptyMap<String, Any>() else {
                val score = attempt.int("score") ?: 0
                attempts.add(mapOf("challengeId" to attempt.str("challengeId"), "playerId" to attempt.str("hostId"),
                    "playerNick" to attempt.str("hostNick"), "score" to score))
                challenge["TotalAttempts"] = (challenge["TotalAttempts"] as Int) + 1
                if (score > ((challenge["BestScore"] as? Int) ?: Int.MIN_VALUE)) {
                    challenge["BestScore"] = score
                    challenge["BestScorePlayerId"] = attempt.str("hostId")
                    challenge["BestScorePlayerNick"] = attempt.str("hostNick")
                }
                mapOf("rank" to 1 + attempts.count { it["challengeId"] == attempt.str("challengeId") && (it["score"] as Int) > score })
            }
        }
        "challenge/attempt/get" -> {
            val id = body.str("challengeId")
            mapOf("result" to mapOf("found" to (id in challenges), "challengeAttempts" to attempts.filter { it["challengeId"] == id }))
        }
        "player/avatar/list" -> mapOf("result" to body.getAsJsonArray("playerIds").mapNotNull { players[it.asString] })
        "player/getById" -> {
            val player = players[body.str("playerid")]
            mapOf("result" to mapOf("found" to (player != null), "player" to player))
        }
        "player/rename" -> mapOf("result" to mapOf("result" to
            (players[body.str("playerId")]?.put("NickName", body.str("NewNickName")) != null)))
        "player/setavatar" -> mapOf("result" to (players[body.str("playerId")]?.put("AvatarName", body.str("AvatarName")) != null))
        "friends/invitation/create" -> {
            val code = newId().take(8).uppercase()
            invitations[code] = body.str("playerId") ?: ""
            mapOf("consumable" to code)
        }
        "friends/invitation/accept" -> {
            val inviter = invitations[body.str("consumable")]
            val playerId = body.str("playerId") ?: ""
            val accepted = inviter != null && inviter != playerId && playerId in players
            if (accepted) {
                invitations.remove(body.str("consumable"))
                friends.getOrPut(inviter!!) { HashSet() }.add(playerId)
                friends.getOrPut(playerId) { HashSet() }.add(inviter)
            }
            mapOf("accepted" to accepted)
        }
        "friends/find" -> mapOf("result" to (friends[body.str("playerId")] ?: emptySet<String>()).mapNotNull { players[it] })
        "gamelobby/create" -> {
            val lobby = gson.fromJson<MutableMap<String, Any?>>(body.obj("gameLobby"), MutableMap::class.java)
            val id = newId()
            lobby["GAME_LOBBY_ID"] = id
            lobby["ServerHostName"] = "127.0.0.1:${server.address.port}"
            lobbies[id] = lobby
            lobbyPlayers[id] = mutableListOf(lobby["HostPlayerId"] as String?)
            mapOf("gameLobby" to lobby)
        }
        "gamelobby/join" -> {
            val player = body.obj("gameLobbyPlayer")
            mapOf("added" to (lobbyPlayers[player.str("GAME_LOBBY_ID")]?.add(player.str("PLAYER_ID")) ?: false))
        }
        "gamesession/create" -> {
            val lobby = lobbies[body.obj("gameLobby").str("GAME_LOBBY_ID")]
            if (lobby == null) emptyMap<String, Any>() else {
                val id = newId()
                val session = mutableMapOf<String, Any?>("_id" to id, "GAME_SESSION_ID" to id, "APP_ID" to lobby["APP_ID"],
                    "GAME_LOBBY_ID" to lobby["GAME_LOBBY_ID"], "ServerHostName" to lobby["ServerHostName"],
                    "TakesAudience" to body.get("TakesAudience")?.asBoolean, "HasStarted" to false, "HasEnded" to false,
                    "IsTimedOut" to false, "CreationTime" to isoTime(System.currentTimeMillis()),
                    "CreatedByPlayerId" to lobby["HostPlayerId"], "CreatedByPlayerNick" to lobby["HostPlayerNickname"],
                    "Name" to body.str("name"), "__v" to 0)
                sessions[id] = session
                sessionPlayers[id] = mutableListOf(lobby["HostPlayerId"] as String?)
                sessionRounds[id] = 1
                mapOf("gameSession" to session)
            }
        }
        "gamesession/addplayer" -> {
            val player = body.obj("gameSessionPlayer")
            mapOf("added" to (sessionPlayers[player.str("GAME_SESSION_ID")]?.add(player.str("PLAYER_ID")) ?: false))
        }
        "gamesession/playagain" -> {
            val id = body.str("gameSessionId")
            if (id in sessions) { sessionRounds[id!!] = sessionRounds[id]!! + 1; null } else 404
        }
        "story/create" -> {
            val story = body.obj("story")
            val id = story.str("GAME_SESSION_ID")
            if (id in sessions) stories[id!!] = story
            mapOf("saved" to (id in sessions))
        }
        "story/get" -> mapOf("story" to stories[body.obj("story").str("GAME_SESSION_ID")])
        "sensor/validate" -> {
            val sensor = body.obj("sensor")
            val id = sensor.str("SENSOR_ID") ?: ""
            val record = sensors.getOrPut(id) {
                mutableMapOf("_id" to newId(), "SENSOR_ID" to id, "GivenName" to "", "IsBlocked" to false,
                    "IsActivated" to true, "IsLimited" to false, "OwnerId" to body.str("playerId"),
                    "FirmwareVersion" to sensor.str("FirmwareVersion"), "Version" to "1")
            }
            mapOf("result" to mapOf("sensor" to record))
        }
        "sensor/firmware/update" -> {
            val sensor = body.obj("sensor")
            sensors[sensor.str("SENSOR_ID")]?.let { it["FirmwareVersion"] = sensor.str("FirmwareVersion"); null } ?: 404
        }
        "sensor/bless" -> {
            val sensor = body.obj("sensor")
            val id = sensor.str("SENSOR_ID")
            val name = sensor.str("GivenName")
            val record = sensors[id]
            when {
                record == null -> mapOf("updated" to false, "reason" to "Unknown sensor")
                sensors.values.any { it["SENSOR_ID"] != id && it["GivenName"] == name } ->
                    mapOf("updated" to false, "isAlreadyInUse" to true, "reason" to "Name is already in use")
                else -> { record["GivenName"] = name; mapOf("updated" to true, "sensor" to record) }
            }
        }
        "sensor/mysensors" -> mapOf("result" to mapOf("sensors" to sensors.values.filter { it["OwnerId"] == body.str("OwnerId") }))
        else -> 404
    }

    private fun start(body: JsonObject): Map<String, Any?> {
        val app = apps[body.str("appId")] ?: return mapOf("isBlocked" to false, "appName" to "unknown")
        if (app.blocked) return mapOf("isBlocked" to true, "appName" to app.name)
        val phoneId = body.str("phoneId") ?: ""
        val playerId = phoneOwners[phoneId] ?: body.str("playerId")?.takeIf { it in players } ?: newPlayer("PLAYER")
        phoneOwners[phoneId] = playerId
        val firmwares = app.firmwares?.map { mapOf("Version" to it.version, "Size" to it.size, "Url" to "${url}firmware/${it.version}") }
        return mapOf("isBlocked" to false, "appName" to app.name, "playerId" to playerId,
            "serverTime" to System.currentTimeMillis(),
            "firmwares" to firmwares?.let { mapOf("recommended" to it.firstOrNull(), "compatible" to it) })
    }

    private fun configScores(appId: String?, configId: String?) =
        scores.filter { it["app"] == appId && it["config"] == configId }.map { it["score"] as Int? ?: 0 }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

    private fun JsonObject.obj(key: String): JsonObject = get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
}
