/*
 * Carries challenges: a list of pending challenges in a reply, or one new challenge with the ids
 * of the users it goes to when posting.
 */
package vn.soldenex.gamehawk.model.request;

import java.util.ArrayList;

import vn.soldenex.gamehawk.model.ChallengeItem;

public class ChallengeRequestResponse {
	private ArrayList<ChallengeItem> challenges;
	private ChallengeItem challenge;
	/**
	 * Ids of the users who receive the challenge; set only by the posting constructor or the
	 * setter, and null in a reply unless the server sends that key.
	 */
	private ArrayList<String> recipient_ids;
	
	/**
	 * Constructor
	 * for POST Challenge
	 */
	public ChallengeRequestResponse(ChallengeItem challenge, ArrayList<String> recipient_ids) {
		this.challenge = challenge;
		this.recipient_ids = recipient_ids;
	}
	
	
	/*
	 * Get & Set
	 */
	public ArrayList<ChallengeItem> getChallenges() {
		return challenges;
	}

	public void setChallenges(ArrayList<ChallengeItem> challenges) {
		this.challenges = challenges;
	}

	public ChallengeItem getChallenge() {
		return challenge;
	}

	public void setChallenge(ChallengeItem challenge) {
		this.challenge = challenge;
	}

	public ArrayList<String> getRecipient_ids() {
		return recipient_ids;
	}

	public void setRecipient_ids(ArrayList<String> recipient_ids) {
		this.recipient_ids = recipient_ids;
	}

}
