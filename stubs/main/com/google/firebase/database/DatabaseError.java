// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory tree. The error given to onCancelled / onComplete, with the real codes.
package com.google.firebase.database;

public class DatabaseError {
    public static final int DATA_STALE = -1, OPERATION_FAILED = -2, PERMISSION_DENIED = -3, DISCONNECTED = -4;
    public static final int EXPIRED_TOKEN = -6, INVALID_TOKEN = -7, MAX_RETRIES = -8, OVERRIDDEN_BY_SET = -9;
    public static final int UNAVAILABLE = -10, USER_CODE_EXCEPTION = -11, NETWORK_ERROR = -24;
    public static final int WRITE_CANCELED = -25, UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromCode(int code) {
        // Every code except PERMISSION_DENIED gets "Unknown error" here; the real library gives
        // each known code its own message.
        String message = code == PERMISSION_DENIED ? "Permission denied" : "Unknown error";
        return new DatabaseError(code, message);
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION,
                "User code called from the Firebase Database runloop threw an exception:\n" + e.getMessage());
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public DatabaseException toException() { return new DatabaseException("Firebase Database error: " + message); }

    @Override
    public String toString() { return "DatabaseError: " + message; }
}
