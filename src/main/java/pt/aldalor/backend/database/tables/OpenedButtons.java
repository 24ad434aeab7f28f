/*
 * Stores one Boolean per section and idq in the ORMLite table OpenedButtons, also mappable from
 * JSON. The constructor that takes values leaves the id key unset.
 */
package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "OpenedButtons")
public class OpenedButtons {
    @SerializedName("ID")
    @DatabaseField(id = true)
    private Integer id;
    @SerializedName("IDQ")
    @DatabaseField
    private int idq;
    /**
     * Column name matching the section field, for use in queries.
     */
    public static final String SECTION = "section";
    @SerializedName("SECTION")
    @DatabaseField
    private String section;
    @SerializedName("Value")
    @DatabaseField
    private Boolean value;

    public OpenedButtons() {
    }

    public OpenedButtons(String section, int idq, Boolean value) {
        this.idq = idq;
        this.section = section;
        this.value = value;
    }

    public String getSection() {
        return this.section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getIdq() {
        return this.idq;
    }

    public void setIdq(int idq) {
        this.idq = idq;
    }

    public Boolean getValue() {
        return this.value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }
}
