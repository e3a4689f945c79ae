/*
 * Event object carrying the Disclose item that was successfully deleted.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Disclose

class DeleteDiscloseSuccessEvent(var disclose: Disclose)
