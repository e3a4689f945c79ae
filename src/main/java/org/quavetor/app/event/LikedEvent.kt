package org.quavetor.app.event

import org.quavetor.app.model.Disclose

/**
 * Carries the disclose that was just liked to any subscriber.
 */
class LikedEvent(var disclose: Disclose)
