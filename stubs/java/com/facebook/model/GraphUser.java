/* Stand-in for Facebook SDK 3 (not served here): the /me user (no field is read). */
package com.facebook.model;

public interface GraphUser {}
