package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A point of interest of the event, with its distance from the user in metres.
 */
@DatabaseTable(tableName = "InterestPoint")
public class InterestPoint extends Item {
    @SerializedName("DISTANCE")
    @DatabaseField
    private double distance;
    @SerializedName("ORDER_VALUE")
    @DatabaseField
    private Integer orderValue;
}
