/*
 * Carries comments: one new comment to send, or a page of an activity's comments with pagination
 * in a reply.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.CommentItem;
import vn.soldenex.gamehawk.model.PaginationItem;

public class CommentRequestResponse {
	private PaginationItem pagination;
	private ArrayList<CommentItem> comments;
	private CommentItem comment;

	/**
	 * Wraps one comment for the JSON send call; the attachment call sends its fields as multipart
	 * parts instead of this object.
	 */
	public CommentRequestResponse(CommentItem comment) {
		this.comment = comment;
	}

	public PaginationItem getPagination() {
		return pagination;
	}

	public void setPagination(PaginationItem pagination) {
		this.pagination = pagination;
	}

	public ArrayList<CommentItem> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentItem> comments) {
		this.comments = comments;
	}

	public CommentItem getComment() {
		return comment;
	}

	public void setComment(CommentItem comment) {
		this.comment = comment;
	}
}
