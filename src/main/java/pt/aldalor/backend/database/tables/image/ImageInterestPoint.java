package pt.aldalor.backend.database.tables.image;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.aldalor.backend.database.tables.InterestPoint;

/**
 * Links an image to a point of interest, at a place in its order; the id joins the two ids.
 */
@DatabaseTable(tableName = "ImageInterestPoint")
public class ImageInterestPoint {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(foreign = true)
    private Image image;
    @DatabaseField(foreign = true)
    private InterestPoint interestPoint;
    @DatabaseField
    private int order;

    public ImageInterestPoint() {
    }

    public ImageInterestPoint(Image image, InterestPoint interestPoint, int order) {
        this.id = interestPoint.getId() + "_" + image.getId();
        this.image = image;
        this.interestPoint = interestPoint;
        this.order = order;
    }

    public Image getImage() {
        return this.image;
    }
}
