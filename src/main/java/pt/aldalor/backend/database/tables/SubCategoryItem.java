package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A section of a theme. Its tag names the enquiry it belongs to.
 */
@DatabaseTable(tableName = "Subcategory")
public class SubCategoryItem extends Item {
    @SerializedName("CATEGORY")
    @DatabaseField
    private String category;
    @SerializedName("ORDER_VALUE")
    @DatabaseField
    private int orderValue;
    /**
     * The parent subcategory, 0 when there is none.
     */
    @SerializedName("SUBCATEGORY_ID")
    @DatabaseField
    private int subcategoryId;

    public int getOrderValue() {
        return this.orderValue;
    }
}
