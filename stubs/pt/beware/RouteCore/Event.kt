// Stand-in for the pt.beware core library: an event table.
package pt.beware.RouteCore

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "events")
class Event {

    @DatabaseField(id = true)
    var id: Long = 0
}
