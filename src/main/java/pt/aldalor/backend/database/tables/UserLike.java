package pt.aldalor.backend.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user's like of an info or calendar item: one row per item, user and type.
 */
@DatabaseTable(tableName = "UserLike")
public class UserLike {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private int itemId;
    @DatabaseField
    private String itemType;
    @DatabaseField
    private int userId;

    public UserLike() {
    }

    public UserLike(Item item, int userId) {
        this.itemId = item.getId();
        this.itemType = item instanceof CalendarItem ? "Calendar" : "Info";
        this.userId = userId;
        this.id = this.itemType + "_" + this.itemId + "_" + userId;
    }
}
