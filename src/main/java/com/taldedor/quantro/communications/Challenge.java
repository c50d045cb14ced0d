package com.taldedor.quantro.communications;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.query.QueryBuilder;
import com.taldedor.quantro.communications.query.QueryResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * A challenge sent to or received from a friend.  Both sides keep a copy; the
 * challenge server holds the state both agree on, and each refresh merges the
 * local state with the server's (the later status wins).
 *
 * The status numbers run in the order a challenge moves through them.
 */
public class Challenge implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int STATUS_SENDING = 0;
	public static final int STATUS_FAILED = 1;
	public static final int STATUS_PENDING = 2;
	public static final int STATUS_ACCEPTING = 3;
	public static final int STATUS_DECLINING = 4;
	public static final int STATUS_ACCEPTED = 5;
	public static final int STATUS_DECLINED = 6;
	public static final int STATUS_CONFIRMED = 7;
	public static final int STATUS_CANCELLED = 8;
	public static final int STATUS_COMPLETED = 9;
	public static final int STATUS_EXPIRED = 10;
	public static final int STATUS_REMOVED = 11;

	/**
	 * Error codes: the last exchange with the challenge server went through, or the server gave no answer.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_NO_ANSWER = 1;

	/**
	 * The challenge server's address; ChallengeDatabase.open sets it from the preference.
	 */
	public static String serverURL = null;

	final Nonce personalNonce;
	final Nonce nonce;
	final Date created;
	final Date expires;
	final String contactKey;
	final String name;
	final String number;
	boolean outgoing = false;
	int status = STATUS_PENDING;
	int errorCode = ERROR_NONE;
	Date updated;
	transient int version = 0;
	transient boolean attended = false;

	/**
	 * A received challenge, pending.
	 *
	 * @param personalNonce this side's own nonce, which it shows the server
	 * @param nonce the challenge's nonce, which both sides share
	 */
	public Challenge(Nonce personalNonce, Nonce nonce, Date created, Date expires, String contactKey, String name, String number) {
		this.personalNonce = personalNonce;
		this.nonce = nonce;
		this.created = created;
		this.expires = expires;
		this.contactKey = contactKey;
		this.name = name;
		this.number = number;
		this.updated = created;
	}

	/**
	 * A challenge this side sends, while its SMS is being sent.
	 */
	public static Challenge newOutgoing(Date expires, String contactKey, String name, String number) {
		Challenge c = new Challenge(new Nonce(), new Nonce(), new Date(), expires, contactKey, name, number);
		c.outgoing = true;
		c.status = STATUS_SENDING;
		return c;
	}

	public Nonce getNonce() { return nonce; }
	public Nonce getPersonalNonce() { return personalNonce; }
	public Date getDate() { return created; }
	public Date getExpirationDate() { return expires; }
	public String getContactKey() { return contactKey; }
	public String getName() { return name; }
	public String getNumber() { return number; }
	public int getStatus() { return status; }
	public int getErrorCode() { return errorCode; }

	/**
	 * The game result that ranks an open challenge among the others; none is recorded yet.
	 */
	public int getPerformance() { return 0; }

	public Date getUpdated() { return updated; }

	public void setUpdated(Date date) { updated = date; }

	/**
	 * Counts the changes of status since this object was made.
	 */
	public int getVersion() { return version; }

	public boolean wasUpdatedSince(Date date) {
		return updated.after(date);
	}

	public boolean isOutgoing() { return outgoing; }
	public boolean isMine() { return outgoing; }
	public boolean isSending() { return status == STATUS_SENDING; }
	public boolean isFailed() { return status == STATUS_FAILED; }
	public boolean isPending() { return status == STATUS_PENDING; }
	public boolean isProposed() { return status <= STATUS_PENDING; }
	public boolean isAccepting() { return status == STATUS_ACCEPTING; }
	public boolean isDeclining() { return status == STATUS_DECLINING; }
	public boolean isAccepted() { return status == STATUS_ACCEPTED || status == STATUS_CONFIRMED; }
	public boolean isConfirmed() { return status == STATUS_CONFIRMED; }
	public boolean isDeclined() { return status == STATUS_DECLINED; }
	public boolean isCancelled() { return status == STATUS_CANCELLED; }
	public boolean isCompleted() { return status == STATUS_COMPLETED; }
	public boolean isExpired() { return status == STATUS_EXPIRED; }
	public boolean isRemoved() { return status == STATUS_REMOVED; }
	public boolean isFinished() { return status >= STATUS_COMPLETED; }

	/**
	 * The challenge's button type (view.menu.ChallengeButtonStrip): a failed send can be
	 * reset, a received offer accepted or rejected, one's own offer or an accepted
	 * challenge cancelled; anything else is only viewed.
	 */
	public int getType() {
		if (outgoing && status == STATUS_FAILED)
			return 5;
		if (status <= STATUS_DECLINING)
			return outgoing ? 6 : 2;
		return isAccepted() ? 6 : 0;
	}

	/**
	 * Restores the state that a stored row of ChallengeDatabase holds.
	 */
	public void restore(boolean outgoing, int status, int errorCode, Date updated) {
		this.outgoing = outgoing;
		this.status = status;
		this.errorCode = errorCode;
		this.updated = updated;
	}

	public void setStatus(int status) {
		if (this.status != status) {
			this.status = status;
			version++;
		}
		updated = new Date();
	}

	/**
	 * The user has been told about this challenge's failure.
	 */
	public void setAttended() {
		attended = true;
	}

	/**
	 * The challenge's SMS went out: it is now pending, and the server is told.
	 *
	 * @return whether the server took it
	 */
	public boolean tellServerSent() {
		if (status < STATUS_PENDING)
			setStatus(STATUS_PENDING);
		return refresh();
	}

	/**
	 * Confirms to the server that this side has taken the acceptance in.
	 */
	public void sendConfirmation() {
		if (status == STATUS_ACCEPTED) {
			setStatus(STATUS_CONFIRMED);
			refresh();
		}
	}

	/**
	 * Refreshes each challenge from the server; those it can't reach keep their state
	 * and record the error.
	 */
	public static void refreshAll(ArrayList challenges) {
		for (Object c : challenges)
			((Challenge) c).refresh();
	}

	/**
	 * Tells the server this side's state and takes on the merged state it answers.
	 */
	boolean refresh() {
		Hashtable<Object, Object> params = new Hashtable<Object, Object>();
		params.put("nonce", nonce.toString());
		params.put("personal", personalNonce.toString());
		params.put("status", Integer.toString(status));
		params.put("expires", Long.toString(expires.getTime()));
		params.put("outgoing", Boolean.toString(outgoing));
		try {
			QueryResponse[] r = new QueryBuilder().setURL(serverURL)
					.setFields(new ArrayList<String>(Arrays.asList("status")))
					.setParams(params).build().perform(10000);
			if (r.length == 0 || r[0].isError() || r[0].getDouble("status") == null) {
				errorCode = ERROR_NO_ANSWER;
				return false;
			}
			errorCode = ERROR_NONE;
			setStatus(r[0].getDouble("status").intValue());
			return true;
		} catch (Exception e) {
			errorCode = ERROR_NO_ANSWER;
			return false;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Challenge && nonce.matches(((Challenge) o).nonce);
	}

	@Override
	public int hashCode() {
		return nonce.hashCode();
	}
}
