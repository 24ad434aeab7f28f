/*
 * Declares the Retrofit service contract for the backend REST API together with the Gson-mapped
 * classes its calls produce and consume. The sync endpoints take a date, a page and a record count
 * and return an UpdatesAndDeletes subclass that pairs changed rows of one table type with the ids
 * of deleted rows. The comment, rating and feed classes rewrite their raw date strings inside
 * property getters each time they are read, and fall back to the raw text when parsing fails. Most
 * endpoint paths embed BuildConfig.EVENT_ID at compile time, so those requests are always scoped
 * to that single event.
 */
package pt.aldalor.backend.services

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import pt.aldalor.backend.BuildConfig
import pt.aldalor.backend.database.tables.CalendarItem
import pt.aldalor.backend.database.tables.InfoItem
import pt.aldalor.backend.database.tables.InterestPoint
import pt.aldalor.backend.database.tables.Publicity
import pt.aldalor.backend.database.tables.SubCategoryItem

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface APIInterface {
    /**
     * One entry of a sync response's deletes list, holding the id of a removed row; the alternate
     * name lets the same class read the key in either case.
     */
    class Delete {
        @SerializedName(value = "DELETED_ID", alternate = ["deleted_id"]) var id = 0
    }

    /**
     * Base of every sync response. Both fields are lateinit, so reading one that the response JSON
     * did not contain throws UninitializedPropertyAccessException rather than returning null.
     */
    open class UpdatesAndDeletes {
        lateinit var date: String
        lateinit var deletes: List<Delete>
    }

    /**
     * Each subclass only adds the typed updates list; Gson picks the element class from the
     * declared field type, so this class fixes which table the rows are parsed into.
     */
    class InfoUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<InfoItem>
    }

    class SubcategoriesUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<SubCategoryItem>
    }

    class CalendarUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<CalendarItem>
    }

    class InterestPointsUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<InterestPoint>
    }

    class PublicityUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<Publicity>
    }

    /**
     * The alternate names let one class read several response shapes, for example a user id sent
     * as either User_ID or ID.
     */
    class User {
        @SerializedName("Name") var name: String? = null
        @SerializedName("Email") var email: String? = null
        @SerializedName("PHONE") var phone: String? = null
        @SerializedName(value = "User_ID", alternate = ["ID", ""]) var user_id = 0
        @SerializedName(value = "Picture", alternate = ["PICTURE"]) var picture: String? = null
        @SerializedName("IS_PUBLIC") var isPublic = false
        @SerializedName("OPT1") var opt1: String? = null
        @SerializedName("OPT2") var opt2: String? = null
        @SerializedName(value = "Trace", alternate = ["TRACED"]) var trace: String? = null
    }

    /**
     * Fields shared by Comment and Rating. The ids default to -1 and keep that value when the JSON
     * omits them, because Gson then leaves the initialised value in place.
     */
    open class CommentRatingCommon {
        @SerializedName("USER_ID")
        var user_id = -1
        @SerializedName("USER_NAME") var name: String? = null
        @SerializedName("USER_IMAGE") var picture: String? = null

        @SerializedName("ITEM_ID")
        var itemId = -1
    }

    /**
     * Used both as a parsed response (getInfoComments, getCalendarComments) and as a request body
     * (postInfoComment, postCalendarComment).
     */
    class Comment : CommentRatingCommon() {
        @SerializedName("ID")
        var commentId = -1
        @SerializedName("APPROVED") var approved = true
        @SerializedName("CREATED_ON") var createdOn: String? = null
            get() {
                if (field != null)
                    try {
                        return BackOffice.dateAndTimeFormat.format(BackOffice.dateFormat.parse(field))
                    } catch (e: Exception) {
                    }

                return field
            }
        @SerializedName("COMMENT") var text: String? = null
    }

    class Rating : CommentRatingCommon() {
        @SerializedName("RATING")
        var rating = 0
        @SerializedName(value = "LAST_UPDATED") var lastUpdt: String? = null
            get() {
                try {
                    return SimpleDateFormat(
                        "dd/MM",
                        Locale.getDefault()
                    ).format(BackOffice.dateFormat.parse(field))
                } catch (e: Exception) {
                }

                return field
            }
    }

    /**
     * Aggregate counters for one item, returned by getCalendarReport and getInfoReport; each
     * counter stays at zero when its key is absent.
     */
    class Report {
        @SerializedName("ITEM_ID")
        var itemId = -1
        @SerializedName("TOTAL_LIKES")
        var totalLikes = 0
        @SerializedName("TOTAL_COMMENTS") var totalComments = 0
        @SerializedName("AVERAGE_RATING")
        var averageRating = 0.0
    }

    @SuppressLint("ParcelCreator")
    class FeedComment : Parcelable {
        @SerializedName("USER_ID") var user_id = 0
        @SerializedName("USER_PHOTO") var user_photo: String? = null
        @SerializedName("TEXT") var text: String? = null
        @SerializedName("USER_NAME") var user_name: String? = null

        /**
         * Per-instance parser for the raw timestamp. The pattern has no zone field, so the text is
         * read in the device's default time zone.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        // Returned reformatted for display; the raw value is kept when it can't be parsed
        @SerializedName("CREATED_ON")
        var created: String = ""
            get() {
                // SimpleDateFormat.parse reads from the start of the string and ignores trailing
                // text, so a value with a fractional-second suffix still parses here.
                return try {
                    BackOffice.dateAndTimeFormat.format(dateFormat.parse(field))
                } catch (e: Exception) {
                    field
                }

            }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            TODO("not implemented")
        }

        override fun describeContents(): Int {
            TODO("not implemented")
        }
        /**
         * Overwrites all five fields in place and returns the same instance, so it can be chained
         * directly after construction, as in FeedComment().setComment(...).
         */
        fun setComment(
            user_id: Int,
            user_photo: String?,
            text: String,
            user_name: String?,
            created: String
        ): FeedComment {
            this.user_id = user_id
            this.user_photo = user_photo
            this.text = text
            this.user_name = user_name
            this.created = created

            return this
        }
    }

    /**
     * One post in the feed. When the Comments key is absent the list keeps its empty default
     * instead of being null.
     */
    class FeedElement {
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        @SerializedName("ID")
        var post_id = 0
        @SerializedName("CREATED_ON")
        var date: String? = ""
            get() {
                return try {
                    BackOffice.dateAndTimeFormat.format(dateFormat.parse(field))
                } catch (e: Exception) {
                    field
                }

            }

        @SerializedName("TEXT") var text: String? = null
        @SerializedName("USER_ID") var user_id = 0
        @SerializedName("USER_PICTURE") var user_photo: String? = null
        @SerializedName("USER_NAME") var user_name: String? = null
        @SerializedName("PHOTO") var photo: String? = null
        @SerializedName("LIKES") var likes = 0
        @SerializedName("STATE") var state = 0
        @SerializedName("LIKED")
        var liked = false
        @SerializedName("Comments")
        var comments: List<FeedComment> = ArrayList<FeedComment>()

    }

    /**
     * Token response; with no SerializedName the JSON keys must match the property names exactly.
     */
    class AccessToken {
        internal var access_token: String? = null
        internal var expires_in = 0
    }

    /**
     * Sends the three credentials as form-encoded fields. EVENT_ID is appended as a bare query
     * string after the question mark, not as a key=value pair.
     */
    @FormUrlEncoded
    @POST("security/token?${BuildConfig.EVENT_ID}")
    fun getToken(
        @Field("username") username: String,
        @Field("password") password: String, @Field("grant_type") grantType: String
    ): Call<AccessToken>

    /**
     * The caller builds the raw JSON body; the reply is mapped onto User through its alternate key
     * names.
     */
    @POST("User/Login")
    @Headers("Content-Type: application/json")
    fun loginUser(@Body user: JsonObject): Call<User>

    @POST("User/Register2")
    @Headers("Content-Type: application/json")
    fun registerUser(@Body user: JsonObject): Call<User>

    @POST("User/RecoverPassword/${BuildConfig.EVENT_ID}")
    fun recoverPassword(@Query("email") email: String): Call<Void>

    /**
     * The user id goes in the query string while the changed fields travel in the JSON body.
     */
    @POST("User/UpdateUser/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun updateUser(@Query("user_id") user_id: Int, @Body user: JsonObject): Call<User>

    @POST("User/UpdateUserPicture")
    @Headers("Content-Type: application/json")
    fun updateUserPhoto(@Body user: JsonObject): Call<String>

    @get:GET("User/GetAllUsers/${BuildConfig.EVENT_ID}")
    @get:Headers("Content-Type: application/json")
    val allUsers: Call<List<User>>

    /**
     * Coordinates are passed as strings in query parameters, so the caller decides their textual
     * precision.
     */
    @POST("Trace/PostUserCoords/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun postUserCoords(
        @Query("id") id: Int, @Query("user_id") user_id: Int,
        @Query("latitude") latitude: String, @Query("longitude") longitude: String,
        @Query("created_by") created_by: Int
    ): Call<Void>

    @get:GET("Trace/GetUsersCoords/${BuildConfig.EVENT_ID}")
    @get:Headers("Content-Type: application/json")
    val userCoords: Call<JsonArray>

    /**
     * Both EVENT_ID and EMPLOYEE_ID are fixed in the path at compile time; Retrofit appends the
     * theme parameter to that existing query string.
     */
    @POST("Info/PostInfo/${BuildConfig.EVENT_ID}?emp_id=${BuildConfig.EMPLOYEE_ID}")
    fun postInfo(@Query("theme") theme: String, @Body item: JsonObject): Call<Void>

    /**
     * Like and dislike bodies are built by the caller; the reply is parsed as a single Int.
     */
    @POST("Info/PostLike")
    @Headers("Content-Type: application/json")
    fun postItemLike(@Body likeData: JsonObject): Call<Int>

    @POST("Info/PostDislike")
    @Headers("Content-Type: application/json")
    fun postItemDislike(@Body likeData: JsonObject): Call<Int>

    @POST("Info/PostComment")
    @Headers("Content-Type: application/json")
    fun postInfoComment(@Body comment: Comment): Call<Int>

    /**
     * The comment to remove and the requesting user are both identified through query parameters;
     * the request has no body.
     */
    @DELETE("Info/DeleteComment/${BuildConfig.EVENT_ID}")
    fun deleteInfoComment(
        @Query("comment_id") commentId: Int,
        @Query("user_id") userId: Int
    ): Call<Int>

    @POST("Info/PostRating")
    @Headers("Content-Type: application/json")
    fun postRatingInfo(@Body rating: Rating): Call<Int>

    @GET("Info/GetRatings/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getRatingsInfo(@Query("id") id: Int): Call<List<Rating>>

    @POST("Agenda/PostLike")
    @Headers("Content-Type: application/json")
    fun postAgendaLike(@Body likeData: JsonObject): Call<Int>

    @POST("Agenda/PostDislike")
    @Headers("Content-Type: application/json")
    fun postAgendaDislike(@Body likeData: JsonObject): Call<Int>

    @POST("Agenda/PostComment")
    @Headers("Content-Type: application/json")
    fun postCalendarComment(@Body comment: Comment): Call<Int>

    @DELETE("Agenda/DeleteComment/${BuildConfig.EVENT_ID}")
    fun deleteCalendarComment(
        @Query("comment_id") commentId: Int,
        @Query("user_id") userId: Int
    ): Call<Int>

    @POST("Agenda/PostRating")
    @Headers("Content-Type: application/json")
    fun postRatingAgenda(@Body rating: Rating): Call<Int>

    @GET("Agenda/GetRatings/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getRatingsAgenda(@Query("id") id: Int): Call<List<Rating>>

    /**
     * Fire-and-forget report of ad counters; the Void type means the response body is not parsed.
     */
    @POST("Publicity/PostClicksAndImpressions")
    @Headers("Content-Type: application/json")
    fun postPublicityClicksAndImpressions(@Body ads: JsonObject): Call<Void>

    @GET("User/GetStoreLink/${BuildConfig.EVENT_ID}")
    fun getStoreLink(@Query("platform") platform: String): Call<JsonObject>

    @POST("Token/PostToken")
    fun postNotificationToken(@Body token: JsonObject): Call<Void>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null userId sends only
     * version and platform.
     */
    @GET("User/GetUpdatePriority/${BuildConfig.EVENT_ID}")
    fun getUpdatePriority(
        @Query("version") version: Int, @Query("platform") platform: String,
        @Query("user_id") userId: String?
    ): Call<Int>

    @GET("Parameter/GetParamsByEvent/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getParamsItem(): Call<JsonArray>

    /**
     * The sync getters all send a date, a page and a record count, and parse the reply into the
     * UpdatesAndDeletes subclass that matches the endpoint's table.
     */
    @GET("Info/GetUpdatesAndDeletesSubcategories/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getSubcategories(
        @Query("date") date: String, @Query("theme") theme: String,
        @Query("page") pageNumber: Int, @Query("records") recordsNumber: Int,
        @Query("lang") language: String
    ): Call<SubcategoriesUpdates>

    @GET("Info/GetUpdatesAndDeletes/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getInfos(
        @Query("date") date: String, @Query("theme") theme: String,
        @Query("page") page: Int, @Query("records") records: Int,
        @Query("lang") language: String
    ): Call<InfoUpdates>

    /**
     * The tag is nullable and is left out of the URL when it is null.
     */
    @GET("Info/GetUpdatesAndDeletesHighlights/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getHighlights(
        @Query("date") date: String, @Query("tag") tag: String?,
        @Query("page") page: Int, @Query("records") records: Int,
        @Query("lang") language: String
    ): Call<InfoUpdates>

    @GET("Agenda/GetUpdatesAndDeletes/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getCalendar(
        @Query("date") date: String, @Query("page") page: Int,
        @Query("records") records: Int, @Query("lang") language: String
    ): Call<CalendarUpdates>

    @GET("InterestPoint/GetUpdatesAndDeletes/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getInterestPoints(
        @Query("date") date: String, @Query("page") page: Int,
        @Query("records") records: Int, @Query("lang") language: String
    ): Call<InterestPointsUpdates>

    /**
     * Unlike the other sync calls, this one sends a width and no language.
     */
    @GET("Publicity/GetUpdatesAndDeletes/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getPublicity(
        @Query("date") date: String, @Query("width") width: Int,
        @Query("page") page: Int, @Query("records") records: Int
    ): Call<PublicityUpdates>

    /**
     * The info and agenda comment endpoints name their id parameter differently: info_id here,
     * agenda_id below.
     */
    @GET("Info/GetComments/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getInfoComments(
        @Query("info_id") id: Int,
        @Query("user_id") userId: String?
    ): Call<List<Comment>>

    @GET("Agenda/GetComments/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getCalendarComments(
        @Query("agenda_id") id: Int,
        @Query("user_id") userId: String?
    ): Call<List<Comment>>

    @GET("Agenda/GetReport/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getCalendarReport(@Query("id") id: Int): Call<Report>

    @GET("Info/GetReport/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getInfoReport(@Query("id") id: Int): Call<Report>

    /**
     * Both getUserPosts overloads hit the same path. This one never sends user_id, while the other
     * sends it only when it is non-null, so calling that one with null builds exactly this
     * request.
     */
    @GET("Feed/GetFeedPosts/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getUserPosts(
        @Query("page") pageNumber: Int,
        @Query("records") recordsNumber: Int
    ): Call<List<FeedElement>>

    @GET("Feed/GetFeedPosts/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getUserPosts(
        @Query("user_id") userId: String?, @Query("page") pageNumber: Int,
        @Query("records") recordsNumber: Int
    ): Call<List<FeedElement>>

    @GET("Feed/GetFeedPostsFromUser/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/json")
    fun getUserPostsFromUser(
        @Query("user_id") userId: String?, @Query("page") pageNumber: Int,
        @Query("records") recordsNumber: Int
    ): Call<List<FeedElement>>

    /**
     * The post and user ids go in the query string and no body is sent.
     */
    @POST("Feed/PostFeedLike")
    @Headers("Content-Type: application/json")
    fun likePosts(
        @Query("post_id") post_id: Int,
        @Query("user_id") myId: Int
    ): Call<Void>

    @POST("Feed/PostFeedDislike")
    @Headers("Content-Type: application/json")
    fun dislikePosts(
        @Query("post_id") post_id: Int,
        @Query("user_id") myId: Int
    ): Call<Void>

    @POST("Feed/PostFeedComment")
    @Headers("Content-Type: application/json")
    fun commentPosts(@Query("post_id") post_id: Int, @Body json: JsonObject): Call<Void>

    /**
     * EVENT_ID travels here as a fixed event_id query parameter rather than a path segment;
     * Retrofit adds post_id and user_id after it.
     */
    @GET("Feed/DeleteFeedPost?event_id=${BuildConfig.EVENT_ID}")
    fun deleteFeedPost(
        @Query("post_id") post_id: Int,
        @Query("user_id") myId: Int
    ): Call<Void>

    /**
     * This user-level call returns a JsonObject, while the agenda and info variants below return
     * JsonArray, so each caller parses its own shape.
     */
    @GET("User/GetLikesByUser/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getUserLikes(@Query("user_id") user_id: Int): Call<JsonObject>

    @GET("Agenda/GetLikesByUser/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getUserAgendaLikes(@Query("user_id") user_id: Int): Call<JsonArray>

    @GET("Info/GetLikesByUser/${BuildConfig.EVENT_ID}")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getUserInfoLikes(@Query("user_id") user_id: Int): Call<JsonArray>

    /**
     * The caller builds the JSON body, and the reply is returned unparsed as a JsonObject.
     */
    @POST("Feed/PostFeedPost/${BuildConfig.EVENT_ID}")
    fun postNewPublish(@Body json: JsonObject): Call<JsonObject>

    /**
     * The edited content travels in the body while the post and user ids go in the query string.
     */
    @POST("Feed/EditFeedPost/${BuildConfig.EVENT_ID}")
    fun postEdit(
        @Body json: JsonObject,
        @Query("post_id") post_id: Int,
        @Query("user_id") user_id: Int
    ): Call<Void>
}
