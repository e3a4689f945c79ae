/*
 * Emptiness checks for nullable collections, where null counts as empty; both functions delegate
 * to the isNotEmpty property.
 */
package org.quavetor.lib.utils.extends_

val Collection<*>?.isNotEmpty
    get() = this.let {
        it != null && !it.isEmpty()
    }

val Collection<*>?.isEmpty
    get() = this.let {
        it?.isEmpty() ?: true
    }

@JvmName("isNotEmptyCall")
fun Collection<*>?.isNotEmpty(): Boolean = this.isNotEmpty

@JvmName("isNotEmptyOf")
fun isNotEmpty(collection: Collection<*>?): Boolean = collection.isNotEmpty()
