package com.telritro.quickmark;

/**
 * Possible Quick Error error
 */
public enum ErrorID {
    /// No error
    NoError(0),
    /// Missing or wrong token
    InvalidToken(1),
    /// Missing or wrong premark url
    InvalidURL(2),
    /// The video player cannot contact the quickMark premark server
    CannotContactServer(3),
    /// The server answer is not valid
    InvalidServerAnswer(4);

    /**
     * The JavaScript bridge turns ids back by ordinal, so declaration order must match these
     * numbers.
     */
    private final int id;

    ErrorID(int id) { this.id = id; }
    public int getValue() { return id; }
}
