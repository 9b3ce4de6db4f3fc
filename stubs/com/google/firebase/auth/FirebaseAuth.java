// Stand-in for the sign-in service's client: Main only holds a field of this type.
package com.google.firebase.auth;

public class FirebaseAuth {
}
