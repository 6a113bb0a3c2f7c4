// Stand-in for Realm Java's io.realm.exceptions.RealmPrimaryKeyConstraintException: a primary key value already exists.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) { super(message); }
}
