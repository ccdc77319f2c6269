// Stand-in for the pt.beware core library: a place (point of interest) table.
package pt.beware.RouteCore;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import bolts.Task;

@DatabaseTable(tableName = "points")
public class Point {

    @DatabaseField(id = true)
    public long id;

    @DatabaseField
    public String name = "";

    @DatabaseField
    public String description = "";

    /** Meters from the user; null when unknown. */
    @DatabaseField
    public Double lastDistance;

    @DatabaseField
    public boolean top;

    /** Gallery image URLs, comma-separated. */
    @DatabaseField
    public String images;

    @DatabaseField
    public String bookingUrl;

    /** Ratings of this place, set by whoever loads it. */
    public List<RatingPoints> ratings = new ArrayList<>();

    public Double getLastDistance() {
        return lastDistance;
    }

    public String getDescription() {
        return description;
    }

    public CharSequence getName() {
        return name;
    }

    public boolean isTop() {
        return top;
    }

    public String getBookingUrl() {
        return bookingUrl;
    }

    /** The first gallery image URL, or null when there is none. */
    public Task<String> getFirstGalleryUrlTask(Executor executor) {
        return Task.call(() -> {
            if (images == null) return null;
            for (String url : images.split(",")) {
                if (!url.trim().isEmpty()) return url.trim();
            }
            return null;
        }, executor);
    }

    public Task<List<RatingPoints>> getRatingsTask(Executor executor) {
        return Task.call(() -> ratings, executor);
    }
}
