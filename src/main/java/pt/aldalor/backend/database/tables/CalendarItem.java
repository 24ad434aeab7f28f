package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An event of the event's calendar.
 */
@DatabaseTable(tableName = "Calendar")
public class CalendarItem extends Item {
    /**
     * The start as milliseconds since the epoch, for the queries by time.
     */
    @SerializedName("BEGIN_TIME")
    @DatabaseField
    private long beginTimeInMillis;
    @SerializedName("HIGHLIGHTED")
    @DatabaseField
    private boolean highlighted;
    /**
     * The start as the server writes it, yyyy-MM-dd'T'HH:mm:ss.
     */
    @SerializedName("START_DATE")
    @DatabaseField
    private String startDateFromJson;

    public String getStartDateFromJson() {
        return this.startDateFromJson;
    }
}
