/*
 * Maps the Beacon table: one row per beacon, keyed by the ID the server's JSON carries.
 */
package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A beacon of the event.
 */
@DatabaseTable(tableName = "Beacon")
public class Beacon {
    @SerializedName("ID")
    @DatabaseField(id = true)
    private int id;
}
