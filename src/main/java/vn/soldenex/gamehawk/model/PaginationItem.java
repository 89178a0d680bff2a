/*
 * Page size and total page count, exposed through getters only.
 */
package vn.soldenex.gamehawk.model;

public class PaginationItem {
	private int per_page;
	private int total_pages;

	/*
	 * Getters & Setters
	 */
	public int getPer_page() {
		return per_page;
	}

	public int getTotal_pages() {
		return total_pages;
	}
}
