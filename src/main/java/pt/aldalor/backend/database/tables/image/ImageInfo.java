package pt.aldalor.backend.database.tables.image;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.aldalor.backend.database.tables.InfoItem;

/**
 * Links an image to a info item, at a place in its order; the id joins the two ids.
 */
@DatabaseTable(tableName = "ImageInfo")
public class ImageInfo {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(foreign = true)
    private Image image;
    @DatabaseField(foreign = true)
    private InfoItem infoItem;
    @DatabaseField
    private int order;

    public ImageInfo() {
    }

    public ImageInfo(Image image, InfoItem infoItem, int order) {
        this.id = infoItem.getId() + "_" + image.getId();
        this.image = image;
        this.infoItem = infoItem;
        this.order = order;
    }

    public Image getImage() {
        return this.image;
    }
}
