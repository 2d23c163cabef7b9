package ma.inar.app.ui.screens.alerts

import ma.inar.app.ui.util.DrawnShape

// Orders shapes by grade; shapes without a grade sort last.
class AlertZoneMapGradeComparator : Comparator<DrawnShape> {
    override fun compare(a: DrawnShape, b: DrawnShape): Int {
        // A missing grade counts as Int.MAX_VALUE, so it ties with a real MAX_VALUE grade.
        return compareValues(a.grade ?: Int.MAX_VALUE, b.grade ?: Int.MAX_VALUE)
    }
}
