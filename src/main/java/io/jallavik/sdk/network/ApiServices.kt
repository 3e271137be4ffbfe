/*
 * Declares the Retrofit contract the SDK uses to reach its backend. Every endpoint is an HTTP POST
 * whose request body is a model object, serialized by whatever converter the creating Retrofit
 * instance has. Each method returns an unexecuted retrofit2 Call, so nothing goes over the network
 * until the caller runs execute() or enqueue(). Response types are nullable because Retrofit gives
 * a null body for unsuccessful responses. Some endpoints wrap their payload in ApiResultWrapper
 * and others return a bare result, so callers must unwrap each one according to its own declared
 * type.
 */
package io.jallavik.sdk.network

import io.jallavik.sdk.models.AcceptFriendRequestCodeParameters
import io.jallavik.sdk.models.AcceptFriendRequestCodeResponse
import io.jallavik.sdk.models.ApiAddedResult
import io.jallavik.sdk.models.ApiChallengeScoreRankResponse
import io.jallavik.sdk.models.ApiCreateGameSessionParameters
import io.jallavik.sdk.models.ApiCreateGameSessionResult
import io.jallavik.sdk.models.ApiCreateLobbyParameters
import io.jallavik.sdk.models.ApiCreateLobbyResult
import io.jallavik.sdk.models.ApiCreateStoryParameters
import io.jallavik.sdk.models.ApiCreateStoryResponse
import io.jallavik.sdk.models.ApiFindTomeParameters
import io.jallavik.sdk.models.ApiFindTomeResponse
import io.jallavik.sdk.models.ApiGetChallengeAttemptsParameters
import io.jallavik.sdk.models.ApiGetChallengeAttemptsResponse
import io.jallavik.sdk.models.ApiGetStoryParameters
import io.jallavik.sdk.models.ApiGetStoryResponse
import io.jallavik.sdk.models.ApiJoinGameSessionParameters
import io.jallavik.sdk.models.ApiJoinLobbyParameters
import io.jallavik.sdk.models.ApiListOfSensors
import io.jallavik.sdk.models.ApiNewAttemptParameter
import io.jallavik.sdk.models.ApiNewGameScore
import io.jallavik.sdk.models.ApiNewGameScoreResult
import io.jallavik.sdk.models.ApiResultWrapper
import io.jallavik.sdk.models.ApiSendChallengeParameters
import io.jallavik.sdk.models.ApiSendChallengeResponse
import io.jallavik.sdk.models.ApiSensorUpdateParameters
import io.jallavik.sdk.models.ApiUpdateResult
import io.jallavik.sdk.models.ApiUpdateSensorFirmwareParameters
import io.jallavik.sdk.models.ApiUserNewAvatarParameters
import io.jallavik.sdk.models.ApiUserNewAvatarResult
import io.jallavik.sdk.models.ApiUserNewNicknameParameters
import io.jallavik.sdk.models.ApiUserSensorsParameters
import io.jallavik.sdk.models.ApiValidateSensor
import io.jallavik.sdk.models.ApiValidateSensorResult
import io.jallavik.sdk.models.CreateFriendRequestCodeResponse
import io.jallavik.sdk.models.CreateInviteLinkParameters
import io.jallavik.sdk.models.FindPlayerFiendsParameters
import io.jallavik.sdk.models.FindPlayerFiendsResults
import io.jallavik.sdk.models.GetPlayerParameters
import io.jallavik.sdk.models.GetPlayerResult
import io.jallavik.sdk.models.InitializeFrameworkParameters
import io.jallavik.sdk.models.InitializeFrameworkResult
import io.jallavik.sdk.models.LogOadTryParams
import io.jallavik.sdk.models.PlayAgainParameters
import io.jallavik.sdk.models.PlayersAvatarsParameters
import io.jallavik.sdk.models.PlayersAvatarsResponse
import io.jallavik.sdk.models.ScoresListParameters
import io.jallavik.sdk.models.ScoresListResults
import io.jallavik.sdk.models.TransferPlayerParameters
import io.jallavik.sdk.models.UpdateFcmTokenParameters

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Internal, so only SDK code can turn it into a proxy through Retrofit.create. The paths have no
 * leading slash, so Retrofit resolves them against the path of the base URL rather than against
 * the host root.
 */
internal interface ApiServices {
    /**
     * Posts the framework initialization parameters to app/start and parses the reply as
     * InitializeFrameworkResult.
     */
    @POST("app/start")
    fun validateApplication(@Body body: InitializeFrameworkParameters): Call<InitializeFrameworkResult?>
    @POST("phone/owner/update")
    fun transferPlayer(@Body body: TransferPlayerParameters): Call<ApiUpdateResult?>
    /**
     * The payload arrives inside ApiResultWrapper with a non-null type argument, while
     * getUserSensors declares a nullable one, so the two need different null handling after
     * unwrapping.
     */
    @POST("sensor/validate")
    fun validateSensor(@Body body: ApiValidateSensor): Call<ApiResultWrapper<ApiValidateSensorResult>?>
    /**
     * Despite the get prefix, this submits an ApiNewGameScore to score/new and reads back an
     * ApiNewGameScoreResult.
     */
    @POST("score/new")
    fun getGameScoreInWorld(@Body body: ApiNewGameScore): Call<ApiNewGameScoreResult?>
    /**
     * A Void response means only the HTTP status can be inspected, because the body is always
     * null; the same holds for sendSensorUpdate, playAgain and updateFcmToken.
     */
    @POST("phone/oad/try")
    fun logSensorOad(@Body body: LogOadTryParams): Call<Void?>
    @POST("sensor/firmware/update")
    fun sendSensorUpdate(@Body body: ApiUpdateSensorFirmwareParameters): Call<Void?>
    /**
     * The reply is parsed into the same ApiSensorUpdateParameters type that is sent as the
     * request.
     */
    @POST("sensor/bless")
    fun updateSensorName(@Body body: ApiSensorUpdateParameters): Call<ApiSensorUpdateParameters?>
    @POST("sensor/mysensors")
    fun getUserSensors(@Body body: ApiUserSensorsParameters): Call<ApiResultWrapper<ApiListOfSensors?>?>
    /**
     * Both levels are nullable here: the outer wrapper can be null and so can its inner
     * ApiUpdateResult.
     */
    @POST("player/rename")
    fun updatePlayerName(@Body body: ApiUserNewNicknameParameters): Call<ApiResultWrapper<ApiUpdateResult?>?>
    @POST("player/setavatar")
    fun updatePlayerAvatar(@Body body: ApiUserNewAvatarParameters): Call<ApiUserNewAvatarResult?>
    @POST("player/avatar/list")
    fun getPlayersAvatars(@Body body: PlayersAvatarsParameters): Call<PlayersAvatarsResponse?>
    @POST("player/getById")
    fun getPlayerById(@Body body: GetPlayerParameters): Call<ApiResultWrapper<GetPlayerResult?>?>
    /**
     * Lobby creation returns ApiCreateLobbyResult, but joining a lobby returns the ApiAddedResult
     * shape that joinGameSession also uses.
     */
    @POST("gamelobby/create")
    fun createGameLobby(@Body body: ApiCreateLobbyParameters): Call<ApiCreateLobbyResult?>
    @POST("gamelobby/join")
    fun joinGameLobby(@Body body: ApiJoinLobbyParameters): Call<ApiAddedResult?>
    /**
     * Session creation and adding a player go to separate endpoints with separate parameter
     * models.
     */
    @POST("gamesession/create")
    fun createGameSession(@Body body: ApiCreateGameSessionParameters): Call<ApiCreateGameSessionResult?>
    @POST("gamesession/addplayer")
    fun joinGameSession(@Body body: ApiJoinGameSessionParameters): Call<ApiAddedResult?>
    @POST("gamesession/playagain")
    fun playAgain(@Body body: PlayAgainParameters): Call<Void?>
    @POST("friends/find")
    fun findPlayerFriends(@Body body: FindPlayerFiendsParameters): Call<FindPlayerFiendsResults?>
    /**
     * Posts CreateInviteLinkParameters and reads back a CreateFriendRequestCodeResponse.
     */
    @POST("friends/invitation/create")
    fun createInviteLink(@Body body: CreateInviteLinkParameters): Call<CreateFriendRequestCodeResponse?>
    @POST("friends/invitation/accept")
    fun acceptFriendRequestCode(@Body body: AcceptFriendRequestCodeParameters): Call<AcceptFriendRequestCodeResponse?>
    @POST("phone/token")
    fun updateFcmToken(@Body body: UpdateFcmTokenParameters): Call<Void?>
    @POST("challenge/findtome")
    fun findChallenges(@Body body: ApiFindTomeParameters): Call<ApiFindTomeResponse?>
    /**
     * The response is wrapped like the sensor and player calls, so callers read
     * ApiSendChallengeResponse through ApiResultWrapper.
     */
    @POST("challenge/new")
    fun sendChallenge(@Body body: ApiSendChallengeParameters): Call<ApiResultWrapper<ApiSendChallengeResponse?>?>
    @POST("story/create")
    fun createGameStory(@Body body: ApiCreateStoryParameters): Call<ApiCreateStoryResponse?>
    @POST("story/get")
    fun findGameStory(@Body body: ApiGetStoryParameters): Call<ApiGetStoryResponse?>
    @POST("challenge/attempt/get")
    fun getChallengeAttempts(@Body body: ApiGetChallengeAttemptsParameters): Call<ApiGetChallengeAttemptsResponse?>
    /**
     * Submitting a challenge attempt returns a score rank response rather than an added or updated
     * flag.
     */
    @POST("challenge/attempt/new")
    fun newChallengeAttempt(@Body body: ApiNewAttemptParameter): Call<ApiChallengeScoreRankResponse?>
    @POST("score/list")
    fun getScoreList(@Body body: ScoresListParameters): Call<ScoresListResults?>
}
