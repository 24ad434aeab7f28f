/*
 * Manages the app's single SQLite database through OrmLite. It creates every table on first open
 * and rebuilds one table on upgrade, keeping each table's DAO in a field that is filled lazily. It
 * then offers ready-made queries and updates for info, calendar, interest-point, publicity,
 * question, like, opened-button and image rows. Images are linked to items through three join
 * tables, ImageInfo, ImageCalendar and ImageInterestPoint; lookups join Image rows through them.
 * clearItemImages prunes links and clearUnusedImages then removes images that no link references.
 * Many helpers catch SQLException, print it and return an empty list, null or a default, so
 * callers see no exception; a few declare and throw it instead.
 */
package pt.aldalor.backend.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pt.aldalor.backend.database.tables.Beacon;
import pt.aldalor.backend.database.tables.CalendarItem;
import pt.aldalor.backend.database.tables.Image360Item;
import pt.aldalor.backend.database.tables.InfoItem;
import pt.aldalor.backend.database.tables.InterestPoint;
import pt.aldalor.backend.database.tables.Item;
import pt.aldalor.backend.database.tables.OpenedButtons;
import pt.aldalor.backend.database.tables.Publicity;
import pt.aldalor.backend.database.tables.Questions_A;
import pt.aldalor.backend.database.tables.Questions_B;
import pt.aldalor.backend.database.tables.Questions_C;
import pt.aldalor.backend.database.tables.SubCategoryItem;
import pt.aldalor.backend.database.tables.UserLike;
import pt.aldalor.backend.database.tables.image.Image;
import pt.aldalor.backend.database.tables.image.ImageCalendar;
import pt.aldalor.backend.database.tables.image.ImageDao;
import pt.aldalor.backend.database.tables.image.ImageInfo;
import pt.aldalor.backend.database.tables.image.ImageInterestPoint;
import pt.aldalor.backend.database.tables.option.Option;
import pt.aldalor.backend.services.BackOffice;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Sentinel limit meaning "no LIMIT clause". The info-item query helpers and the info half of
     * getHighlights skip limit() only when the value equals this. Other helpers skip limit() for
     * any value that is not positive.
     */
    public static final long NO_LIMIT = -1;
    /**
     * Passed to the open helper. When a stored database has a lower version, onUpgrade runs with
     * both numbers; onUpgrade only acts for stored versions below 3.
     */
    private static final int DB_VERSION = 3;
    private static final String DB_NAME = "azapp.db";
    /**
     * Column name matched against true in both highlight queries of getHighlights, for info rows
     * and for calendar rows.
     */
    private static String HIGHLIGHTED = "HIGHLIGHTED";
    /**
     * The one helper returned by getHelper; it is built with the context and preferences of the
     * first call, and later arguments are ignored.
     */
    private static DBHelper instance;
    /**
     * Raw ORDER BY rank: a positive orderValue ranks 1, NULL ranks 2, and zero or negative ranks
     * 3. Sorting by this first and then by orderValue puts positive values in ascending order,
     * then unset rows, then the rest. For example, values 5, null, 0 and 2 come out as 2, 5, null,
     * 0.
     */
    private static String caseOrderBy = "CASE WHEN orderValue > 0 THEN 1 WHEN orderValue IS NULL THEN 2 ELSE 3 end";
    /**
     * Each DAO field starts null, is filled on the first call to its getter and is then reused;
     * the getters themselves are not synchronized.
     */
    private Dao<InterestPoint, Integer> interestPointDao;
    private Dao<Publicity, Integer> publicityDao;
    private Dao<Questions_A, Integer> questionsDaoA;
    private Dao<Questions_B, Integer> questionsDaoB;
    private Dao<Questions_C, Integer> questionsDaoC;
    private ImageDao<Image, Integer> imageDao;
    private Dao<Option, Integer> extraOptionDao;
    private Dao<CalendarItem, Integer> calendarDao;
    private Dao<InfoItem, Integer> infoDao;
    private Dao<OpenedButtons, Integer> openedButtonsDao;
    private Dao<SubCategoryItem, Integer> SubcategoryDao;
    private Dao<ImageInfo, String> imageInfoDao;
    private Dao<ImageCalendar, String> imageCalendarDao;
    private Dao<ImageInterestPoint, String> imageInterestPointDao;
    private SharedPreferences preferences;
    private Dao<Beacon, Integer> beaconDao;
    private Dao<Image360Item, Integer> image360Dao;
    private Dao<UserLike, String> userLikesDao;

    /**
     * Private, so instances come only from getHelper; the null argument leaves OrmLite's default
     * cursor factory in place.
     */
    private DBHelper(Context context, SharedPreferences preferences) {
        super(context, DB_NAME, null, DB_VERSION);
        this.preferences = preferences;
    }

    /**
     * Get Singleton instance
     */
    public static synchronized DBHelper getHelper(Context context, SharedPreferences preferences) {
        // getHelper is synchronized, so two threads calling at once still create only one helper.
        if (instance == null) {
            instance = new DBHelper(context, preferences);
        }
        return instance;
    }

    /**
     * Runs only when the database is first created. Every table goes through
     * createTableIfNotExists, so repeating a class would be harmless. A failure is logged and
     * rethrown as a RuntimeException, so opening the database fails instead of carrying on with a
     * partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DBHelper.class.getName(), "onCreate");
            TableUtils.createTableIfNotExists(connectionSource, CalendarItem.class);
            TableUtils.createTableIfNotExists(connectionSource, InfoItem.class);
            TableUtils.createTableIfNotExists(connectionSource, SubCategoryItem.class);
            TableUtils.createTableIfNotExists(connectionSource, Option.class);
            TableUtils.createTableIfNotExists(connectionSource, Image.class);
            TableUtils.createTableIfNotExists(connectionSource, ImageCalendar.class);
            TableUtils.createTableIfNotExists(connectionSource, ImageInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Beacon.class);
            TableUtils.createTableIfNotExists(connectionSource, Image360Item.class);
            TableUtils.createTableIfNotExists(connectionSource, UserLike.class);
            TableUtils.createTableIfNotExists(connectionSource, InterestPoint.class);
            TableUtils.createTableIfNotExists(connectionSource, ImageInterestPoint.class);
            TableUtils.createTableIfNotExists(connectionSource, Publicity.class);
            TableUtils.createTableIfNotExists(connectionSource, Questions_A.class);
            TableUtils.createTableIfNotExists(connectionSource, Questions_B.class);
            TableUtils.createTableIfNotExists(connectionSource, Questions_C.class);
            TableUtils.createTableIfNotExists(connectionSource, OpenedButtons.class);


        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Only OpenedButtons is rebuilt, and only when the stored version is 1 or 2. For example,
     * going from 2 to 3 drops that table with all its rows and recreates it empty, while going
     * from 3 upward changes nothing. Every other table keeps its schema and data. Any exception,
     * not only SQLException, is wrapped in a RuntimeException.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int olderVersion,
                          int newVersion) {
        try {
            Log.i(DBHelper.class.getName(), "onUpgrade + olderVersion: " + olderVersion + " newVersion: " + newVersion);

            if (olderVersion < 3) {
                // The true argument makes dropTable ignore errors, so a missing table does not
                // abort the upgrade before the create step.
                TableUtils.dropTable(connectionSource, OpenedButtons.class, true);
                TableUtils.createTableIfNotExists(connectionSource, OpenedButtons.class);
            }


        } catch (Exception e) {
            Log.e(DBHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Lazy getter: asks OrmLite for the DAO on the first call and returns the cached field after
     * that. The other DAO getters below follow the same pattern.
     */
    public Dao<CalendarItem, Integer> getCalendarDao() throws SQLException {
        if (calendarDao == null) {
            calendarDao = getDao(CalendarItem.class);
        }
        return calendarDao;
    }


    /**
     * Backs getPOIs and getNearestPOIs, both of which read the stored distance column.
     */
    public Dao<InterestPoint, Integer> getInterestPointsDao() throws SQLException {
        if (interestPointDao == null) {
            interestPointDao = getDao(InterestPoint.class);
        }
        return interestPointDao;
    }

    /**
     * Used only by queryForActivePublicityWithType in this class.
     */
    public Dao<Publicity, Integer> getPublicityDao() throws SQLException {
        if (publicityDao == null) {
            publicityDao = getDao(Publicity.class);
        }
        return publicityDao;
    }


    /**
     * Shared by every InfoItem query and update here, including setQuestionDate and updateItem.
     */
    public Dao<InfoItem, Integer> getInfoDao() throws SQLException {
        if (infoDao == null) {
            infoDao = getDao(InfoItem.class);
        }
        return infoDao;
    }

    /**
     * Used by the SECTION filter and delete helpers for OpenedButtons, whose table onUpgrade may
     * rebuild.
     */
    public Dao<OpenedButtons, Integer> getOpenedButtonsDao() throws SQLException {
        if (openedButtonsDao == null) {
            openedButtonsDao = getDao(OpenedButtons.class);
        }
        return openedButtonsDao;
    }


    /**
     * The field name starts with a capital letter, unlike the other DAO fields; the lazy caching
     * works the same way.
     */
    public Dao<SubCategoryItem, Integer> getSubcategoryDao() throws SQLException {

        if (SubcategoryDao == null) {

            SubcategoryDao = getDao(SubCategoryItem.class);

        }
        return SubcategoryDao;
    }

    /**
     * Returns subcategories whose title equals the accent-stripped filter, sorted by orderValue
     * ascending. The stored title must already be free of accents to match. The DAO lookup sits
     * inside the try, so SQL errors are only printed and an empty list comes back.
     */
    public List<SubCategoryItem> getSubcategoryDaoThemeFiltered(String filterDescription) throws SQLException {
        List<SubCategoryItem> todos = new ArrayList<>();

        try {
            QueryBuilder<SubCategoryItem, Integer> queryBuilder = getSubcategoryDao().queryBuilder();
            // The order of orderBy and where calls on a QueryBuilder does not matter; OrmLite
            // places each clause in SQL order when it prepares the query.
            queryBuilder.orderBy("orderValue", true);

            queryBuilder.where().eq("title", BackOffice.Companion.stripAccents(filterDescription));
            PreparedQuery<SubCategoryItem> pq = queryBuilder.prepare();
            todos = getSubcategoryDao().query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return todos;
    }

    /**
     * Same as the title filter, except that it compares the accent-stripped filter with the tag
     * column. It returns an empty list on no match or error.
     */
    public List<SubCategoryItem> getSubcategoryDaoFiltered(String filterDescription) throws SQLException {
        List<SubCategoryItem> todos = new ArrayList<>();

        try {
            QueryBuilder<SubCategoryItem, Integer> queryBuilder = getSubcategoryDao().queryBuilder();


            queryBuilder.where().eq("tag", BackOffice.Companion.stripAccents(filterDescription));
            queryBuilder.orderBy("orderValue", true);
            PreparedQuery<SubCategoryItem> pq = queryBuilder.prepare();
            todos = getSubcategoryDao().query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return todos;
    }


    /**
     * Gives the id of the first subcategory whose title matches, taken in ascending orderValue
     * order. For example, two rows with that title and orderValue 4 and 1 yield the id of the row
     * with 1. It returns -1 when nothing matches or the query fails.
     */
    public int getSubcatIdByName(@Nullable String itemCategory) {
        int subcatId = -1;
        try {
            List<SubCategoryItem> subcategoryDaoThemeFiltered = getSubcategoryDaoThemeFiltered(itemCategory);
            if(!subcategoryDaoThemeFiltered.isEmpty())
                subcatId = subcategoryDaoThemeFiltered.get(0).getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subcatId;
    }

    /**
     * Builds a filter, an ordering and an optional limit for info items. When field is "category",
     * value is not used and the filter becomes subcategoryId = subcategoryId. Any other field is
     * compared directly with value. When field or value is null, no WHERE clause is added. For
     * example, ("category", "x", 7, NO_LIMIT, "orderValue", true) gives WHERE subcategoryId = 7,
     * ordered by rank and then orderValue.
     */
    public List<InfoItem> getInfoItemsFilteredSubcategory(String field,
                                               String value, int subcategoryId, long limit, String orderBy, boolean ascending) {

        List<InfoItem> categories = new ArrayList<>();

        try {

            QueryBuilder<InfoItem, Integer> q = getInfoDao().queryBuilder();
            if (field != null && value != null) {
                if (field.equals("category")) {
                    q.where().eq("subcategoryId", subcategoryId);
                } else {
                    q.where().eq(field, value);
                }
            }

            // orderBy must not be null: equals would throw a NullPointerException, which the
            // SQLException catch does not stop.
            if (orderBy.equals("orderValue")) {

                // The raw rank is added before the named column, so it is the primary sort key and
                // the column only orders rows within each rank.
                q.orderByRaw(caseOrderBy);
            }

            // The named column always becomes the final sort key; for "orderValue" it follows the
            // rank expression.
            q.orderBy(orderBy, ascending);
            // Only the exact NO_LIMIT value skips the limit here, so 0 is passed through as a
            // limit.
            if (limit != NO_LIMIT) {
                q.limit(limit);
            }
            PreparedQuery<InfoItem> pq = q.prepare();
            categories = getInfoDao().query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Compares the id column, not the title, with the accent-stripped filter text, sorted by
     * orderValue ascending. It returns an empty list when nothing matches or on error.
     */
    public List<SubCategoryItem> getSubcategoryDaoThemeFilteredTitle(String filterDescription) throws SQLException {
        List<SubCategoryItem> todos = new ArrayList<>();

        try {
            QueryBuilder<SubCategoryItem, Integer> queryBuilder = getSubcategoryDao().queryBuilder();
            queryBuilder.orderBy("orderValue", true);
            queryBuilder.where().eq("id", BackOffice.Companion.stripAccents(filterDescription));

            PreparedQuery<SubCategoryItem> pq = queryBuilder.prepare();
            todos = getSubcategoryDao().query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return todos;
    }

    /**
     * Returns the subcategory rows whose id equals subcategoryId, with no ordering. Callers read
     * orderValue from the row. It returns an empty list when there is no such id or the query
     * fails.
     */
    public List<SubCategoryItem> getSubcategoryOrderValue(int subcategoryId) throws SQLException {
        List<SubCategoryItem> todos = new ArrayList<>();

        try {
            QueryBuilder<SubCategoryItem, Integer> queryBuilder = getSubcategoryDao().queryBuilder();


            queryBuilder.where().eq("id", subcategoryId);
            PreparedQuery<SubCategoryItem> pq = queryBuilder.prepare();
            todos = getSubcategoryDao().query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return todos;
    }

    /**
     * Option rows are the per-item extra options that clearItemExtraOptions deletes by
     * infoItem_id.
     */
    public Dao<Option, Integer> getExtraOptionDao() throws SQLException {
        if (extraOptionDao == null) {
            extraOptionDao = getDao(Option.class);
        }
        return extraOptionDao;
    }

    /**
     * The field is typed as ImageDao while the getter exposes it as a plain Dao; image lookups and
     * clearUnusedImages go through this getter.
     */
    public Dao<Image, Integer> getImageDao() throws SQLException {
        if (imageDao == null) {
            imageDao = getDao(Image.class);
        }

        return imageDao;
    }

    /**
     * The three join-table DAOs are keyed by String and link an item id to an image_id.
     */
    public Dao<ImageInfo, String> getImageInfoDao() throws SQLException {
        if (imageInfoDao == null) {
            imageInfoDao = getDao(ImageInfo.class);
        }
        return imageInfoDao;
    }

    public Dao<ImageCalendar, String> getImageCalendarDao() throws SQLException {
        if (imageCalendarDao == null) {
            imageCalendarDao = getDao(ImageCalendar.class);
        }
        return imageCalendarDao;
    }

    /**
     * Join table used for interest points by lookupImagesFor, lookupFirstImageFor, clearItemImages
     * and clearUnusedImages.
     */
    public Dao<ImageInterestPoint, String> getImageInterestPointsDao() throws SQLException {
        if (imageInterestPointDao == null) {
            imageInterestPointDao = getDao(ImageInterestPoint.class);
        }
        return imageInterestPointDao;
    }


    public Dao<Beacon, Integer> getBeaconDao() throws SQLException {
        if (beaconDao == null) {
            beaconDao = getDao(Beacon.class);
        }
        return beaconDao;
    }

    /**
     * Used only by getImages360 in this class.
     */
    public Dao<Image360Item, Integer> getImage360Dao() throws SQLException {
        if (image360Dao == null) {
            image360Dao = getDao(Image360Item.class);
        }
        return image360Dao;
    }

    /**
     * Like rows are keyed by String; likeItem uses createOrUpdate on that key, while userLikesItem
     * and dislikeItem match on itemId, userId and itemType.
     */
    public Dao<UserLike, String> getUserLikesDao() throws SQLException {
        if (userLikesDao == null)
            userLikesDao = getDao(UserLike.class);

        return userLikesDao;
    }

    /**
     * Empties one question table by dropping and recreating it, which also discards every stored
     * answer. "Q_Complexos_Industriais" selects table A, "Q_Florestal" selects B and "Q_Tissue"
     * selects C. Any other id does nothing, and a null id throws a NullPointerException.
     * Exceptions from the drop or create reach the caller.
     */
    public void CleanQuestions(String id) throws SQLException {

        if (id.equals("Q_Complexos_Industriais")) {
            TableUtils.dropTable(connectionSource, Questions_A.class, true);
            TableUtils.createTableIfNotExists(connectionSource, Questions_A.class);

        }

        if (id.equals("Q_Florestal")) {
            TableUtils.dropTable(connectionSource, Questions_B.class, true);
            TableUtils.createTableIfNotExists(connectionSource, Questions_B.class);

        }

        if (id.equals("Q_Tissue")) {
            TableUtils.dropTable(connectionSource, Questions_C.class, true);
            TableUtils.createTableIfNotExists(connectionSource, Questions_C.class);

        }
    }


    /**
     * Returns every A question sorted by subcategoryOrderValue and then orderValue. For example,
     * rows (1, 2) and (0, 5) come out with (0, 5) first. It returns an empty list on error.
     * getAll_B and getAll_C do the same for tables B and C.
     */
    public List<Questions_A> getAll_A() {
        List<Questions_A> questions_a = new ArrayList<>();
        try {


            QueryBuilder<Questions_A, Integer> queryBuilder = getQuestionsDaoA().queryBuilder();
            queryBuilder.orderBy("subcategoryOrderValue", true);
            queryBuilder.orderBy("orderValue", true);
            PreparedQuery<Questions_A> pq = queryBuilder.prepare();
            questions_a = getQuestionsDaoA().query(pq);


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions_a;

    }


    /**
     * Same two-key ascending ordering as getAll_A, applied to table B.
     */
    public List<Questions_B> getAll_B() {
        List<Questions_B> questions_b = new ArrayList<>();
        try {


            QueryBuilder<Questions_B, Integer> queryBuilder = getQuestionsDaoB().queryBuilder();
            queryBuilder.orderBy("subcategoryOrderValue", true);
            queryBuilder.orderBy("orderValue", true);
            PreparedQuery<Questions_B> pq = queryBuilder.prepare();
            questions_b = getQuestionsDaoB().query(pq);


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions_b;

    }

    /**
     * Same two-key ascending ordering as getAll_A, applied to table C.
     */
    public List<Questions_C> getAll_C() {
        List<Questions_C> questions_c = new ArrayList<>();
        try {


            QueryBuilder<Questions_C, Integer> queryBuilder = getQuestionsDaoC().queryBuilder();
            queryBuilder.orderBy("subcategoryOrderValue", true);
            queryBuilder.orderBy("orderValue", true);
            PreparedQuery<Questions_C> pq = queryBuilder.prepare();
            questions_c = getQuestionsDaoC().query(pq);


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions_c;

    }


    /**
     * The three question DAOs share the Integer key type, but the answer helpers update and look
     * up rows by the idQ column instead of the key.
     */
    public Dao<Questions_A, Integer> getQuestionsDaoA() throws SQLException {

        if (questionsDaoA == null) {

            questionsDaoA = getDao(Questions_A.class);

        }
        return questionsDaoA;
    }

    public Dao<Questions_B, Integer> getQuestionsDaoB() throws SQLException {
        if (questionsDaoB == null) {
            questionsDaoB = getDao(Questions_B.class);

        }
        return questionsDaoB;
    }

    public Dao<Questions_C, Integer> getQuestionsDaoC() throws SQLException {
        if (questionsDaoC == null) {

            questionsDaoC = getDao(Questions_C.class);

        }
        return questionsDaoC;
    }

    /**
     * Issues UPDATE ... SET answer WHERE idQ = id. Every row with that idQ changes; if there is
     * none, nothing is written and no row is inserted. Errors are only printed. setAnswerB and
     * setAnswerC are the same for tables B and C.
     */
    public void setAnswerA(int id, String answer) {
        try {
            UpdateBuilder<Questions_A, Integer> builder = getQuestionsDaoA().updateBuilder();
            builder.updateColumnValue("answer", answer).where().eq("idQ", id);
            getQuestionsDaoA().update(builder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets datesaved on the caller's object and then writes the whole row by its id. The object
     * keeps the new date even if the update fails.
     */
    public void setQuestionDate(InfoItem item, String date) {
        try {
            item.setDatesaved(date);
            getInfoDao().update(item);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void setAnswerB(int id, String answer) {
        try {
            UpdateBuilder<Questions_B, Integer> builder = getQuestionsDaoB().updateBuilder();
            builder.updateColumnValue("answer", answer).where().eq("idQ", id);
            getQuestionsDaoB().update(builder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void setAnswerC(int id, String answer) {
        try {
            UpdateBuilder<Questions_C, Integer> builder = getQuestionsDaoC().updateBuilder();
            builder.updateColumnValue("answer", answer).where().eq("idQ", id);
            getQuestionsDaoC().update(builder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the answer of the first row with this idQ. It returns null when no row exists and an
     * empty string when the query throws, so the two cases stay apart. getAnswerB and getAnswerC
     * behave the same way.
     */
    public String getAnswerA(int id) {
        List<Questions_A> questions_a;
        try {


            QueryBuilder<Questions_A, Integer> queryBuilder = getQuestionsDaoA().queryBuilder();
            queryBuilder.where().eq("idQ", id);
            questions_a = getQuestionsDaoA().query(queryBuilder.prepare());
            if (!questions_a.isEmpty()) {
                return questions_a.get(0).getAnwser();
            } else {
                return null;
            }


        } catch (SQLException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Same lookup as getAnswerA against table B: null for no row, empty string on SQL error.
     */
    public String getAnswerB(int id) {
        List<Questions_B> questions_b;
        try {


            QueryBuilder<Questions_B, Integer> queryBuilder = getQuestionsDaoB().queryBuilder();
            queryBuilder.where().eq("idQ", id);
            questions_b = getQuestionsDaoB().query(queryBuilder.prepare());
            if (!questions_b.isEmpty()) {
                return questions_b.get(0).getAnwser();
            } else {
                return null;
            }


        } catch (SQLException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Same lookup as getAnswerA against table C: null for no row, empty string on SQL error.
     */
    public String getAnswerC(int id) {
        List<Questions_C> questions_c;
        try {


            QueryBuilder<Questions_C, Integer> queryBuilder = getQuestionsDaoC().queryBuilder();
            queryBuilder.where().eq("idQ", id);
            questions_c = getQuestionsDaoC().query(queryBuilder.prepare());
            if (!questions_c.isEmpty()) {
                return questions_c.get(0).getAnwser();
            } else {
                return null;
            }


        } catch (SQLException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Returns every A question whose group column equals group, in no set order, or an empty list
     * on error. allButtonB and allButtonC do the same for B and C.
     */
    public List<Questions_A> allButtonA(String group) {
        List<Questions_A> questions_a = new ArrayList<>();
        try {
            QueryBuilder<Questions_A, Integer> queryBuilder = getQuestionsDaoA().queryBuilder();
            queryBuilder.where().eq("group", group);
            questions_a = getQuestionsDaoA().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions_a;

    }


    public List<Questions_B> allButtonB(String group) {
        List<Questions_B> questions_b = new ArrayList<>();
        try {

            QueryBuilder<Questions_B, Integer> queryBuilder = getQuestionsDaoB().queryBuilder();
            queryBuilder.where().eq("group", group);
            questions_b = getQuestionsDaoB().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions_b;

    }

    public List<Questions_C> allButtonC(String group) {
        List<Questions_C> questions_c = new ArrayList<>();
        try {

            QueryBuilder<Questions_C, Integer> queryBuilder = getQuestionsDaoC().queryBuilder();
            queryBuilder.where().eq("group", group);
            questions_c = getQuestionsDaoC().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions_c;

    }

    /**
     * SQLite keeps foreign keys off for each new connection by default, so they are switched on
     * every time the database opens; read-only connections are left unchanged.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // enable foreign keys
            db.setForeignKeyConstraintsEnabled(true);
        }
    }


    /**
     * Chooses the join table from the runtime type of o, filters it to that item's id with the
     * link's order column requested ascending, and joins Image.id to link.image_id. For any other
     * type, including null since instanceof fails, no query runs and an empty list comes back.
     * Unlike most helpers here, SQLException goes to the caller.
     */
    public List<Image> lookupImagesFor(Object o) throws SQLException {
        List<Image> images = new ArrayList<>();
        QueryBuilder<Image, Integer> imageQueryBuilder = getImageDao().queryBuilder();
        QueryBuilder itemImageQb = null;
        if (o instanceof CalendarItem) {
            itemImageQb = getImageCalendarDao().queryBuilder();
            itemImageQb.where().eq("calendarItem_id", ((CalendarItem) o).getId());
            itemImageQb.orderBy("order", true);
        } else if (o instanceof InfoItem) {
            itemImageQb = getImageInfoDao().queryBuilder();
            itemImageQb.where().eq("infoItem_id", ((InfoItem) o).getId());
            itemImageQb.orderBy("order", true);
        } else if (o instanceof InterestPoint) {
            itemImageQb = getImageInterestPointsDao().queryBuilder();
            itemImageQb.where().eq("interestPoint_id", ((InterestPoint) o).getId());
            itemImageQb.orderBy("order", true);
        }

        // The join runs only when a known item type set the link builder; otherwise the untouched
        // Image builder is never executed, so all images are never returned.
        if (itemImageQb != null) {
            imageQueryBuilder.join("id", "image_id", itemImageQb);
            images = imageQueryBuilder.query();
        }
        return images;
    }

    /**
     * Same join as lookupImagesFor with LIMIT 1 on the Image query. It returns the single image,
     * or null for a null or unsupported object or an item with no linked image. SQLException is
     * thrown to the caller.
     */
    public Image lookupFirstImageFor(Object o) throws SQLException {
        Image image = null;
        QueryBuilder<Image, Integer> imageQueryBuilder = getImageDao().queryBuilder();
        imageQueryBuilder.limit(1L);
        QueryBuilder itemImageQb = null;
        if (o != null) {
            if (o instanceof CalendarItem) {
                itemImageQb = getImageCalendarDao().queryBuilder();
                itemImageQb.where().eq("calendarItem_id", ((CalendarItem) o).getId());
                itemImageQb.orderBy("order", true);
            } else if (o instanceof InfoItem) {
                itemImageQb = getImageInfoDao().queryBuilder();
                itemImageQb.where().eq("infoItem_id", ((InfoItem) o).getId());
                itemImageQb.orderBy("order", true);
            } else if (o instanceof InterestPoint) {
                itemImageQb = getImageInterestPointsDao().queryBuilder();
                itemImageQb.where().eq("interestPoint_id", ((InterestPoint) o).getId());
                itemImageQb.orderBy("order", true);
            }
        }
        if (itemImageQb != null) {
            imageQueryBuilder.join("id", "image_id", itemImageQb);
            List<Image> query = imageQueryBuilder.query();
            if (!query.isEmpty()) {
                image = query.get(0);
            }
        }

        // We should have only 1.

        return image;
    }

    /**
     * Deletes every Option row whose infoItem_id equals this item's id; infoItem must not be null.
     * Errors are only printed.
     */
    public void clearItemExtraOptions(InfoItem infoItem) {
        try {

            DeleteBuilder<Option, Integer> builder = getExtraOptionDao().deleteBuilder();
            builder.where().eq("infoItem_id", infoItem.getId());

            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the item's link rows whose image is not in images, keeping links to the listed
     * images. For example, an item linked to images 1, 2 and 3 with a list holding 1 and 3 loses
     * only the link to 2. Image rows are not removed here; clearUnusedImages removes images that
     * end up with no link. Other item types change nothing.
     */
    public void clearItemImages(Object item, ArrayList<Image> images) {
        try {
            if (item instanceof InfoItem && getImageInfoDao() != null) {
                DeleteBuilder<ImageInfo, String> infoStringDeleteBuilder = getImageInfoDao().deleteBuilder();
                infoStringDeleteBuilder.where().eq("infoItem_id", ((Item) item).getId()).and().notIn("image_id", images);
                int delete = infoStringDeleteBuilder.delete();
                // Only the info branch logs how many link rows were deleted.
                Log.d("Info", "Deleted ids: " + delete);
            } else if (item instanceof CalendarItem && getImageCalendarDao() != null) {
                DeleteBuilder<ImageCalendar, String> calendarStringDeleteBuilder = getImageCalendarDao().deleteBuilder();
                calendarStringDeleteBuilder.where().eq("calendarItem_id", ((Item) item).getId()).and()
                        .notIn("image_id", images);
                calendarStringDeleteBuilder.delete();
            } else if (item instanceof InterestPoint && getImageInterestPointsDao() != null) {
                DeleteBuilder<ImageInterestPoint, String> interestPointsDeleteBuilder =
                        getImageInterestPointsDao().deleteBuilder();
                interestPointsDeleteBuilder.where().eq("interestPoint_id", ((InterestPoint) item).getId()).and()
                        .notIn("image_id", images);
                interestPointsDeleteBuilder.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the image ids referenced by all three join tables, duplicates included, and deletes
     * every Image whose id is not among them. For example, links to 4, 4 and 9 with images 4, 7
     * and 9 stored delete only 7. It should run after clearItemImages so that the removed links no
     * longer keep images alive. Because the delete comes after the loops, any exception while
     * reading links means nothing is deleted.
     */
    public void clearUnusedImages() {
        List<Integer> images = new ArrayList<>();
        try {
            List<ImageInfo> imageInfos = getImageInfoDao().queryForAll();
            for (ImageInfo imageInfo : imageInfos) {
                images.add(imageInfo.getImage().getId());
            }
            List<ImageCalendar> imageCalendars = getImageCalendarDao().queryForAll();
            for (ImageCalendar imageCalendar : imageCalendars) {
                images.add(imageCalendar.getImage().getId());
            }

            List<ImageInterestPoint> imageInterestPoints = getImageInterestPointsDao().queryForAll();
            for (ImageInterestPoint imageInterestPoint : imageInterestPoints) {
                images.add(imageInterestPoint.getImage().getId());
            }


            DeleteBuilder<Image, Integer> deleteBuilder = getImageDao().deleteBuilder();
            deleteBuilder.where().notIn("id", images);
            deleteBuilder.prepare();
            int delete = deleteBuilder.delete();
            Log.i("Deleted ", delete + " unused imaged");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns all 360 images sorted by order_value ascending. On SQL error it returns null rather
     * than an empty list.
     */
    public List<Image360Item> getImages360() {
        try {
            QueryBuilder<Image360Item, Integer> queryBuilder = getImage360Dao().queryBuilder();
            queryBuilder.orderBy("order_value", true);


            PreparedQuery<Image360Item> prepare = queryBuilder.prepare();
            return getImage360Dao().query(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shares its filter rules with the other info-item helpers, except that "category" matches the
     * category column against the accent-stripped value. The ordering is the rank expression when
     * orderBy is "orderValue", then subcategoryId, then the orderBy column, and both named columns
     * use the same direction. orderBy must not be null.
     */
    public List<InfoItem> getInfoItemsFiltered(String field,
                                               String value, long limit, String orderBy, boolean ascending) {

        List<InfoItem> categories = new ArrayList<>();

        try {

            QueryBuilder<InfoItem, Integer> q = getInfoDao().queryBuilder();
            if (field != null && value != null) {
                if (field.equals("category")) {
                    q.where().eq(field, BackOffice.Companion.stripAccents(value));
                } else {
                    q.where().eq(field, value);
                }
            }

            if (orderBy.equals("orderValue")) {

                q.orderByRaw(caseOrderBy);
            }
            // The subcategoryId key comes before the caller's column, so items are grouped by
            // subcategory first and ordered by orderBy only within each subcategory.
            q.orderBy("subcategoryId", ascending);

            q.orderBy(orderBy, ascending);
            if (limit != NO_LIMIT) {
                q.limit(limit);
            }
            PreparedQuery<InfoItem> pq = q.prepare();
            categories = getInfoDao().query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categories;
    }


    /**
     * Returns the OpenedButtons rows whose SECTION equals section, or an empty list on error.
     */
    public List<OpenedButtons> getOpenedButtonsFiltered(String section) {

        List<OpenedButtons> categories = new ArrayList<>();

        try {

            QueryBuilder<OpenedButtons, Integer> q = getOpenedButtonsDao().queryBuilder();
            q.where().eq("SECTION", section);

            PreparedQuery<OpenedButtons> pq = q.prepare();
            categories = getOpenedButtonsDao().query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categories;
    }


    /**
     * Deletes every OpenedButtons row for the section; removing a section that has no rows is a
     * no-op.
     */
    public void removeOpenedButtonsFiltered(String section) {

        try {

            DeleteBuilder<OpenedButtons, Integer> db = getOpenedButtonsDao().deleteBuilder();

            db.where().eq("SECTION", section);

            db.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Applies the same filter as getInfoItemsFiltered but groups by subcategoryId, so one row
     * comes back for each subcategory. The query does not pick which row SQLite returns for a
     * group. The ordering, without the extra subcategoryId key, and the limit then apply to the
     * grouped rows.
     */
    public List<InfoItem> getInfoItemsFilteredDistint(String field,
                                                      String value, long limit, String orderBy, boolean ascending) {

        List<InfoItem> categories = new ArrayList<>();

        try {

            QueryBuilder<InfoItem, Integer> q = getInfoDao().queryBuilder();
            if (field != null && value != null) {
                if (field.equals("category")) {
                    q.where().eq(field, BackOffice.Companion.stripAccents(value));
                } else {
                    q.where().eq(field, value);
                }
            }


            // GROUP BY is what cuts the result down to one item per subcategory.
            q.groupBy("subcategoryId");
            if (orderBy.equals("orderValue")) {

                q.orderByRaw(caseOrderBy);
            }

            q.orderBy(orderBy, ascending);


            if (limit != NO_LIMIT) {
                q.limit(limit);
            }


            PreparedQuery<InfoItem> pq = q.prepare();
            categories = getInfoDao().query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Builds the same grouped, filtered and ordered query as getInfoItemsFilteredDistint.
     */
    public List<InfoItem> queryForAllORder(String field,
                                           String value, long limit, String orderBy, boolean ascending) {

        List<InfoItem> categories = new ArrayList<>();

        try {

            QueryBuilder<InfoItem, Integer> q = getInfoDao().queryBuilder();
            if (field != null && value != null) {
                if (field.equals("category")) {
                    q.where().eq(field, BackOffice.Companion.stripAccents(value));
                } else {
                    q.where().eq(field, value);
                }
            }

            q.groupBy("subcategoryId");

            if (orderBy.equals("orderValue")) {

                q.orderByRaw(caseOrderBy);
            }
            q.orderBy(orderBy, ascending);

            if (limit != NO_LIMIT) {
                q.limit(limit);
            }

            PreparedQuery<InfoItem> pq = q.prepare();
            categories = getInfoDao().query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categories;
    }


    /**
     * Builds the same grouped query as getInfoItemsFilteredDistint and queryForAllORder.
     */
    public List<InfoItem> getInfoItemsFilteredDistintSubcategory(String field,
                                                                 String value, long limit, String orderBy, boolean ascending) {

        List<InfoItem> categories = new ArrayList<>();

        try {
            QueryBuilder<InfoItem, Integer> q = getInfoDao().queryBuilder();

            if (field != null && value != null) {
                if (field.equals("category")) {
                    q.where().eq(field, BackOffice.Companion.stripAccents(value));
                } else {
                    q.where().eq(field, value);
                }
            }


            q.groupBy("subcategoryId");

            if (orderBy.equals("orderValue")) {

                q.orderByRaw(caseOrderBy);
            }

            q.orderBy(orderBy, ascending);
            if (limit != NO_LIMIT) {
                q.limit(limit);
            }

            PreparedQuery<InfoItem> pq = q.prepare();
            categories = getInfoDao().query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Queries highlighted info items and highlighted calendar items separately, each with its own
     * limit, so up to twice maxitems can come back; maxitems 5 yields up to 10. The database order
     * of each query only decides which rows the limits keep; the merged list is then re-sorted in
     * memory. On SQL error, whatever was already added is returned, never null.
     */
    @NotNull
    public List<Item> getHighlights(long maxitems) {
        List<Item> items = new ArrayList<>();

        try {
            QueryBuilder<InfoItem, Integer> infoItemIntegerQueryBuilder = getInfoDao().queryBuilder();
            infoItemIntegerQueryBuilder.where().eq(HIGHLIGHTED, true);
            // Info rows are picked newest first by start_date and then start_hour, which decides
            // which ones survive the limit.
            infoItemIntegerQueryBuilder.orderBy("start_date", false);
            infoItemIntegerQueryBuilder.orderBy("start_hour", false);
            if (maxitems != NO_LIMIT) {
                infoItemIntegerQueryBuilder.limit(maxitems);
            }
            PreparedQuery<InfoItem> preparedInfo = infoItemIntegerQueryBuilder.prepare();
            List<InfoItem> infoItems = getInfoDao().query(preparedInfo);
            items.addAll(infoItems);


            QueryBuilder<CalendarItem, Integer> calendarItemIntegerQueryBuilder = getCalendarDao().queryBuilder();
            calendarItemIntegerQueryBuilder.where().eq(HIGHLIGHTED, true);
            calendarItemIntegerQueryBuilder.orderBy("beginTimeInMillis", false);
            // Calendar rows are limited only for a positive maxitems, so 0 or any negative value
            // returns all of them.
            if (maxitems > 0) {
                calendarItemIntegerQueryBuilder.limit(maxitems);
            }

            PreparedQuery<CalendarItem> preparedCal = calendarItemIntegerQueryBuilder.prepare();
            List<CalendarItem> calendarItems = getCalendarDao().query(preparedCal);
            items.addAll(calendarItems);


            // Sorts the merged list newest first. Info items are dated by lastUpdate and calendar
            // items by their start date from JSON, both parsed with the pattern
            // yyyy-MM-dd'T'HH:mm:ss. An item whose date is missing or unreadable counts as the
            // oldest.
            Collections.sort(items, new Comparator<Item>() {
                @Override
                public int compare(Item left, Item right) {
                    Date d1 = null;
                    Date d2 = null;

                    // A new formatter for each comparison keeps the SimpleDateFormat, which is not
                    // thread-safe, local to the call; it uses the device's default locale.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    if (left instanceof InfoItem && right instanceof InfoItem) {
                        d1 = parseOrOldest(format, ((InfoItem) left).getLastUpdate());
                        d2 = parseOrOldest(format, ((InfoItem) right).getLastUpdate());
                    } else if (left instanceof CalendarItem && right instanceof CalendarItem) {
                        d1 = parseOrOldest(format, ((CalendarItem) left).getStartDateFromJson());
                        d2 = parseOrOldest(format, ((CalendarItem) right).getStartDateFromJson());
                    } else if (left instanceof InfoItem && right instanceof CalendarItem) {
                        d1 = parseOrOldest(format, ((InfoItem) left).getLastUpdate());
                        d2 = parseOrOldest(format, ((CalendarItem) right).getStartDateFromJson());

                    } else if (left instanceof CalendarItem && right instanceof InfoItem) {
                        d1 = parseOrOldest(format, ((CalendarItem) left).getStartDateFromJson());
                        d2 = parseOrOldest(format, ((InfoItem) right).getLastUpdate());
                    }
                    //descending order
                    return d2.compareTo(d1);

                }
            });
        } catch (SQLException e) {
            e.printStackTrace();

        }

        return items;
    }

    /**
     * The date of a highlighted item, or the oldest date when it is missing or can't be read, so
     * that the sort of getHighlights stays consistent.
     */
    private static Date parseOrOldest(SimpleDateFormat format, String date) {
        // Long.MIN_VALUE is the earliest instant a Date can hold, so an item with a null or
        // unparsable date sorts after every real date in the descending sort. DateFormat.parse
        // reads from the start of the string and may ignore trailing text.
        try {
            return date == null ? new Date(Long.MIN_VALUE) : format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(Long.MIN_VALUE);
        }
    }

    /**
     * Empties four tables while keeping their schema. The Image table, the image join tables,
     * likes and questions are left alone. If one clear fails, the clears after it are skipped.
     */
    public void deleteLanguageDependentContent() {
        try {
            TableUtils.clearTable(getConnectionSource(), InfoItem.class);
            TableUtils.clearTable(getConnectionSource(), CalendarItem.class);
            TableUtils.clearTable(getConnectionSource(), Option.class);
            TableUtils.clearTable(getConnectionSource(), InterestPoint.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one like row exists for this item id, user and type. Returns false when
     * none exists or the query fails.
     */
    public boolean userLikesItem(Item item, int userId) {
        // Any item that is not a CalendarItem is treated as "Info"; only like rows whose itemType
        // holds exactly this text are matched.
        String itemType = item instanceof CalendarItem ? "Calendar" : "Info";
        try {
            QueryBuilder<UserLike, String> queryBuilder = getUserLikesDao().queryBuilder();
            queryBuilder.where().eq("itemId", item.getId()).and().eq("userId", userId).and().eq("itemType", itemType);
            List<UserLike> query = getUserLikesDao().query(queryBuilder.prepare());
            return query.size() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the item to its own table by id; an Item of any other subtype is silently ignored.
     */
    public void updateItem(Item infoItem) {
        try {
            if (infoItem instanceof InfoItem)
                getInfoDao().update((InfoItem) infoItem);
            else if (infoItem instanceof CalendarItem) {
                getCalendarDao().update((CalendarItem) infoItem);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate updates the like row when one with the same id already exists and inserts it
     * otherwise. Errors are only printed.
     */
    public void likeItem(Item infoItem, int userId) {
        try {
            UserLike userLike = new UserLike(infoItem, userId);
            getUserLikesDao().createOrUpdate(userLike);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every like row matching the item id, user and type. It uses the same type rule as
     * userLikesItem, so a like removed here also stops matching there.
     */
    public void dislikeItem(Item infoItem, int userId) {
        String itemType = infoItem instanceof CalendarItem ? "Calendar" : "Info";
        try {
            DeleteBuilder<UserLike, String> query = getUserLikesDao().deleteBuilder();
            query.where().eq("itemId", infoItem.getId()).and().eq("userId", userId).and().eq("itemType", itemType);
            getUserLikesDao().delete(query.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts by the stored distance first, then by the orderValue rank, then by orderValue. For
     * example, two points at the same distance with orderValue 3 and null come out 3 first. The
     * limit applies only when maxitems is positive. Any exception is caught, and an empty list
     * comes back.
     */
    public List<InterestPoint> getPOIs(long maxitems) {
        List<InterestPoint> items = new ArrayList<>();
        try {
            QueryBuilder<InterestPoint, Integer> queryBuilder = getInterestPointsDao().queryBuilder();
            queryBuilder.orderBy("distance", true);
            queryBuilder.orderByRaw(caseOrderBy);
            queryBuilder.orderBy("orderValue", true);
            if (maxitems > 0L) {
                queryBuilder.limit(maxitems);
            }
            PreparedQuery<InterestPoint> preparedInfo = queryBuilder.prepare();
            List<InterestPoint> interestPoints = getInterestPointsDao().query(preparedInfo);
            items.addAll(interestPoints);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * With showminus true, only events whose begin time is at or after the current time are
     * returned; with false, all events are returned. Both cases are sorted by begin time
     * ascending. The limit applies only for a positive maxitems, and the result is an empty list
     * on error.
     */
    public List<CalendarItem> getCurrentCalendarEvents(Long maxitems, boolean showminus) {
        List<CalendarItem> items = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        try {
            QueryBuilder<CalendarItem, Integer> calendarItemIntegerQueryBuilder = getCalendarDao().queryBuilder();

            if (showminus) {
                calendarItemIntegerQueryBuilder.where().ge("beginTimeInMillis", currentTimeMillis);
            }
            calendarItemIntegerQueryBuilder.orderBy("beginTimeInMillis", true);
            if (maxitems > 0L) {
                calendarItemIntegerQueryBuilder.limit(maxitems);
            }

            PreparedQuery<CalendarItem> preparedCal = calendarItemIntegerQueryBuilder.prepare();
            List<CalendarItem> calendarItems = getCalendarDao().query(preparedCal);
            return calendarItems;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns active publicity of the given type inside its date window, sorted by the order
     * column ascending. The current local time is formatted as text. A row qualifies when
     * startDate is null or that text is at least date(startDate), and endDate is null or today's
     * date is at most date(endDate). Because date() returns only the day, both the start day and
     * the whole end day count. The limit applies only when positive, and the result is an empty
     * list on error.
     */
    public List<Publicity> queryForActivePublicityWithType(Integer type, Long limit) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formattedData = dateFormat.format(new Date());
        try {
            QueryBuilder<Publicity, Integer> queryBuilder = getPublicityDao().queryBuilder();
            Where<Publicity, Integer> where = queryBuilder.orderBy("order", true).where();
            where
                    .eq("type", type)
                    .and()
                    .eq("active", true)
                    .and()
            .raw("( startDate is null OR  '" + formattedData + "' >= date(startDate)) and ( endDate is null OR  date('" + formattedData + "') <= date(endDate))");
            if (limit > 0){
                queryBuilder.limit(limit);
            }
            List<Publicity> query = getPublicityDao().query(queryBuilder.prepare());
            return query;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * Returns points whose stored distance is at most maxDistanceMeters, nearest first. The limit
     * applies only for a positive maxitems, and the result is an empty list on error. The distance
     * column is read as stored; nothing here recomputes it.
     */
    public List<InterestPoint> getNearestPOIs(long maxDistanceMeters, long maxitems) {
        try {
            QueryBuilder<InterestPoint, Integer> queryBuilder = getInterestPointsDao().queryBuilder();
            queryBuilder.where().le("distance", maxDistanceMeters);
            queryBuilder.orderBy("distance", true);
            if (maxitems > 0) {
                queryBuilder.limit(maxitems);
            }
            PreparedQuery<InterestPoint> preparedInfo = queryBuilder.prepare();
            List<InterestPoint> interestPoints = getInterestPointsDao().query(preparedInfo);
            return interestPoints;
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

    }


}
