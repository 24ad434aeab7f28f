package pt.aldalor.backend.database.tables.image;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image of an info item, calendar item or point of interest; the join tables link them.
 */
@DatabaseTable(tableName = "Image", daoClass = ImageDao.class)
public class Image {
    @SerializedName("ID")
    @DatabaseField(id = true)
    private int id;

    public int getId() {
        return this.id;
    }
}
