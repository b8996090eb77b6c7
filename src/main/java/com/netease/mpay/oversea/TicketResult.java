package com.netease.mpay.oversea;

/** The answer to a security e-mail restore: the restored user, the SDK token, a message and the bind ticket. */
public class TicketResult {
    public final String userId, token, message, ticket;

    public TicketResult(String userId, String token, String message, String ticket) {
        this.userId = userId;
        this.token = token;
        this.message = message;
        this.ticket = ticket;
    }
}
