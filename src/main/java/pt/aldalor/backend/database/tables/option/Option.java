package pt.aldalor.backend.database.tables.option;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.aldalor.backend.database.tables.InfoItem;

/**
 * One setting of an info item: a key, such as Question or Tab, and its value.
 */
@DatabaseTable(tableName = "Option")
public class Option {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(foreign = true)
    private InfoItem infoItem;
    @SerializedName("KEY")
    @DatabaseField
    private String key;
    @SerializedName("VALUE")
    @DatabaseField
    private String value;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setInfoItem(InfoItem infoItem) {
        this.infoItem = infoItem;
    }
}
