/*
 * Holds the fields shared by the app's content records, mapped both to Gson JSON keys and to
 * ORMLite columns in each subclass's table. Several SerializedName annotations accept alternate
 * keys, so payloads that name the same value differently fill one field. Two items are equal only
 * when their runtime classes and ids match.
 */
package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import pt.aldalor.backend.database.tables.image.Image;

public class Item {
    /**
     * Column names matching field names, for use in ORMLite queries. LAST_UPDT names the
     * lastUpdate column that subclasses such as InfoItem declare.
     */
    public static final String CREATED = "createdOn";
    public static final String LAST_UPDT = "lastUpdate";
    public static final String START_DATE = "start_date";
    public static final String START_HOUR = "start_hour";
    public static final String TAG = "tag";
    @SerializedName("CREATED_ON")
    @DatabaseField
    private String createdOn;
    @SerializedName("DESCRIPTION")
    @DatabaseField
    private String description;
    /**
     * Gson reads HTML_EDITOR, or HTML_DESCRIPTION or HTML when those keys are present instead.
     */
    @SerializedName(alternate = {"HTML_DESCRIPTION", "HTML"}, value = "HTML_EDITOR")
    @DatabaseField
    private String htmlEditor;
    /**
     * Primary key of each subclass table, read from ID or TRIALID. equals and hashCode rely on it.
     */
    @SerializedName(alternate = {"TRIALID"}, value = "ID")
    @DatabaseField(id = true)
    private int id;
    /**
     * Has no DatabaseField, so images exist only on objects parsed from JSON.
     */
    @SerializedName("Images_many")
    private ArrayList<Image> images;
    @SerializedName("LINK")
    @DatabaseField
    private String link;
    /**
     * Neither date field has a SerializedName, so setters or keys matching the field names fill
     * them.
     */
    @DatabaseField
    private String start_date;
    @DatabaseField
    private String start_hour;
    @SerializedName(alternate = {"KEYWORDS"}, value = "TAG")
    @DatabaseField
    private String tag;
    @SerializedName(alternate = {"NAME"}, value = "TITLE")
    @DatabaseField
    private String title;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass means a subclass instance never equals an instance of another class
        // with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Item other = (Item) o;
        return getId() == other.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public String getStartDate() {
        return this.start_date;
    }

    public String getStartHour() {
        return this.start_hour;
    }

    public void setStartDate(@Nullable String start_date) {
        this.start_date = start_date;
    }

    public void setStartHour(@Nullable String start_hour) {
        this.start_hour = start_hour;
    }

    public String getCreatedOn() {
        return this.createdOn;
    }

    /**
     * Puts the hour before the date, separated by a space. A null part appears as the text null.
     */
    public String getFormatedDate() {
        return getStartHour() + " " + getStartDate();
    }

    public ArrayList<Image> getImages() {
        return this.images;
    }

    public String getLink() {
        return this.link;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTag() {
        return this.tag;
    }

    public String getHtml() {
        return this.htmlEditor;
    }
}
