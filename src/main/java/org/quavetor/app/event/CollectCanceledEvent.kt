/*
 * Event object carrying the Disclose item whose collect was canceled.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class CollectCanceledEvent(var disclose: Disclose)
