package io.jallavik.sdk.example

import android.Manifest
import android.bluetooth.BluetoothManager
import android.media.SoundPool
import io.jallavik.sdk.ChallengeAttempt
import io.jallavik.sdk.Challenge
import io.jallavik.sdk.GameConfiguration
import io.jallavik.sdk.GameLobby
import io.jallavik.sdk.GameSession
import io.jallavik.sdk.JallavikSDK
import io.jallavik.sdk.JallavikSDKBuilder
import io.jallavik.sdk.PFICallback
import io.jallavik.sdk.Player
import io.jallavik.sdk.Score
import io.jallavik.sdk.SendChallengeParameters
import io.jallavik.sdk.SensorEvent
import io.jallavik.sdk.TestHost
import io.jallavik.sdk.TestHost.await
import io.jallavik.sdk.callbacks.*
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.device.SensorEventsSubscriber
import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.sdk.sound.JallavikSoundPoolManager
import io.jallavik.sdk.sound.JallavikSoundSettings
import io.jallavik.sdk.sound.JallavikSoundVolume
import io.jallavik.stubs.BackendStandIn
import io.jallavik.stubs.SensorStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host app's part, run with `mvn -B test -Dtest=SdkExample`: the backend and a ball sensor are
 * stand-ins (stubs/), Robolectric is the Android device. Prints what each manager answers.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    /** Stands for the host app's R.raw.catch; Robolectric's sound pool plays any id. */
    private val CATCH_SOUND_RES = 0x7f0e0001

    /**
     * Starts like TestHost.start, but always with a ball and no multi-sensor mode; the caller must
     * set the meta-data first.
     */
    private fun start(): Any = await { done ->
        JallavikSDKBuilder().addCallback(object : PFICallback {
            override fun onJallavikReady(sdk: JallavikSDK) = done(sdk)
            override fun onJallavikError(error: JallavikThrowable) = done(error)
        }).build(TestHost.app(), SensorType.Ball)
    }

    /** The error a listener got, as the answer. */
    private fun fail(error: Throwable?): Any = "error: ${error?.message}"

    /**
     * use closes the backend when the run ends, even if a step throws.
     */
    @Test
    fun run() = BackendStandIn().use { backend ->
        val app = TestHost.app()
        // The app is registered before both starts; its firmware "1.04" matches the version 1040
        // the ball advertises later.
        backend.registerApp("example-app", "Example", firmwares = listOf(BackendStandIn.Firmware("1.04", 2048)))

        // An app id the backend does not know is refused.
        TestHost.putMetaData(backend.url, applicationKey = "someone-else")
        // Any applicationKey other than the registered one is answered on onJallavikError; the
        // cast fails if the start answers ready.
        println("Start with an unknown app: ${(start() as JallavikThrowable).message}")

        // The manifest's meta-data as the host app carries it, then the start.
        TestHost.putMetaData(backend.url, applicationKey = "example-app", developerId = "example-dev")
        // putMetaData also cleared the refused start's instance, so this builds a new SDK.
        val sdk = start() as JallavikSDK
        val configuration = sdk.getConfiguration()
        println("Ready: app ${configuration.appId}, developer ${configuration.devId}, phone ${configuration.phoneId}")
        println("Local player: ${sdk.getPlayerManger().getPlayer()}")
        // A ready start always has a local player here; its id and name go into the challenge
        // below.
        val me = sdk.getPlayerManger().getPlayer()!!

        // Scores and the score list.
        val api = sdk.getApiManager()
        // Each score gets its own rank query on the same level and title.
        for (score in listOf(120, 80)) {
            // await<Any> because the answer is either the Int rank or the string from fail.
            val rank = await<Any> { done ->
                api.fetchScoreRankInWorld(score, "level-1", "Throw high", object : ScoreInWorldListener {
                    override fun onScoreReady(rank: Int) = done(rank)
                    override fun onScoreRankFetchFailed(error: Throwable?) = done(fail(error))
                })
            }
            println("Score $score ranks $rank")
        }
        println("Score list: " + await<Any> { done ->
            api.refreshScoreList("level-1", false, object : ScoreListListener {
                override fun onScoreListAvailable(scores: List<Score>) = done(scores)
                override fun onScoreListError(error: JallavikThrowable) = done(fail(error))
            })
        })

        // A challenge to a rival and to this player, found again, attempted once.
        val rival = backend.addPlayer("Rival")
        // Recipients and their nicks are matched by position; this player is among them, so
        // findToMeChallenges can find the challenge.
        val challengeId = await<Any> { done ->
            api.sendChallenge(SendChallengeParameters("Beat 120!", listOf(rival, me.id), listOf("Rival", me.name), "120", "", 3600),
                object : SendChallengeListener {
                    override fun onChallengeSendSuccess(challengeId: String) = done(challengeId)
                    override fun onChallengeSendFailed(error: JallavikThrowable) = done(fail(error))
                })
        }
        println("Challenge sent: $challengeId")
        val challenge = await<Any> { done ->
            api.findToMeChallenges(object : ChallengeListener {
                // Picks the challenge just sent out of all challenges addressed to this player.
                override fun onChallengeToMeSuccess(challenges: List<Challenge>) = done(challenges.first { it.id == challengeId })
                override fun onChallengeToMeError(error: JallavikThrowable) = done(fail(error))
            })
        } as Challenge
        println("Challenge found: '${challenge.message}' from ${challenge.fromNick}, ${challenge.secondsLeft()} s left")
        // The attempt is logged on that challenge with a score of 130.
        println("Attempt ranks " + await<Any> { done ->
            api.logChallengeAttempt(challenge, "level-1", 130, object : LogChallengeAttemptListener {
                override fun onChallengeScoreRank(rank: Int) = done(rank)
                override fun onChallengeScoreRankError(error: JallavikThrowable) = done(fail(error))
            })
        })

        // The player's name and avatar.
        val players = sdk.getPlayerManger()
        // The rename answers with the updated Player, which is printed.
        println("Renamed: " + await<Any> { done ->
            players.updatePlayerName("Ada", object : PlayerNameListener {
                override fun onPlayerNameUpdated(player: Player) = done(player)
                override fun onPlayerNameError(error: JallavikThrowable) = done(fail(error))
            })
        })
        println("New avatar: " + await<Any> { done ->
            players.updatePlayerAvatar("owl", object : PlayerAvatarListener {
                override fun onPlayerAvatarUpdated(player: Player) = done(player)
                override fun onPlayerAvatarError(error: JallavikThrowable) = done(fail(error))
            })
        })
        // Read after the attempt above was logged; the cast assumes the send succeeded with a
        // String id.
        println("Attempts: " + await<Any> { done ->
            api.getChallengeAttempts(challengeId as String, object : ChallengeAttemptsListener {
                override fun onLoadChallengeAttemptsSuccess(challengeAttempts: List<ChallengeAttempt>) = done(challengeAttempts)
                override fun onLoadChallengeAttemptsFailed(error: JallavikThrowable) = done(fail(error))
            })
        })

        // A friendship: this player invites, the phone passes to the rival, who accepts.
        val code = await<Any> { done ->
            players.createInviteCode(object : InviteCodeListener {
                // The code is created while this player still owns the phone; the rival accepts it
                // after the transfer.
                override fun onInviteCodeCreated(code: String) = done(code)
                override fun onInviteCodeError(error: JallavikThrowable) = done(fail(error))
            })
        }
        // transferPlayer takes a Player, so the rival is fetched by id first.
        val rivalPlayer = await<Any> { done ->
            api.getPlayer(rival, object : GetPlayerByIdListener {
                override fun onPlayerReady(player: Player) = done(player)
                override fun onPlayerError(error: JallavikThrowable) = done(fail(error))
            })
        } as Player
        // Only completion matters here; the answer is not printed.
        await<Any> { done ->
            api.transferPlayer(rivalPlayer, object : TransferPlayerListener {
                override fun onPlayerTranserred() = done(true)
                override fun onPlayerTransferError(error: JallavikThrowable) = done(fail(error))
            })
        }
        // getPlayer() now prints the rival, who then accepts the first player's invitation.
        println("Phone now belongs to ${players.getPlayer()}; invitation $code accepted: " + await<Any> { done ->
            players.acceptInviteCode(code as String, object : AcceptInviteListener {
                override fun onInviteAccepted() = done(true)
                override fun onInviteAcceptError(error: JallavikThrowable) = done(fail(error))
            })
        })
        // Asked as the rival, after the invitation was accepted.
        println("Friends of ${players.getPlayer()!!.name}: " + await<Any> { done ->
            players.findFriends(object : FriendsListener {
                override fun onFriendsFound(friends: List<Player>) = done(friends)
                override fun onFriendsError(error: JallavikThrowable) = done(fail(error))
            })
        })

        // Bluetooth: permissions, adapter on, a scan that finds a ball, which is thrown and caught.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The scan needs these permissions and an enabled adapter, as in TestHost.scanSensor.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val ball = SensorStandIn(app, "0C:61:CF:00:00:01")
        // first() keeps the first sensor listed, where scanSensor required exactly one.
        val sensor = await<Any> { done ->
            sdk.getBluetoothManager().startScan(object : SensorsListener {
                override fun onSensorsUpdated(sensors: List<Sensor>) = done(sensors.first())
                override fun onSensorsError(error: JallavikThrowable) = done(fail(error))
            })
            // The advertisement comes after startScan, inside the block, so the running scan sees
            // it.
            ball.advertise(ball.admin(SensorType.Ball.config, 95, 1040))
        } as Sensor
        val events = mutableListOf<SensorEvent>()
        // Events count only from subscription on, so this must come before the advertisements that
        // follow.
        sensor.subscribeToEvents(object : SensorEventsSubscriber {
            override fun onSensorEvent(sensorEvent: SensorEvent) {
                events.add(sensorEvent)
            }
        })
        // Three advertisements are sent after subscribing, and until waits for three events.
        ball.advertise(ball.admin(SensorType.Ball.config, 95, 1040))
        ball.advertise(ball.flags(4, action = 8, identifier = 1, millis = 650, heightCm = 320, word11 = 1500))
        ball.advertise(ball.flags(4, action = 2, identifier = 1, millis = 1300, heightCm = 20))
        TestHost.until { events.size >= 3 }
        // The scan is stopped only after the events have arrived.
        sdk.getBluetoothManager().stopScan()
        println("Sensor: $sensor")
        events.forEach { println("Event ${it.eventType}: ${it.airTimeMilliseconds} ms, ${it.heightBallEvent} cm, ${it.attributes}") }

        // A lobby for the ball, a game session from it and the session's story.
        val sessions = sdk.getSessionManger()
        // Lobby, session and story depend on each other: the lobby needs the sensor, the session
        // needs the lobby, and the story needs the session.
        val lobby = await<Any> { done ->
            sessions.createLobby(sensor, object : LobbyListener {
                override fun onLobbyCreated(gameLobby: GameLobby) = done(gameLobby)
                override fun onLobbyError(error: JallavikThrowable) = done(fail(error))
            })
        } as GameLobby
        println("Lobby: $lobby")
        val session = await<Any> { done ->
            sessions.createGameSession("Evening game", lobby, object : GameSessionListener {
                override fun onGameSessionCreated(gameSession: GameSession) = done(gameSession)
                override fun onGameSessionError(error: JallavikThrowable) = done(fail(error))
            })
        } as GameSession
        println("Game session: $session")
        // The story's last argument is a JSON string, read back below through the session id.
        await<Any> { done ->
            sessions.createStory(session, GameConfiguration("Throw high", "Three throws", "{\"throws\":3}"), object : CreateStoryListener {
                override fun onStoryCreated() = done(true)
                override fun onStoryCreateError(error: JallavikThrowable) = done(fail(error))
            })
        }
        println("Story read back: " + await<Any> { done ->
            sessions.getStory(session.gameSessionId, object : StoryListener {
                override fun onStoryReady(gameConfiguration: GameConfiguration) = done(gameConfiguration)
                override fun onStoryError(error: JallavikThrowable) = done(fail(error))
            })
        })

        // A sound, on Robolectric's sound pool; the example reports the load, as the audio device would.
        val sounds = JallavikSoundPoolManager()
        // The manager's private soundPool is read by reflection to get Robolectric's shadow, which
        // can report loads and record playbacks.
        val pool = shadowOf(JallavikSoundPoolManager::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }.get(sounds) as SoundPool)
        val catchSound = JallavikSoundSettings("catch", CATCH_SOUND_RES, JallavikSoundVolume.high())
        sounds.play(catchSound, app)
        // The load is reported after play was asked; getResourcePlaybacks then shows whether the
        // manager played it.
        pool.notifyResourceLoaded(CATCH_SOUND_RES, true)
        val played = pool.getResourcePlaybacks(CATCH_SOUND_RES)
        // leftVolume comes from the first recorded playback, or null when nothing played.
        println("Pool played '${catchSound.id}': ${played.isNotEmpty()}, at volume ${played.firstOrNull()?.leftVolume}")
        sounds.stop(catchSound)
        // Stop comes first and release last, which frees the pool.
        sounds.release()
    }
}
