/*
 * Event object carrying the Disclose item whose collect status changed.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class CollectStatusChangedEvent(var disclose: Disclose)
