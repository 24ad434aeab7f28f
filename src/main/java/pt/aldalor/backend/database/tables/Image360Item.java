/*
 * Keeps 360 degree images in the Image360 table, adding to the inherited item fields the
 * ORDER_VALUE that orders them.
 */
package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A 360 degree image, listed by order_value.
 */
@DatabaseTable(tableName = "Image360")
public class Image360Item extends Item {
    @SerializedName("ORDER_VALUE")
    @DatabaseField
    private int order_value;
}
