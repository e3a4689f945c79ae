/*
 * Plain holder for a category's ID and name, both defaulting to empty.
 */
package org.quavetor.app.model

class Category {
    var id: String = ""
    var name: String = ""
}
