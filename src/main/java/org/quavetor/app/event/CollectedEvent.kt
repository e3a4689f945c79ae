/*
 * Event object carrying the Disclose item that was just collected.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class CollectedEvent(var disclose: Disclose)
