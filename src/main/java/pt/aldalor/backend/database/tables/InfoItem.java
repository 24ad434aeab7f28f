/*
 * Maps an info record between three forms: JSON via Gson's SerializedName keys, a row in the
 * ORMLite table Info, and an Android Parcel. It adds category, ordering, likes, language and
 * subcategory data to the fields inherited from Item. Options arrive in two places: Gson fills the
 * options list, while stored options are read back through the optionsStored foreign collection.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package pt.aldalor.backend.database.tables;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import pt.aldalor.backend.database.tables.option.Option;

@DatabaseTable(tableName = "Info")
public class InfoItem extends Item implements Parcelable {
    /**
     * Column names that match the field names ORMLite uses by default, so queries can refer to the
     * category and orderValue columns without literal strings.
     */
    public static final String CATEGORY = "category";
    public static final Parcelable.Creator<InfoItem> CREATOR = new Parcelable.Creator<InfoItem>() {
        @Override
        public InfoItem createFromParcel(Parcel in) {
            return new InfoItem(in);
        }

        @Override
        public InfoItem[] newArray(int size) {
            return new InfoItem[size];
        }
    };
    public static final String ORDER_VALUE = "orderValue";
    @SerializedName("CATEGORY")
    @DatabaseField
    private String category;
    @SerializedName("DATE_SAVED")
    @DatabaseField
    private String datesaved;
    @SerializedName("HIGHLIGHTED")
    @DatabaseField
    private String highlighted;
    @SerializedName("LIKES")
    @DatabaseField
    private int likes;
    @SerializedName("LANGUAGE_ID")
    @DatabaseField
    private String languageId;
    /**
     * Has no SerializedName, so Gson fills it only from a key spelled exactly lastDate; otherwise
     * it is set through setLastDate.
     */
    @DatabaseField
    private String lastDate;
    @SerializedName("LAST_UPDATE_ON")
    @DatabaseField
    private String lastUpdate;
    /**
     * Nullable Integer, so the parcel code writes a presence byte before the value.
     */
    @SerializedName("ORDER_VALUE")
    @DatabaseField
    private Integer orderValue;
    /**
     * Has no DatabaseField, so this list comes only from JSON and is never stored as a column.
     */
    @SerializedName("OPTIONS")
    private ArrayList<Option> options;
    /**
     * ORMLite loads the Option rows that point back at this item; this holds database data, while
     * options holds data parsed from JSON.
     */
    @ForeignCollectionField
    private ForeignCollection<Option> optionsStored;
    @SerializedName("SUBCATEGORY_ID")
    @DatabaseField
    private int subcategoryId;
    /**
     * Stored as the parent subcategory's id; foreignAutoRefresh loads the full SubCategoryItem
     * when this row is queried, and the column definition deletes this row when that subcategory
     * is deleted.
     */
    @DatabaseField(columnDefinition = "integer references Subcategory(id) on delete cascade", foreign = true, foreignAutoRefresh = true)
    private SubCategoryItem subCategoryItem;
    @SerializedName("SHOW_TITLE")
    @DatabaseField
    private boolean showTitle;

    public String getDatesaved() {
        return this.datesaved;
    }

    public void setDatesaved(String datesaved) {
        this.datesaved = datesaved;
    }

    public InfoItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Fields it does not read,
     * including the inherited id and title, datesaved, highlighted, options and subCategoryItem,
     * keep their defaults in the recreated object.
     */
    protected InfoItem(Parcel in) {
        this.lastUpdate = in.readString();
        // A flag byte of 0 means orderValue was null and no int follows. A value of 5, for
        // example, arrives as byte 1 followed by int 5.
        if (in.readByte() == 0) {
            this.orderValue = null;
        } else {
            this.orderValue = in.readInt();
        }
        this.category = in.readString();
        this.subcategoryId = in.readInt();
        this.likes = in.readInt();
        this.showTitle = in.readByte() != 0;
        this.languageId = in.readString();
        this.lastDate = in.readString();
    }

    public List<Option> getOptions() {
        return this.options;
    }

    public ForeignCollection<Option> getOptionsStored() {
        return this.optionsStored;
    }

    /**
     * Returns the same field as getSubcategoryId.
     */
    public int getSubcategory() {
        return this.subcategoryId;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getLastDate() {
        return this.lastDate;
    }

    public Integer getOrderValue() {
        return this.orderValue;
    }

    public String getCategory() {
        return this.category;
    }

    public int getSubcategoryId() {
        return this.subcategoryId;
    }

    public int getLikes() {
        return this.likes;
    }

    public boolean isShowTitle() {
        return this.showTitle;
    }

    public String getLanguageId() {
        return this.languageId;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public SubCategoryItem getSubCategoryItem() {
        return this.subCategoryItem;
    }

    public void setSubCategoryItem(SubCategoryItem subCategoryItem) {
        this.subCategoryItem = subCategoryItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lastUpdate);
        // The flag byte lets null be told apart from any real int value; the constructor depends
        // on this layout.
        if (this.orderValue == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.orderValue);
        }
        dest.writeString(this.category);
        dest.writeInt(this.subcategoryId);
        dest.writeInt(this.likes);
        dest.writeByte((byte) (this.showTitle ? 1 : 0));
        dest.writeString(this.languageId);
        dest.writeString(this.lastDate);
    }
}
