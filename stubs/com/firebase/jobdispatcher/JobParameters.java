/*
 * Stand-in for the job dispatcher library's JobParameters: the app reads none of its members.
 */
package com.firebase.jobdispatcher;

public class JobParameters {
}
