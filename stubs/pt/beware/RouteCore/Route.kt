// Stand-in for the pt.beware core library: a route (a list of places) table.
package pt.beware.RouteCore

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "routes")
class Route {

    @DatabaseField(id = true)
    var id: Long = 0
}
