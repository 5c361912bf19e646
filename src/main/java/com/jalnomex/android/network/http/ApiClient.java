package com.jalnomex.android.network.http;

/**
 * The robot-control client of the older screens. Its requests go through HttpClient; the IEC test
 * screen keeps one but sends its test through the robot's IecTestService.
 */
public class ApiClient {
}
