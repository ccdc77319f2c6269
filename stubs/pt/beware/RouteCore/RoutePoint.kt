// Stand-in for the pt.beware core library: a place's position in a route.
package pt.beware.RouteCore

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "route_points")
class RoutePoint {

    @DatabaseField(generatedId = true)
    var id: Long = 0
}
