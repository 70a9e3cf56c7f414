// Stand-in for Firebase Database's GenericTypeIndicator: only declared by the app, so it is empty.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
