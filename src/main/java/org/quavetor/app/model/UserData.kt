/*
 * Wraps one non-null User, which can be replaced because user is a var.
 */
package org.quavetor.app.model

class UserData(var user: User)
