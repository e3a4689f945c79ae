/*
 * Event object carrying the news ID of a successfully edited dynamic.
 */
package org.quavetor.app.event

class EditDynamicSuccessEvent(var newsId: String)
