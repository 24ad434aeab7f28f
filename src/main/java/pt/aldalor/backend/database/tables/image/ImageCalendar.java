package pt.aldalor.backend.database.tables.image;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pt.aldalor.backend.database.tables.CalendarItem;

/**
 * Links an image to a calendar item, at a place in its order; the id joins the two ids.
 */
@DatabaseTable(tableName = "ImageCalendar")
public class ImageCalendar {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(foreign = true)
    private Image image;
    @DatabaseField(foreign = true)
    private CalendarItem calendarItem;
    @DatabaseField
    private int order;

    public ImageCalendar() {
    }

    public ImageCalendar(Image image, CalendarItem calendarItem, int order) {
        this.id = calendarItem.getId() + "_" + image.getId();
        this.image = image;
        this.calendarItem = calendarItem;
        this.order = order;
    }

    public Image getImage() {
        return this.image;
    }
}
