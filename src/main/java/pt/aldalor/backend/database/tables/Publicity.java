package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An advert of a type, shown while it is active and between its start and end dates.
 */
@DatabaseTable(tableName = "Publicity")
public class Publicity {
    @SerializedName("ID")
    @DatabaseField(id = true)
    private int id;
    @SerializedName("ACTIVE")
    @DatabaseField
    private boolean active;
    @SerializedName("END_DATE")
    @DatabaseField
    private String endDate;
    @SerializedName("ORDER")
    @DatabaseField
    private int order;
    @SerializedName("START_DATE")
    @DatabaseField
    private String startDate;
    @SerializedName("TYPE")
    @DatabaseField
    private int type;
}
