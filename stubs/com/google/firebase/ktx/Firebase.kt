// Stand-in for com.google.firebase.ktx.Firebase, the receiver of the Firebase Kotlin helpers.
package com.google.firebase.ktx

object Firebase
