/*
 * An immutable value that holds a column's titles, intro, logo, rank, enable flag and time
 * strings. Its equality and copy are generated from all ten properties.
 */
package org.quavetor.app.model

data class SpecialColumn(val create_time: String,
                         val delete_time: String,
                         val id: Int,
                         val intro: String,
                         val is_enabled: Int,
                         val logo: String,
                         val rank: Int,
                         val short_title: String,
                         val title: String,
                         val update_time: String)
