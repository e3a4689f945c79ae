/*
 * Event object carrying the Comment produced by a successful comment.
 */
package org.quavetor.app.event

import org.quavetor.app.model.Comment

class CommentSuccessEvent(var comment: Comment)
