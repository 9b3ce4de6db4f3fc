// Stand-in for the sign-in service's user: Main only holds a field of this type.
package com.google.firebase.auth;

public class FirebaseUser {
}
