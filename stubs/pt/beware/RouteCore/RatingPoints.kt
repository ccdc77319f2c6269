// Stand-in for the pt.beware core library: a place's rating from one source.
package pt.beware.RouteCore

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "rating_points")
class RatingPoints {

    @DatabaseField(generatedId = true)
    var id: Long = 0

    @DatabaseField
    var rating: Float = 0f
}
