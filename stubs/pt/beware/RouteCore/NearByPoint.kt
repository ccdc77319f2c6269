// Stand-in for the pt.beware core library: a place near another place.
package pt.beware.RouteCore

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "near_by_points")
class NearByPoint {

    @DatabaseField(generatedId = true)
    var id: Long = 0
}
