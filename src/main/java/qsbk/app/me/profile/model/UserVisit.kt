/*
 * Holds three nullable visit counts, each starting at zero.
 */
package qsbk.app.me.profile.model

open class UserVisit {
    var totalVis: Int? = 0
    var todayVis: Int? = 0
    var newVis: Int? = 0
}
