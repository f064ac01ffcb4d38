/*
 * STAND-IN: Google's sign-in and services client of the Android host. It is not served here and
 * not rebuilt; this empty type only lets ManagedActivity compile.
 */
package com.google.android.gms.common.api;

/**
 * Empty here, unlike Google's client, which has connect and disconnect.
 */
public interface GoogleApiClient {
}
