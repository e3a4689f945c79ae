/*
 * Event object carrying the Disclose item that received a dislike.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class DislikedEvent(var disclose: Disclose)
